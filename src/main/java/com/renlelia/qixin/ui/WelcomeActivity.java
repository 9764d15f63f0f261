/*
 * Launch screen that shows a full-screen welcome image, requests the general config, starts an
 * identify-code fetch when an account is stored, and then routes the user onward. prepareLogin
 * picks exactly one route. An SSO ticket in the launch intent triggers an SSO login. Otherwise, a
 * first launch opens the picture wizard after 50 ms, a stored account or auto-login flag opens
 * direct login after 50 ms, and any other case goes straight to the login-connect screen. The two
 * timer tasks hold the activity and call back into it from the timer's thread.
 */
package com.renlelia.qixin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renlelia.qixin.IdentifyCodeFetcher;
import com.renlelia.qixin.rpc.ClientFactory;
import com.renlelia.qixin.rpc.config.GeneralConfigListener;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.qixin.ui.account.AccountLoginConnectActivity;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示启动欢迎界面
 */
public class WelcomeActivity extends Activity {
    static final String TAG = WelcomeActivity.class.getSimpleName();

    private FrameLayout welcomeLayout;
    private ImageView welcomeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the intent is flagged as bringing an existing task to the front, this instance
        // finishes at once, and none of the config, identify-code or login steps run.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            JeLog.d(TAG, "FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            finish();
        } else {
            // requestWindowFeature has to come before setContentView, or the framework throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);  //全屏模式

            setContentView(R.layout.activity_welcome);

            welcomeLayout = (FrameLayout) findViewById(R.id.welcome_layout);
            welcomeImage = (ImageView) findViewById(R.id.welcome_image);

            welcomeLayout.setBackgroundResource(R.drawable.welcome);
            JeLog.d(TAG, "[###Login Process###]onCreate");
            // The config result goes to GeneralConfigListener, and routing below carries on
            // without waiting for it.
            ClientFactory.createClient(this, new GeneralConfigListener(getApplicationContext()))
                    .getGeneralConfig("");

            if (!TextUtils.isEmpty(ConfigUtils.getAccount(getApplicationContext()))) {
                JeLog.d(TAG, "[###Login Process###]getIdentifyCode");
                IdentifyCodeFetcher identifyCodeFetcher = new IdentifyCodeFetcher();
                identifyCodeFetcher.setCallback(new WelcomeConfigCallback(this));
                identifyCodeFetcher.fetch(ConfigUtils.getAccount(getApplicationContext()));
            }

            prepareLogin();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the brought-to-front path, where setContentView never ran;
        // clearing the background drops the view's hold on the welcome drawable.
        if (welcomeLayout != null) {
            welcomeLayout.setBackgroundResource(0);
        }
    }

    /**
     * Sends the ticket with the client tag "qxAndroid"; the outcome is handled by
     * WelcomeSsoLoginCallback, not here.
     */
    void ssoLogin(String ticket) {
        ClientFactory.createClient(this, new WelcomeSsoLoginCallback(this))
                .ssoLogin(ticket, "qxAndroid");
        Log.d(TAG, "ssoLogin");
    }

    void prepareLogin() {
        JeLog.d(TAG, "[###Login Process###]prepareLogin");
        String ssoTicket = getIntent().getStringExtra("sso");

        if (TextUtils.isEmpty(ssoTicket)) {
            // The first-launch flag is cleared before the wizard opens, so later launches fall
            // through to one of the other branches.
            if (ConfigUtils.isFirstLaunch(this)) {

                ConfigUtils.setFirstLaunch(getApplicationContext(), false);
                PreferenceStore.setFirstFetch(this, true);

                JeLog.d(TAG, "[###Login Process###]delayWizard");
                delayWizard();
            } else if (ConfigUtils.hasAccount(this) || ConfigUtils.isAutoLogin(this)) {
                JeLog.d(TAG, "[###Login Process###]delayLogin");
                delayLogin();
            } else {
                // Neither a stored-account flag nor auto-login is set; whatever account and
                // password are saved are passed to the login-connect screen, which replaces this
                // one.
                String username = ConfigUtils.getAccount(getApplicationContext());
                String password = ConfigUtils.getPassword(getApplicationContext());
                JeLog.d(TAG, "[###Login Process###]jump to AccountLoginConnectActivity");
                ActivityNavigator.startActivityAndClose(this,
                        AccountLoginConnectActivity.createIntentWithExtras(this, username, password, null, false, false));
            }
        } else {
            Log.d(TAG, "sso ticket received");
            JeLog.d(TAG, "[###Login Process###]ssoLogin");
            // The extra is removed before logging in, so running prepareLogin again on this same
            // intent cannot resend a used ticket.
            getIntent().removeExtra("sso");
            ssoLogin(ssoTicket);
        }

    }

    /**
     * Each call makes a new Timer that runs the task once after 50 ms, so startActivity and finish
     * are called from the timer's background thread.
     */
    void delayWizard() {
        Timer timer = new Timer();
        timer.schedule(new OpenWizardTask(this), 50L);
    }

    void delayLogin() {
        Timer timer = new Timer();
        timer.schedule(new DirectLoginTask(this), 50L);
    }

    /**
     * Shared by both timer tasks; finishing here keeps back navigation from returning to the
     * welcome screen.
     */
    void startActivityAndFinish(Class<?> cls) {
        Intent intent = new Intent(WelcomeActivity.this, cls);
        startActivity(intent);
        finish();
    }

    void jumpToDirectLogin() {
        startActivityAndFinish(AccountDirectLoginActivity.class);
    }

    /**
     * Back is swallowed: super is not called, so the welcome screen cannot be dismissed this way
     * while it routes.
     */
    @Override
    public void onBackPressed() {

        JeLog.d(TAG, "onBackPressed in Welcome");
    }

    /**
     * Timer task for the first-launch route; it opens SinglePicWizardActivity.
     */
    static class OpenWizardTask extends TimerTask {
        final WelcomeActivity activity;

        OpenWizardTask(WelcomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.startActivityAndFinish(SinglePicWizardActivity.class);
        }
    }

    /**
     * Timer task for the stored-account or auto-login route, ending in AccountDirectLoginActivity.
     */
    static class DirectLoginTask extends TimerTask {
        final WelcomeActivity activity;

        DirectLoginTask(WelcomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.jumpToDirectLogin();
        }
    }
}
