/*
 * Lets the user replace the phone number bound to the account through four screens: the current
 * number, a password check, entry of a new number, and entry of an SMS auth code. Each screen is
 * inflated from a ViewStub the first time it is shown and only toggled visible after that. The
 * `step` field records the current screen and drives the action-bar back tab. All screens share
 * tipsLayout, where contentText holds an instruction and warningText an error, with one shown at a
 * time. onCreate binds the core service, and onDestroy releases it along with the countdown timer
 * and the SMS receiver.
 */
package com.renlelia.qixin.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.SMSCodeBroadcast;
import com.renlelia.qixin.StringCallback;
import com.renlelia.qixin.rpc.ClientFactory;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IVcardManager;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class ReBindAuthPhoneActivity extends JeActivity {

    protected static final String TAG = ReBindAuthPhoneActivity.class.getSimpleName();

    /**
     * One Intent shared by every instance; the static block sets its component once, before any
     * onCreate uses it for bindService.
     */
    private static final Intent serviceIntent = new Intent();

    /**
     * Screen showing the currently bound auth phone.
     */
    View rebindPhoneLayout = null;

    /**
     * User input password to rebind authPhone.
     */
    View passwordLayout = null;

    /**
     * Bind new phone num
     */
    View phoneInputLayout = null;

    /**
     * Input auth code for verifying bind phone number.
     */
    View authCodeLayout = null;

    // ---------------------------------------------------------------------
    // Screen combining layout
    // ---------------------------------------------------------------------

    View tipsLayout = null;

    // ---------------------------------------------------------------------
    // Widgets on screen/layouts.
    // ---------------------------------------------------------------------

    private TextView phoneNumText;

    /**
     * Lives on the first screen and is created in setupContent.
     */
    private Button changePhoneButton;

    private Button nextStepButton;

    /**
     * Null until showPasswordInput first inflates the password screen.
     */
    EditText passwordEdit;

    TextView contentText;

    TextView warningText;

    /**
     * Starts unclickable, and only the countdown's final tick makes it clickable again.
     */
    Button retryButton;

    /**
     * Disabled after a lookup request is sent; the back tab from step 4 enables it again.
     */
    Button getAuthCodeButton;

    /**
     * Null until showAuthCodeInput inflates its screen, so the SMS callback that writes into it
     * needs that screen to exist first.
     */
    EditText authCodeEdit;

    EditText phoneEdit;

    Dialog dialog;

    private Button verifyButton;

    // ---------------------------------------------------------------------
    // Server/Android callbacks.
    // ---------------------------------------------------------------------

    final ServiceConnection serviceConnection = new RebindServiceConnection(this);

    /**
     * Main-looper handler; the countdown runs on the Timer's own thread and posts every button
     * change through it.
     */
    Handler handler;

    /**
     * Null when no countdown runs; each place that stops it cancels, purges and nulls it, so
     * startCountdown never finds a stale timer running.
     */
    Timer countDownTimer;

    /**
     * Its null check lets unregisterSmsReceiver run from both the SMS callback and onDestroy, and
     * the second call does nothing.
     */
    private SMSCodeBroadcast smsReceiver;

    // ---------------------------------------------------------------------
    // Services
    // ---------------------------------------------------------------------

    IVcardManager vcardManager;

    /**
     * initViews asks it for vcardManager.
     */
    ICoreService coreService;

    // ---------------------------------------------------------------------
    // Misc variables
    // ---------------------------------------------------------------------

    boolean bound = false;

    /**
     * Replaced in onCreate by the intent extra, which is null when the extra is absent;
     * newPhone.equals(null) is then false, so no new number counts as the same.
     */
    String oldAuthPhone = "";

    /**
     * Set when the get-code button is clicked, then reused by bindByPhone and by the verify
     * request.
     */
    String newPhone = "";

    String password = "";

    String authCode = "";

    /**
     * 1 is the current-number screen, 2 the password screen, 3 the new-number screen and 4 the
     * auth-code screen; the back tab reads it to pick which screen to return to.
     */
    int step = 1;

    static {
        // Fixes the target component so bindService reaches the core service by explicit name.
        serviceIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));

    }

    // ---------------------------------------------------------------------
    // Lifecycle functions
    // ---------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebind_authphone);

        // The number shown on the first screen and checked against the new number.
        oldAuthPhone = getIntent().getStringExtra("oldAuthPhone");

        handler = new Handler(Looper.getMainLooper());
        // bindService reports whether binding started, and `bound` keeps that so onDestroy unbinds
        // only a connection that exists.
        bound = bindService(serviceIntent, serviceConnection, 128);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Reset to false so a repeated destroy path does not unbind twice.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }

        // Stopped here so no tick posts text changes to retryButton after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.purge();
            countDownTimer = null;
        }
        unregisterSmsReceiver();

        hideKeyboard();
    }

    @Override
    protected void loadData() {
        // Builds the custom action bar, whose back tab moves one screen back through the steps
        // rather than leaving at once.
        LayoutInflater inflater = LayoutInflater.from(this);
        View actionbarView = inflater.inflate(R.layout.actionbar_layout4, null);
        TextView titleText = (TextView) actionbarView.findViewById(R.id.titleText);
        titleText.setText(getResources().getString(R.string.bind_phonenum));

        View resetAuthPhoneLayou = actionbarView.findViewById(R.id.tab_back);
        resetAuthPhoneLayou.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hidden first; the step 3 and 4 cases show it again with the right instruction,
                // while step 2 returns to the first screen with no tips.
                tipsLayout.setVisibility(View.INVISIBLE);

                switch (step) {
                // On the first screen, back closes the activity.
                case 1:
                    finish();
                    break;
                case 2:
                    passwordLayout.setVisibility(View.GONE);
                    rebindPhoneLayout.setVisibility(View.VISIBLE);
                    step = 1;

                    hideKeyboard();
                    break;
                // Going back to the password screen clears the typed password, so the user must
                // enter it again to go forward.
                case 3:
                    phoneInputLayout.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.VISIBLE);
                    step = 2;

                    // Show back in password input view.
                    tipsLayout.setVisibility(View.VISIBLE);
                    contentText.setVisibility(View.VISIBLE);
                    warningText.setVisibility(View.GONE);
                    contentText.setText(getResources().getString(R.string.confirm_password));

                    // Clear old input.
                    passwordEdit.setText("");

                    // Hide keyboard.
                    hideKeyboard();

                    break;
                // Leaving the auth-code screen returns to number entry and lets the user ask for a
                // code again.
                case 4:
                    authCodeLayout.setVisibility(View.GONE);
                    phoneInputLayout.setVisibility(View.VISIBLE);
                    step = 3;

                    // Show back in phone input view.
                    tipsLayout.setVisibility(View.VISIBLE);
                    contentText.setVisibility(View.VISIBLE);
                    warningText.setVisibility(View.GONE);
                    contentText.setText(getResources().getString(R.string.input_bind_phonenum));

                    getAuthCodeButton.setClickable(true);

                    // Stops the resend countdown, because a new request from step 3 starts over.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer.purge();
                        countDownTimer = null;
                    }

                    break;
                }
            }
        });

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionbarView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        enforceCustomViewMatchActionbar(actionbarView);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setupContent() {

        // The tips views are looked up on every call, but each stub is inflated only once, because
        // an inflated ViewStub leaves the hierarchy and a second lookup of its id would find no
        // stub.
        tipsLayout = findView(R.id.layout_tips);
        contentText = (TextView) findView(R.id.text_content);
        warningText = (TextView) findView(R.id.warning_text);
        if (rebindPhoneLayout == null) {
            rebindPhoneLayout = ((ViewStub) findView(R.id.rebind_phone_layout)).inflate();
            phoneNumText = (TextView) rebindPhoneLayout.findViewById(R.id.phonenum_text);
            phoneNumText.setText(oldAuthPhone);
            changePhoneButton = (Button) rebindPhoneLayout.findViewById(R.id.change_phonenum);
            changePhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Step is set before the screens swap, so the back tab already treats the
                    // password screen as current.
                    step = 2;
                    rebindPhoneLayout.setVisibility(View.GONE);
                    showPasswordInput();

                }
            });
        } else {
            rebindPhoneLayout.setVisibility(View.VISIBLE);
        }
    }

    // ---------------------------------------------------------------------
    // Self private methods
    // ---------------------------------------------------------------------

    final void showPasswordInput() {

        // Resets the shared tips area to the password instruction each time the screen appears.
        tipsLayout.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.VISIBLE);
        warningText.setVisibility(View.GONE);
        contentText.setText(getResources().getString(R.string.confirm_password));

        // First visit inflates the screen and wires its button; later visits only show it again
        // and clear the old input.
        if (passwordLayout == null) {
            passwordLayout = ((ViewStub) findView(R.id.input_password_layout)).inflate();
            passwordEdit = (EditText) passwordLayout.findViewById(R.id.input_password);
            passwordEdit.requestFocus();
            nextStepButton = (Button) passwordLayout.findViewById(R.id.next_step);
            nextStepButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    password = passwordEdit.getText().toString();

                    // Checked in order: an empty password shows password_not_empty, and any other
                    // input that differs from ConfigUtils.getPassword shows password_incorrect;
                    // only an exact match moves to step 3.
                    if (TextUtils.isEmpty(password)) {
                        tipsLayout.setVisibility(View.VISIBLE);
                        contentText.setVisibility(View.GONE);
                        warningText.setVisibility(View.VISIBLE);
                        warningText.setText(getResources().getString(R.string.password_not_empty));
                    } else {
                        // The check is made on the device against the stored password, with no
                        // server request.
                        if (password.equals(ConfigUtils.getPassword(ReBindAuthPhoneActivity.this))) {
                            step = 3;
                            passwordLayout.setVisibility(View.GONE);
                            showPhoneInput();
                        } else {
                            tipsLayout.setVisibility(View.VISIBLE);
                            contentText.setVisibility(View.GONE);
                            warningText.setVisibility(View.VISIBLE);
                            warningText.setText(getResources().getString(R.string.password_incorrect));
                        }
                    }

                }
            });
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
            passwordEdit.setText("");
        }
    }

    final void showPhoneInput() {
        tipsLayout.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.VISIBLE);
        warningText.setVisibility(View.GONE);
        contentText.setText(getResources().getString(R.string.input_bind_phonenum));
        // The same lazy-inflate pattern as the password screen; later visits clear phoneEdit.
        if (phoneInputLayout == null) {
            phoneInputLayout = ((ViewStub) findView(R.id.input_phonenum_layout)).inflate();
            phoneEdit = (EditText) phoneInputLayout.findViewById(R.id.input_phone_num);

            phoneEdit.requestFocus();
            getAuthCodeButton = (Button) phoneInputLayout.findViewById(R.id.get_authcode);

            getAuthCodeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Rules run in order, and the first failure shows its warning: empty, then
                    // format by PhoneUtils.isMobileNumber, then equal to oldAuthPhone. For
                    // example, typing the current bound number passes the format check and stops
                    // at phone_is_same.
                    newPhone = phoneEdit.getText().toString();

                    if (TextUtils.isEmpty(newPhone)) {
                        tipsLayout.setVisibility(View.VISIBLE);
                        contentText.setVisibility(View.GONE);
                        warningText.setVisibility(View.VISIBLE);
                        warningText.setText(getResources().getString(R.string.str_editphoneempty));
                    } else {
                        if (!PhoneUtils.isMobileNumber(newPhone)) {
                            tipsLayout.setVisibility(View.VISIBLE);
                            contentText.setVisibility(View.GONE);
                            warningText.setVisibility(View.VISIBLE);
                            warningText.setText(getResources().getString(R.string.str_phonenum_fmterror));
                        } else {
                            if (newPhone.equals(oldAuthPhone)) {
                                tipsLayout.setVisibility(View.VISIBLE);
                                contentText.setVisibility(View.GONE);
                                warningText.setVisibility(View.VISIBLE);
                                warningText.setText(getResources().getString(R.string.phone_is_same));
                            } else {
                                // Looks up the new number with searchUserByAccount, and
                                // BindStatusCallback handles the reply.
                                ClientFactory.createClient(ReBindAuthPhoneActivity.this,
                                        new BindStatusCallback(ReBindAuthPhoneActivity.this)).searchUserByAccount(newPhone);

                                // Block repeated requests until the request is answered.
                                getAuthCodeButton.setClickable(false);
                            }
                        }
                    }

                }
            });

        } else {
            phoneInputLayout.setVisibility(View.VISIBLE);
            phoneEdit.setText("");
        }

    }

    /**
     * Unlike the other screen methods, this does not touch the tips area.
     */
    final void showAuthCodeInput() {
        if (authCodeLayout == null) {
            authCodeLayout = ((ViewStub) findView(R.id.input_authcode_layout)).inflate();
            authCodeEdit = (EditText) authCodeLayout.findViewById(R.id.input_auth_code);
            authCodeEdit.requestFocus();
            retryButton = (Button) authCodeLayout.findViewById(R.id.retry_get_authcode);
            retryButton.setClickable(false);
            retryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Asks for the code again by the "text" mode, then disables the button so a
                    // second tap cannot send another request at once.
                    bindByPhone("text");
                    retryButton.setClickable(false);
                }
            });
            verifyButton = (Button) authCodeLayout.findViewById(R.id.verify_authcode);
            verifyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Empty input shows str_verificationempty, input that ChatHelper.isDigitsOnly
                    // rejects shows str_invalidverifycode, and otherwise newPhone and the code are
                    // sent to verifyAuthCode.
                    authCode = authCodeEdit.getText().toString();

                    // The analytics event is logged on every tap, including taps whose input is
                    // then rejected.
                    MobclickAgent.onEvent(ReBindAuthPhoneActivity.this, "do_verify");
                    if (TextUtils.isEmpty(authCode)) {
                        tipsLayout.setVisibility(View.VISIBLE);
                        contentText.setVisibility(View.GONE);
                        warningText.setVisibility(View.VISIBLE);
                        warningText.setText(getResources().getString(R.string.str_verificationempty));
                    } else if (!ChatHelper.isDigitsOnly(authCode)) {
                        tipsLayout.setVisibility(View.VISIBLE);
                        contentText.setVisibility(View.GONE);
                        warningText.setVisibility(View.VISIBLE);
                        warningText.setText(getResources().getString(R.string.str_invalidverifycode));
                    } else {
                        ClientFactory.createClient(ReBindAuthPhoneActivity.this,
                                new ReBindAuthPhoneCallback(ReBindAuthPhoneActivity.this)).verifyAuthCode(newPhone, authCode);
                    }
                }
            });
        } else {
            authCodeLayout.setVisibility(View.VISIBLE);
            authCodeEdit.setText("");
        }
    }

    // ---------------------------------------------------------------------
    // Other methods
    // ---------------------------------------------------------------------

    final void startCountdown() {

        // Any running countdown is stopped first so two timers never update retryButton together.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.purge();
            countDownTimer = null;
        }

        countDownTimer = new Timer();
        // Ticks every 1000 ms starting at once; remaining belongs to this task, so each restart
        // counts from 60 again.
        countDownTimer.schedule(new TimerTask() {
            private int remaining = 60;

            @Override
            public void run() {
                // Trace: ticks at 0 s through 58 s show 60 down to 2; the tick at 59 s sees
                // remaining == 1, turns the button into a plain resend button and stops the timer.
                if (remaining == 1) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String resent = getResources().getString(R.string.str_resent);
                            retryButton.setText(resent);
                            retryButton.setClickable(true);
                        }
                    });
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer.purge();
                        countDownTimer = null;
                    }
                } else {
                    // Copied into a final local because the posted Runnable runs later, after
                    // remaining has already been decremented.
                    final int shown = remaining;
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            String resent = getResources().getString(R.string.str_resent);
                            // The count is formatted into str_plantime, and the resend text is
                            // appended after it.
                            retryButton.setText(String.format(getResources().getString(R.string.str_plantime), shown) + resent);
                        }
                    });
                }

                remaining--;
            }

        }, 0, 1000);
    }

    /**
     * request idenf by call phone
     */
    void bindByPhone(String shortMsg) {
        // Requests an auth code for newPhone with purpose "bindMobile" and mode "byPhone";
        // shortMsg goes both to the request and to its callback, and newPhone must already be set
        // by the number screen.
        ClientFactory.createClient(ReBindAuthPhoneActivity.this,
                new AuthCodeRequestCallback(ReBindAuthPhoneActivity.this, shortMsg)).applyAuthCode(newPhone, "bindMobile",
                "byPhone", shortMsg);

    }

    /**
     * Returns false when there is no connection; the warning and network dialog go through a new
     * main-looper handler, so callers on any thread can use it.
     */
    final boolean checkNetwork() {
        boolean result = true;
        if (!NetworkUtils.isNetworkConnecting(ReBindAuthPhoneActivity.this)) {
            Log.d(TAG, "network is not connected");

            // This local handler hides the field of the same name.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    tipsLayout.setVisibility(View.VISIBLE);
                    contentText.setVisibility(View.GONE);
                    warningText.setVisibility(View.VISIBLE);
                    warningText.setText(getResources().getString(R.string.network_unavailable));
                    CommonDialogs.showNetworkMenu(ReBindAuthPhoneActivity.this);

                }
            });

            result = false;
        }

        return result;
    }

    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token is used, so the keyboard hides no matter which field has
        // focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    final void registerSmsReceiver() {
        Log.d(TAG, "to register SMSReceiver");
        // Listens for incoming SMS at system-high priority; SMSCodeBroadcast passes a code string
        // to the callback.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        smsReceiver = new SMSCodeBroadcast(this, new StringCallback() {

            @Override
            public void onResult(String result) {

                JeLog.d(TAG, "authcode received");
                // The receiver is removed before the field is filled, so one code ends the
                // listening.
                unregisterSmsReceiver();
                authCodeEdit.setText(result);

            }
        });

        registerReceiver(smsReceiver, filter);
    }

    final void unregisterSmsReceiver() {
        // The null guard and the nulling after it make repeated calls harmless.
        if (smsReceiver != null) {
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            registerReceiver(smsReceiver, filter);
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    // ---------------------------------------------------------------------
    // Override methods
    // ---------------------------------------------------------------------

    @Override
    public void initViews() {
        try {
            // On RemoteException the stack trace is printed and vcardManager stays null.
            vcardManager = coreService.getVcardManager();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
