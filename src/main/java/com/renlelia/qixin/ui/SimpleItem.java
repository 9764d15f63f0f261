/*
 * Settings list entry holding a view id and a text string resource; the type passed up to
 * SettingItem tells entry kinds apart, and the public constructor uses type 1.
 */
package com.renlelia.qixin.ui;

import android.support.annotation.IdRes;
import android.support.annotation.StringRes;

public class SimpleItem extends SettingItem {

    @IdRes
    private int resourceId;
    @StringRes
    private int textResId;

    public SimpleItem(@IdRes int resourceId, @StringRes int textResId) {
        this(1, resourceId, textResId);
    }

    /**
     * Subclasses call this with their own type value.
     */
    protected SimpleItem(int type, @IdRes int resourceId, @StringRes int textResId) {
        super(type);
        this.resourceId = resourceId;
        this.textResId = textResId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getTextResId() {
        return textResId;
    }
}
