/*
 * Settings entry of type 8 that carries a view id and a text resource and no extra state.
 */
package com.renlelia.qixin.ui;

import android.support.annotation.IdRes;
import android.support.annotation.StringRes;

public class TextItem extends SimpleItem {

    protected TextItem(@IdRes int resourceId, @StringRes int textResId) {
        super(8, resourceId, textResId);
    }
}
