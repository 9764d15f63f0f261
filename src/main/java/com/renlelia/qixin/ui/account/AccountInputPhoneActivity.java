/*
 * Collects a phone number as the first step of registration or password recovery, with the "type"
 * extra choosing the layout and the follow-up request. onCreate reads the title, type and reason
 * extras. It then runs loadData for the toolbar, setupContent for visibility, pending warning
 * dialogs and the type-2 prefill, and initData for click listeners, in that order. Tapping next
 * strips spaces, validates the number, stores it as the account and starts an account search
 * through an RPC client with SearchUserNameListener. showActionSheet and gotoLogin open the
 * verification-code screen or the login screen, and no method in this class calls them. Every RPC
 * client is released when it is replaced and in onDestroy.
 */
package com.renlelia.qixin.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.rpc.ClientFactory;
import com.renlelia.qixin.rpc.EimRpcClient;
import com.renlelia.qixin.rpc.config.GeneralConfigListener;
import com.renlelia.qixin.ui.ServerSettingActivity;
import com.renlelia.qixin.ui.SimpleWebViewActivity;
import com.renlelia.qixin.ui.dialog.WarningDialog;
import com.renlelia.qixin.ui.theme.ThemeButton;
import com.renlelia.qixin.ui.widget.BottomSheetItemFactory;
import com.renlelia.qixin.ui.widget.IndexChangeListener;
import com.renlelia.qixin.ui.widget.JeRecyclerBottomSheetDialog;
import com.renlelia.qixin.ui.widget.ValueHolder;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.PhoneNumberTextWatcher;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 输入手机号码页面, 注册和忘记密码首页
 */
public class AccountInputPhoneActivity extends JeActivity {


    final String TAG = AccountInputPhoneActivity.class.getSimpleName();
    private View actionBarView;
    private TextView titleText;
    private TextView cancelText;
    private TextView registerText;
    private EditText phoneInput;
    private TextView agreementText;
    private TextView serverSettingText;

    private ThemeButton nextButton;

    /**
     * Holds the digits without spaces after a valid next tap; onResume resets it and nickName to
     * empty, but the text in phoneInput is left as it was.
     */
    String phone = "";
    String nickName = "";


    /**
     * Weak reference to the account-search client created on each valid next tap; the previous one
     * is released before a new one is made.
     */
    private WeakReference<EimRpcClient> rpcRef;
    /**
     * Strong reference to the client that refetches general config after the server settings
     * screen returns RESULT_OK.
     */
    private EimRpcClient configClient;
    private String title = "";
    private String reason = "";
    /**
     * 0 shows the agreement and the server-setting link, 1 shows the agreement and the cancel
     * link, 2 is forgot-password with cancel, a prefilled account and no agreement.
     */
    int type = 0; //区分从何处跳转过来
    /**
     * The bottom sheet and its items are built lazily by initBottomSheet; the sheet listener
     * matches items by identity, not by value.
     */
    List<ValueHolder> sheetItems;
    ValueHolder verifyItem;
    ValueHolder emailItem;
    ValueHolder cancelItem;
    JeRecyclerBottomSheetDialog bottomSheet;

