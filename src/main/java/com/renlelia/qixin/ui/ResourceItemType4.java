package com.renlelia.qixin.ui;

/**
 * Type 4 setting menu item (项内包含升级提示信息).
 */
public class ResourceItemType4 extends ResourceItem {

    public ResourceItemType4(int titleId, int iconId) {
        super(4, titleId, iconId);
    }
}
