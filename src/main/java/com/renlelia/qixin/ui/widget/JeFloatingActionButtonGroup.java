/*
 * Keeps one floating action button visible at a time out of the group's direct
 * JeFloatingActionButton children; each child matches a ViewPager page by its index.
 * setTabsFromPagerAdapter and bindViewPager rebuild the list from the children and require as many
 * buttons as pages. bindViewPager also registers a page listener, so selecting page n calls
 * selectPage(n) with animation. selectPage hides the button at currentPage and shows the one at
 * the new position, either instantly or by scaling, and disabled pages keep their buttons
 * invisible. Clicks on any button are forwarded to each registered FabBindListener.
 */
package com.renlelia.qixin.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.renlelia.xyjt.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * FloatingActionButton菜单组组件。<br>
 * 使用时可以通过ViewPager作用来实现页面切换。
 */
public class JeFloatingActionButtonGroup extends FrameLayout {
    public static final String TAG = JeFloatingActionButtonGroup.class.getSimpleName();

    /**
     * 主菜单对象
     */
    private List<JeFloatingActionButton> fabs;
    /**
     * 当前菜单索引
     */
    private int currentPage = -1;
    /**
     * 主菜单绑定监听器集合
     */
    private List<FabBindListener> fabClickListeners;
    /**
     * 页面切换监听器
     */
    private OnPageChangeListener pageChangeListener;
    /**
     * 存储禁用的pageIndex
     */
    private List<Integer> disabledPages;

    /**
     * These animations are shared by all buttons: show grows from 0 to full size around the
     * centre, and hide shrinks to 0 the same way. Each is a single instance, so its listener,
     * interpolator and duration are replaced on every use.
     */
    private ScaleAnimation showAnimation;
    private ScaleAnimation expandAnimation;
    private ScaleAnimation hideAnimation;
    private DecelerateInterpolator decelerateInterpolator;
    private AccelerateInterpolator accelerateInterpolator;

    public JeFloatingActionButtonGroup(Context context) {
        this(context, null);
    }

    public JeFloatingActionButtonGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JeFloatingActionButtonGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAnimations(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public JeFloatingActionButtonGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initAnimations(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAnimations(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        showAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        expandAnimation = new ScaleAnimation(1, 1, 0.3f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        hideAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        decelerateInterpolator = new DecelerateInterpolator();
        accelerateInterpolator = new AccelerateInterpolator();

        // These are initial capacities only; the lists grow past seven entries.
        fabs = new ArrayList<JeFloatingActionButton>(7);
        disabledPages = new ArrayList<Integer>(7);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 收集Group所有的FAB
     */
    private void collectChildFabs() {
        // Only direct children are scanned, in child order, which fixes each button's page index.
        // Other views are skipped.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);

            if (v instanceof JeFloatingActionButton) {
                addFab((JeFloatingActionButton) v);
            }
        }
    }

    /**
     * 向组件中增加主菜单项<br>
     * 如果当前没有任何菜单项，新增项会被立刻选中。
     *
     * @param fab 菜单项
     * @return 如果添加成功返回true。
     */
    public boolean addFab(JeFloatingActionButton fab) {
        // Resources.getResourceName throws if the button has no resource id, so every button added
        // here needs an android:id. setTabsFromPagerAdapter later overwrites this tag.
        fab.setTag(R.id.view_name, String.valueOf(getResources().getResourceName(fab.getId())));

        return insertFab(fab, fabs.isEmpty());
    }

    /**
     * A button already in the list is rejected with false and gets no second click listener. A new
     * button is either selected or made invisible. After clearFabs, currentPage is -1, so
     * selectPage(0, false) shows the first child and every later child is hidden.
     */
    private boolean insertFab(JeFloatingActionButton fab, boolean autoSelect) {
        boolean added = false;

        if (!fabs.contains(fab)) {
            added = fabs.add(fab);

            if (autoSelect) {
                selectPage(fabs.indexOf(fab), false);
            } else {
                fab.setVisibility(View.INVISIBLE);
            }

            setListenerForFab(fab);
        }

        return added;
    }

    private void setListenerForFab(final JeFloatingActionButton fab) {
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyFabClicked(fab);
            }
        });
    }


