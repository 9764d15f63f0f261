package com.renlelia.qixin;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.ServerSettingActivity;
import com.renlelia.qixin.ui.SinglePicWizardActivity;
import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.qixin.ui.account.AccountServerActivity;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Job 1: the first run on a fresh install: the wizard leads to the company/server lookup; with no
 * lookup address built in the server is set by hand, and the login then goes to that server.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunJobTest {

    @Test
    public void firstRunAsksForTheServerThenLogsInThere() throws Exception {
        ProgramStart start = new ProgramStart();
        start.configureServer = false;
        AppSession.start(start, new Intent(Intent.ACTION_MAIN));
        AppSession.await(SinglePicWizardActivity.class, 10000).findViewById(R.id.btn_layout).performClick();

        AccountServerActivity lookup = AppSession.await(AccountServerActivity.class, 10000);
        ((EditText) lookup.findViewById(R.id.identify_code)).setText("xyjt");
        lookup.findViewById(R.id.btn_go).performClick();
        TextView tip = (TextView) lookup.findViewById(R.id.identify_code_tips);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(lookup.getString(R.string.str_corp_lookup_unset), tip.getText().toString());

        lookup.findViewById(R.id.server_setting_text).performClick();
        ServerSettingActivity settings = AppSession.await(ServerSettingActivity.class, 10000);
        String port = String.valueOf(start.server.web.httpsPort());
        ((EditText) settings.findViewById(R.id.innerNetwork_EditText)).setText(StandInServer.HOST);
        ((EditText) settings.findViewById(R.id.outerNetwork_EditText)).setText("");
        ((EditText) settings.findViewById(R.id.portNetwork_EditText)).setText(port);
        settings.findViewById(R.id.serverSetting_Button).performClick();
        AppSession.returnResult(settings, lookup);

        AccountDirectLoginActivity login = AppSession.await(AccountDirectLoginActivity.class, 10000);
        assertEquals(StandInServer.HOST, ConfigUtils.getInnerAddress(login));
        assertEquals(start.server.web.httpsPort(), ConfigUtils.getPort(login));
        MainActivity main = AppSession.submitLogin(login, "wangwu", "ww123456");
        assertFalse(main.isFinishing());
        assertFalse(start.server.xmpp.sessionsOf("wangwu@xyjt.local").isEmpty());
    }
}
