/*
 * Navigation item of menu type 1 that carries no resources.
 */
package com.renlelia.qixin.ui.fragment;

public class SeparatorItem extends NavigationItem
{
    public SeparatorItem()
    {
        super(1);
    }
}
