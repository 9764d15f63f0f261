/*
 * A selectable language entry: a Locale with a display description, an icon and a selected flag.
 * Equality and hashing use only the locale, so two entries for the same locale match in sets and
 * lists whatever their description, icon or selection.
 */
package com.renlelia.qixin.ui.adapter;

import android.graphics.drawable.Drawable;

import java.util.Locale;

public class LanguageEntity {

    private String description;
    private Drawable icon;
    private Locale locale;
    /**
     * Language is selected or not.
     */
    private boolean selected;

    public LanguageEntity(Locale locale, String description, Drawable icon) {
        this.description = description;
        this.icon = icon;
        this.locale = locale;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual;
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof LanguageEntity)) {
            return false;
        }

        LanguageEntity entity = (LanguageEntity) obj;
        // A null locale on this entry makes this comparison throw NullPointerException; the same
        // holds for hashCode.
        isEqual= this.getLocale().equals(entity.getLocale());

        return isEqual;
    }

    @Override
    public int hashCode() {
        return this.getLocale().hashCode();
    }

    public String getDescription() {
        return description;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Package-private, and returns this so the flag can be set inside the same expression that
     * creates or adds the entry.
     */
    LanguageEntity setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    @Override
    public String toString() {
        // The icon and the selected flag are left out of the text.
        return "LanguageEntity{" +
                "mDescription='" + description + '\'' +
                ", mLocale=" + locale +
                '}';
    }


}
