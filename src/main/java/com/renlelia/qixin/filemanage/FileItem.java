/*
 * Immutable row model for the file list: a display name, size text that is already formatted (the
 * adapter hides the size line when it is empty), a path, and an icon given either as a drawable or
 * as a resource ID.
 */
package com.renlelia.qixin.filemanage;

import android.graphics.drawable.Drawable;

public class FileItem {
    private String name;
    private String size;
    private String path;
    private Drawable icon; // Drawable 资源对象
    private int iconRes; // Drawable 资源的 ID

    public FileItem(String name, String size, String path, Drawable icon, int iconRes) {
        this.name = name;
        this.size = size;
        this.path = path;
        this.icon = icon;
        this.iconRes = iconRes;
    }

    public String getName() {
        return this.name;
    }

    public String getSize() {
        return this.size;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getPath() { return this.path; }

    public int getIconRes() { return this.iconRes; }
}
