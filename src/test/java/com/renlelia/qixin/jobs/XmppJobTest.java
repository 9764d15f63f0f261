/*
 * Runs one XMPP session against StandInServer on the same machine, through the adapter CoreService
 * builds. The test stores the server address and account with ConfigUtils and fetches the address
 * through JeApplication.serverAddr. It then connects and logs in, asks for the server time, has
 * the server close the session and waits for the reconnect. Last, a second plain Smack client
 * sends a chat message that must reach the chat's listener. Callbacks append to the shared events
 * list, which waitFor polls while draining the main looper; each step relies on the state the one
 * before left.
 */
package com.renlelia.qixin.jobs;

import android.content.Context;
import android.os.Looper;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.ProgramStart;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.service.ServerAddr;
import com.renlelia.qixin.service.XmppConnectionAdapter;
import com.renlelia.qixin.service.aidl.IChat;
import com.renlelia.qixin.service.aidl.IConnectionListener;
import com.renlelia.qixin.service.aidl.IMessageListener;
import com.renlelia.qixin.service.TextMessage;
import com.renlelia.qixin.rpc.JeJSONRPCException;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.PreferenceStore;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * XMPP through the app's own connection adapter, made by CoreService, with the server address the
 * app fetches (ServerAddr): login, an IQ through a registered provider (server time), a chat
 * message from a second account reaching the chat's listener, and a reconnection after the server
 * drops the connection.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppJobTest {

    /**
     * Written by listener callbacks and read and printed by the test thread, so a copy-on-write
     * list gives each reader a consistent snapshot.
     */
    final List<String> events = new CopyOnWriteArrayList<String>();

    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Returns at once if the check already holds; otherwise it drains the main looper and sleeps
     * 50 ms per round, failing with the recorded events once millis have passed.
     */
    void waitFor(String what, long millis, Check c) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!c.ok()) {
            assertTrue("timed out: " + what + " " + events, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void loginIqMessageAndReconnect() throws Exception {
        final StandInServer server = StandInServer.get();
        ProgramStart.trustServerCertificate();
        ProgramStart.logCrashes();
        Context app = RuntimeEnvironment.getApplication();
        // The same host is stored for both addresses, with the server's HTTPS port, before
        // CoreService is built from this configuration.
        ConfigUtils.saveServerAddress(app, StandInServer.HOST, StandInServer.HOST, server.web.httpsPort());
        ConfigUtils.setAccount(app, "zhangsan");
        ConfigUtils.setPassword(app, "zs123456");
        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        final XmppConnectionAdapter xmpp = service.xmppConnectionAdapter;

        JeApplication.serverAddr.request(app, new ServerAddr.ResponseListener() {
            public void onSussess() {
                events.add("addr");
            }

            public void onFailure(JeJSONRPCException e) {
                events.add("addr failed " + e.getMessage());
            }
        });
        // Waits for either callback, so a failure shows up in the next assertion instead of as a
        // timeout.
        waitFor("server address", 10000, new Check() {
            public boolean ok() {
                return !events.isEmpty();
            }
        });
        // Removing the address event leaves index 0 free for the first connection event checked
        // after the drop.
        assertEquals("addr", events.remove(0));

        // Registered before connecting so the drop and the reconnect are both recorded;
        // reconnectingIn and didDisconnect add nothing, keeping the list's order plain.
        xmpp.addConnectionListener(new IConnectionListener.Stub() {
            public void connectionClosed() {
                events.add("closed");
            }

            public void connectionClosedOnError(int reason) {
                events.add("closed on error " + reason);
            }

            public void reconnectingIn(int seconds, int deviceType) {
            }

            public void reconnectionFailed() {
                events.add("reconnection failed");
            }

            public void reconnectionSuccessful() {
                events.add("reconnected");
            }

            public void didDisconnect() {
            }
        });
        assertTrue(xmpp.connect(-1));
        assertEquals(XmppConnectionAdapter.LOGIN_SUCC, xmpp.login());
        assertEquals("zhangsan@xyjt.local", xmpp.getBareXmppUser());

        // IQ through the jeutils provider: the server's clock (same machine) gives a small offset
        PreferenceStore.saveTimeOffset(service, 86400000L);
        xmpp.getTimeExtension();
        // Server and client share one clock, so a fresh offset stays under a minute.
        assertTrue(Math.abs(PreferenceStore.getTimeOffset(service)) < 60000L);

        // the server drops the connection; the app's listener sees it close and come back
        server.xmpp.sessionsOf("zhangsan@xyjt.local").get(0).close();
        waitFor("reconnection", 30000, new Check() {
            public boolean ok() {
                return events.contains("reconnected");
            }
        });
        // The first event after login must be a close on error with the network-error reason, not
        // a plain close.
        assertEquals("closed on error " + XmppConnectionAdapter.CONNECTION_CLOSE_ON_NETWORK_ERROR, events.get(0));
        assertTrue(xmpp.isConnected() && xmpp.isAuthentificated());

        // after it, a chat message from lisi (a second client) reaches the chat's listener
        IChat chat = service.binder.getChatManager().getChat("lisi@xyjt.local");
        final List<TextMessage> received = new CopyOnWriteArrayList<TextMessage>();
        chat.addMessageListener(new IMessageListener.Stub() {
            public void onProcessMessage(TextMessage m) {
                received.add(m);
            }

            public void onProcessSendingMessage(TextMessage m) {
            }

            public void onProcessSentMessage(TextMessage m) {
            }

            public void onProcessAckedMessage(TextMessage m) {
            }

            public void onProcessSendTimeoutMessage(TextMessage m) {
            }
        });
        // A separate connection to the server's XMPP port for the xyjt.local domain, playing the
        // second account's client.
        XMPPConnection lisi = new XMPPConnection(new ConnectionConfiguration(StandInServer.HOST,
                server.xmpp.getPort(), "xyjt.local"));
        lisi.connect();
        lisi.login("lisi", "ls123456", "test");
        Message hello = new Message("zhangsan@xyjt.local", Message.Type.chat);
        hello.setBody("下午三点开会");
        lisi.sendPacket(hello);
        waitFor("message", 10000, new Check() {
            public boolean ok() {
                return !received.isEmpty();
            }
        });
        // The body reaches the listener exactly as sent.
        assertEquals("下午三点开会", received.get(0).getBody());
        lisi.disconnect();
    }
}
