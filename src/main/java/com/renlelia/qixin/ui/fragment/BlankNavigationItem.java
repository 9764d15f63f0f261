/*
 * Blank separator item for the navigation menu, built only through the superclass's no-argument
 * constructor.
 */
package com.renlelia.qixin.ui.fragment;

/**
 * 导航菜单中的空白分隔项（类型 1，不带资源）。
 */
public class BlankNavigationItem extends SeparatorItem {

    public BlankNavigationItem() {
        super();
    }
}
