/*
 * Plain navigation item that passes its id, text resource and icon resource straight to the
 * superclass.
 */
package com.renlelia.qixin.ui.fragment;

/**
 * 普通导航项（类型 2）：id、文字和图标。
 */
public class SimpleNavigationItem extends ResourceItem {

    public SimpleNavigationItem(int id, int stringResId, int iconResId) {
        super(id, stringResId, iconResId);
    }
}
