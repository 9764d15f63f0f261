/*
 * Runs the screen where the user enters a verification code sent to an account. Creation reads the
 * account, title, type and send mode from the launching intent, builds the toolbar and views,
 * requests a code and starts a 60-second countdown. When the countdown ends, a resend link
 * appears; each resend requests a new code and restarts the countdown. Submitting checks the input
 * locally before sending it for server verification. Cancel and Back both open the direct-login
 * screen and close this one.
 */
package com.renlelia.qixin.ui.account;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.SMSCodeBroadcast;
import com.renlelia.qixin.StringCallback;
import com.renlelia.qixin.rpc.ClientFactory;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.theme.ThemeButton;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class AccountInputAuthCodeActivity extends JeActivity implements View.OnClickListener {
    final String TAG = AccountInputAuthCodeActivity.class.getSimpleName();
    /**
     * Account identifier taken from the intent; it is shown masked in the tip and sent with every
     * apply and verify request.
     */
    String account = "";
    String nickName = "";
    String authCode = "";
    private View actionBarView;
    private TextView titleText;
    private TextView cancelText;
    EditText authCodeInput;
    private ThemeButton submitButton;
    Timer countdownTimer;
    TextView authCodeTips;
    TextView timerText;
    TextView resendSmsText;
    Handler handler;
    private TextView resendEmailText;
    private SMSCodeBroadcast smsReceiver;
    private String title = "";
    String type = "general";
    String sendMode = "byPhone";//取值为byPhone或byEmail
    /**
     * Every send path in this class passes "text" here, including both resend links.
     */
    private String messageType = "text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_input_authcode);
        // getStringExtra returns null for an absent extra, so these assignments replace the field
        // defaults with null when the launcher omits one.
        account = getIntent().getStringExtra("account");
        nickName = getIntent().getStringExtra("nickName");
        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        sendMode = getIntent().getStringExtra("send_mode");
        // Bound to the main looper so the countdown's Timer thread can post view updates to the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        loadData();
        // setupContent must run before initData, which attaches listeners to the views it looks up
        // here; reversing them would dereference null views.
        setupContent();
        initData();
        // Each creation of this screen requests a code at once, using the mode from the intent;
        // the countdown starts right after so the resend link stays hidden meanwhile.
        sendAuthCode(messageType, sendMode);
        startCountdown();
    }

    @Override
    protected void loadData() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout1, null);
        toolbar.setBackgroundColor(Color.parseColor(PreferenceStore.getThemeColor(this)));
        titleText = (TextView) actionBarView.findViewById(R.id.titleText);
        titleText.setText(title);
        cancelText = (TextView) actionBarView.findViewById(R.id.cancel_text);
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setOnClickListener(this);
        actionBarView.findViewById(R.id.register_text).setVisibility(View.GONE);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        enforceCustomViewMatchActionbar(actionBarView);
    }

    @Override
    protected void setupContent() {
        authCodeTips = (TextView) findView(R.id.authcode_tips);
        resendSmsText = (TextView) findView(R.id.resent_text_authcode);
        resendSmsText.setVisibility(View.GONE);
        // Shows the masked account inside the localized "code sent to" template; a null or short
        // account is shown unchanged.
        authCodeTips.setText(String.format(getResources().getString(R.string.str_authcode_sent_to), maskPhone(account)));
        authCodeInput = (EditText) findView(R.id.input_auth_code);
        submitButton = (ThemeButton) findView(R.id.submit_btn);
        timerText = (TextView) findView(R.id.timer);
        timerText.setVisibility(View.VISIBLE);
        resendEmailText = (TextView) findView(R.id.resent_email_authcode);
        resendEmailText.setVisibility(View.GONE);
        submitButton.setBackgroundColor(Color.parseColor(PreferenceStore.getThemeColor(this)));
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        submitButton.setOnClickListener(this);
        resendSmsText.setOnClickListener(this);
        resendEmailText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_text:
                Intent intent_register = new Intent(AccountInputAuthCodeActivity.this, AccountDirectLoginActivity.class);
                startActivity(intent_register);
                finish();
                break;
            case R.id.submit_btn:
                // Kept in a field so the last submitted input remains available after the click.
                authCode = authCodeInput.getText().toString();
                MobclickAgent.onEvent(AccountInputAuthCodeActivity.this, "do_verify");
                // Checks run in order: empty input gives one toast, input that is not all digits
                // gives another, and only input that passes both is sent to the server.
                if (TextUtils.isEmpty(authCode)) {
                    Toast toast = Toast.makeText(AccountInputAuthCodeActivity.this, getResources().getString(R.string.str_verificationempty), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else if (!ChatHelper.isDigitsOnly(authCode)) {
                    Toast toast = Toast.makeText(AccountInputAuthCodeActivity.this, getResources().getString(R.string.str_verifyfailed), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    // The result arrives through VerifyAuthCodeListener, which is given this
                    // activity.
                    ClientFactory.createClient(getApplicationContext(), new VerifyAuthCodeListener(this))
                            .verifyAuthCode(account, authCode);
                }
                break;
            case R.id.resent_text_authcode:
                messageType = "text";
                // Resending ignores the sendMode field and always sends by phone; the email link
                // below always sends by email.
                sendAuthCode(messageType, "byPhone");
                resendSmsText.setVisibility(View.GONE);
                // Both links are hidden until the restarted countdown ends; at that point only the
                // SMS link is shown again.
                resendEmailText.setVisibility(View.GONE);
                timerText.setVisibility(View.VISIBLE);
                startCountdown();
                break;
            case R.id.resent_email_authcode:
                messageType = "text";
                sendAuthCode(messageType, "byEmail");
                resendSmsText.setVisibility(View.GONE);
                resendEmailText.setVisibility(View.GONE);
                timerText.setVisibility(View.VISIBLE);
                startCountdown();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //是否触发按键为back键  
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent_register = new Intent(AccountInputAuthCodeActivity.this, AccountDirectLoginActivity.class);
            startActivity(intent_register);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so it no longer posts updates to the views of a destroyed activity.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }
        unregisterSmsReceiver();
    }

    /**
     * Keeps the first and last three characters and stars out the middle, e.g. "12345678901" (11
     * chars) gives "123" + 5 stars + "901"; a six-character input gets no stars, and null, empty
     * or shorter input is returned as is.
     */
    String maskPhone(String phone) {
        if (!TextUtils.isEmpty(phone) && phone.length() >= 6) {
            StringBuilder sb = new StringBuilder();
            sb.append(phone.substring(0, 3));
            for (int i = 0; i < phone.length() - 6; i++) {
                sb.append("*");
            }
            sb.append(phone.substring(phone.length() - 3, phone.length()));
            return sb.toString();
        }
        return phone;
    }

    /**
     * Each call builds a fresh client and listener; the listener receives the message type so it
     * can handle the reply.
     */
    private void sendAuthCode(String messageType, String sendMode) {
        ApplyAuthCodeListener applyAuthCodeListener = new ApplyAuthCodeListener(this, messageType);
        ClientFactory.createClient(getApplicationContext(), applyAuthCodeListener)
                .applyAuthCode(account, type, sendMode, messageType);
    }

    private void startCountdown() {
        // Cancels any running countdown first so a resend never leaves two timers updating the
        // same text.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            // Counts down from 60 with one tick per second starting immediately: ticks show 60
            // down to 2, and the 60th tick, about 59 seconds in, ends the countdown instead.
            int remaining = 60;

            @Override
            public void run() {
                // Runs on the Timer thread, so all view changes go through the main-thread
                // handler.
                if (1 == remaining) {
                    //取消倒计时
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            timerText.setVisibility(View.GONE);
                            resendSmsText.setVisibility(View.VISIBLE);
                            // Replaces the "sent to" tip with the "did not receive a code" message
                            // alongside the resend link.
                            authCodeTips.setText(R.string.str_not_receive_code);
                        }
                    });
                    // Cancelling from inside run stops further ticks; nulling the field lets
                    // onDestroy and startCountdown skip an already-stopped timer.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer.purge();
                        countdownTimer = null;
                    }
                } else {
                    //显示倒计时
                    final int shown = remaining;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            timerText.setText(String.format(getResources().getString(R.string.str_remaintime), shown));
                        }
                    });
                }
                remaining--;
            }
        }, 0, 1 * 1000);
    }


    /**
     * 注册短信息接收广播
     * register sms receiver
     */
    final void registerSmsReceiver() {
        Log.d(TAG, "to register " + "SMSReceiver");
        // Listens for the system's incoming-SMS broadcast; priority 1000 puts this receiver ahead
        // of lower-priority receivers for the ordered broadcast.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // 设置最大优先级  
        filter.setPriority(1000);
        smsReceiver = new SMSCodeBroadcast(this, new StringCallback() {
            @Override
            public void onResult(String s) {
                JeLog.d(TAG, "authcode received");
                // Stops listening after the first code so later messages do not overwrite the
                // input.
                unregisterSmsReceiver();  //注销短信监听器    
                //填写验证码
                authCodeInput.setText(s);
                // Places the cursor after the filled-in code.
                authCodeInput.setSelection(s.length());
            }
        });
        registerReceiver(smsReceiver, filter);
    }

    /**
     * 注销短信息接收广播
     * unregister sms receiver
     */
    final void unregisterSmsReceiver() {
        // Does nothing when no receiver is held, so calling it from both the SMS callback and
        // onDestroy is harmless; clearing the field makes the second call a no-op.
        if (smsReceiver != null) {
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            // 设置最大优先级  
            filter.setPriority(1000);
            registerReceiver(smsReceiver, filter);
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }
}
