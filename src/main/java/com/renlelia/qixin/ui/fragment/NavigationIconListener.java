/*
 * Extends FragmentAttachListener with callbacks for a navigation selection by resource id, a
 * fragment detaching, and a navigation icon Drawable being set.
 */
package com.renlelia.qixin.ui.fragment;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.renlelia.qixin.ui.FragmentAttachListener;

public interface NavigationIconListener extends FragmentAttachListener {
    void onNaviItemSelected(int resId);
    void onFragmentDetached(Fragment fragment);
    void setIconDrawable(Drawable drawable);
    void setIcon(Drawable icon);
}
