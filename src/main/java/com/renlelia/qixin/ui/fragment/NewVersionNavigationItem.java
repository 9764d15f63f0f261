/*
 * Navigation item flagged for a new version; it passes its id, text resource and icon resource
 * unchanged to the superclass.
 */
package com.renlelia.qixin.ui.fragment;

/**
 * 带新版本提示的导航项（类型 8）。
 */
public class NewVersionNavigationItem extends TypedResItem {

    public NewVersionNavigationItem(int id, int stringResId, int iconResId) {
        super(id, stringResId, iconResId);
    }
}
