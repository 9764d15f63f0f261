package com.renlelia.qixin.ui;

/**
 * Type 8 setting menu item (项内包含文字).
 */
public class ResourceItemType8 extends ResourceItem {

    public ResourceItemType8(int titleId, int iconId) {
        super(8, titleId, iconId);
    }
}
