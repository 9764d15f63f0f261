/*
 * Base activity for the app's screens. onCreate reapplies the saved locale, registers the activity
 * with ActivityTracker and, on Lollipop and later, tints the recent-apps task entry with the theme
 * color. onResume and onPause report page start and end to Umeng analytics, and onDestroy
 * unregisters from the tracker. Subclasses supply setupContent and loadData, and may override the
 * empty initViews, initData and onClick hooks.
 */
package com.renlelia.qixin;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.renlelia.qixin.utils.ActivityTracker;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.VersionUtils;
import com.renlelia.qixin.utils.ViewUtils;
import com.renlelia.qixin.utils.locale.LocaleSwitcher;
import com.umeng.analytics.MobclickAgent;

public abstract class JeActivity extends JeBaseActivty  implements View.OnClickListener {

    private final static String tag = JeActivity.class.getSimpleName();

    /**
     * Only the one-argument constructor sets this; it stays null when the system creates the
     * activity through the no-argument constructor.
     */
    private Context context;

    public JeActivity() {
        super();
    }

    public JeActivity(Context context) {
        super();
        this.context = context;
    }

    /**
     * The result type is inferred from the assignment, so callers need no cast, and a wrong target
     * type fails with ClassCastException at the call site.
     */
    public final <E extends View> E findView(int id) {
        return ViewUtils.findView(this, id);
    }

    public final <E extends View> E findViewIn(View container, int id) {
        return ViewUtils.findView(container, id);
    }

    protected void initViews() {

    }

    protected abstract void setupContent();

    protected abstract void loadData();

    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleSwitcher.restartWithSavedLocale(this);
        ActivityTracker.getInstance(this).register(this);

        if (VersionUtils.isLollipopOrLater()) {
            // With a null label and a null icon, the entry keeps the activity's own label and
            // icon, and only the primary color changes. Color.parseColor throws
            // IllegalArgumentException if the stored theme color string cannot be parsed.
            setTaskDescription(new ActivityManager.TaskDescription(
                    null,
                    null,
                    Color.parseColor(PreferenceStore.getThemeColor(this))));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        ActivityTracker.getInstance(this).onResumed(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ActivityTracker.getInstance(this).unregister(this);
    }

    /**
     * 使 ActionBar 上的自定义 view 与 ActionBar(Toolbar) 完美贴合
     *
     * @param actionbarView ActionBar 上的自定义 view
     */
    public void enforceCustomViewMatchActionbar(View actionbarView) {
        // The view's parent must be a Toolbar, or this cast fails. Zero insets remove the
        // Toolbar's default start and end padding so the custom view spans its full width.
        Toolbar parent = (Toolbar) actionbarView.getParent();
        if (parent != null) {
            parent.setContentInsetsAbsolute(0, 0);
        }
        setStatusBarTint(Color.parseColor(PreferenceStore.getThemeColor(this)));
    }
}
