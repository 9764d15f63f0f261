/*
 * Static helpers for the soft keyboard: showing and hiding it through InputMethodManager,
 * converting dp to pixels, and managing keyboard listeners per activity. addKeyBoardListener
 * attaches one KeyBoardLayoutListener to the activity's content view and keeps it there as a view
 * tag, so later calls reuse it. removeKeyBoardListener detaches it from the view tree observer
 * once its last listener is gone. The keyboard height comes from that live listener when there is
 * one, otherwise from PreferenceStore, with a 250dp fallback. The nested receiver asks for a
 * redraw when a navigation-bar status broadcast arrives.
 */
package com.renlelia.qixin.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.UiThread;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.qixin.ui.statusbar.SystemBarConfig;
import com.renlelia.xyjt.R;

public final class KeyBoardUtils {
    static final String TAG = KeyBoardUtils.class.getSimpleName();

    private KeyBoardUtils() {
        // Throwing here stops any instance from being made, even through reflection, so the class
        // stays a holder of static methods.
        throw new AssertionError();
    }

    /**
     * dp转px
     *
     * @param context 上下文
     * @param dipValue dp值
     * @return px值
     */
    public static float dpToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 so that a later int cast or round gives the nearest value; at density 3.0,
        // 250dp gives 750.5, which Math.round turns into 751.
        return (dipValue * scale + 0.5F);
    }

    /**
     * 显示软件盘
     *
     * @param context 上下文
     * @param edit 输入框
     */
    public static void showSoftInput2(Context context, EditText edit) {
        // Returns without doing anything when an argument is null, rather than throwing.
        if (context == null || edit == null) {
            return;
        }
        InputMethodManager inputManager = getInputMethodManager(context);
        inputManager.showSoftInput(edit, 1);
    }

    /**
     * 隐藏软件盘
     *
     * @param context  上下文
     * @param view View
     */
    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }

        InputMethodManager inputMethodManager = getInputMethodManager(context);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 获取键盘并且隐藏键盘
     *
     * @param activity
     *            activity
     */
    public static void hideKeyboard(Activity activity) {
        // The focused view is used only for its window token; with no focused view, nothing is
        // hidden.
        View view = activity.getCurrentFocus();

        if (view != null) {

            hideSoftInput(activity, view);
        }
    }

    private static InputMethodManager getInputMethodManager(Context c) {
        return (InputMethodManager) c
                .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 添加键盘的监听
     *
     * @param activity  Activity
     * @param listener  键盘高度的监听器
     */
    @UiThread
    public static void addKeyBoardListener(Activity activity,
                                           KeyBoardListener listener) {
        // Unlike registerListener, the public entry points throw on null instead of returning
        // quietly.
        if (activity == null) {
            throw new NullPointerException("Parameter:activity must not be null");
        }
        if (listener == null) {
            throw new NullPointerException("Parameter:listener must not be null");
        }
        registerListener(activity, listener);
    }

    /**
     * 移除键盘监听
     *
     * @param activity  Activity
     * @param listener  键盘高度的监听器
     */
    @UiThread
    public static void removeKeyBoardListener(Activity activity,
                                              KeyBoardListener listener) {
        if (activity == null) {
            throw new NullPointerException("Parameter:activity must not be null");
        }
        if (listener == null) {
            throw new NullPointerException("Parameter:listener must not be null");
        }
        unregisterListener(activity, listener);
    }

    private static void registerListener(Activity activity, KeyBoardListener listener) {
        if ((activity == null) || (listener == null)) {
            return;
        }

        // The listener is kept as a tag on the content view, so every call for the same activity
        // shares one instance and one observer registration.
        KeyBoardLayoutListener globalListener = getLayoutListener(activity);
        if (globalListener == null) {
            // The listener is built before the tag is set, so the getKeyBoardHeight call in its
            // constructor reads the stored preference and not this instance.
            globalListener =
                    new KeyBoardLayoutListener(activity);
            View content = getContentView(activity);
            content.setTag(R.id.global_layout_listener_id, globalListener);
            content.getViewTreeObserver().addOnGlobalLayoutListener(
                    globalListener);
        }
        // addListener ignores a listener that is already present, so registering the same listener
        // twice does not double its callbacks.
        globalListener.addListener(listener);
    }

    private static void unregisterListener(Activity activity, KeyBoardListener listener) {
        if ((activity == null) || (listener == null)) {
            return;
        }

        KeyBoardLayoutListener globalListener =
                getLayoutListener(activity);
        if (globalListener == null) {
            return;
        }
        globalListener.removeListener(listener);
        View content = getContentView(activity);
        // The tag and the observer registration are dropped only when no listeners remain, so a
        // later registration builds a fresh instance.
        if (globalListener.getListenerCount() <= 0) {
            content.setTag(R.id.global_layout_listener_id, null);
            // removeOnGlobalLayoutListener exists from API 16; older releases offer only
            // removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= 16) {
                content.getViewTreeObserver().removeOnGlobalLayoutListener(globalListener);
            } else {
                content.getViewTreeObserver().removeGlobalOnLayoutListener(globalListener);
            }
        }
    }

    private static KeyBoardLayoutListener getLayoutListener(Activity activity) {
        return (KeyBoardLayoutListener) getContentView(activity).getTag(R.id.global_layout_listener_id);
    }

    static void recordLastKeyBoardHeight2(Context context, int newKeyBoardHeight) {
        // A height of zero or less is logged as an error but is still saved.
        if (newKeyBoardHeight <= 0) {
            LogWrapper.error(TAG, "recordLastKeyBoardHeight(...) newKeyBoardHeight <= 0 : " + newKeyBoardHeight);
        }
        PreferenceStore.saveSoftKeyboardHeight(context, newKeyBoardHeight);
    }

    public static int getKeyBoardHeight(Activity activity) {
        KeyBoardLayoutListener globalLayoutListener = getLayoutListener(activity);
        int defaultHeight = Math.round(dpToPx(activity, 250f));
        int keyBoardHeight;
        if (globalLayoutListener != null) {
            keyBoardHeight = globalLayoutListener.getKeyboardHeight();
        } else {
            keyBoardHeight = PreferenceStore.getSoftKeyboardHeight(activity, defaultHeight);
        }

        // Any height of zero or less, from the listener or from the store, falls back to the 250dp
        // default; for example a stored 0 returns the default.
        return keyBoardHeight > 0 ? keyBoardHeight : defaultHeight;
    }

    /**
     * Uses the same measurement as KeyBoardLayoutListener.checkKeyboard and is called once to set
     * its starting state; the threshold is 0 for the same rounding reason.
     */
    public static boolean isKeyboardVisible2(Activity activity) {
        Rect r = new Rect();
        View contentView = getContentView(activity);
        int threshold = (int) KeyBoardUtils.dpToPx(activity, 0f);
        contentView.getWindowVisibleDisplayFrame(r);
        int rootViewHeight = contentView.getRootView().getHeight();

        if (SystemBarConfig.hasNavigationBar(activity)) {
            LogWrapper.logIfLoggable(TAG, "isKeyboardVisible(...) hasNavigationBar", Log.DEBUG);
            rootViewHeight -= SystemBarConfig.getNavigationBarHeightIfPresent(activity);
        }
        int heightDiff = rootViewHeight - r.bottom;
        boolean bSoftInput = heightDiff > SystemBarConfig.getNavigationBarHeight(activity) + threshold;
        return bSoftInput;
    }

    static View getContentView(Activity activity) {
        // Returns the first child of the android.R.id.content frame, the root of the layout set by
        // setContentView; getChildAt gives null when that frame has no child.
        return ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Holds the activity by a strong reference and tracks its own registration, so
     * unregisterReceiver is called only while the receiver is registered.
     */
    public static class NavigationBarStatusChangedListener extends BroadcastReceiver {
        private Activity activity;
        private boolean registered;

        public NavigationBarStatusChangedListener(Activity act) {
            activity = act;
            registered = false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the navigation-bar status broadcast is handled: the root height is logged and
            // the root view is invalidated to request a redraw after the bar changes.
            if ("com.huawei.navigationbar.statuschange".equals(action)) {
                int decorViewheight = KeyBoardUtils.getContentView(activity).getRootView().getHeight();
                Log.w(KeyBoardUtils.TAG, "decorViewheight = " + decorViewheight);
                KeyBoardUtils.getContentView(activity).getRootView().invalidate();
            }
        }

        public void register()
        {
            // Unregistering first means repeated register calls, one per addListener, leave at
            // most one registration.
            if (registered)
            {
                activity.unregisterReceiver(this);
                registered = false;
            }

            // Registration happens only on the matching device brand; elsewhere registered stays
            // false and unregister does nothing.
            if (Build.BRAND.equalsIgnoreCase("huawei"))
            {
                IntentFilter filter = new IntentFilter("com.huawei.navigationbar.statuschange");
                activity.registerReceiver(this, filter);
                registered = true;
            }
        }

        public void unregister()
        {
            if (registered)
            {
                activity.unregisterReceiver(this);
                registered = false;
            }
        }
    }
}
