package com.renlelia.qixin.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.ui.theme.ThemeButton;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

/**
 * Final step that sends either a registration or a password change. The "type" extra chooses
 * which: "userRegister" registers, "modifyPwd" changes the password, and any other value sends
 * nothing but still locks the button.
 */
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
    String password = "";
    private String title = "";
    /**
     * Callers must pass a "type" extra. onCreate replaces this default with the extra, and submit
     * calls type.equals on it.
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
        title = getIntent().getStringExtra("title");
        // Bound to the main looper so the Timer thread in AccountSetPasswordActivity$2$1 can hand
        // UI work back.
        handler = new Handler(Looper.getMainLooper());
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
        cancelView.setOnClickListener(new AccountSetPasswordActivity$1(this));
        actionBarView.findViewById(R.id.register_text).setVisibility(View.GONE);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        enforceCustomViewMatchActionbar(actionBarView);
    }

    @Override
    protected void setupContent() {
        // The password field uses the layout id input_auth_code.
        passwordInput = (EditText)findView(R.id.input_auth_code);
        submitButton = (ThemeButton)findView(R.id.submit_btn);
    }

    @Override
    protected void initData() {
        submitButton.setOnClickListener(new AccountSetPasswordActivity$2(this));
    }

    @Override
    protected void initViews() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch(keyCode){
            // Matches the cancel action: go to the login screen and finish.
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

    final void hideKeyboard() {
        // Called after a submit is sent so the keyboard does not cover the screen while the button
        // is locked.
        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//得到InputMethodManager的实例
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
