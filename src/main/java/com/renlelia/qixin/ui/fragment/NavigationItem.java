package com.renlelia.qixin.ui.fragment;

/**
 * base class for the different navigation items.
 */
public class NavigationItem {
    private int menuType = 2;
    /**
     * The constructor always overwrites the default; the type must be 1, 2, 4 or 8, or
     * createViewHolder throws.
     */
    protected NavigationItem(int menuType){
        this.menuType = menuType;
    }

    public int getMenuType() {
        return menuType;
    }
}
