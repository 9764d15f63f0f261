/*
 * Popup menu built at run time: callers add rows, each with an optional tinted icon, a title and a
 * callback, and the popup stacks them vertically with dividers between them. The constructor
 * resolves default white colors and the row background, inflates the container and sizes the
 * window from the screen width. Colors and background are read when a row is added, so the setters
 * affect only rows added afterwards. Clicking a row dismisses the popup and then runs that row's
 * callback.
 */
package com.renlelia.qixin.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlelia.xyjt.R;

public class SubMenuPopup extends PopupWindow {
    private static final String TAG = SubMenuPopup.class.getSimpleName();

    private Context context;
    private View contentView;
    private int itemBackground;
    private int iconColor;
    private int textColor;

    private LinearLayout itemContainer;

    private int itemCount = 0;

    /**
     * context must be an Activity, because it is cast to reach the window manager and the layout
     * inflater.
     */
    public SubMenuPopup(Context context) {
        super(context);
        this.context = context;

        // The context field is assigned above because these setters resolve colors through it.
        setIconColor(android.R.color.white);
        setTextColor(android.R.color.white);
        setItemBackground(R.drawable.call_menu_item_selector);

        contentView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.sub_menu_popview, null);

        itemContainer = (LinearLayout) contentView
                .findViewById(R.id.submenu_pop_layout);
        int screenWidth = ((Activity) context).getWindowManager()
                .getDefaultDisplay().getWidth();
        setContentView(contentView);
        // Narrow screens lose less width: 480 px gives 220 px, while 1080 px gives 480 px.
        if (screenWidth <= 480) {
            this.setWidth(screenWidth / 2 - 20);
        } else {
            this.setWidth(screenWidth / 2 - 60);
        }
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.BLUE));
        // Together with focus and a background drawable, this lets a touch outside the window
        // dismiss the popup.
        this.setOutsideTouchable(true);
    }

    public void addItem(Drawable icon, String title, final MenuItemCallback callback) {
        ViewGroup item = (ViewGroup) ((Activity) context).getLayoutInflater().inflate(R.layout.submenu_item, null);
        if (icon == null) {
            item.findViewById(R.id.menu_icon).setVisibility(View.GONE);
        } else {
            item.findViewById(R.id.menu_icon).setVisibility(View.VISIBLE);
            // Tints the caller's drawable in place with SRC_IN, so the icon keeps its alpha shape
            // and takes iconColor.
            icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            ((ImageView) item.findViewById(R.id.menu_icon)).setImageDrawable(icon);
        }

        TextView itemTextView = (TextView) item.findViewById(R.id.menu_text);
        itemTextView.setText(title);
        itemTextView.setTextColor(textColor);

        // The drawable is loaded for each row from the stored resource id.
        item.setBackgroundDrawable(context.getResources().getDrawable(itemBackground));
        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
                if (null != callback) {
                    callback.onSelected();
                }
            }
        });

        // A divider goes before every row except the first, so n rows get n - 1 dividers.
        if (itemCount > 0) {
            ViewGroup viewGroup = (ViewGroup) ((Activity) context)
                    .getLayoutInflater().inflate(
                            R.layout.divider_white_layout, null);
            itemContainer.addView(viewGroup);
        }

        itemContainer.addView(item);

        itemCount++;
    }

    /**
     * Takes a color resource id and resolves it now; rows already added keep the old color.
     */
    public void setIconColor(@ColorRes int colorRes) {
        iconColor = context.getResources().getColor(colorRes);
    }

    public void setTextColor(@ColorRes int colorRes) {
        textColor = context.getResources().getColor(colorRes);
    }

    /**
     * Stores the id only; addItem loads the drawable for each row.
     */
    public void setItemBackground(@DrawableRes int drawableRes) {
        this.itemBackground = drawableRes;
    }

}
