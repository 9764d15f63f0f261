/*
 * Base dialog that shows a view supplied by the subclass as a cancelable, full-width sheet pinned
 * to the bottom of the screen, using a sheet style.
 */
package com.renlelia.qixin.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.xyjt.R;

public abstract class BottomSheetDialog extends Dialog {
    public BottomSheetDialog(Context context) {
        super(context, R.style.MaterialDialogSheet);

        configureWindow(context);
    }

    private void configureWindow(Context context) {
        // This runs from the constructor, so a subclass's createContentView is called before that
        // subclass's own fields and constructor body are set up.
        setContentView(createContentView());
        setCancelable(true);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    protected abstract View createContentView();
}
