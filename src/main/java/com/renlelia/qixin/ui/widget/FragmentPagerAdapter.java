/*
 * Feeds a ViewPager with fragments that stay in the FragmentManager. instantiateItem and
 * destroyItem queue attach, add or detach operations on one shared transaction, and finishUpdate
 * commits that transaction at once and clears it. Fragments are tagged from the container id and
 * the item id, so a page made once is found again and reattached rather than rebuilt through
 * getItem. Only the primary page has its menu and user-visible hint turned on, and setPrimaryItem
 * moves them from page to page. saveState returns null, so the adapter itself carries nothing
 * across a restore.
 */
package com.renlelia.qixin.ui.widget;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter that keeps each page's fragment in the FragmentManager (detached when off screen)
 * and remembers it per position, so getFragment(position) returns the live page.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * The open transaction shared by instantiateItem and destroyItem within one update; null means
     * none is open, and finishUpdate sets it back to null after committing.
     */
    private FragmentTransaction curTransaction = null;
    /**
     * Compared by identity with the page object passed to setPrimaryItem; null until the first
     * primary page is set.
     */
    private Fragment currentPrimaryItem = null;
    /**
     * Filled by instantiateItem and never cleared by destroyItem, so an entry can hold a detached
     * fragment.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    /**
     * The fragment shown at position, or null when that page was never made.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    public long getItemId(int position) {
        // The id goes into the fragment tag: position 2 in a container with id 7 is tagged
        // "android:switcher:7:2". Overriding this changes the tags, so fragments already added
        // under the old tags are no longer found.
        return position;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // The container id is both the add target and part of every tag, so a container without an
        // id cannot be used.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The transaction is opened lazily, so all pages created in one update share it.
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        final long itemId = getItemId(position);
        String name = makeFragmentName(container.getId(), itemId);
        // A fragment still held by the manager under this tag, such as one detached earlier or
        // restored with the activity, is reattached instead of being built again through getItem.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            curTransaction.add(container.getId(), fragment, name);
        }
        // Pages that are not the primary one start with their menu and hint off, and
        // setPrimaryItem turns them on later.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // Detach destroys the view but keeps the fragment in the manager, so a later
        // instantiateItem can find it by tag.
        curTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // The commit runs synchronously, so the fragment views exist before the ViewPager
            // calls isViewFromObject. Allowing state loss means it does not throw once the
            // activity state has been saved.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A child view belongs to a page exactly when it is that fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
