/*
 * Subclass of SimpleItem that passes type code 16 to its constructor for the exit row.
 */
package com.renlelia.qixin.ui;

import android.support.annotation.IdRes;
import android.support.annotation.StringRes;

public class ExitItem extends SimpleItem {

    /**
     * Type 16 marks the exit row.
     */
    protected ExitItem(@IdRes int resourceId, @StringRes int textResId) {
        super(16, resourceId, textResId);
    }
}
