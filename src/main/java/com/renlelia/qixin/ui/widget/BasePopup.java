package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of anchored popups: owns the PopupWindow, closes it on a touch outside, and prepares it
 * (size, background, focus) before each show. A subclass that is a PopupWindow.OnDismissListener
 * is told when the window closes.
 */
public class BasePopup {
    protected Context context;
    protected PopupWindow popupWindow;
    protected View contentView;
    protected WindowManager windowManager;

    public BasePopup(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Called before the window is shown, after the transparent default background is set: a
     * subclass may set its own background here.
     */
    protected void onShow() {
    }

    protected void prepareShow() {
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        onShow();
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(contentView);
        if (this instanceof PopupWindow.OnDismissListener) {
            popupWindow.setOnDismissListener((PopupWindow.OnDismissListener) this);
        }
    }

    public void setContentView(View view) {
        contentView = view;
        popupWindow.setContentView(view);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
