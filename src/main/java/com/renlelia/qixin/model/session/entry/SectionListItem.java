/*
 * List entry of type 16 that adds a name, icon and subtitle to the base id and text. It is created
 * through createSectionListItem, because the constructor is private.
 */
package com.renlelia.qixin.model.session.entry;

import android.graphics.drawable.Drawable;

public class SectionListItem extends SessionListItem {
    private String name;
    private Drawable icon;
    private String subtitle;

    private SectionListItem(long id, int type, String text,
            String name, Drawable icon, String subtitle) {
        super(id, type, text);
        this.name = name;
        this.icon = icon;
        this.subtitle = subtitle;
    }
    
    public static SectionListItem createSectionListItem(long id, String text,
            String name, Drawable icon, String subtitle){
        // 16 keeps this entry apart from the 1, 2, 4 and 8 that the sibling list items use.
        return new SectionListItem(id, 16, text, name, icon, subtitle);
    }

    public String getName() {
        return name;
    }
 
    public String getSubtitle() {
        return subtitle;
    }

    public Drawable getIcon() {
        return icon;
    }
    
}
