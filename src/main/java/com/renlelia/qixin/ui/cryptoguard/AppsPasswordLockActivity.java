package com.renlelia.qixin.ui.cryptoguard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;
import com.github.orangegangsters.lollipin.lib.managers.LockSettingListener;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.util.Arrays;
import java.util.List;

/**
 * An activity to insert lock code.
 */
public class AppsPasswordLockActivity extends AppLockActivity {
    private TextView errorTextView;
    private TextView backButton;
    private String defaultColorName;
    /**
     * Failures left before the retry-limit dialog forces a return to login. Only failures while
     * getType() is DISABLE_PINLOCK or UNLOCK_PIN use one up.
     */
    private int retryCount = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the starting value that onResume compares against. If the stored theme differs
        // from it, setTextColor(int) is called on the first resume.
        defaultColorName = "#808080";
    }


    /**
     * Asks for confirmation before returnToLogin(). Cancel only closes the dialog.
     */
    @Override
    public void showForgotDialog() {
        new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .content(R.string.forgot_password_dialog_content)
                .positiveText(R.string.go_on)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        returnToLogin();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .build()
                .show();
    }

    @Override
    public void onPinFailure(int attempts) {
    }

    @Override
    public void onPinSuccess(int attempts) {
    }

    @Override
    public int getPinLength() {
        return super.getPinLength();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_apps_password_lock;
    }

    /**
     * errorTextView is looked up here, so getStepText(3), onPinCodeError() and onPinCodeSuccess()
     * all depend on this having run first.
     */
    @Override
    protected void initLayout(Intent pintent) {
        super.initLayout(pintent);
        pinCodeRoundView.setEmptyDotDrawable(getResources().getDrawable(R.drawable.box_empty));
        pinCodeRoundView.setFullDotDrawable(getResources().getDrawable(R.drawable.box_filled));
        pinCodeRoundView.refresh(0);

        // The toolbar shows only when the intent has extras. Within extras a missing flag defaults
        // to true, but with no extras at all the toolbar is hidden.
        boolean shouldShowToolBar = false;
        Bundle extras = pintent.getExtras();
        if (extras != null) {
            shouldShowToolBar = extras.getBoolean("extra_show_toolbar", true);

            if (shouldShowToolBar) {
                setupToolbar();
            }
        }

        ((Toolbar) findViewById(R.id.toolbar)).setVisibility(shouldShowToolBar ? View.VISIBLE : View.GONE);

        errorTextView = (TextView) findViewById(R.id.pin_code_error_textview);
    }

    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        // The stored theme name must be a color string that Color.parseColor accepts, such as
        // "#808080". Otherwise parseColor throws IllegalArgumentException.
        toolbar.setBackgroundColor(Color.parseColor(PreferenceStore.getThemeColor(this)));
        backButton = (TextView) toolbar.findViewById(R.id.tab_back);
        backButton.setVisibility(lockManager.getAppLock().isBackable() ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes only when getType() is one of getBackableTypes()'s values; otherwise
                // the tap does nothing. When getType() is UNLOCK_PIN,
                // lockManager.getAppLock().setPinChallengeCancelled(true) is called and the
                // AppLockActivity.ACTION_CANCEL broadcast is sent locally before finishing.
                if (getBackableTypes().contains(type)) {
                    if (AppLock.UNLOCK_PIN == getType()) {
                        lockManager.getAppLock().setPinChallengeCancelled(true);
                        LocalBroadcastManager.getInstance(AppsPasswordLockActivity.this).sendBroadcast(new Intent().setAction(AppLockActivity.ACTION_CANCEL));
                    }
                    finish();
                }
            }
        });
    }

    /**
     * CONFIRM_PIN asks for the code again. The other four types ask for it the first time, and any other
     * value returns null. Every prompt is formatted with getPinLength().
     */
    @Override
    public String getStepText(int i) {
        String value = null;

        switch (i) {
            case AppLock.ENABLE_PINLOCK: {
                value = getString(R.string.input_pwd, getPinLength());
            }
            break;
            case AppLock.DISABLE_PINLOCK: {
                value = getString(R.string.input_pwd, getPinLength());
            }
            break;
            case AppLock.CONFIRM_PIN: {
                value = getString(R.string.again_pwd, getPinLength());
                // Reaching CONFIRM_PIN hides error text left from earlier entries.
                errorTextView.setVisibility(View.INVISIBLE);
            }
            break;
            case AppLock.UNLOCK_PIN: {
                value = getString(R.string.input_pwd, getPinLength());
            }
            break;
            case AppLock.CHANGE_PIN: {
                value = getString(R.string.input_pwd, getPinLength());
            }
            break;
        }

        return value;
    }

    @Override
    public List<Integer> getBackableTypes() {
        // The back button closes this screen only while getType() is ENABLE_PINLOCK, DISABLE_PINLOCK or CONFIRM_PIN.
        return Arrays.asList(AppLock.ENABLE_PINLOCK, AppLock.DISABLE_PINLOCK, AppLock.CONFIRM_PIN);
    }

    /**
     * Runs after super.onPinCodeError(). When getType() is ENABLE_PINLOCK or CONFIRM_PIN a plain error is
     * shown; when it is DISABLE_PINLOCK or UNLOCK_PIN a retry is used up. Example: starting at 3, the
     * first two failures show 2 and then 1 remaining, and the third reaches 0 and opens the
     * retry-limit dialog.
     */
    @Override
    protected void onPinCodeError() {
        super.onPinCodeError();

        if (getType() == AppLock.ENABLE_PINLOCK) {
            errorTextView.setText(R.string.error_pwd);
            errorTextView.setVisibility(View.VISIBLE);
        }

        if (getType() == AppLock.CONFIRM_PIN) {
            errorTextView.setText(R.string.error_pwd);
            errorTextView.setVisibility(View.VISIBLE);
        } else {
            if (getType() == AppLock.UNLOCK_PIN
                    || getType() == AppLock.DISABLE_PINLOCK) {
                --retryCount;
                if (retryCount > 0) {
                    errorTextView.setText(String.format(getResources().getString(R.string.try_times_toast_tips), retryCount));
                    errorTextView.setVisibility(View.VISIBLE);
                } else {
                    errorTextView.setVisibility(View.INVISIBLE);
                    showRetryLimitDialog();
                }
            }
        }
    }

    /**
     * Not cancelable and has only the re-login button, so leaving it always goes through
     * returnToLogin().
     */
    public void showRetryLimitDialog() {
        new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .content(R.string.more_times_than_the_retry_limit)
                .positiveText(R.string.ReLogin)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        returnToLogin();
                    }
                })
                .cancelable(false)
                .build()
                .show();
    }

    /**
     * Disables the pin lock and returns to login.
     */
    final void returnToLogin() {
        // The pin lock is turned off and login data cleared before MainActivity starts with
        // fallback_to_login. finish() then drops this screen.
        PreferenceStore.setPinLockEnabled(this, false);

        LockSettingListener pinLockListener = com.github.orangegangsters.lollipin.lib.managers.LockUserManager.getInstance().getLockSettingListener();

        // The listener may be null; onLockDisabled() is called only when one is registered.
        if (pinLockListener != null) {
            pinLockListener.onLockDisabled();
        }

        ConfigUtils.clearLoginInfo(this);
        ConfigUtils.setLoggedOut(this, true);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fallback_to_login", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPinCodeSuccess() {
        super.onPinCodeSuccess();
        errorTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    public String getForgotText() {
        return getString(R.string.forget_password);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recolors through setTextColor(int) only when the stored theme name has changed since the
        // last check.
        if (!this.defaultColorName.equals(PreferenceStore.getThemeColor(this))) {
            this.defaultColorName = PreferenceStore.getThemeColor(this);
            setTextColor(Color.parseColor(this.defaultColorName));
        }
    }
}
