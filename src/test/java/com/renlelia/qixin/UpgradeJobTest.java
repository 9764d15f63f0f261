package com.renlelia.qixin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.SettingActivity;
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

/** Job 43: the server offers 2.0 at login; in settings the upgrade row shows it, "update now" downloads it and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest {

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // the server offers 2.0; the login's pre-check notes it (the drawer's settings row shows it)
        VersionPart version = VersionPart.of(StandInServer.get());
        version.offer("2.0", "default", "新增公众号", "修复问题");
        final MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        final ProgramStart ps = AppSession.current();
        assertTrue(ConfigUtils.hasNewVersion(main));
        Ui.drawer(main).onMenuItemClick(R.id.system_setting);
        SettingActivity s = AppSession.await(SettingActivity.class, 10000);
        Ui.rowWith(s, R.id.setting_recyclerview, R.id.curr_version).performClick();
        Steps.until(ps, s, 15000, new Steps.Cond() {
            public boolean holds(Activity top) {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof MaterialDialog && d.isShowing() && d.findViewById(R.id.version_text) != null;
            }
        });
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("2.0", ((TextView) dialog.findViewById(R.id.version_text)).getText().toString());
        assertEquals("新增公众号\n修复问题\n", ((TextView) dialog.findViewById(R.id.tip)).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // the download runs in the background and ends with the package installer
        Intent install = null;
        long end = System.currentTimeMillis() + 20000;
        while (install == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = Ui.nextStarted();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install = next;
            }
            Thread.sleep(50);
        }
        assertTrue("no installer started", install != null);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertArrayEquals(version.apkBytes(), Files.readAllBytes(apk.toPath()));
    }
}
