/*
 * Takes the password for an account flow and checks it locally. It then sends either a
 * registration or a password change request through a ClientFactory client, chosen by the type
 * extra. After a request, the submit button is disabled for three seconds. A one-shot Timer runs
 * UnlockSubmitTask, which posts EnableSubmit to handler so the button is touched on the main
 * thread. Cancel and Back both open AccountDirectLoginActivity and finish this screen. Fields are
 * package-visible so the static listener classes can read and write them through their activity
 * reference.
 */
package com.renlelia.qixin.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.rpc.ClientFactory;
import com.renlelia.qixin.ui.theme.ThemeButton;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class AccountSetPasswordActivity extends JeActivity {
    final String tag = AccountSetPasswordActivity.class.getSimpleName();

    EditText passwordInput;

    ThemeButton submitButton;

    Handler handler;

    private View actionBarView;

    private TextView titleView;

    private TextView cancelView;

    String account = "";
    String authCode = "";
    String nickName = "";
    String avatarPath = "";
    /**
     * Overwritten from the input on each submit tap.
     */
    String password = "";
    private String title = "";
    /**
     * Replaced in onCreate by the type extra. Submit sends a request only for userRegister or
     * modifyPwd; any other value sends nothing but still locks the button for three seconds.
     */
    String type = "general";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_set_password);
        account = getIntent().getStringExtra("account");
        authCode = getIntent().getStringExtra("authCode");
        nickName = getIntent().getStringExtra("nickName");
        avatarPath = getIntent().getStringExtra("avatarPath");
        type = getIntent().getStringExtra("type");
        // title must be read before loadData runs, because loadData puts it into the action bar.
        title = getIntent().getStringExtra("title");
        // Bound to the main looper so the Timer thread in UnlockSubmitTask can hand
        // UI work back.
        handler = new Handler(Looper.getMainLooper());
        // loadData needs the title read above, and initData needs submitButton from setupContent,
        // so this order is required.
        loadData();
        setupContent();
        initData();
    }

    @Override
    protected void loadData() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout1, null);
        toolbar.setBackgroundColor(Color.parseColor(PreferenceStore.getThemeColor(this)));
        titleView = (TextView)actionBarView.findViewById(R.id.titleText);
        titleView.setText(title);
        cancelView = (TextView)actionBarView.findViewById(R.id.cancel_text);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(new CancelClick(this));
        actionBarView.findViewById(R.id.register_text).setVisibility(View.GONE);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        enforceCustomViewMatchActionbar(actionBarView);
    }

    @Override
    protected void setupContent() {
        // The password field uses the input_auth_code id from this layout.
        passwordInput = (EditText)findView(R.id.input_auth_code);
        submitButton = (ThemeButton)findView(R.id.submit_btn);
    }

    @Override
    protected void initData() {
        submitButton.setOnClickListener(new SubmitClick(this));
    }

    @Override
    protected void initViews() {

    }

    /**
     * Back is consumed and does the same as CancelClick: it opens AccountDirectLoginActivity and
     * finishes. Other keys keep the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(this, AccountDirectLoginActivity.class);
                startActivity(intent);
                finish();
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the soft keyboard through the decor view's application window token instead of the
     * token of a particular input view.
     */
    final void hideKeyboard() {
        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//得到InputMethodManager的实例
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

    static class CancelClick implements View.OnClickListener {
        final AccountSetPasswordActivity activity;

        CancelClick(AccountSetPasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, AccountDirectLoginActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Runs four checks in order and shows the first one that fails as a centered toast. Only a
     * password that passes all of them leads to a request and the three-second lock.
     */
    static class SubmitClick implements View.OnClickListener {
        final AccountSetPasswordActivity activity;

        SubmitClick(AccountSetPasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.password = activity.passwordInput.getText().toString();

            MobclickAgent.onEvent(activity, "do_verify");

            if (TextUtils.isEmpty(activity.password)) {
                Toast toast = Toast.makeText(activity,
                        R.string.password_not_empty, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (activity.password.length() < 6 || activity.password.length() > 15) {
                Toast toast = Toast.makeText(activity,
                        R.string.new_password_lenth_limit, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (activity.password.equals(activity.account)) {
                Toast toast = Toast.makeText(activity,
                        R.string.str_registkeyequelphone, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (activity.password.contains(" ")) {
                Toast toast = Toast.makeText(activity,
                        R.string.str_registkeylimit, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                if (activity.type.equals("userRegister")) {
                    // Each listener is given the activity so it can act on it when the reply
                    // arrives.
                    ClientFactory.createClient(activity, new RegisterListener(activity))
                            .registerUser(activity.account, activity.authCode, activity.nickName, activity.password);
                } else if (activity.type.equals("modifyPwd")) {
                    ClientFactory.createClient(activity, new ModifyPasswordListener(activity))
                            .modifyPassword(activity.account, activity.authCode, activity.password);
                }
                activity.hideKeyboard();
                // A new Timer is created for each accepted tap. The wrapper cancels it after its
                // single run, which ends the timer thread.
                final Timer timer = new Timer();
                final TimerTask unlockTask = new UnlockSubmitTask(this);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            unlockTask.run();
                        } finally {
                            timer.cancel();
                        }
                    }
                }, 3000L);
                // The re-enable runs 3000 ms later on the main thread, so this disable always
                // comes before it.
                activity.submitButton.setEnabled(false);
            }
        }

        /**
         * Runs on the Timer thread, so it only posts work to the handler and touches no view
         * itself.
         */
        static class UnlockSubmitTask extends TimerTask {
            final SubmitClick listener;

            UnlockSubmitTask(SubmitClick listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                // re-enable the submit button on the main thread
                listener.activity.handler.post(new EnableSubmit(this));
            }

            /**
             * Runs on the main looper through handler and re-enables submit, reaching the button
             * through task.listener.activity.
             */
            static class EnableSubmit implements Runnable {
                final UnlockSubmitTask task;

                EnableSubmit(UnlockSubmitTask task) {
                    this.task = task;
                }

                @Override
                public void run() {
                    task.listener.activity.submitButton.setEnabled(true);
                }
            }
        }
    }
}
