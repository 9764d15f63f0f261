package com.renlelia.qixin;

import android.app.Activity;
import android.widget.EditText;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.ServerSettingActivity;
import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server settings are stored and the next login goes to the server they name. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingJobTest {

    /**
     * Taps the server setting link on the login screen and waits up to 10 s for the settings
     * screen.
     */
    private static ServerSettingActivity openSettings(AccountDirectLoginActivity login) throws Exception {
        login.findViewById(R.id.server_setting_text).performClick();
        return AppSession.await(ServerSettingActivity.class, 10000);
    }

    /**
     * Fills the inner address, outer address and port fields, then presses save; every call here
     * leaves the outer address empty.
     */
    private static void save(ServerSettingActivity s, String inner, String outer, String port) {
        ((EditText) s.findViewById(R.id.innerNetwork_EditText)).setText(inner);
        ((EditText) s.findViewById(R.id.outerNetwork_EditText)).setText(outer);
        ((EditText) s.findViewById(R.id.portNetwork_EditText)).setText(port);
        s.findViewById(R.id.serverSetting_Button).performClick();
    }

    @Test
    public void storedServerIsUsedForTheNextLogin() throws Exception {
        AccountDirectLoginActivity login = AppSession.openLoginScreen();
        int closedPort;
        // Port 0 lets the system pick a free port, and once the socket is closed nothing listens
        // there, so a login aimed at it gets no answer.
        ServerSocket probe = new ServerSocket(0);
        closedPort = probe.getLocalPort();
        probe.close();

        ServerSettingActivity settings = openSettings(login);
        save(settings, StandInServer.HOST, "", String.valueOf(closedPort));
        // A valid save closes the screen with RESULT_OK, and the new port can be read from the
        // stored config at once.
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(closedPort, ConfigUtils.getPort(login));
        Activity after = AppSession.submit(login, "lisi", "ls123456");
        assertTrue("no server answers on that port", after instanceof AccountDirectLoginActivity);

        AccountDirectLoginActivity again = (AccountDirectLoginActivity) after;
        int port = AppSession.current().server.web.httpsPort();
        save(openSettings(again), StandInServer.HOST, "", String.valueOf(port));
        MainActivity main = AppSession.submitLogin(again, "lisi", "ls123456");
        assertFalse(main.isFinishing());
        assertEquals(port, ConfigUtils.getPort(main));
    }

    @Test
    public void invalidSettingsAreRefusedAndNotStored() {
        ServerSettingActivity s = Robolectric.buildActivity(ServerSettingActivity.class).setup().get();
        int port = ConfigUtils.getPort(s);
        String inner = ConfigUtils.getInnerAddress(s);

        // Each save trips one check: empty address, empty port, an octet above 255, and a port
        // above the 65535 TCP limit; the first two toasts join the field label with the
        // cannot-be-empty text.
        save(s, "", "", "9091");
        assertEquals(s.getString(R.string.ip_addr) + s.getString(R.string.cannot_be_empty),
                AppSession.latestToast());
        save(s, "10.0.0.1", "", "");
        assertEquals(s.getString(R.string.port_num) + s.getString(R.string.cannot_be_empty),
                AppSession.latestToast());
        save(s, "300.1.2.3", "", "9091");
        assertEquals(s.getString(R.string.invalid_inip), AppSession.latestToast());
        save(s, "10.0.0.1", "", "70000");
        assertEquals(s.getString(R.string.invalid_port), AppSession.latestToast());

        assertFalse(s.isFinishing());
        assertEquals(port, ConfigUtils.getPort(s));
        assertEquals(inner, ConfigUtils.getInnerAddress(s));
    }
}
