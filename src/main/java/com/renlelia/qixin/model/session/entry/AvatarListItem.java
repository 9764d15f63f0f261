/*
 * List entry of type 1 that adds a name and an icon Drawable to the shared id and text. Because
 * the constructor is private, instances come only from createAvatarListItem.
 */
package com.renlelia.qixin.model.session.entry;

import android.graphics.drawable.Drawable;

public class AvatarListItem extends SessionListItem {
    private String name;
    private Drawable icon;

    private AvatarListItem(long id,int type, String text,
            String name, Drawable icon) {
        super(id, type, text);
        this.name = name;
        this.icon = icon;
    }
    
    public static AvatarListItem createAvatarListItem(long id,String text,
            String name, Drawable icon){
        return new AvatarListItem(id, 1 ,text, name, icon);
    }

    public String getName() {
        return name;
    }


    public Drawable getIcon() {
        return icon;
    }
}
