package com.renlelia.qixin.ui;

/**
 * A setting menu item made of a title string and an icon resource. The type code follows the
 * table in SettingMenuItem; the two-argument form is a simple item (type 1).
 */
public class ResourceItem extends SettingMenuItem {

    private int titleId;
    private int iconId;

    public ResourceItem(int titleId, int iconId) {
        this(1, titleId, iconId);
    }

    protected ResourceItem(int type, int titleId, int iconId) {
        super(type);
        this.titleId = titleId;
        this.iconId = iconId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getIconId() {
        return iconId;
    }
}