    /**
     * Bound to the main looper so showActionSheet can be called from any thread and still touch
     * views on the UI thread.
     */
    Handler handler;
    /**
     * Sent as "send_mode"; it becomes "byEmail" only when the chosen sheet item is emailItem.
     */
    String sendMode = "byPhone";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_input_phone);
        // Missing extras leave title and reason null and type 0; the TextUtils.isEmpty checks
        // treat null like empty.
        title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type",0);
        reason = getIntent().getStringExtra("reason");
        if(!TextUtils.isEmpty(reason)){
            Toast toast = Toast.makeText(this, reason, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        handler = new Handler(Looper.getMainLooper());
        // loadData needs title and type read first, and initData attaches listeners to views that
        // setupContent looks up, so swapping these calls would hit null views.
        loadData();

        setupContent();

        initData();

    }

    @Override
    public void onResume(){
        super.onResume();
        phone = "";
        nickName = "";
    }

    @Override
    protected void loadData() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowCustomEnabled(true);
        actionBarView = getLayoutInflater().inflate(R.layout.actionbar_layout1, null);
        supportActionBar.setCustomView(actionBarView);
        enforceCustomViewMatchActionbar(actionBarView);
        // Color.parseColor throws IllegalArgumentException if the stored theme colour string
        // cannot be parsed.
        toolbar.setBackgroundColor(Color.parseColor(PreferenceStore.getThemeColor(this)));
        titleText = (TextView) actionBarView.findViewById(R.id.titleText);
        // A null or empty title falls back to the default login/register title.
        if(TextUtils.isEmpty(title)) {
            titleText.setText(R.string.title_login_register);
        }else{
            titleText.setText(title);
        }

        cancelText = (TextView) actionBarView.findViewById(R.id.cancel_text);
        registerText = (TextView) actionBarView.findViewById(R.id.register_text);
        registerText.setVisibility(View.GONE);

        // The cancel link is shown only for types 1 and 2 and is routed to onClick, which opens
        // the direct-login screen.
        if(type==2 || type==1) {
            cancelText.setVisibility(View.VISIBLE);
            cancelText.setOnClickListener(this);
        }else{
            cancelText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupContent() {
        agreementText = (TextView) findView(R.id.agreement);
        serverSettingText = (TextView) findView(R.id.server_setting_text);

        // The whole agreement string becomes one blue link; no movement method is set, so taps
        // reach the click listener set in initData rather than the span.
        if(type == 1 || type == 0) {
            SpannableString spannableString = new SpannableString(getResources().getString(R.string.str_agreement));
            URLSpan urlSpan = new URLSpan(getResources().getString(R.string.http_ageement));
            spannableString.setSpan(urlSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
            spannableString.setSpan(colorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementText.setText(spannableString);
        }else{
            findView(R.id.click_with_agree).setVisibility(View.GONE);
            agreementText.setVisibility(View.GONE);
        }
        if (type == 0 ) {
            if (getResources().getString(R.string.version_type).equalsIgnoreCase("gzb")) {
                serverSettingText.setVisibility(View.VISIBLE);
            } else {
                serverSettingText.setVisibility(View.VISIBLE);
            }
        }else{
            serverSettingText.setVisibility(View.GONE);
        }
        phoneInput = (EditText) findView(R.id.input_phone_num);
        // The watcher may format the displayed number, so onClick strips spaces before validating.
        phoneInput.addTextChangedListener(new PhoneNumberTextWatcher(phoneInput));

        nextButton = (ThemeButton) findView(R.id.next_step);

        //判断是否有提示信息


        if(ConfigUtils.isPasswordModified(this)){
            ConfigUtils.setPasswordModified(this, false);
            if (isFinishing())
                return;
            final WarningDialog dialog = new WarningDialog(this);
            dialog.setTitleText(getResources().getString(R.string.tip));
            dialog.setContentText(getResources().getString(R.string.password_modified_in_other_place));
            dialog.show();

        }else if(ConfigUtils.isLoginConflict(this)){
            ConfigUtils.setLoginConflict(this, false);
            if (isFinishing())
                return;
            final WarningDialog dialog = new WarningDialog(this);
            dialog.setTitleText(getResources().getString(R.string.login_conflict));
            dialog.setContentText(getResources().getString(R.string.login_conflict_tip));
            dialog.show();
        }else if(ConfigUtils.isAccountDeleted(this)){
            if (isFinishing())
                return;
            final WarningDialog dialog = new WarningDialog(this);
            dialog.setTitleText(getResources().getString(R.string.acc_deleted));
            dialog.setContentText(getResources().getString(R.string.acc_deleted_tip));
            dialog.setPositiveClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ConfigUtils.setAccountDeleted(AccountInputPhoneActivity.this, false);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        if(type==2) {
            // Forgot-password mode prefills the stored account and puts the cursor at its end.
            phone = ConfigUtils.getAccount(this);
            if (!TextUtils.isEmpty(phone)) {
                phoneInput.setText(phone);
                phoneInput.setSelection(phoneInput.getText().length());
            }
        }
    }

    @Override
    protected void initData() {

        nextButton.setOnClickListener(this);
        serverSettingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(AccountInputPhoneActivity.this, "ServerSettingText");
                Intent intent = new Intent(AccountInputPhoneActivity.this, ServerSettingActivity.class);
                // Request code 0 is matched in onActivityResult to refetch config when settings
                // change.
                startActivityForResult(intent, 0);
            }
        });

        agreementText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
            // A non-empty config value overrides the built-in agreement URL.
            String agreementUrl = ConfigUtils.getConfigValue(AccountInputPhoneActivity.this,
                    "web.serviceLicense.url");
             Intent infoIntent = new Intent(AccountInputPhoneActivity.this, SimpleWebViewActivity.class);
             infoIntent.putExtra("url", TextUtils.isEmpty(agreementUrl) ? getResources().getString(R.string.http_ageement):agreementUrl);
             infoIntent.putExtra("title", getResources().getString(R.string.title_agreement));
             infoIntent.putExtra("action", 1);
             startActivity(infoIntent);
            }
        });
    }

    @Override
    protected void initViews() {

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 0 (server settings) with RESULT_OK triggers work: the previous config
        // client is released, then a new one fetches the general config with an empty argument.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    //需要重新获取配置
                    if(configClient!=null){
                        ClientFactory.release(configClient);
                    }
                    EimRpcClient client = ClientFactory.createClient(this, new GeneralConfigListener(getApplicationContext()));
                    configClient = client;
                    client.getGeneralConfig("");
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last search client, if it has not been collected, and the config client.
        if(rpcRef!=null){
            ClientFactory.release(rpcRef.get());
        }
        if(configClient!=null){
            ClientFactory.release(configClient);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves for the direct-login screen and finishes, so back does not return here.
            case R.id.cancel_text:
                Intent intent = new Intent(this, AccountDirectLoginActivity.class);
                startActivity(intent);
                this.finish();
                break;
            case R.id.next_step:
                //验证手机号, 是否合法


                phone = phoneInput.getText().toString().replace(" ","");

                if (TextUtils.isEmpty(phone)) {
                    Toast toast = Toast.makeText(this, getResources().getString(R.string.input_num_empty), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                if(!PhoneUtils.isMobileNumber(phone)) {
                    Toast toast = Toast.makeText(this, getResources().getString(R.string.input_num_error), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }else{
                    // The account is stored before the search starts, so it is saved even if the
                    // search fails.
                    ConfigUtils.setAccount(getApplicationContext(), phone);
                    if(rpcRef!=null){
                        ClientFactory.release(rpcRef.get());
                    }
                    // The client is created with the application context; the listener receives
                    // this activity.
                    EimRpcClient client = ClientFactory.createClient(this.getApplicationContext(), new SearchUserNameListener(this));
                    // A new client replaces the reference on every tap, after the previous one is
                    // released. onDestroy releases the one referenced last.
                    rpcRef = new WeakReference<EimRpcClient>(client);
                    client.searchUserByAccount(phone);
                }

                break;
        }
    }


    /**
     * Posts to the main thread, skips a finishing activity, and builds the sheet once, reusing it
     * on later calls.
     */
    final void showActionSheet(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing()){
                    if(bottomSheet==null){
                        initBottomSheet();
                    }
                    bottomSheet.show();
                }
            }
        });
    }

    final void initBottomSheet(){
        bottomSheet = new JeRecyclerBottomSheetDialog(this);
        // Items sit at indices 0 verify, 1 separator, 2 cancel; onIndexChanged looks the tapped
        // index up in this list.
        sheetItems = new ArrayList<ValueHolder>();
        verifyItem = BottomSheetItemFactory.createTextItem(R.string.verify_message, R.color.signature_color);
        sheetItems.add(verifyItem);
        sheetItems.add(BottomSheetItemFactory.createWideSeparateItem());
        cancelItem = BottomSheetItemFactory.createTextItem(R.string.cancel,R.color.tips_red);
        sheetItems.add(cancelItem);
        bottomSheet.setAdapter(new JeRecyclerBottomSheetDialog.BottomSheetAdapter<>(this, sheetItems, new IndexChangeListener() {
            @Override
            public void onIndexChanged(int index) {
                ValueHolder holder = sheetItems.get(index);

                // Any holder other than verifyItem, emailItem or cancelItem reaches the
                // IllegalArgumentException.
                if (holder == verifyItem ||holder == emailItem) {
                    if(bottomSheet!=null && bottomSheet.isShowing()){
                        bottomSheet.dismiss();
                    }
                    if(holder==emailItem){
                        sendMode = "byEmail";
                    }else {
                        sendMode = "byPhone";
                    }
                    Intent intent = new Intent(AccountInputPhoneActivity.this, AccountInputAuthCodeActivity.class);

                    intent.putExtra("account", phone);
                    intent.putExtra("send_mode", sendMode);
                    // Type 2 requests "modifyPwd" with the forget-password title; every other type
                    // requests "userRegister" and also passes nickName.
                    if(type == 2) {
                        intent.putExtra("type", "modifyPwd");
                        intent.putExtra("title", getResources().getString(R.string.title_forget_passwd));
                    }else{
                        intent.putExtra("nickName", nickName);
                        intent.putExtra("type", "userRegister");
                        intent.putExtra("title", getResources().getString(R.string.title_register));
                    }

                    startActivity(intent);
                    // Finishes so the code screen replaces this one in the back stack.
                    finish();
                } else if (holder == cancelItem) {
                    if(bottomSheet!=null && bottomSheet.isShowing()){
                        bottomSheet.dismiss();
                    }

                }else {
                    throw new IllegalArgumentException("no such type");
                }
            }
        }));
    }

    /**
     * Opens the password screen for the validated phone and finishes this screen.
     */
    final void gotoLogin() {
        Intent intent = new Intent(this, AccountLoginActivity.class);
        intent.putExtra("account", phone);
        startActivity(intent);
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed and does nothing; other keys use default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
