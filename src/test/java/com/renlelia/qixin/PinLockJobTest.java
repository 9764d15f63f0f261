/*
 * Exercises the app's PIN lock. type presses keypad buttons digit by digit and lets the main
 * looper run. leaveAndComeBack pauses and stops a screen, moves the looper clock forward, then
 * restarts, starts and resumes it, and waits for a lock screen started after the stop. The first
 * test checks that one tap on the settings switch opens exactly one PIN screen. The second sets a
 * PIN, unlocks with it, then enters three wrong PINs and confirms the dialog. It expects the login
 * screen, with the lock turned off and the stored password empty.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.SettingActivity;
import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.qixin.ui.cryptoguard.AppsPasswordLockActivity;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Set a PIN in settings; after leaving the app the PIN unlocks it; three wrong PINs force a new login. */
@RunWith(RobolectricTestRunner.class)
// the lock measures time away on the device clock, which the test moves forward
@Config(instrumentedPackages = "com.github.orangegangsters.lollipin.lib.managers")
public class PinLockJobTest {

    /**
     * The array index is the digit, so KEYS[3] is the button for 3.
     */
    private static final int[] KEYS = {R.id.pin_code_button_0, R.id.pin_code_button_1, R.id.pin_code_button_2,
            R.id.pin_code_button_3, R.id.pin_code_button_4, R.id.pin_code_button_5, R.id.pin_code_button_6,
            R.id.pin_code_button_7, R.id.pin_code_button_8, R.id.pin_code_button_9};

    private static void type(Activity lock, String pin) {
        for (char c : pin.toCharArray()) {
            // c - '0' turns '7' into 7, so pin must hold digits only.
            lock.findViewById(KEYS[c - '0']).performClick();
        }
        // The looper runs once after the whole PIN, so the keypad's posted work is done before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves the app for a while (longer than the lock's timeout) and comes back to it. */
    private static AppsPasswordLockActivity leaveAndComeBack(Activity screen, Duration away) throws Exception {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(screen);
        in.callActivityOnStop(screen);
        // idleFor moves the main looper's clock forward by away, which is the time the lock
        // measures.
        shadowOf(Looper.getMainLooper()).idleFor(away);
        // The count is taken after the stop, so only a lock screen started by the resume counts.
        int from = AppSession.current().screens.size();
        in.callActivityOnRestart(screen);
        in.callActivityOnStart(screen);
        in.callActivityOnResume(screen);
        return (AppsPasswordLockActivity) AppSession.awaitAny(from, 10000, AppsPasswordLockActivity.class);
    }

    @Test
    public void oneTapOnTheLockSwitchOpensOnePinScreen() throws Exception {
        Ui.drawer(AppSession.loginAs("zhangsan", "zs123456")).onMenuItemClick(R.id.system_setting);
        SettingActivity s = AppSession.await(SettingActivity.class, 10000);
        java.util.List<Activity> screens = AppSession.current().screens;
        int from = screens.size();
        // The tap goes through MainSteps.tap, so the switch gets a real down-and-up touch rather
        // than a performClick.
        MainSteps.tap(Ui.row(s, R.id.setting_recyclerview, R.id.application_password).findViewById(R.id.setting_switch_btn));
        AppSession.awaitAny(from, 10000, AppsPasswordLockActivity.class);
        AppSession.current().follow(s, 500);
        // After another 500 ms of running, exactly one screen has started since the tap, so the
        // switch did not open a second PIN screen.
        assertEquals(1, screens.size() - from);
    }

    @Test
    public void pinLocksTheAppAndThreeWrongPinsForceANewLogin() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        Ui.drawer(main).onMenuItemClick(R.id.system_setting);
        SettingActivity s = AppSession.await(SettingActivity.class, 10000);
        int from = AppSession.current().screens.size();
        // the lock switch reacts to a tap by opening the PIN screen
        MainSteps.tap(Ui.row(s, R.id.setting_recyclerview, R.id.application_password).findViewById(R.id.setting_switch_btn));
        AppsPasswordLockActivity set = (AppsPasswordLockActivity) AppSession.awaitAny(from, 10000, AppsPasswordLockActivity.class);
        type(set, "1357");
        // The first entry asks for the PIN again; again_pwd is filled with 4, the PIN length.
        assertEquals(set.getString(R.string.again_pwd, 4),
                ((TextView) set.findViewById(R.id.pin_code_step_textview)).getText().toString());
        type(set, "1357");
        // A matching second entry finishes the setup screen.
        assertTrue(set.isFinishing());
        // The result goes back to settings before the preference check, since the lock is then
        // read as enabled.
        AppSession.returnResult(set, s);
        assertTrue(PreferenceStore.isPinLockEnabled(s));

        // back after a minute: the right PIN opens the app again
        AppsPasswordLockActivity lock = leaveAndComeBack(s, Duration.ofSeconds(61));
        type(lock, "1357");
        assertTrue(lock.isFinishing());

        // back after another while: three wrong PINs
        lock = leaveAndComeBack(s, Duration.ofSeconds(61));
        type(lock, "2468");
        // After one wrong PIN, the error text reports 2 tries left.
        assertEquals(String.format(lock.getString(R.string.try_times_toast_tips), 2),
                ((TextView) lock.findViewById(R.id.pin_code_error_textview)).getText().toString());
        type(lock, "2468");
        type(lock, "2468");
        // The third wrong PIN shows a MaterialDialog, which is taken as the latest dialog.
        MaterialDialog limit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        from = AppSession.current().screens.size();
        limit.getActionButton(DialogAction.POSITIVE).performClick();
        AppSession.awaitAny(from, 15000, AccountDirectLoginActivity.class);
        assertFalse(PreferenceStore.isPinLockEnabled(lock));
        // A null stored password counts as empty, so both a removed and a blanked password pass.
        assertEquals("", ConfigUtils.getPassword(lock) == null ? "" : ConfigUtils.getPassword(lock));
    }
}
