package com.renlelia.qixin;

import android.database.Cursor;

import com.renlelia.qixin.providers.Contacts;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The per-user store is created at login, keyed by the server's secret, and filled. */
@RunWith(RobolectricTestRunner.class)
public class UserStoreJobTest {

    @Test
    public void loginCreatesAndOpensTheUsersOwnStore() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        String name = PreferenceStore.getDatabaseName(main);
        assertEquals("zhangsan_xyjt.local", name);
        assertTrue(main.getDatabasePath(name + "_dyqx.db").exists());
        // the store's key is the secret the server hands out after login (jeprivacy), never the RPC config
        assertEquals(AppSession.current().server.store.properties.get("client.secretKey"), JeApplication.defaultDomain);

        // the organisation downloaded at login is in it: the team members
        Set<String> jids = new HashSet<String>();
        Cursor c = main.getContentResolver().query(Contacts.CONTENT_URI, new String[]{"jid"}, null, null, null);
        try {
            while (c.moveToNext()) {
                jids.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        assertTrue(jids.toString(), jids.contains("lisi@xyjt.local") && jids.contains("wangwu@xyjt.local"));
    }
}
