/*
 * onCreate first shows the failure reason, if any, as a centered toast. It then calls loadData to
 * build the custom action bar, setupContent to find views, prefill saved credentials and show any
 * pending warning, and initData to attach listeners. That order matters: initData uses the views
 * setupContent looks up. onClick sends the user to registration, password reset or server
 * settings, or to login(). login() validates the fields and hands them to the connect screen.
 * onActivityResult refetches the general config after a server change.
 */
package com.renlelia.qixin.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.rpc.ClientFactory;
import com.renlelia.qixin.rpc.config.GeneralConfigListener;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.ServerSettingActivity;
import com.renlelia.qixin.ui.dialog.WarningDialog;
import com.renlelia.qixin.ui.theme.ThemeButton;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.xyjt.R;

/**
 * 账号密码登录页。向导、退出登录和各种登录失败都回到这里。
 * 可跳转注册(AccountInputPhoneActivity type 1)、忘记密码(type 2)和服务器设置;
 * 登录时把账号和密码交给 AccountLoginConnectActivity。
 * The optional "reason" extra is the message of the failure that led here.
 */
public class AccountDirectLoginActivity extends JeActivity {

    /**
     * Instance field, not static; used only as the log tag in login().
     */
    final String TAG = AccountDirectLoginActivity.class.getSimpleName();
    /** Request code of the server settings screen. */
    private static final int REQUEST_SERVER_SETTING = 0;

    private View actionBarView;
    private TextView titleText;
    private TextView cancelText;
    private TextView registerText;
    EditText accountInput;
    EditText passwordInput;
    ThemeButton loginButton;
    private TextView resetPasswordText;
    private TextView serverSettingText;

