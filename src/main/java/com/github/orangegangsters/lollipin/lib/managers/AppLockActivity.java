/*
 * Runs one PIN dialogue per screen instance. Taps on KeyboardView build pinCode, and once it
 * reaches getPinLength() digits, onPinCodeInputed acts on the current type, checking or storing
 * the PIN through the AppLock held by LockManager. The type can change on the same screen (ENABLE
 * to CONFIRM, CHANGE to ENABLE), so one screen can run a whole change-PIN sequence. initLayout
 * must run after setContentView, and it resets the entry state both at creation and when the
 * screen is reused. On an unlock screen, onDestroy tells AppLock whether the PIN was given, which
 * decides whether the next resumed screen asks again.
 */
package com.github.orangegangsters.lollipin.lib.managers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.orangegangsters.lollipin.lib.PinActivity;
import com.github.orangegangsters.lollipin.lib.enums.KeyboardButtonEnum;
import com.github.orangegangsters.lollipin.lib.views.KeyboardView;
import com.github.orangegangsters.lollipin.lib.views.PinCodeRoundView;
import com.renlelia.xyjt.R;

import java.util.Arrays;
import java.util.List;

/**
 * The PIN screen. The "type" extra (AppLock.ENABLE_PINLOCK .. UNLOCK_PIN, default unlock) says what
 * it does: set a PIN (enter it, then confirm it as type CONFIRM_PIN), turn the lock off, change
 * the PIN or unlock. A correct PIN ends with RESULT_OK. Subclasses give the layout (with the
 * pin_code_* views), the texts and the reactions to success and failure.
 */
public abstract class AppLockActivity extends PinActivity implements com.github.orangegangsters.lollipin.lib.interfaces.KeyboardButtonClickedListener {

    /** Local broadcast sent when the unlock screen is left with back. */
    public static String ACTION_CANCEL = "com.github.orangegangsters.lollipin.lib.ACTION_CANCEL";

    /** the PIN dots */
    protected PinCodeRoundView pinCodeRoundView;
    protected LockManager lockManager;
    /** the current type */
    protected int type = AppLock.UNLOCK_PIN;

    protected TextView stepTextView;
    protected TextView forgotTextView;
    protected KeyboardView keyboardView;

    /**
     * Digits typed so far, never longer than getPinLength(); emptied after each full entry is
     * handled.
     */
    private String pinCode = "";
    /**
     * First entry of a new PIN, compared with the second entry in the CONFIRM_PIN step.
     */
    private String firstPin = "";
    /**
     * Counts tries on this screen from 1; it rises after each wrong PIN and is reported to
     * onPinFailure and onPinSuccess.
     */
    private int attempts = 1;
    /**
     * Set only when an unlock succeeds; onDestroy passes it to AppLock, so a screen closed without
     * it leaves the unlock pending.
     */
    private boolean unlocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        // The layout must be set first, because the findViewById lookups in initLayout need it.
        initLayout(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused screen starts over with the new intent's type, dropping any half-typed PIN.
        initLayout(intent);
    }

