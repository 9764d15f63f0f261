/*
 * Shows the soft keyboard for a view when run; focusAndShowKeyboard posts it to that view right
 * after requestFocus, so the request runs later from the view's message queue.
 */
package com.renlelia.qixin.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardRunnable implements Runnable {
    final Context context;
    final View view;

    ShowKeyboardRunnable(final Context context, final View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }
}
