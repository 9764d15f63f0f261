/*
 * Opens the diagnosis screen from the settings menu and runs its two checks, reading the result
 * text that each fills in over time. awaitText polls that text while the app runs and returns it
 * whether or not the awaited part appeared, so each assertion prints the whole text when it fails.
 */
package com.renlelia.qixin;

import android.widget.TextView;

import com.renlelia.qixin.ui.DiagnosticsActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.SettingActivity;
import com.renlelia.qixin.ui.fragment.NavigationFragment;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;

/** Problem diagnosis from the settings, against the configured servers. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisJobTest {

    /**
     * Loops until the text contains part or millis have passed, running the app 200 ms per round
     * through follow. It passes the view's activity when its context is one and null otherwise.
     * The last text is returned even on timeout, and callers assert on it.
     */
    private static String awaitText(TextView v, String part, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!v.getText().toString().contains(part) && System.currentTimeMillis() < end) {
            AppSession.current().follow(v.getContext() instanceof android.app.Activity
                    ? (android.app.Activity) v.getContext() : null, 200);
        }
        return v.getText().toString();
    }

    @Test
    public void diagnosisChecksTheConfiguredServers() throws Exception {
        MainActivity main = AppSession.loginAs("lisi", "ls123456");
        ((NavigationFragment) main.getSupportFragmentManager().findFragmentById(R.id.navi_fragment_container))
                .onMenuItemClick(R.id.system_setting);
        SettingActivity settings = AppSession.await(SettingActivity.class, 10000);
        LogoutJobTest.clickableWithText(settings.getWindow().getDecorView(),
                settings.getString(R.string.diagnosis_problem)).performClick();
        DiagnosticsActivity diagnosis = AppSession.await(DiagnosticsActivity.class, 10000);
        TextView result = (TextView) diagnosis.findViewById(R.id.diagnosis_result_text);

        diagnosis.findViewById(R.id.diagnosis_connection_btn).performClick();
        String text = awaitText(result, diagnosis.getString(R.string.diagnosis_xmpp_server) + "connect:", 20000);
        // Each of the inner, outer and XMPP server lines must report a connect to the test host.
        String https = "connect:" + StandInServer.HOST;
        assertTrue(text, text.contains(diagnosis.getString(R.string.diagnosis_inner_server) + https));
        assertTrue(text, text.contains(diagnosis.getString(R.string.diagnosis_outer_server) + https));
        assertTrue(text, text.contains(diagnosis.getString(R.string.diagnosis_xmpp_server) + https));

        diagnosis.findViewById(R.id.diagnosis_problem_btn).performClick();
        // The second check has finished once the no-problem text appears.
        text = awaitText(result, diagnosis.getString(R.string.diagnosis_no_problem), 20000);
        assertTrue(text, text.contains(diagnosis.getString(R.string.diagnosis_no_problem)));
    }
}
