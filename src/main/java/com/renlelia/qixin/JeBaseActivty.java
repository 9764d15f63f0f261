package com.renlelia.qixin;

import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.qixin.ui.statusbar.StatusBarCallback;
import com.renlelia.qixin.ui.statusbar.StatusBarHelper;
import com.renlelia.qixin.ui.statusbar.SystemBarConfig;

/**
 * Base activity that owns a lazily created StatusBarHelper, applies it again each time the content
 * view changes, and uses the StatusBarCallback to adjust the content view for the system bars
 * according to the API level.
 */
public abstract class JeBaseActivty extends AppCompatActivity implements StatusBarCallback {

    private static final String TAG = JeBaseActivty.class.getSimpleName();
    private StatusBarHelper statusBarHelper;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs after every setContentView, so the helper is applied once the content view exists.
        getStatusBarHelper().apply();
    }

    public final View getContentView() {
        ViewGroup viewGroup = (ViewGroup) this.findViewById(android.R.id.content);
        // Returns the first child of the android.R.id.content frame, which is the root of the
        // layout passed to setContentView; it is null before any content is set.
        return viewGroup.getChildAt(0);
    }

    protected final StatusBarHelper getStatusBarHelper() {
        if (statusBarHelper == null) {
            statusBarHelper = createStatusBarHelper();
        }
        return statusBarHelper;
    }

    /**
     * Subclasses can override this to supply a different helper; it is called at most once, the
     * first time getStatusBarHelper is used.
     */
    protected StatusBarHelper createStatusBarHelper() {
        return StatusBarHelper.create(this, this);
    }

    protected final SystemBarConfig getSystemBarConfig() {
        return getStatusBarHelper().getConfig();
    }

    public void setStatusBarTint(@ColorInt int color) {
        getSystemBarConfig().setTintColor(color);
    }

    @Override
    public void onConfigReady(SystemBarConfig config) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // Lollipop and later take precedence over KitKat; below KitKat no adjustment is made.
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            applyLollipopConfig(config);
        } else if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            applyKitKatConfig(config);
        }
    }

    protected void applyLollipopConfig(SystemBarConfig config) {
        // On Lollipop and later, only Meizu devices get fitsSystemWindows, while KitKat devices
        // always get it.
        if (Build.BRAND.equalsIgnoreCase("meizu")) {
            getContentView().setFitsSystemWindows(true);
        }
    }

    protected void applyKitKatConfig(SystemBarConfig config) {
        getContentView().setFitsSystemWindows(true);
    }
}
