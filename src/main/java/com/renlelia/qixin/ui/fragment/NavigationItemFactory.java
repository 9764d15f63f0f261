/*
 * Static factory for navigation items and their view holders. The item methods only wrap the
 * constructors of the concrete item subclasses. createViewHolder maps a view type number to a row
 * layout and the matching NavigationFragment holder. It passes the icon listener to every holder
 * except the separator.
 */
package com.renlelia.qixin.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.xyjt.R;

public class NavigationItemFactory {

    public static NavigationItem createBlankItem() {
        return new BlankNavigationItem();
    }

    public static NavigationItem createSimpleItem(final int id, final int stringResId, final int iconResId) {
        return new SimpleNavigationItem(id, stringResId, iconResId);
    }

    public static NavigationItem createRemarkableItem(final int id, final int remarkCount,
                                                      final int stringResId, final int iconResId) {
        return new RemarkableNavigationItem(id, remarkCount, stringResId, iconResId);
    }

    public static NavigationItem createNewVersionItem(final int id, final int stringResId, final int iconResId) {
        return new NewVersionNavigationItem(id, stringResId, iconResId);
    }

    public static <MENUITEM extends NavigationItem> NavigationFragment.BaseViewHolder<MENUITEM> createViewHolder(ViewGroup parent, final int viewType, NavigationIconListener onNavigationIconChanged) {
        NavigationFragment.BaseViewHolder<?> holder;
        // Each accepted view type (1, 2, 4 or 8) picks exactly one layout and one holder class.
        switch(viewType){
            case 1:
                // Passing attachToRoot false means parent only supplies layout parameters, and the
                // inflated view is not added to it here.
                final View blankView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_navigation_separate, parent, false);
                holder = new NavigationFragment.SeparateViewHolder(blankView);
                break;

            case 2:
                final View View = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_navigation, parent, false);
                holder = new NavigationFragment.SimpleViewHolder(View, onNavigationIconChanged);
                break;

            case 4:
                final View remarkableView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_navigation_remarkable, parent, false);
                holder = new NavigationFragment.RemarkableViewHolder(remarkableView, onNavigationIconChanged);
                break;

            case 8:
                final View newversionview = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_navigation_remarkable_new_version, parent, false);
                holder = new NavigationFragment.RemarkableNewVerViewHolder(newversionview, onNavigationIconChanged);
                break;

            // Any other view type, for example 3, throws instead of returning null.
            default:
                throw new IllegalArgumentException("no such menu type!");
        }
        // This cast is unchecked, so a mismatch between MENUITEM and the chosen viewType is not
        // detected here.
        return (NavigationFragment.BaseViewHolder<MENUITEM>) holder;
    }
}
