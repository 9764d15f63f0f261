/*
 * List entry of type 4 that holds a name, icon, subtitle and description beside the base id and
 * text. Instances come from createGroupListItem, because the constructor is private.
 */
package com.renlelia.qixin.model.session.entry;

import android.graphics.drawable.Drawable;

public class GroupListItem extends SessionListItem {
    private String name;
    private Drawable icon;
    private String subtitle;
    private String description;

    private GroupListItem(long id, int type, String text,
            String name, Drawable icon, String subtitle,
            String description) {
        super(id, type ,text);
        this.name = name;
        this.icon = icon;
        this.subtitle = subtitle;
        this.description = description;
    }
    
    public static GroupListItem createGroupListItem(long id,String text,
            String name, Drawable icon, String subtitle,
            String description){
        // Type 4 sets group entries apart from the sibling list items, whose factories pass 1, 2,
        // 8 and 16.
        return new GroupListItem(id, 4,text, name, icon, subtitle, description);
    }

    public String getName() {
        return name;
    }


    public Drawable getIcon() {
        return icon;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
