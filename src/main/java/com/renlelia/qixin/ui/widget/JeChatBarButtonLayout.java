/*
 * Inflates a bar with three tappable tabs (call, file, setting) and the setting tab's icon. It
 * shows or hides the tabs according to an integer status, and forwards each tab tap to a single
 * PanelStateListener. Taps made before a listener is set, or after it is set to null, are ignored.
 * Only the constructors that take an AttributeSet inflate the layout and wire the clicks.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlelia.xyjt.R;

public class JeChatBarButtonLayout extends LinearLayout {
    private static final String TAG = PanelStateListener.class.getSimpleName();

    private View rootView;
    private Context context;
    private int mode = 1;

    public CustomRippleView callTab;
    public ImageView tabSettingImage;
    public CustomRippleView fileTab;
    public CustomRippleView settingTab;

    PanelStateListener chatBarListener;

    public JeChatBarButtonLayout(Context context) {
        super(context);
    }

    public JeChatBarButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.chat_bar_btn_layout, this);

        initViews();
        setupClickListeners();
    }

    public JeChatBarButtonLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.chat_bar_btn_layout, this);

        initViews();
        setupClickListeners();
    }

    /**
     * Looks up the tabs in the layout just inflated into this view. It must run after inflate and
     * before setupClickListeners, which dereferences these fields.
     */
    private void initViews() {
        callTab = (CustomRippleView) findViewById(R.id.tab_call);
        fileTab = (CustomRippleView) findViewById(R.id.tab_file);
        settingTab = (CustomRippleView) findViewById(R.id.tab_setting);

        tabSettingImage = (ImageView) findViewById(R.id.tab_setting_imageview);
    }


    /**
     * Each call first makes the setting tab visible and resets its icon to the read-more image. A
     * status not matched below therefore still restores those two but leaves the call and file
     * tabs as they were. For example, status 128 shows only file and setting, status 2 shows all
     * three with the group-settings icon, and status 64 hides all three.
     */
    public void updateButtons(int status) {
        settingTab.setVisibility(View.VISIBLE);
        tabSettingImage.setImageResource(R.drawable.icon_readmore_n);
        if (status == 8 || status == 32) {
            callTab.setVisibility(View.GONE);
            fileTab.setVisibility(View.GONE);
        } else if (status == 1) {
            callTab.setVisibility(View.VISIBLE);
            fileTab.setVisibility(View.VISIBLE);
            tabSettingImage.setImageResource(R.drawable.icon_readmore_n);
        } else if (status == 128) {
            callTab.setVisibility(View.GONE);
            fileTab.setVisibility(View.VISIBLE);
        } else if (status == 4) {
            callTab.setVisibility(View.GONE);
            fileTab.setVisibility(View.GONE);
        } else if (status == 256) {
            fileTab.setVisibility(View.VISIBLE);
            callTab.setVisibility(View.GONE);
        } else if (status == 512) {
            callTab.setVisibility(View.GONE);
            fileTab.setVisibility(View.GONE);
        } else if (status == 16) {
            callTab.setVisibility(View.GONE);
            fileTab.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            callTab.setVisibility(View.VISIBLE);
            fileTab.setVisibility(View.VISIBLE);
            tabSettingImage.setImageResource(R.drawable.icon_groupset_n);
        } else if (status == 1024) {
            settingTab.setVisibility(View.VISIBLE);
            callTab.setVisibility(View.GONE);
            fileTab.setVisibility(View.GONE);
        } else if (status == 64) {
            settingTab.setVisibility(View.GONE);
            callTab.setVisibility(View.GONE);
            fileTab.setVisibility(View.GONE);
        }
    }

    private void setupClickListeners() {
        // Tabs map to listener calls as follows: call tab to onOpened, file tab to onClosed,
        // setting tab to onReset. The listener field is read at tap time, so replacing it takes
        // effect on the next tap.
        callTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != chatBarListener) chatBarListener.onOpened();
            }
        });

        fileTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != chatBarListener) chatBarListener.onClosed();
            }
        });

        settingTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != chatBarListener) chatBarListener.onReset();
            }
        });
    }

    /**
     * Holds one listener. A new call replaces the previous one, and null silences all three tabs.
     */
    public void setChatBarButtonListener(PanelStateListener listener) {
        this.chatBarListener = listener;
    }
}
