/*
 * Settings entry of type 2, with the same id and text as SimpleItem.
 */
package com.renlelia.qixin.ui;

public class SwitchItem extends SimpleItem {

    protected SwitchItem(int resourceId, int textResId) {
        super(2, resourceId, textResId);
    }
}
