/*
 * Popup that offers two call choices and hands the chosen one to the hosting ChatActivity as a
 * call-type string. The constructor inflates the layout, sizes the window and adds a touch
 * listener that dismisses when a release happens above the menu panel. It then wires both menu
 * rows to dismiss and then start the call. The mobileMode flag only picks the label text of the
 * gsm row.
 */
package com.renlelia.qixin.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.xyjt.R;

public class CallMenuPopup extends PopupWindow {

    private static final String TAG = CallMenuPopup.class.getSimpleName();
    View contentView;
    private Activity activity;
    private LinearLayout gsmCallItem;
    private ImageView gsmCallIcon;
    private TextView gsmCallText;
    private LinearLayout ipCallItem;
    private ImageView ipCallIcon;
    private TextView ipCallText;


    /**
     * activity must be a ChatActivity, otherwise the click handlers fail with a ClassCastException
     * when a row is tapped.
     */
    public CallMenuPopup(final Activity activity, boolean mobileMode) {
        super(activity);
        contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.call_menu_popview, null);
        this.activity = activity;

        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        setContentView(contentView);
        // The width is half the screen width plus 25 px, e.g. a 1080 px wide screen gives 565 px.
        setWidth(screenWidth / 2 + 25);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A fully transparent background, so only the inflated layout is visible around the menu.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Compares the touch y, measured in contentView, with pop_layout2's top inside its
                // parent; a release above that edge dismisses the popup.
                View layout = CallMenuPopup.this.contentView.findViewById(R.id.pop_layout2);
                int edgeTop = layout.getTop();

                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < edgeTop) {
                        CallMenuPopup.this.dismiss();
                    }
                }
                // Returning true keeps the touch stream on this listener, so the ACTION_UP that
                // triggers the dismiss check still arrives.
                return true;
            }
        });

        ipCallItem = (LinearLayout) contentView.findViewById(R.id.menu_ip_call);
        ipCallItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses first, then asks ChatActivity to place the call with the "ip_call"
                // type.
                CallMenuPopup.this.dismiss();
                ((ChatActivity) activity).callContact("ip_call");
            }
        });

        gsmCallItem = (LinearLayout) contentView.findViewById(R.id.menu_gsm_call);
        gsmCallItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CallMenuPopup.this.dismiss();
                ((ChatActivity) activity).callContact("gsm_call");
            }
        });

        ipCallIcon = (ImageView) contentView.findViewById(R.id.ipcall_icon);
        ipCallText = (TextView) contentView.findViewById(R.id.ipcall_text);

        gsmCallIcon = (ImageView) contentView.findViewById(R.id.gsmcall_icon);
        gsmCallText = (TextView) contentView.findViewById(R.id.gsmcall_text);

        // Only the gsm row's label changes; its icon and the IP row are the same in both modes.
        if (mobileMode) {
            gsmCallText.setText(R.string.call_mobile);

        } else {
            gsmCallText.setText(R.string.sub_gsm_call);

        }
    }
}
