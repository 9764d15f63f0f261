/*
 * Builds a popup menu of four photo actions from a layout. Each row's click goes to a listener
 * that closes the popup and then calls the matching PhotoMenuListener method. Touches above the
 * menu layout close the popup through OutsideTouchListener. The menu listener is optional and can
 * be set at any time, because the click handlers read it on each click.
 */
package com.renlelia.qixin.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.renlelia.xyjt.R;

public class PhotoMenuPopup extends PopupWindow
{
    /**
     * The inflated content view; OutsideTouchListener also reads it to find the top of the menu
     * layout.
     */
    View menuView;

    public LinearLayout saveLayout;
    public LinearLayout shareLayout;
    public LinearLayout copyLinkLayout;
    public LinearLayout openBrowserLayout;

    PhotoMenuListener listener;

    public PhotoMenuPopup(Activity context, View.OnClickListener listener)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout params from the XML do not apply; width
        // and height are set below instead.
        menuView = inflater.inflate(R.layout.photo_menu_popview, null);

        Display defaultDisplay = context.getWindowManager().getDefaultDisplay();
        // Screen width in pixels; on a 1080-pixel display the popup gets 1080 / 2 - 80 = 460.
        int width = defaultDisplay.getWidth();

        this.setContentView(menuView);

        //设置弹窗的宽高
        this.setWidth(width / 2 - 80);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable, so the popup takes input focus, including key events, while it is shown.
        this.setFocusable(true);

        //透明背景
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        //触摸菜单布局上方的区域时关闭弹窗
        menuView.setOnTouchListener(new OutsideTouchListener(this));

        saveLayout = (LinearLayout)menuView.findViewById(R.id.menu_save_photo);
        saveLayout.setOnClickListener(new SaveClickListener(this));

        shareLayout = (LinearLayout)menuView.findViewById(R.id.menu_share_photo);
        shareLayout.setOnClickListener(new ShareClickListener(this));

        copyLinkLayout = (LinearLayout)menuView.findViewById(R.id.menu_copy_link);
        copyLinkLayout.setOnClickListener(new CopyLinkClickListener(this));

        openBrowserLayout = (LinearLayout)menuView.findViewById(R.id.menu_open_bowser);
        openBrowserLayout.setOnClickListener(new OpenBrowserClickListener(this));
    }

    /**
     * Read at click time, so setting it after construction still takes effect; null makes each row
     * only close the menu.
     */
    public void setMenuListener(PhotoMenuListener listener)
    {
        this.listener = listener;
    }
}
