/*
 * Asks for the password of the account passed in the "account" extra and hands both to the
 * connecting screen. loadData builds a custom action bar with a cancel link, and setupContent
 * hides the reset-password link only when the config value "client.retrieve.pwd.enabled" is set to
 * something other than true. The submit button is enabled only while the input is non-empty.
 * Submit stores the password, checks the network, then starts AccountLoginConnectActivity and
 * finishes. Both cancel and the back key go to AccountDirectLoginActivity instead of the previous
 * screen.
 */
package com.renlelia.qixin.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.ui.WebViewActivity;
import com.renlelia.qixin.ui.theme.ThemeButton;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

public class AccountLoginActivity extends JeActivity {

    private final String TAG = AccountLoginActivity.class.getSimpleName();
    private View actionBarView;
    private TextView titleText;
    private TextView cancelText;
    private TextView resetPasswordText;
    /**
     * Holds the password text, which submit reads and stores.
     */
    private EditText authCodeInput;
    ThemeButton submitButton;

    /**
     * Set from the "account" extra and null if the extra is missing; it is passed unchanged to the
     * connecting screen.
     */
    private String account = "";
    private String password = "";
    private String sendMode = "byPhone";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login);
        account = getIntent().getStringExtra("account");
        loadData();
        setupContent();

        initData();

    }


    @Override
    protected void loadData() {
        actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout1, null);
        titleText = (TextView) actionBarView.findViewById(R.id.titleText);
        titleText.setText(R.string.login);

        cancelText = (TextView) actionBarView.findViewById(R.id.cancel_text);
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountLoginActivity.this, AccountDirectLoginActivity.class);
                startActivity(intent);
                AccountLoginActivity.this.finish();
            }
        });

        actionBarView.findViewById(R.id.register_text).setVisibility(View.GONE);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void setupContent() {
        authCodeInput = (EditText) findView(R.id.input_auth_code);
        submitButton = (ThemeButton) findView(R.id.submit_btn);
        // Starts disabled; the text watcher in initData enables it once the input has any text.
        submitButton.setEnabled(false);
        resetPasswordText = (TextView) findView(R.id.reset_password_text);
        String retrievePwdEnabled = ConfigUtils.getConfigValue(AccountLoginActivity.this,
                "client.retrieve.pwd.enabled");
        // Absent or empty shows the link; "true" in any case shows it; "false" or any other text
        // gives false from Boolean.valueOf and makes it INVISIBLE, which keeps its layout space.
        if(TextUtils.isEmpty(retrievePwdEnabled) || Boolean.valueOf(retrievePwdEnabled)){
            resetPasswordText.setVisibility(View.VISIBLE);
        }else{
            resetPasswordText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {
        resetPasswordText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        authCodeInput.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s)){
                    submitButton.setEnabled(false);
                }else{
                    submitButton.setEnabled(true);
                }
            }

        });
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_password_text:
                //忘记密码
                Intent intent = new Intent(this, WebViewActivity.class);
                // The reset URL comes only from config, and is null or empty if that key is unset.
                intent.putExtra("url", ConfigUtils.getConfigValue(this,
                        "client.resetPwd.url"));

                ActivityNavigator.startActivity(this, intent);

                break;
            case R.id.submit_btn:
                //执行登录动作
                password = authCodeInput.getText().toString();
                MobclickAgent.onEvent(AccountLoginActivity.this, "do_verify");

                // Kept as a guard even though the button is disabled while the input is empty.
                if (TextUtils.isEmpty(password)) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.password) + getResources().getString(R.string.cannot_be_empty), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                ChatHelper.hideSoftInputForActivity((Context) this);
                // The password is saved before the network check, so it is stored even when
                // offline.
                ConfigUtils.setPassword(this.getApplicationContext(), password);
                if (!NetworkUtils.isNetworkAvailable(AccountLoginActivity.this)) {
                    // With no network, a network dialog is shown and the screen stays open for a
                    // retry.
                    CommonDialogs.showNetworkMenu(AccountLoginActivity.this);
                } else {
                    startActivity(AccountLoginConnectActivity.createIntent(this, account, password));
                    // Finishes so back from the connecting screen does not return to this form.
                    finish();

                }
                break;
        }
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like cancel: it opens direct login and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(AccountLoginActivity.this, AccountDirectLoginActivity.class);
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }



    @Override
    public void onDestroy() {

        super.onDestroy();
    }


}
