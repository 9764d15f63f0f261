/*
 * Public mutable fields with identity by path alone, compared without regard to case, so folders
 * whose paths differ only in case count as one set element or map key.
 */
package com.renlelia.qixin.multiImageSelect.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个图片文件夹：名称、路径、封面（最新的一张）和其中的图片。同一路径即同一文件夹。
 */
public class ImageFolder {
    public String name;
    public String path;
    public ImageItem cover;
    public List<ImageItem> images = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        if (o instanceof ImageFolder) {
            ImageFolder other = (ImageFolder) o;
            return path != null && path.equalsIgnoreCase(other.path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Lower-casing before hashing keeps equal paths such as "/DCIM" and "/dcim" in one hash
        // bucket, matching equals.
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}
