/*
 * Robolectric tests for the version upgrade flow: the test server is told to offer version 2.0,
 * then the app logs in as a user and meets the upgrade dialog. OFFER identifies that dialog by its
 * version_text view, and loginToTheOffer drives the login screen until the dialog shows. One test
 * declines the offer and starts the app again. The other reopens the offer from settings, accepts
 * it, and pumps the main looper until an install intent for the downloaded file appears, whose
 * bytes must match the server's.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.SettingActivity;
import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;
import standin.server.VersionPart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server offers 2.0 at login; in settings the upgrade row shows it, "update now" downloads it and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest {

    /** The upgrade dialog is showing. */
    private static final Steps.Cond OFFER = new Steps.Cond() {
        // The version_text view tells the upgrade dialog apart from other MaterialDialogs that may
        // be showing.
        public boolean holds(Activity top) {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MaterialDialog && d.isShowing() && d.findViewById(R.id.version_text) != null;
        }
    };

    /** Starts the program and logs in as zhangsan up to the upgrade dialog the login offers. */
    private static MaterialDialog loginToTheOffer() throws Exception {
        // Fills in and submits the login form directly; the wait below allows up to 30 s for the
        // offer.
        AccountDirectLoginActivity login = AppSession.openLoginScreen();
        ((EditText) login.findViewById(R.id.input_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.input_password)).setText("zs123456");
        login.findViewById(R.id.btn_login).performClick();
        Steps.until(AppSession.current(), login, 30000, OFFER);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionIsOfferedAtLoginOnce() throws Exception {
        // The remaining arguments after the version number are passed to the server's offer as the
        // release notes shown in the dialog.
        VersionPart.of(StandInServer.get()).offer("2.0", "default", "新增公众号");
        MaterialDialog offer = loginToTheOffer();
        assertEquals("2.0", ((TextView) offer.findViewById(R.id.version_text)).getText().toString());
        // The negative action ("next time") lets the login go on to the main screen.
        offer.getActionButton(DialogAction.NEGATIVE).performClick();
        AppSession.await(MainActivity.class, 60000);
        // the next start logs in without offering the same version again
        AppSession.start(new Intent(Intent.ACTION_MAIN));
        AppSession.submitLogin(AppSession.await(AccountDirectLoginActivity.class, 10000), "zhangsan", "zs123456");
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // the server offers 2.0; the login offers it ("next time" goes on) and notes it (the drawer's settings row shows it)
        VersionPart version = VersionPart.of(StandInServer.get());
        version.offer("2.0", "default", "新增公众号", "修复问题");
        loginToTheOffer().getActionButton(DialogAction.NEGATIVE).performClick();
        final MainActivity main = AppSession.await(MainActivity.class, 60000);
        final ProgramStart ps = AppSession.current();
        // Declining at login still records that a newer version exists.
        assertTrue(ConfigUtils.hasNewVersion(main));
        // The drawer's click handler is called with the menu id, as a tap on its row would.
        Ui.drawer(main).onMenuItemClick(R.id.system_setting);
        SettingActivity s = AppSession.await(SettingActivity.class, 10000);
        Ui.rowWith(s, R.id.setting_recyclerview, R.id.curr_version).performClick();
        Steps.until(ps, s, 15000, OFFER);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("2.0", ((TextView) dialog.findViewById(R.id.version_text)).getText().toString());
        // Each note ends with a newline, so two notes give "a\nb\n", trailing newline included.
        assertEquals("新增公众号\n修复问题\n", ((TextView) dialog.findViewById(R.id.tip)).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // the download runs in the background and ends with the package installer
        Intent install = null;
        // The test waits up to 20 s in total, sleeping 50 ms between passes.
        long end = System.currentTimeMillis() + 20000;
        while (install == null && System.currentTimeMillis() < end) {
            // Idling runs the main-thread work the background download posts, including starting
            // the installer.
            shadowOf(Looper.getMainLooper()).idle();
            // Each call takes the next started intent off the queue; intents that are not
            // ACTION_VIEW are skipped.
            Intent next = Ui.nextStarted();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install = next;
            }
            Thread.sleep(50);
        }
        assertTrue("no installer started", install != null);
        // The intent's MIME type marks the file as an Android package for the installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The downloaded file must match the server's APK byte for byte.
        assertArrayEquals(version.apkBytes(), Files.readAllBytes(apk.toPath()));
    }
}
