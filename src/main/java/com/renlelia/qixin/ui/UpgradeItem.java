/*
 * Settings entry of type 4 that can be built publicly from a view id and a text resource.
 */
package com.renlelia.qixin.ui;

import android.support.annotation.IdRes;
import android.support.annotation.StringRes;

public class UpgradeItem extends SimpleItem {

    public UpgradeItem(@IdRes int resourceId, @StringRes int textResId) {
        super(4, resourceId, textResId);
    }
}
