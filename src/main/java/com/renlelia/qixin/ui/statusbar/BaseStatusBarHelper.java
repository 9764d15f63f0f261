/*
 * Abstract base for the status-bar helpers, holding the context, window and optional callback that
 * every subclass uses from its apply method.
 */
package com.renlelia.qixin.ui.statusbar;

import android.content.Context;
import android.view.Window;

abstract class BaseStatusBarHelper extends StatusBarHelper {

    final Context context;
    final Window window;
    final StatusBarCallback callback;

    BaseStatusBarHelper(Context context, Window window, StatusBarCallback callback) {
        this.context = context;
        this.window = window;
        this.callback = callback;
    }

}