    /**
     * 获取页面切换监听器，首次调用时创建
     */
    private OnPageChangeListener getPageChangeListener(DragFrameLayout swipeLayout) {
        // The listener is made once. It keeps the swipe layout from the first call, and layouts
        // passed on later calls are not used.
        if (null == pageChangeListener) {
            pageChangeListener = new OnPageChangeListener(this, swipeLayout);
        }

        return pageChangeListener;
    }

    /**
     * Rebuilds the buttons from the adapter but registers no page listener, so page swipes do not
     * change the shown button.
     */
    public void setupWithViewPager(final ViewPager pager) {
        final PagerAdapter adapter = pager.getAdapter();

        if (null == adapter)
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");

        setTabsFromPagerAdapter(adapter);
    }

    /**
     * 关联{@link ViewPager}组件，使主菜单与子页面进行传递
     */
    public void bindViewPager(final ViewPager pager, DragFrameLayout swipeLayout) {
        final PagerAdapter adapter = pager.getAdapter();

        if (null == adapter)
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");

        setTabsFromPagerAdapter(adapter);

        // Removing before adding keeps a repeated bind from registering the same listener twice on
        // this pager.
        pager.removeOnPageChangeListener(getPageChangeListener(swipeLayout));
        pager.addOnPageChangeListener(getPageChangeListener(swipeLayout));
    }

