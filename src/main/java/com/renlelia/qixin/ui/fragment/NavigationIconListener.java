package com.renlelia.qixin.ui.fragment;

import android.graphics.drawable.Drawable;

import com.renlelia.qixin.ui.FragmentAttachListener;

/**
 * An icon can be set from a resource id or from a Drawable, and there are two Drawable setters.
 */
public interface NavigationIconListener extends FragmentAttachListener {
    void setIconResId(int resId);
    void setIconDrawable(Drawable drawable);
    void setIcon(Drawable icon);
}