    /**
     * Overwritten in onCreate by getStringExtra, which yields null without the extra;
     * TextUtils.isEmpty treats null and "" alike.
     */
    private String reason = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_direct_login);
        // Only shown, never stored elsewhere; a new instance reached with a new reason shows that
        // one instead.
        reason = getIntent().getStringExtra("reason");
        if (!TextUtils.isEmpty(reason)) {
            Toast toast = Toast.makeText(this, reason, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // initData must run after setupContent, otherwise loginButton and the inputs would still
        // be null when listeners are attached.
        loadData();
        setupContent();
        initData();
    }

    @Override
    protected void loadData() {
        // Inflated with a null root because setCustomView places it in the action bar.
        actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout1, null);
        titleText = (TextView) actionBarView.findViewById(R.id.titleText);
        titleText.setText(R.string.login);
        // This is the root of the login flow: nothing to cancel back to.
        cancelText = (TextView) actionBarView.findViewById(R.id.cancel_text);
        cancelText.setVisibility(View.GONE);
        registerText = (TextView) actionBarView.findViewById(R.id.register_text);
        registerText.setVisibility(View.VISIBLE);
        registerText.setOnClickListener(this);

        // The custom view replaces the title and the up arrow, which are turned off below.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void setupContent() {
        accountInput = (EditText) findView(R.id.input_account);
        passwordInput = (EditText) findView(R.id.input_password);
        loginButton = (ThemeButton) findView(R.id.btn_login);
        resetPasswordText = (TextView) findView(R.id.reset_password_text);
        serverSettingText = (TextView) findView(R.id.server_setting_text);

        // 预填上次登录的账号和保存的密码
        String account = ConfigUtils.getAccount(this);
        if (!TextUtils.isEmpty(account)) {
            accountInput.setText(account);
            // Puts the cursor after the prefilled account so typing appends.
            accountInput.setSelection(accountInput.getText().length());
        }
        String password = ConfigUtils.getPassword(this);
        if (!TextUtils.isEmpty(password)) {
            passwordInput.setText(password);
        }
        // The text watcher is attached only later in initData, so the prefilled text never reaches
        // it. The initial enabled state must therefore be computed here.
        loginButton.setEnabled(!TextUtils.isEmpty(accountInput.getText())
                && !TextUtils.isEmpty(passwordInput.getText()));

        // Same switch as the password page: a missing flag or "true" shows the link.
        String retrievePwdEnabled = ConfigUtils.getConfigValue(this, "client.retrieve.pwd.enabled");
        // Boolean.valueOf is true only for "true" in any letter case; for example "TRUE" shows the
        // link, while "yes" or "false" hides it. INVISIBLE keeps the link's space in the layout.
        if (TextUtils.isEmpty(retrievePwdEnabled) || Boolean.valueOf(retrievePwdEnabled)) {
            resetPasswordText.setVisibility(View.VISIBLE);
        } else {
            resetPasswordText.setVisibility(View.INVISIBLE);
        }

        //判断是否有提示信息
        showPendingWarning();
    }

    /**
     * Shows the reason the last session ended (password changed elsewhere, login conflict,
     * account deleted) once, and clears its flag.
     */
    private void showPendingWarning() {
        // No dialog is shown once the activity is finishing, for example after a navigation in the
        // same frame.
        if (isFinishing()) {
            return;
        }
        // The flags are checked in a fixed order and only the first one set shows a dialog. Any
        // other flag stays set for the next visit.
        if (ConfigUtils.isPasswordModified(this)) {
            ConfigUtils.setPasswordModified(this, false);
            WarningDialog dialog = new WarningDialog(this);
            dialog.setTitleText(getResources().getString(R.string.tip));
            dialog.setContentText(getResources().getString(R.string.password_modified_in_other_place));
            dialog.show();
        } else if (ConfigUtils.isLoginConflict(this)) {
            ConfigUtils.setLoginConflict(this, false);
            WarningDialog dialog = new WarningDialog(this);
            dialog.setTitleText(getResources().getString(R.string.login_conflict));
            dialog.setContentText(getResources().getString(R.string.login_conflict_tip));
            dialog.show();
        } else if (ConfigUtils.isAccountDeleted(this)) {
            final WarningDialog dialog = new WarningDialog(this);
            dialog.setTitleText(getResources().getString(R.string.acc_deleted));
            dialog.setContentText(getResources().getString(R.string.acc_deleted_tip));
            // Unlike the other two, the account-deleted flag is cleared only by the positive
            // button. Leaving the dialog any other way shows it again on the next visit.
            dialog.setPositiveClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ConfigUtils.setAccountDeleted(AccountDirectLoginActivity.this, false);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void initData() {
        // The activity is the click listener for all three views here and for the action bar's
        // register text; onClick tells them apart by id.
        loginButton.setOnClickListener(this);
        resetPasswordText.setOnClickListener(this);
        serverSettingText.setOnClickListener(this);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Login is possible only with both fields filled.
                loginButton.setEnabled(!TextUtils.isEmpty(accountInput.getText())
                        && !TextUtils.isEmpty(passwordInput.getText()));
            }
        };
        // One watcher serves both fields, because the enabled state depends on both texts.
        accountInput.addTextChangedListener(watcher);
        passwordInput.addTextChangedListener(watcher);
    }

    /**
     * Left empty; view setup happens in loadData and setupContent.
     */
    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.register_text: {
                // 注册
                Intent intent = new Intent(this, AccountInputPhoneActivity.class);
                // type 1 selects registration in AccountInputPhoneActivity and type 2 password
                // reset; title is the text that screen shows.
                intent.putExtra("type", 1);
                intent.putExtra("title", getResources().getString(R.string.title_register));
                startActivity(intent);
                // The register pages come back here through a new instance (their cancel).
                finish();
                break;
            }
            case R.id.reset_password_text: {
                // 忘记密码
                Intent intent = new Intent(this, AccountInputPhoneActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("title", getResources().getString(R.string.title_forget_passwd));
                startActivity(intent);
                finish();
                break;
            }
            case R.id.server_setting_text:
                // The result is handled in onActivityResult; only RESULT_OK triggers a config
                // refetch.
                startActivityForResult(new Intent(this, ServerSettingActivity.class), REQUEST_SERVER_SETTING);
                break;
            default:
                break;
        }
    }

    private void login() {
        // Only the account is trimmed: "  alice " becomes "alice", while spaces in the password
        // are kept as typed.
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showToast(getResources().getString(R.string.account_not_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast(getResources().getString(R.string.password_not_empty));
            return;
        }
        // Hides the keyboard before a network dialog or the screen change.
        ChatHelper.hideSoftInputForActivity((Context) this);
        // With no network the user gets the network menu and stays on this page with the fields
        // intact.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonDialogs.showNetworkMenu(this);
            return;
        }
        JeLog.d(TAG, "[###Login Process###]AccountDirectLoginActivity login, account: " + account);
        // The account and password travel in the intent; this page does not save them.
        startActivity(AccountLoginConnectActivity.createIntent(this, account, password));
        // Finishing keeps Back on the connect screen from reopening this page; failures come
        // back through a new instance.
        finish();
    }

    private void showToast(String text) {
        // The application context lets the toast outlive this activity, which login() may finish
        // right after a check.
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A changed server address needs the general config again, from the new server.
        if (requestCode == REQUEST_SERVER_SETTING && resultCode == Activity.RESULT_OK) {
            // The listener gets the application context because the request can complete after
            // this activity is gone.
            ClientFactory.createClient(this, new GeneralConfigListener(getApplicationContext()))
                    .getGeneralConfig("");
        }
    }
}
