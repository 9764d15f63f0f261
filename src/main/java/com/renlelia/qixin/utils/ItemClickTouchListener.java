package com.renlelia.qixin.utils;

import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;

/**
 * Turns gestures detected by GestureTouchListener into calls on the listeners held by
 * ItemClickSupport.
 */
class ItemClickTouchListener extends GestureTouchListener {

    /**
     * 构造函数
     *
     * @param support 设置ItemClickSupport实例
     * @param view    列表视图RecyclerView
     */
    ItemClickTouchListener(ItemClickSupport support, RecyclerView view) {
        super(view);
        this.support = support;
    }

    /**
     * 空实现
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * 执行列表项的单机操作
     * @param parent 列表视图
     * @param view 列表项
     * @param position 列表项下表
     * @param id 不使用
     * @return true，有单击函数被调用；false，无单击后续操作
     */
    @Override
    boolean performClick(RecyclerView parent, View view, int position, long id) {
        // The listener is read at click time. The click sound plays only when a listener is set,
        // and before the callback runs.
        if (support.itemClickListener != null) {
            view.playSoundEffect(SoundEffectConstants.CLICK);
            support.itemClickListener.onItemClick(parent, view, position, id);
            return true;
        }
        return false;
    }

    /**
     * 执行列表项的长按操作
     * @param parent 列表视图
     * @param view 列表项
     * @param position 列表项下表
     * @param id 不使用
     * @return 长按监听器的处理结果；无长按监听器时为false
     */
    @Override
    boolean performLongClick(RecyclerView parent, View view, int position, long id) {
        boolean handled = false;
        // Haptic feedback comes before the callback. With no listener, the long press is reported
        // as unhandled.
        if (support.itemLongClickListener != null) {
            // 调用HapticFeedback
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            handled = support.itemLongClickListener.onItemLongClick(parent, view, position, id);
        }
        return handled;
    }

    /**
     * ItemClickSupport对象，监听触摸事件的同时需要处理项目的点击和长按客户注册回调函数等事项
     */
    final ItemClickSupport support;
}
