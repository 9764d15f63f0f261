package com.renlelia.qixin.utils;

/**
 * 软键盘状态监听(键盘显示隐藏,键盘高度)
 */
public interface KeyBoardListener {
    /**
     * 键盘宽高变化时触发
     *
     * @param width  键盘宽度
     * @param height 键盘高度
     */
    void onKeyboardSizeChanged(int width, int height);

    /**
     * 键盘变化时触发
     *
     * @param visible true 显示, false:隐藏
     */
    void onKeyboardVisibilityChanged(boolean visible);
}
