/*
 * Places its children side by side, each one as wide as the layout, so showing a screen means
 * scrolling horizontally by whole widths. Measurement requires exact sizes and gives every child
 * the layout's own specs. It then scrolls to the current screen and notifies the index listener.
 * setToScreen jumps directly, and computeScroll advances any Scroller animation frame by frame.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右滚动效果类
 */
public class ScrollLayout extends ViewGroup {
    // 判断是否左右滚动
    public static boolean scrollEnabled = true;
    private int pendingScreen = 0;
    // 滚动辅助类
    private Scroller scroller;
    // 当前屏幕位置
    private int currentScreen;
    // ScreenIndex监听器
    private IndexListener onScrollToScreenListener = null;
    // TouchSlop是系统认为判断是否拖拽的滑动距离值
    private int touchSlop;


    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * 布局在摆放时都会调用
     * @param changed 布局是位置大小有改变则传值为true
     * @param l 视图左上角相对于父级的位置坐标
     * @param t 视图左上角相对于父级的位置坐标
     * @param r 视图右下角相对于父级的位置坐标
     * @param b 视图右下角相对于父级的位置坐标
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //当前x坐标
        int childLeft = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            // GONE children take no horizontal slot and are skipped.
            if (childView.getVisibility() != View.GONE) {
                int childWidth = childView.getMeasuredWidth();
                //把各个可见子View依次横向排开
                childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
                //指针右移一个page
                childLeft += childWidth;
            }
        }
    }

    /**
     * 负责设置子控件的测量模式和大小，根据所有子控件设置自己的宽和高
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取屏幕设定宽度
        int width = MeasureSpec.getSize(widthMeasureSpec);
        //检测宽度模式
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            // An exact width is required because it is the step between screens when scrolling.
            throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
        }

        // 检测高度模式
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
        }

        // 设置参照主界面的各子界面显示宽度
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Each child receives the layout's own specs, so every page has the layout's size.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        // 滚动至当前屏幕对应的界面
        scrollTo(currentScreen * width, 0);
        notifyScreenChanged(currentScreen);
    }

    /**
     * 归位至默认界面，该方法将设置的位置指定到第几项，不能滚动；
     */
    public void setToScreen(int whichScreen) {
        // Clamps to a valid index. With 3 children, 5 becomes 2 and -1 becomes 0; with no
        // children, the result is 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        currentScreen = whichScreen;
        // Uses getWidth, so before the first layout this scrolls by 0. The next measure pass then
        // scrolls by the real width.
        scrollTo(whichScreen * getWidth(), 0);
        notifyScreenChanged(whichScreen);
    }

    public int getCurScreen() {
        return currentScreen;
    }

    /**
     * 用于实现滚动逻辑，滚动未结束时移动到当前位置并请求重绘。
     */
    @Override
    public void computeScroll() {
        // 查看滚动是否没有完成
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * 界面选择变化
     * @param whichScreen
     */
    private void notifyScreenChanged(int whichScreen) {
        if (onScrollToScreenListener != null) {
            onScrollToScreenListener.onIndexChanged(whichScreen);
        }
    }

    public void setOnScrollToScreen(IndexListener listener) {
        onScrollToScreenListener = listener;
    }

    public void setDefaultScreen(int defaultScreen) {
        // Neither clamped nor scrolled here. It takes effect on the next measure pass.
        currentScreen = defaultScreen;
    }
}
