/*
 * Declares one callback that takes a key code and KeyEvent and returns a boolean.
 */
package com.github.omadahealth.typefaceview.interfaces;

import android.view.KeyEvent;

public interface EditTextOnKeyImeInterface {

    boolean onKeyPreIme(int keyCode, KeyEvent event);
}