    /**
     * 根据关联的{@link ViewPager}组件的适配器，重新加载菜单选项
     */
    public void setTabsFromPagerAdapter(PagerAdapter adapter) {
        // Clearing resets currentPage to -1 so the first collected child is selected again. Each
        // child gets a fresh click listener as it is re-added.
        clearFabs();
        collectChildFabs();

        int adapterCount = adapter.getCount();
        int fabCount = fabs.size();

        // Throws when the adapter's page count differs from the number of buttons, for example 3
        // pages and 2 buttons.
        if (adapterCount != fabCount)
            throw new IllegalArgumentException("" +
                    "ViewPager's page Count must equals FloatActionButtonGroup's fab count");

        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final JeFloatingActionButton fab = fabs.get(i);
            if (null == fab) continue;

            // Replaces the resource-name tag from addFab with one that also carries the page
            // title.
            fab.setTag(R.id.view_name, "Fab: " + getResources().getResourceName(fab.getId()) + "_" + adapter.getPageTitle(i));
        }
    }

    /**
     * 清空主菜单
     */
    private void clearFabs() {
        fabs.clear();
        currentPage = -1;
    }

    private void notifyFabClicked(JeFloatingActionButton fab) {
        if (null == fabClickListeners) return;

        // Listeners run in the order they were added. Duplicates run once per registration, and
        // null entries are skipped.
        for (int i = 0, size = fabClickListeners.size(); i < size; i++) {
            FabBindListener l = fabClickListeners.get(i);
            if (null != l) {
                l.onFabBound(fab);
            }
        }
    }

    /**
     * 添加监听器
     */
    public void addFabClickListener(FabBindListener l) {
        // The list is created on first use, so a group with no listener ignores clicks.
        if (null == fabClickListeners) {
            fabClickListeners = new ArrayList<FabBindListener>();
        }

        fabClickListeners.add(l);
    }

    /**
     * 加载指定位置的主菜单管理页
     *
     * @param position 选项索引
     */
    public void selectPage(int position) {
        selectPage(position, true);
    }


    /**
     * 选中指定位置的主菜单
     *
     * @param position 菜单索引
     * @param animate  是否采用动画
     */
    public void selectPage(int position, boolean animate) {
        // Out-of-range positions and the already-selected one are ignored, so re-selecting does
        // not replay an animation.
        if (position < 0 || position >= fabs.size() || currentPage == position) {
            return;
        }

        // switchPage runs before currentPage is updated because the visibility methods read
        // currentPage as the page being left.
        switchPage(position, animate);
        currentPage = position;
    }

    protected void switchPage(int position, boolean animate) {
        if (animate) {
            // The total is 280 ms. The hide and show animations each get half, 140 ms, and both
            // start in the same pass.
            applyVisibilityAnimated(position, 280);
        } else {
            applyVisibilityInstant(position);
        }
    }


    /**
     * 判断指定位置的菜单索引是否不可用
     *
     * @return 如果对应位置的页面被禁用返回true
     */
    public boolean isPageDisabled(int position) {
        // Positions are boxed Integers, and List.contains compares them by value.
        return disabledPages.contains(position);
    }

    /**
     * 禁用指定位置的页面，被禁用的项将不会出现在菜单组上
     *
     * @return 如果本次成功禁用对应位置的页面返回true
     */
    public boolean disablePage(int position) {
        // Only records the index. Button visibility changes at the next page switch.
        if (isPageDisabled(position)) return false;

        return disabledPages.add(position);
    }

    private void applyVisibilityInstant(int position) {
        // Disabled pages stay invisible even when selected. Otherwise only the target position
        // ends visible, and any running scale animation on the old and new buttons is cleared
        // first.
        for (int i = 0, count = fabs.size(); i < count; i++) {
            JeFloatingActionButton fab = fabs.get(i);

            if (isPageDisabled(i)) {
                fab.setVisibility(View.INVISIBLE);

                continue;
            }

            if (i == currentPage) {
                fab.clearAnimation();
                fab.setVisibility(View.INVISIBLE);
            } else if (i == position) {
                fab.clearAnimation();
                fab.setVisibility(View.VISIBLE);
            } else {
                fab.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void applyVisibilityAnimated(int position, long duration) {
        long halfDuration = duration / 2;

        for (int i = 0, count = fabs.size(); i < count; i++) {
            JeFloatingActionButton fab = fabs.get(i);

            if (isPageDisabled(i)) {
                fab.setVisibility(View.INVISIBLE);

                continue;
            }

            // The previous button shrinks and the target grows, while every other enabled button
            // is hidden at once.
            if (i == currentPage) {
                animateHide(halfDuration, fab);
            } else if (i == position) {
                animateShow(halfDuration, fab);
            } else {
                fab.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void animateHide(long duration, final JeFloatingActionButton fab) {
        // A button that is not visible has nothing to shrink and is left as it is.
        if (fab.getVisibility() != VISIBLE) {//已经在隐藏动画状态
            return;
        }

        fab.clearAnimation();
        // The button is marked INVISIBLE here and made VISIBLE again in onAnimationStart, so it
        // shows only while shrinking. bringToFront keeps it drawn over the button growing in its
        // place.
        fab.setVisibility(View.INVISIBLE);
        fab.bringToFront();  //排在上层
        this.postInvalidate();

        if (hideAnimation != null) {
            // The shared hideAnimation gets a new listener bound to this button on each call.
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    fab.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    fab.clearAnimation();
                    fab.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            hideAnimation.setInterpolator(accelerateInterpolator);
            hideAnimation.setDuration(duration);
            fab.setAnimation(hideAnimation);
            hideAnimation.start();
        }
    }

    private void animateShow(long duration, final JeFloatingActionButton fab) {
        // A button that is already visible is not animated again.
        if (fab.getVisibility() == VISIBLE) {//已经在显示动画状态
            return;
        }

        fab.clearAnimation();
        fab.setVisibility(View.VISIBLE);

        if (showAnimation != null) {
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    fab.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clears the animation and leaves the button VISIBLE at full size.
                    fab.clearAnimation();
                    fab.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            showAnimation.setInterpolator(decelerateInterpolator);
            showAnimation.setDuration(duration);
            fab.setAnimation(showAnimation);
            showAnimation.start();
        }
    }

    /**
     * The pager holds this listener. It refers to the group and swipe layout only through weak
     * references, so it does not keep them alive after they are released elsewhere.
     */
    public static class OnPageChangeListener implements ViewPager.OnPageChangeListener {

        private final WeakReference<JeFloatingActionButtonGroup> groupRef;
        private final WeakReference<DragFrameLayout> layoutRef;
        private int scrollState;

        public OnPageChangeListener(JeFloatingActionButtonGroup group, DragFrameLayout layout) {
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
            // If either referent has been collected, the page change is ignored.
            final JeFloatingActionButtonGroup group = groupRef.get();
            final DragFrameLayout layout = layoutRef.get();

            if (null != group && null != layout) {
                updateGroup(position, group, layout);
            }
        }

        public void updateGroup(int position,
                                JeFloatingActionButtonGroup group,
                                DragFrameLayout slidingLayout) {
            // Selects with animation, then calls the swipe layout's smoothSlideCapturedViews. It
            // then hides the whole group on a disabled page and shows it on any other.
            group.selectPage(position);
            slidingLayout.smoothSlideCapturedViews();
            if (group.isPageDisabled(position)) {
                group.setVisibility(View.INVISIBLE);
            } else {
                group.setVisibility(View.VISIBLE);
            }
        }
    }
}
