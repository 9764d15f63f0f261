package com.renlelia.qixin.ui.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Holds the group and layout weakly so the pager's listener does not keep them alive. Events after
 * either is collected are ignored.
 */
public class JeFloatingActionButtonGroup$OnPageChangeListener implements ViewPager.OnPageChangeListener {

    private final WeakReference<JeFloatingActionButtonGroup> groupRef;
    private final WeakReference<DragFrameLayout> layoutRef;
    private int scrollState;

    public JeFloatingActionButtonGroup$OnPageChangeListener(JeFloatingActionButtonGroup group, DragFrameLayout layout) {
        this.groupRef = new WeakReference<JeFloatingActionButtonGroup>(group);
        this.layoutRef = new WeakReference<DragFrameLayout>(layout);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        this.scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        final JeFloatingActionButtonGroup group = groupRef.get();
        final DragFrameLayout layout = layoutRef.get();

        if (null != group && null != layout) {
            updateGroup(position, group, layout);
        }
    }

    public void updateGroup(int position,
                            JeFloatingActionButtonGroup group,
                            DragFrameLayout slidingLayout) {
        // Animates the fab switch; a disabled page then hides the whole group, not just its fab.
        group.selectPage(position);
        slidingLayout.smoothSlideCapturedViews();
        if (group.isPageDisabled(position)) {
            group.setVisibility(View.INVISIBLE);
        } else {
            group.setVisibility(View.VISIBLE);
        }
    }
}
