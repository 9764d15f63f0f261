package com.renlelia.qixin;

import android.content.Intent;

import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The server's properties (jeprivacy) and the client config (RPC) are stored at login. */
@RunWith(RobolectricTestRunner.class)
public class ServerPropertiesJobTest {

    @Test
    public void loginStoresServerPropertiesAndClientConfig() throws Exception {
        MainActivity main = AppSession.loginAs("lisi", "ls123456");
        StandInServer server = AppSession.current().server;
        Map<String, String> props = server.store.properties;

        // client config from getGeneralConfig, with the server's own address in the urls
        assertEquals(props.get("client.resetPwd.url").replace("${base}", server.baseUrlSafe()),
                ConfigUtils.getConfigValue(main, "client.resetPwd.url"));
        assertEquals(props.get("client.modify.pwd.enabled"), ConfigUtils.getConfigValue(main, "client.modify.pwd.enabled"));
        // server properties from jeprivacy, read back through the service as the screens do
        IXmppConnection xmpp = ICoreService.Stub.asInterface(AppSession.current().service.get()
                .onBind(new Intent())).getXmppConnection();
        assertEquals(props.get("client.oauth.userIdentify"), xmpp.getSystemProperty("client.oauth.userIdentify"));
        assertEquals(props.get("plugin.eim.virtualFS.offline.maxUploadFileSize"),
                xmpp.getSystemProperty("plugin.eim.virtualFS.offline.maxUploadFileSize"));
        // the secret key is never stored with the plain config
        String stored = ConfigUtils.getConfigValue(main, "client.secretKey");
        assertTrue(stored == null || stored.isEmpty());
    }
}
