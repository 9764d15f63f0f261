package com.renlelia.qixin.ui;

/**
 * Type 2 setting menu item (项内包含开关).
 */
public class ResourceItemType2 extends ResourceItem {

    public ResourceItemType2(int titleId, int iconId) {
        super(2, titleId, iconId);
    }
}
