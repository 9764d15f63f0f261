package com.github.omadahealth.typefaceview.a;

import android.view.KeyEvent;

/**
 * Callback taking a key code and its KeyEvent, returning a boolean.
 */
public interface a {

    boolean a(int keyCode, KeyEvent event);
}