    /** Reads the type and sets up the views. */
    protected void initLayout(Intent intent) {
        lockManager = LockManager.getInstance();
        // A missing intent or extra means unlock.
        type = intent == null ? AppLock.UNLOCK_PIN : intent.getIntExtra(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);
        pinCode = "";
        firstPin = "";
        attempts = 1;

        // The step text, dot row, keyboard and forgot views are dereferenced, so the layout must
        // have them; only the logo is optional.
        stepTextView = (TextView) findViewById(R.id.pin_code_step_textview);
        pinCodeRoundView = (PinCodeRoundView) findViewById(R.id.pin_code_round_view);
        // The dot row follows getPinLength(), so a subclass that changes the length gets matching
        // dots.
        pinCodeRoundView.setPinLength(getPinLength());
        keyboardView = (KeyboardView) findViewById(R.id.pin_code_keyboard_view);
        keyboardView.setKeyboardButtonClickedListener(this);

        ImageView logo = (ImageView) findViewById(R.id.pin_code_logo_imageview);
        AppLock appLock = lockManager.getAppLock();
        if (logo != null) {
            // With no AppLock yet the logo is hidden, as with the -1 default.
            int logoId = appLock == null ? -1 : appLock.getLogoId();
            if (logoId != -1) {
                logo.setImageResource(logoId);
                logo.setVisibility(View.VISIBLE);
            } else {
                logo.setVisibility(View.GONE);
            }
        }

        forgotTextView = (TextView) findViewById(R.id.pin_code_forgot_textview);
        forgotTextView.setText(getForgotText());
        // The forgot link is offered only where an existing PIN is asked for, to unlock or to turn
        // the lock off.
        forgotTextView.setVisibility(type == AppLock.UNLOCK_PIN || type == AppLock.DISABLE_PINLOCK ? View.VISIBLE : View.GONE);
        forgotTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotDialog();
            }
        });

        setStepText();
    }

    private void setStepText() {
        stepTextView.setText(getStepText(type));
    }

    /** The current type. */
    public int getType() {
        return type;
    }

    /** PIN length. */
    public int getPinLength() {
        return 4;
    }

    /** Types that may be left with back. */
    public List<Integer> getBackableTypes() {
        return Arrays.asList(AppLock.DISABLE_PINLOCK, AppLock.CHANGE_PIN);
    }

    /** Colours the keys and the step text. */
    public void setTextColor(int color) {
        if (keyboardView != null) {
            keyboardView.setKeyTextColor(color);
        }
        if (stepTextView != null) {
            stepTextView.setTextColor(color);
        }
    }

    // ---- keyboard ----

    @Override
    public void onKeyboardClick(KeyboardButtonEnum button) {
        if (button == KeyboardButtonEnum.BUTTON_CLEAR) {
            if (pinCode.length() > 0) {
                pinCode = pinCode.substring(0, pinCode.length() - 1);
            }
        } else if (pinCode.length() < getPinLength()) {
            pinCode = pinCode + button.getButtonValue();
        }
        pinCodeRoundView.refresh(pinCode.length());
    }

    @Override
    public void onRippleAnimationEnd() {
        // KeyboardView calls this right after each key, so the entry is handled as soon as the
        // last digit arrives; a clear leaves the PIN short and skips it.
        if (pinCode.length() == getPinLength()) {
            onPinCodeInputed();
        }
    }

    private void onPinCodeInputed() {
        String entered = pinCode;
        AppLock appLock = lockManager.getAppLock();
        // appLock is used unchecked below, so LockManager.enableAppLock must have run before a PIN
        // is completed.
        switch (type) {
            case AppLock.ENABLE_PINLOCK:
                firstPin = entered;
                clearPin();
                type = AppLock.CONFIRM_PIN;
                setStepText();
                break;
            case AppLock.CONFIRM_PIN:
                if (entered.equals(firstPin)) {
                    // LockStore keeps it with a new salt and resets the failure count; setResult
                    // comes before finish so the caller receives RESULT_OK.
                    appLock.setPasscode(entered);
                    setResult(RESULT_OK);
                    onPinCodeSuccess();
                    onPinSuccess(attempts);
                    finish();
                } else {
                    // A mismatch drops the first entry and restarts at ENABLE_PINLOCK, so both
                    // entries must be typed again.
                    firstPin = "";
                    type = AppLock.ENABLE_PINLOCK;
                    setStepText();
                    onPinCodeError();
                }
                break;
            case AppLock.CHANGE_PIN:
                if (appLock.checkPasscode(entered)) {
                    // Once the old PIN is accepted, the same screen continues as ENABLE_PINLOCK,
                    // so the new PIN is typed twice before it is stored.
                    type = AppLock.ENABLE_PINLOCK;
                    setStepText();
                    onPinCodeSuccess();
                    onPinSuccess(attempts);
                } else {
                    failed(appLock);
                }
                break;
            case AppLock.DISABLE_PINLOCK:
                if (appLock.checkPasscode(entered)) {
                    // Removing the hash makes isPasscodeSet false, so AppLock.shouldLock stops
                    // asking for a PIN.
                    appLock.setPasscode(null);
                    setResult(RESULT_OK);
                    onPinCodeSuccess();
                    onPinSuccess(attempts);
                    finish();
                } else {
                    failed(appLock);
                }
                break;
            case AppLock.UNLOCK_PIN:
                if (appLock.checkPasscode(entered)) {
                    // Set before finish so the later onDestroy reports success; onUnlocked resets
                    // the stored failure count, records the unlock time for the grace period and
                    // clears any pending unlock.
                    unlocked = true;
                    appLock.onUnlocked();
                    setResult(RESULT_OK);
                    onPinCodeSuccess();
                    onPinSuccess(attempts);
                    finish();
                } else {
                    failed(appLock);
                }
                break;
            default:
                break;
        }
    }

    private void failed(AppLock appLock) {
        // The stored failure count outlives this screen and is reset by onUnlocked or by storing
        // or removing a PIN, while attempts belongs to this screen: a first wrong PIN reports
        // onPinFailure(1), and a correct PIN after it reports onPinSuccess(2).
        appLock.addFailure();
        onPinFailure(attempts++);
        onPinCodeError();
    }

    private void clearPin() {
        pinCode = "";
        pinCodeRoundView.refresh(0);
    }

    /** Wrong PIN: the dots are cleared. */
    protected void onPinCodeError() {
        // A subclass that overrides this or onPinCodeSuccess must still clear the PIN; otherwise
        // the full PIN stays, new digits are dropped, and each key rechecks the same entry.
        clearPin();
    }

    /** Correct PIN: the dots are cleared. */
    protected void onPinCodeSuccess() {
        clearPin();
    }

    @Override
    public void onBackPressed() {
        // By default only DISABLE_PINLOCK and CHANGE_PIN can be left with back, ending with
        // RESULT_CANCELED.
        if (getBackableTypes().contains(type)) {
            // Reached only when a subclass adds UNLOCK_PIN to getBackableTypes; the pending flag
            // makes the next resumed screen ask again, and ACTION_CANCEL lets local receivers
            // react.
            if (type == AppLock.UNLOCK_PIN) {
                AppLock appLock = lockManager.getAppLock();
                if (appLock != null) {
                    appLock.setPinChallengeCancelled(true);
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent().setAction(ACTION_CANCEL));
            }
            setResult(RESULT_CANCELED);
            finish();
        } else if (type == AppLock.UNLOCK_PIN) {
            // The locked app cannot be entered with back: go home instead.
            moveTaskToBack(true);
        } else {
            // Other types, such as the ENABLE_PINLOCK and CONFIRM_PIN steps, are left the default
            // way with RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Only an unlock screen reports its closing. If it closes without a correct PIN while
        // AppLock still counts the lock as showing, the next resumed screen asks again; in either
        // case the lock stops counting as showing.
        if (type == AppLock.UNLOCK_PIN && lockManager != null && lockManager.getAppLock() != null) {
            lockManager.getAppLock().onLockScreenClosed(unlocked);
        }
        super.onDestroy();
    }

    /** Forgot PIN. */
    public abstract void showForgotDialog();

    /** Wrong PIN; attempts counts from 1. */
    public abstract void onPinFailure(int attempts);

    /** Correct PIN after attempts tries. */
    public abstract void onPinSuccess(int attempts);

    /** Layout with the pin_code_* views. */
    public abstract int getContentView();

    /** Step text for a type. */
    public abstract String getStepText(int type);

    /** Text of the forgot link. */
    public abstract String getForgotText();
}
