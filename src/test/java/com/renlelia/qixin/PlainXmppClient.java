/*
 * Connects a second user to the test server's XMPP port. A daemon thread parses the incoming
 * stream and appends every stanza to received. The constructor runs the login in order: open the
 * stream, wait for features, send PLAIN auth, wait for success, reopen the stream, bind a
 * resource, wait for the bind reply, send presence. Tests then send raw XML with send and poll
 * received with await. close ends the stream and the socket.
 */
package com.renlelia.qixin;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;
import standin.server.Xml;

/**
 * Test helper: a second user on a plain XMPP connection (PLAIN auth, bind, presence) that sends raw
 * stanzas and keeps every stanza it receives.
 */
public class PlainXmppClient {

    public final String account;
    public final String jid;
    /**
     * The reader thread adds while the test thread iterates in await; a copy-on-write list gives
     * the loop a snapshot instead of a ConcurrentModificationException.
     */
    public final List<Xml.El> received = new CopyOnWriteArrayList<Xml.El>();
    private final Socket socket;
    private final Writer out;

    public PlainXmppClient(StandInServer server, String account, String password) throws Exception {
        this(server, account, password, "plain");
    }

    /** Same with the resource to bind (the app's own, "qx_Android", is a second phone of that user). */
    public PlainXmppClient(StandInServer server, String account, String password, String resource) throws Exception {
        this.account = account;
        // jid is the bare account@domain, without the bound resource.
        this.jid = account + "@" + server.store.domain;
        socket = new Socket(StandInServer.HOST, server.xmpp.getPort());
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        final String domain = server.store.domain;
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    Xml.readStream(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8), new Xml.StreamHandler() {
                        public void streamOpened(Xml.El header) {
                        }

                        public void stanza(Xml.El st) {
                            received.add(st);
                        }

                        public void streamClosed() {
                        }
                    });
                } catch (Exception e) {
                    // closed
                }
            }
        }, "plain-xmpp-" + account);
        // As a daemon, a reader blocked on the socket does not keep the JVM running.
        t.setDaemon(true);
        t.start();
        String open = "<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' to='"
                + domain + "' version='1.0'>";
        // The reader is started before the first send, so no reply arrives unread.
        send(open);
        await("features", null, 5000);
        // The PLAIN payload is an empty authorisation id, NUL, the account, NUL and the password,
        // in Base64. For example, account "a" and password "b" give bytes 00 61 00 62, which
        // encode to "AGEAYg==".
        String auth = Base64.getEncoder().encodeToString(("\0" + account + "\0" + password).getBytes(StandardCharsets.UTF_8));
        send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + auth + "</auth>");
        await("success", null, 5000);
        // Stanzas from before auth are dropped, so later awaits only see replies on the new
        // stream. XMPP needs the stream reopened after SASL success.
        received.clear();
        send(open);
        send("<iq type='set' id='b1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>" + resource + "</resource></bind></iq>");
        // Waits for the reply carrying id "b1". If none comes within 5 seconds, await returns null
        // and the constructor goes on.
        await("iq", "b1", 5000);
        send("<presence/>");
    }

    /**
     * Synchronized so that two threads sending at once cannot mix their writes.
     */
    public synchronized void send(String xml) throws Exception {
        out.write(xml);
        out.flush();
    }

    /** Waits for a received stanza with this name (and id when given) anywhere in it, up to millis. */
    public Xml.El await(String name, String contains, long millis) throws InterruptedException {
        // The deadline is on the wall clock, checked every 50 ms. The first match in arrival order
        // is returned, or null at the deadline. A prefixed name such as "stream:features" matches
        // "features", and contains is searched in the whole stanza text.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            for (Xml.El e : received) {
                if ((name == null || e.name.equals(name) || e.name.endsWith(":" + name))
                        && (contains == null || e.toString().contains(contains))) {
                    return e;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    public void close() {
        try {
            // The closing tag is sent before the socket closes, and any error is ignored. Closing
            // the socket ends the reader thread through the exception it catches.
            send("</stream:stream>");
            socket.close();
        } catch (Exception e) {
            // closing anyway
        }
    }
}
