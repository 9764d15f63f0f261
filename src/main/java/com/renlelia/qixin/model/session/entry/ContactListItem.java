/*
 * List entry of type 2 that carries a name, icon, subtitle, description and extra text beside the
 * base id and text. The private constructor leaves createContactListItem as the only way to build
 * one.
 */
package com.renlelia.qixin.model.session.entry;

import android.graphics.drawable.Drawable;

public class ContactListItem extends SessionListItem {
    private String name;
    private Drawable icon;
    private String description;
    private String subtitle;
    private String extra;

    private ContactListItem(long id, int type, String text,
            String name, Drawable icon, String subtitle,
            String description, String extra) {
        super(id, type, text);
        this.name = name;
        this.icon = icon;
        this.subtitle = subtitle;
        this.description = description;
        this.extra = extra;
    }
    
    public static ContactListItem createContactListItem(long id, String text,String name,
            Drawable icon, String subtitle, String description, String extra){
        // The factory takes subtitle before description and keeps that order, so swapping those
        // two arguments at a call site would swap what getSubtitle and getDescription return.
        return new ContactListItem(id, 2, text, name, icon, subtitle, description, extra);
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
    
    public String getDescription() {
        return description;
    }
    
    public String getExtra() {
        return extra;
    }
}
