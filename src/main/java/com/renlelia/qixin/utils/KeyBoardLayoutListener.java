/*
 * Watches the global layout passes of an activity's content view to find out whether the soft
 * keyboard is shown and how tall it is, and tells the registered KeyBoardListener objects.
 * KeyBoardUtils creates one instance per activity and adds it to the view tree observer. On each
 * layout pass it compares the root view height with the visible window frame. A new height is
 * saved through KeyBoardUtils.recordLastKeyBoardHeight2, and size callbacks run before visibility
 * callbacks. The activity is held through a weak reference, and the listener list is created on
 * first use.
 */
package com.renlelia.qixin.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.qixin.ui.statusbar.SystemBarConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class KeyBoardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private boolean keyboardShowing = false;
    /**
     * Height in pixels from the last measurement; the constructor replaces the -1 with
     * KeyBoardUtils.getKeyBoardHeight, which is the stored height or the 250dp default.
     */
    private int keyboardHeight = -1;
    private List<KeyBoardListener> listeners;
    private WeakReference<Activity> activityRef;
    private final Rect visibleFrame;
    private final int threshold;
    private KeyBoardUtils.NavigationBarStatusChangedListener navigationBarListener;

    public KeyBoardLayoutListener(Activity activity) {
        activityRef = new WeakReference<>(activity);
        // The starting visibility is measured now, so the first layout pass only notifies on a
        // real change.
        keyboardShowing = KeyBoardUtils.isKeyboardVisible2(activity);
        keyboardHeight = KeyBoardUtils.getKeyBoardHeight(activity);
        // dpToPx of 0dp returns 0.5 at any density, and the int cast truncates that to 0, so the
        // threshold adds nothing to the comparison.
        threshold = (int)KeyBoardUtils.dpToPx(activity, 0f);
        visibleFrame = new Rect();
        // The receiver is registered in addListener and unregistered in removeListener.
        navigationBarListener = new KeyBoardUtils.NavigationBarStatusChangedListener(activity);
    }

    @Override
    public void onGlobalLayout() {
        Activity activity = activityRef.get();
        View contentView = KeyBoardUtils.getContentView(activity);
        // Nothing is measured unless both the activity and its content view are present.
        if ((activity == null) || (contentView == null)) {
            return;
        }

        // Devices whose brand matches this string take the show-only path in checkKeyboardHuawei;
        // all others use checkKeyboard.
        if(!Build.BRAND.equalsIgnoreCase("huawei"))
        {
            checkKeyboard(activity, contentView);
        }
        else
        {
            checkKeyboardHuawei(activity, contentView);
        }
    }

    private void checkKeyboard(Activity activity, View contentView)
    {

        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        int rootViewHeight = contentView.getRootView().getHeight();
        if (SystemBarConfig.hasNavigationBar(activity)) {
            LogWrapper.logIfLoggable(KeyBoardUtils.TAG, "onGlobalLayout() hasNavigationBar", Log.DEBUG);
            rootViewHeight -= SystemBarConfig.getNavigationBarHeightIfPresent(activity);
        }
        // The bottom of the visible frame is where the keyboard starts, so the gap to the root
        // height, less any navigation bar, is taken as the keyboard height. Example: root 2000,
        // bar 120 and frame bottom 1100 give 780.
        int heightDiff = rootViewHeight - visibleFrame.bottom;

        // The keyboard counts as shown only when the gap is larger than the navigation bar height
        // plus the threshold, so a gap equal to the bar alone reads as hidden.
        boolean bSoftInput = heightDiff > SystemBarConfig.getNavigationBarHeight(activity) + threshold;
        // 记录键盘高度
        if (bSoftInput && (keyboardHeight != heightDiff)) {
            keyboardHeight = heightDiff;
            KeyBoardUtils.recordLastKeyBoardHeight2(activity, heightDiff);
            notifySizeChanged(visibleFrame.width(), heightDiff);
        }

        if (bSoftInput != keyboardShowing) {
            keyboardShowing = bSoftInput;
            notifyVisibilityChanged(bSoftInput);
        }

    }

    // 华为机型：仅在键盘由隐藏变为显示时记录高度并通知
    private void checkKeyboardHuawei(Activity activity, View contentView)
    {
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        int rootViewHeight = contentView.getRootView().getHeight();
        if (SystemBarConfig.hasNavigationBar(activity)) {
            LogWrapper.logIfLoggable(KeyBoardUtils.TAG, "onGlobalLayout() hasNavigationBar", Log.DEBUG);
            rootViewHeight -= SystemBarConfig.getNavigationBarHeightIfPresent(activity);
        }

        int heightDiff = rootViewHeight - visibleFrame.bottom;
        boolean bSoftInput = heightDiff > SystemBarConfig.getNavigationBarHeight(activity) + threshold;
        // Runs only when the keyboard is detected and was last seen hidden, so this path only ever
        // sets keyboardShowing to true and reports no hide events.
        if (bSoftInput && (bSoftInput != keyboardShowing)) {
            // 记录键盘高度
            if (keyboardHeight != heightDiff) {
                keyboardHeight = heightDiff;
                KeyBoardUtils.recordLastKeyBoardHeight2(activity, heightDiff);
                notifySizeChanged(visibleFrame.width(), heightDiff);
            }

            if (bSoftInput != keyboardShowing) {
                keyboardShowing = bSoftInput;
                notifyVisibilityChanged(bSoftInput);
            }
        }
    }

    private void notifySizeChanged(int width, int height) {
        for (KeyBoardListener listener : getListeners()) {
            listener.onKeyboardSizeChanged(width, height);
        }
    }

    private void notifyVisibilityChanged(boolean newVisibility) {
        for (KeyBoardListener listener : getListeners()) {
            listener.onKeyboardVisibilityChanged(newVisibility);
        }
    }

    /**
     * The receiver is registered again on every call, even when the listener is then refused; the
     * call returns false for null or for an equal listener already in the list.
     */
    public boolean addListener(final KeyBoardListener listener) {

        // 每次添加时重新注册导航栏状态广播
        navigationBarListener.register();
        return listener != null && !containsListener(listener) && getListeners().add(listener);
    }

    public boolean removeListener(final KeyBoardListener listener) {

        // The receiver is unregistered on each call, before the list is searched.
        navigationBarListener.unregister();
        if (listener != null) {
            boolean removed = false;
            List<KeyBoardListener> list = getListeners();
            Iterator<KeyBoardListener> iterator = list.iterator();
            while (iterator.hasNext()) {
                // Every entry equal to the listener is removed, and the result is true if at least
                // one was found.
                if (listener.equals(iterator.next())) {
                    iterator.remove();
                    removed = true;
                }
            }
            return removed;
        }
        return false;
    }

    public boolean containsListener(final KeyBoardListener listener) {
        if (listener != null) {
            for (KeyBoardListener keyBoardListener : getListeners()) {
                if (listener.equals(keyBoardListener)) {
                    return true;
                }
            }

        }
        return false;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public int getListenerCount() {
        return getListeners().size();
    }

    private List<KeyBoardListener> getListeners() {
        if (listeners == null) {
            // Created on first use with room for three listeners.
            listeners = new ArrayList<KeyBoardListener>(3);
        }

        return listeners;
    }
}
