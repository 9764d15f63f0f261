/*
 * A menu entry with a name, an optional drawable resource id or icon string, an optional url, and
 * an optional click callback. Each constructor fills one combination of these, and the setters can
 * change any of them later. onClick forwards to the registered OnClickListener, passing the item
 * itself.
 */
package com.renlelia.qixin.service;

public class SubMenuItem {
    /**
     * Unset text fields default to an empty string and the resource id defaults to -1, so a getter
     * returns null only if null was passed in.
     */
    private String mName = "";
    private int mIconResId = -1;
    private String mIcon = "";
    private String mUrl = "";

    private OnClickListener mListener = null;

    public SubMenuItem(String name) {
        this.mName = name;
    }

    public SubMenuItem(String name, int iconResId) {
        this.mName = name;
        this.mIconResId = iconResId;
    }

    public SubMenuItem(String name, String icon, String url) {
        this.mName = name;
        this.mIcon = icon;
        this.mUrl = url;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public void setIconResId(int iconResId) {
        this.mIconResId = iconResId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setOnClickListener(OnClickListener l) {
        mListener = l;
    }

    /**
     * A click with no listener registered does nothing. The listener receives this item, so one
     * listener can serve several items.
     */
    public void onClick() {
        if (mListener != null)
            mListener.onClick(this);
    }

    @Override
    public String toString() {
        // The string shows the name, icon and url, but not the resource id or the listener.
        return "SubMenuItem{" +
                ", mName='" + mName + '\'' +
                ", mIcon='" + mIcon + '\'' +
                ", mUrl='" + mUrl + '\'' +
                '}';
    }

    public interface OnClickListener {
        void onClick(SubMenuItem subMenuItem);
    }
}
