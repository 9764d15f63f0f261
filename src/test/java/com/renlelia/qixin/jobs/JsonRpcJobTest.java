/*
 * Runs the app's JSON-RPC client against the test HTTPS server. Before each test the server is
 * obtained, its certificate trusted and its host and HTTPS port saved in the app config, so
 * clients from ClientFactory send requests there. Reply records whichever callback fires and
 * releases a one-count latch. A known account's preLogin returns JSON with its username, an
 * unknown one fails with code 612, and an empty account fails before any request.
 */
package com.renlelia.qixin.jobs;

import android.content.Context;

import com.renlelia.qixin.ProgramStart;
import com.renlelia.qixin.rpc.ClientFactory;
import com.renlelia.qixin.rpc.EimRpcClient;
import com.renlelia.qixin.rpc.JeJSONRPCException;
import com.renlelia.qixin.rpc.RequestListener2;
import com.renlelia.qixin.utils.ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's JSON-RPC client (ClientFactory, EimRpcClient, RequestThread) against the server. */
@RunWith(RobolectricTestRunner.class)
public class JsonRpcJobTest {

    /**
     * Only one callback is expected per request; the first to arrive releases await.
     */
    static class Reply implements RequestListener2 {
        final CountDownLatch done = new CountDownLatch(1);
        String result;
        JeJSONRPCException error;

        public void onRequestSuccess(String r) {
            result = r;
            done.countDown();
        }

        public void onRequestFailed(JeJSONRPCException e) {
            error = e;
            done.countDown();
        }

        /**
         * Waits at most 10 s and fails with "no reply" if neither callback fired; returns itself
         * so calls can chain.
         */
        Reply await() throws InterruptedException {
            assertTrue("no reply", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    private Context app;

    @Before
    public void server() throws Exception {
        StandInServer server = StandInServer.get();
        // Trusted before any client is created, so the HTTPS requests below can connect.
        ProgramStart.trustServerCertificate();
        app = RuntimeEnvironment.getApplication();
        // The same host fills both address slots, with the server's HTTPS port.
        ConfigUtils.saveServerAddress(app, StandInServer.HOST, StandInServer.HOST, server.web.httpsPort());
    }

    @Test
    public void preLoginKnownAccountSucceedsUnknownFailsWith612() throws Exception {
        Reply ok = new Reply();
        ClientFactory.createClient(app, ok).preLogin("zhangsan", "1");
        ok.await();
        assertNull(ok.error);
        // The raw result is the assertion message, so a failure shows the reply received.
        assertTrue(ok.result, ok.result.contains("\"username\":\"zhangsan\""));

        Reply bad = new Reply();
        EimRpcClient client = ClientFactory.createClient(app, bad);
        client.preLogin("nobody", "1");
        bad.await();
        assertNull(bad.result);
        // An unknown account yields no result and error code 612.
        assertEquals(612, bad.error.getCode());
    }

    @Test
    public void emptyAccountFailsWithoutCall() throws Exception {
        Reply r = new Reply();
        ClientFactory.createClient(app, r).searchUserByAccount("");
        // The latch is already at zero right after the call returns, so the failure callback ran
        // before searchUserByAccount returned, without waiting on a reply.
        assertEquals(0, r.done.getCount());
        assertEquals("Empty account number.", r.error.getMessage());
    }
}
