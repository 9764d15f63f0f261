/*
 * Lets the user set a new password and checks it before starting ModifyPasswordTask. The new
 * password must be 6 to 15 characters, must differ from the stored one and must not contain a
 * space. A valid submit runs the task only when xmppConnection is set, and it disables the submit
 * button for 3 seconds. The keyboard's editor action repeats the checks, but it skips a task that
 * is still running. Once a task has run, onKeyDown consumes key presses. Cancel cleans up a live
 * connection and goes to the direct login screen.
 */
package com.renlelia.qixin.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class ModifyPasswordActivity extends JeActivity {

    private final String TAG = ModifyPasswordActivity.class.getSimpleName();

    static final Intent serviceIntent = new Intent();
    static {
        serviceIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
    }
    private final ServiceConnection connection = new ModifyPasswordServiceConnection(
            ModifyPasswordActivity.this);
    private boolean bound = false;

    /**
     * Bound to the main looper so the Timer thread can post the button re-enable back to the UI
     * thread.
     */
    Handler handler;

    private TextView titleView;
    private TextView cancelView;
    EditText authCodeInput;
    Button submitButton;
    ICoreService coreService;
    /**
     * While this is null, neither submit path starts a ModifyPasswordTask.
     */
    IXmppConnection xmppConnection;
    ModifyPasswordTask verifyTask;
    private View actionBarView;
    MaterialDialog dialog;
    Dialog loadingDialog;
    /**
     * Holds the latest input, overwritten on each submit click or editor action before it is
     * checked.
     */
    String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_set_password);
        handler = new Handler(Looper.getMainLooper());
        // The order matters: initData sets listeners on the views that setupContent looks up, so
        // calling them the other way round would dereference null fields.
        loadData();
        setupContent();
        initData();
        bound = bindService(serviceIntent, connection,
                BIND_WAIVE_PRIORITY);
    }

    @Override
    protected void loadData() {
        actionBarView = LayoutInflater.from(
                ModifyPasswordActivity.this).inflate(R.layout.actionbar_layout1, null);
        titleView = (TextView) actionBarView.findViewById(R.id.titleText);
        titleView.setText(R.string.modify_password);

        cancelView = (TextView) actionBarView.findViewById(R.id.cancel_text);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AIDL calls can throw RemoteException. The connection is cleaned up only if it
                // exists and reports itself connected; in every case the user is sent to the login
                // screen and this screen finishes.
                try {
                    if (null != xmppConnection && xmppConnection.isConnected()) {
                        xmppConnection.cleanupConnection();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                startActivity(new Intent(
                        ModifyPasswordActivity.this, AccountDirectLoginActivity.class));
                finish();
            }
        });
        actionBarView.findViewById(R.id.register_text).setVisibility(View.GONE);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        enforceCustomViewMatchActionbar(actionBarView);
    }

    @Override
    protected void setupContent() {
        authCodeInput = (EditText) findView(R.id.input_auth_code);
        submitButton = (Button) findView(R.id.submit_btn);

        // The tips view is made visible and filled with the password policy message from
        // ConfigUtils.
        findView(R.id.tips).setVisibility(View.VISIBLE);
        ((TextView) findView(R.id.tips)).setText(ConfigUtils.getPwdPolicyMessage(ModifyPasswordActivity.this));
    }

    @Override
    protected void initData() {
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in this order: empty, then length, then same as the stored
                // password, then a space. Example: "abc" fails on length, and "abc def" (7
                // characters, differing from the stored one) fails on the space.
                password = authCodeInput.getText().toString();
                MobclickAgent.onEvent(ModifyPasswordActivity.this, "do_verify");
                if (TextUtils.isEmpty(password)) {
                    Toast toast = Toast.makeText(ModifyPasswordActivity.this, R.string.password_not_empty,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                } else if(password.length() < 6 || password.length() > 15) {
                    Toast toast =  Toast.makeText(ModifyPasswordActivity.this, R.string.new_password_lenth_limit,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                } else {
                    if (ConfigUtils.getPassword(ModifyPasswordActivity.this).equals(password)) {
                        Toast toast = Toast.makeText(ModifyPasswordActivity.this, R.string.orginal_not_same_new_password,
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (password.contains(" ")) {
                        // 包含空格
                        Toast toast = Toast.makeText(ModifyPasswordActivity.this,
                                R.string.str_registkeylimit, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    } else {
                        ChatHelper.hideSoftInputForActivity((Context) ModifyPasswordActivity.this);
                        // The button is disabled for 3 seconds below even if no task starts
                        // because xmppConnection is null.
                        if (null != xmppConnection) {
                            verifyTask = new ModifyPasswordTask(ModifyPasswordActivity.this);
                            verifyTask.execute();
                        }
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Cancelling inside run ends the Timer's thread once its single
                                // job has fired.
                                timer.cancel();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posted through handler because Timer runs on its own
                                        // thread, and views must be changed on the UI thread.
                                        submitButton.setEnabled(true);
                                    }
                                });
                            }
                        }, 3000);
                        submitButton.setEnabled(false);
                    }
                }
            }
        });
        authCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The editor action repeats the length, stored-password and space checks, and
                // shows them through CustomToast.
                password = authCodeInput.getText().toString();
                // An empty input fails here as length 0. This path does not disable the button.
                if (password.length() < 6 || password.length() > 15) {
                    CustomToast.makeCustomText(ModifyPasswordActivity.this, getResources().getString(R.string.new_password_lenth_limit), Toast.LENGTH_SHORT).show();
                } else {
                    if (ConfigUtils.getPassword(ModifyPasswordActivity.this).equals(password)) {
                        CustomToast.makeCustomTextRes(ModifyPasswordActivity.this, R.string.orginal_not_same_new_password, Toast.LENGTH_SHORT).show();
                    } else if (password.contains(" ")) {
                        CustomToast.makeCustomTextRes(ModifyPasswordActivity.this, R.string.str_registkeylimit, Toast.LENGTH_SHORT).show();
                    } else if(null != xmppConnection && (null == verifyTask
                            || verifyTask.getStatus() != AsyncTask.Status.RUNNING)) {
                        // A new task starts only when none exists or the last one is no longer
                        // RUNNING, so repeated editor actions during a request do not start
                        // another.
                        verifyTask = new ModifyPasswordTask(
                                ModifyPasswordActivity.this);
                        verifyTask.execute();
                    }
                }
                // Returning false leaves the event unconsumed, so the default editor-action
                // handling still runs.
                return false;
            }
        });
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bound) {
            unbindService(connection);
            bound = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once a task is RUNNING or FINISHED, every key reaching onKeyDown is consumed, not only
        // back. This holds even after a finished attempt.
        if (null != verifyTask && (verifyTask.getStatus() == AsyncTask.Status.RUNNING
                || verifyTask.getStatus() == AsyncTask.Status.FINISHED)) {
            // back键不能退出
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
