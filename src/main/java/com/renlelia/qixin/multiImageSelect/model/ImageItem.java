/*
 * Public mutable fields with identity by path alone, ignoring case; the name and time never affect
 * equality, so one path with two times counts as one image.
 */
package com.renlelia.qixin.multiImageSelect.model;

/**
 * 一张图片：路径、名称和添加时间。同一路径即同一张图片。
 */
public class ImageItem {
    public String path;
    public String name;
    public long time;

    public ImageItem(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ImageItem) {
            ImageItem other = (ImageItem) o;
            // An item whose path is null equals no other item, and another item with a null path
            // makes this return false.
            return path != null && path.equalsIgnoreCase(other.path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}
