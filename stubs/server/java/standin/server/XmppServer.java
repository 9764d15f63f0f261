/*
 * Stand-in server (not part of the app): the XMPP side. Plain TCP stream, SASL DIGEST-MD5 and PLAIN
 * (a wrong password gets the SASL failure not-authorized), resource bind,
 * session, presence, routing of messages between logged-in users (stored while the receiver is
 * offline and handed over at its first presence), ping, disco, and IQs to the custom server parts
 * `<sub>.<domain>` handed to the registered handlers. A second login with the same account and
 * resource closes the first with a `conflict` stream error.
 */
package standin.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslException;
import javax.security.sasl.SaslServer;

public class XmppServer {

    /** root of the custom namespaces (NS in the client's providers) */
    public static final String NS_ROOT = "http://ejiahe.com/eim";
    /** namespace of the reason element sent with a policy-violation stream error */
    public static final String NS_REASON = NS_ROOT + "/streamError";
    /** SASL mechanisms offered, in the order listed (system property standin.sasl) */
    static final String[] MECHANISMS = System.getProperty("standin.sasl", "DIGEST-MD5 PLAIN").trim().split("[ ,]+");

    /** Answers IQs sent to one server part; returns the result payload (or null for an empty result). */
    public interface IqHandler {
        Xml.El handle(Session from, Xml.El iq, Xml.El payload) throws IqError;
    }

    /** An IQ error reply: condition is the RFC 6120 condition name, code the legacy code. */
    public static class IqError extends Exception {
        final String type;
        final String condition;
        final int code;
        String text;

        public IqError(String type, String condition, int code) {
            super(condition);
            this.type = type;
            this.condition = condition;
            this.code = code;
        }

        /** Adds a human-readable text to the error. */
        public IqError text(String text) {
            this.text = text;
            return this;
        }
    }

    final Store store;
    final String domain;
    private final ServerSocket serverSocket;
    final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    /** handlers by server part (sub-domain prefix, "" for the domain itself) and payload namespace */
    private final Map<String, IqHandler> handlers = new ConcurrentHashMap<String, IqHandler>();
    private final AtomicLong ids = new AtomicLong();
    private volatile boolean running = true;

    public XmppServer(Store store, String bindHost, int port) throws IOException {
        this.store = store;
        this.domain = store.domain;
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName(bindHost));
        Thread t = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "standin-xmpp-accept");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Registers the handler for IQs addressed to `part.<domain>` (part "" = the domain) with this namespace. */
    public void register(String part, String namespace, IqHandler h) {
        handlers.put(part + "|" + namespace, h);
    }

    public void close() throws IOException {
        running = false;
        serverSocket.close();
        for (Session s : sessions) {
            s.close();
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        new Session(socket).run();
                    }
                }, "standin-xmpp-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    String nextId() {
        return "srv" + ids.incrementAndGet();
    }

    /** Online sessions of a bare jid. */
    public List<Session> sessionsOf(String bareJid) {
        List<Session> out = new ArrayList<Session>();
        for (Session s : sessions) {
            if (s.bound && bareJid.equals(s.bareJid())) {
                out.add(s);
            }
        }
        return out;
    }

    /** Delivers a stanza to the addressed user (full jid: that resource; bare: every resource). Returns false if offline. */
    public boolean deliver(Xml.El stanza) {
        String to = stanza.attr("to");
        if (to == null) {
            return false;
        }
        String bare = Jid.bare(to);
        boolean sent = false;
        for (Session s : sessionsOf(bare)) {
            // A stanza to a full jid whose resource is not online reaches nobody here, so
            // sendOrStore then keeps it offline. A standard XMPP server instead hands a chat or
            // normal message with such an address to the user's other online resources. A bare
            // address reaches every bound session here, even one that has sent no presence yet,
            // where a standard server picks available resources only.
            if (to.equals(bare) || to.equals(s.fullJid())) {
                s.send(stanza);
                sent = true;
            }
        }
        return sent;
    }

    /** Sends a message to a user, keeping it for later if the user is offline. */
    public void sendOrStore(Xml.El message) {
        if (!deliver(message)) {
            store.storeOffline(Jid.bare(message.attr("to")), message);
        }
    }

    /** Closes every session of the user with a stream error (conflict, not-authorized, policy-violation...). */
    public void kick(String bareJid, String condition, String text) {
        kick(bareJid, condition, text, null);
    }

    /**
     * Same with a reason for policy-violation (userDeleted, userStatusLimited, companyDeleted,
     * companyStatusLimited, resourceLimited, licenseDisabled), sent as
     * {@code <reason xmlns=NS_REASON>userDeleted</reason>} beside the condition and text.
     */
    public void kick(String bareJid, String condition, String text, String reason) {
        for (Session s : sessionsOf(bareJid)) {
            s.streamError(condition, text, reason);
        }
    }

    public class Session {
        private final Socket socket;
        private Writer out;
        volatile boolean authenticated;
        volatile boolean bound;
        volatile boolean available;
        /** the last broadcast presence (its show is what jesubscribe reports) */
        volatile Xml.El lastPresence;

        /** The last presence this connection broadcast (null before its first). */
        public Xml.El lastPresence() {
            return lastPresence;
        }
        String username;
        String resource;
        /** the SASL exchange in progress (DIGEST-MD5), and whether only the final empty response is awaited */
        private SaslServer sasl;
        private boolean saslFinishing;

        Session(Socket socket) {
            this.socket = socket;
        }

        public String username() {
            return username;
        }

        public String bareJid() {
            return username + "@" + domain;
        }

        public String fullJid() {
            return bareJid() + "/" + resource;
        }

        void run() {
            sessions.add(this);
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                Xml.readStream(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8), new Xml.StreamHandler() {
                    public void streamOpened(Xml.El header) {
                        openStream();
                    }

                    public void stanza(Xml.El stanza) {
                        try {
                            handle(stanza);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }

                    public void streamClosed() {
                        close();
                    }
                });
            } catch (IOException e) {
                // connection dropped
            } finally {
                close();
            }
        }

        void openStream() {
            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
                    + " xmlns:stream='http://etherx.jabber.org/streams' from='").append(domain)
                    .append("' id='").append(nextId()).append("' version='1.0'>");
            sb.append("<stream:features>");
            if (!authenticated) {
                sb.append("<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>");
                for (String m : MECHANISMS) {
                    sb.append("<mechanism>").append(m).append("</mechanism>");
                }
                sb.append("</mechanisms>");
            } else {
                sb.append("<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>");
            }
            sb.append("</stream:features>");
            write(sb.toString());
        }

        public synchronized void send(Xml.El stanza) {
            write(stanza.toString());
        }

        private synchronized void write(String s) {
            try {
                out.write(s);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        /** Sends a stream error and closes the connection. */
        public void streamError(String condition, String text) {
            streamError(condition, text, null);
        }

        /** Sends a stream error (with a policy-violation reason if given) and closes the connection. */
        public void streamError(String condition, String text, String reason) {
            StringBuilder sb = new StringBuilder("<stream:error><").append(condition)
                    .append(" xmlns='urn:ietf:params:xml:ns:xmpp-streams'/>");
            if (text != null) {
                sb.append("<text xmlns='urn:ietf:params:xml:ns:xmpp-streams'>").append(Xml.escape(text)).append("</text>");
            }
            if (reason != null) {
                sb.append("<reason xmlns='").append(NS_REASON).append("'>").append(Xml.escape(reason)).append("</reason>");
            }
            sb.append("</stream:error></stream:stream>");
            write(sb.toString());
            close();
        }

        public void close() {
            boolean wasListed = sessions.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
            if (wasListed && available) {
                available = false;
                broadcastPresence(new Xml.El("presence").attr("type", "unavailable"));
            }
        }

        void handle(Xml.El st) {
            if (st.name.equals("auth")) {
                auth(st);
            } else if (st.name.equals("response") && !authenticated) {
                saslResponse(st);
            } else if (st.name.equals("abort") && !authenticated) {
                sasl = null;
                write("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><aborted/></failure>");
            } else if (!authenticated) {
                streamError("not-authorized", null);
            } else if (st.name.equals("iq")) {
                iq(st);
            } else if (st.name.equals("message")) {
                message(st);
            } else if (st.name.equals("presence")) {
                presence(st);
            }
        }

        void auth(Xml.El st) {
            String mech = st.attr("mechanism");
            if (!java.util.Arrays.asList(MECHANISMS).contains(mech)) {
                write("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><invalid-mechanism/></failure>");
            } else if ("DIGEST-MD5".equals(mech)) {
                digestStart();
            } else {
                plain(st);
            }
        }

        /** DIGEST-MD5 (RFC 2831) through the JDK's SASL server; passwords come from the store. */
        void digestStart() {
            try {
                Map<String, Object> props = new java.util.HashMap<String, Object>();
                props.put("com.sun.security.sasl.digest.realm", domain);
                sasl = Sasl.createSaslServer("DIGEST-MD5", "xmpp", null, props, new CallbackHandler() {
                    String name;

                    public void handle(Callback[] cbs) throws UnsupportedCallbackException {
                        for (Callback cb : cbs) {
                            if (cb instanceof NameCallback) {
                                name = ((NameCallback) cb).getDefaultName();
                            } else if (cb instanceof PasswordCallback) {
                                Store.User u = store.users.get(name);
                                ((PasswordCallback) cb).setPassword(u == null ? new char[0] : u.password.toCharArray());
                            } else if (cb instanceof AuthorizeCallback) {
                                AuthorizeCallback ac = (AuthorizeCallback) cb;
                                String authz = ac.getAuthorizationID();
                                ac.setAuthorized(store.users.containsKey(ac.getAuthenticationID()) && (authz == null
                                        || authz.equals(ac.getAuthenticationID())
                                        || authz.equals(ac.getAuthenticationID() + "@" + domain)));
                            } else if (!(cb instanceof RealmCallback)) {
                                throw new UnsupportedCallbackException(cb);
                            }
                        }
                    }
                });
                byte[] challenge = sasl.evaluateResponse(new byte[0]);
                write("<challenge xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"
                        + Base64.getEncoder().encodeToString(challenge) + "</challenge>");
            } catch (SaslException e) {
                sasl = null;
                write("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><temporary-auth-failure/></failure>");
            }
        }

        void saslResponse(Xml.El st) {
            if (sasl == null) {
                write("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
                return;
            }
            if (saslFinishing) {
                // the client acknowledged rspauth
                saslSucceeded(sasl.getAuthorizationID());
                return;
            }
            try {
                String b64 = st.text().trim();
                byte[] rsp = b64.isEmpty() || b64.equals("=") ? new byte[0] : Base64.getDecoder().decode(b64);
                byte[] next = sasl.evaluateResponse(rsp);
                if (!sasl.isComplete()) {
                    write("<challenge xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"
                            + Base64.getEncoder().encodeToString(next) + "</challenge>");
                } else if (next != null && next.length > 0) {
                    saslFinishing = true;
                    write("<challenge xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"
                            + Base64.getEncoder().encodeToString(next) + "</challenge>");
                } else {
                    saslSucceeded(sasl.getAuthorizationID());
                }
            } catch (SaslException | IllegalArgumentException e) {
                sasl = null;
                write("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
            }
        }

        void saslSucceeded(String authz) {
            sasl = null;
            saslFinishing = false;
            username = Jid.node(authz);
            authenticated = true;
            write("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
        }

        void plain(Xml.El st) {
            String[] parts = new String(Base64.getDecoder().decode(st.text().trim()), StandardCharsets.UTF_8).split("\0", -1);
            // The authorization identity in parts[0] is ignored here, and a token count other than
            // three gives an empty user. A standard PLAIN server checks any authorization identity
            // it is given against the authenticated one.
            String user = parts.length == 3 ? parts[1] : "";
            String pass = parts.length == 3 ? parts[2] : "";
            if (user.contains("@")) {
                user = user.substring(0, user.indexOf('@'));
            }
            Store.User u = store.user(user);
            if (u != null && u.password.equals(pass)) {
                username = u.username;
                authenticated = true;
                write("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
            } else {
                write("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
            }
        }

        void iq(Xml.El iq) {
            Xml.El payload = iq.first();
            String type = iq.attr("type");
            String to = iq.attr("to");
            if ("result".equals(type) || "error".equals(type)) {
                if (to != null && !to.endsWith(domain) || to != null && to.contains("@")) {
                    iq.attr("from", fullJid());
                    deliver(iq);
                }
                return;
            }
            if (payload == null) {
                return;
            }
            if (payload.name.equals("bind")) {
                String res = payload.childText("resource");
                resource = res == null || res.isEmpty() ? "standin" + nextId() : res;
                for (Session other : sessionsOf(bareJid())) {
                    if (other != this && resource.equals(other.resource)) {
                        other.streamError("conflict", null);
                    }
                }
                bound = true;
                Xml.El bind = new Xml.El("bind").attr("xmlns", "urn:ietf:params:xml:ns:xmpp-bind");
                bind.child("jid").text(fullJid());
                reply(iq, bind);
                return;
            }
            if (payload.name.equals("session")) {
                reply(iq, null);
                return;
            }
            if (to != null && to.contains("@")) {
                // to another user: route it
                iq.attr("from", fullJid());
                if (!deliver(iq)) {
                    error(iq, new IqError("cancel", "service-unavailable", 503));
                }
                return;
            }
            String part = "";
            if (to != null && to.endsWith("." + domain)) {
                part = to.substring(0, to.length() - domain.length() - 1);
            }
            IqHandler h = handlers.get(part + "|" + payload.ns());
            if (h == null) {
                h = handlers.get("*|" + payload.ns());
            }
            if (h == null) {
                error(iq, new IqError("cancel", "service-unavailable", 503));
                return;
            }
            try {
                reply(iq, h.handle(this, iq, payload));
            } catch (IqError e) {
                error(iq, e);
            } catch (RuntimeException e) {
                e.printStackTrace();
                error(iq, new IqError("wait", "internal-server-error", 500));
            }
        }

        public void reply(Xml.El iq, Xml.El payload) {
            Xml.El r = new Xml.El("iq").attr("type", "result").attr("id", iq.attr("id"))
                    .attr("from", iq.attr("to") == null ? domain : iq.attr("to")).attr("to", fullJid());
            if (payload != null) {
                r.add(payload);
            }
            send(r);
        }

        void error(Xml.El iq, IqError e) {
            Xml.El r = new Xml.El("iq").attr("type", "error").attr("id", iq.attr("id"))
                    .attr("from", iq.attr("to") == null ? domain : iq.attr("to")).attr("to", fullJid());
            if (iq.first() != null) {
                r.add(iq.first().copy());
            }
            Xml.El err = r.child("error").attr("code", e.code).attr("type", e.type);
            err.child(e.condition).attr("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas");
            if (e.text != null) {
                err.child("text").attr("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas").text(e.text);
            }
            send(r);
        }

        void message(Xml.El msg) {
            msg.attr("from", fullJid());
            String to = msg.attr("to");
            if (to == null) {
                return;
            }
            MessageHook hook = messageHooks.get(Jid.domainPart(to));
            if (hook != null) {
                hook.message(this, msg);
                return;
            }
            if (!to.contains("@")) {
                return;
            }
            if (msg.find("delay") == null) {
                // the server stamps each routed message with its own clock (clients show this time)
                msg.child("delay").attr("xmlns", "urn:xmpp:delay").attr("stamp", UtilsPart.utcNow());
            }
            Store.Archived a = store.archive(bareJid(), Jid.bare(to), msg);
            sendOrStore(msg);
            for (RoutedHook h : routedHooks) {
                h.routed(this, msg, a);
            }
        }

        void presence(Xml.El p) {
            String to = p.attr("to");
            p.attr("from", fullJid());
            if (to != null) {
                deliver(p);
                return;
            }
            boolean first = !available;
            available = !"unavailable".equals(p.attr("type"));
            lastPresence = p;
            // echo to the user's own resources (the client waits for its own presence), then to the others
            broadcastPresence(p);
            if (first && available) {
                for (Xml.El m : store.takeOffline(bareJid())) {
                    send(m);
                }
            }
        }

        void broadcastPresence(Xml.El p) {
            p.attr("from", fullJid());
            for (Session s : sessions) {
                // Presence goes to every bound session on the server, the sender's own included,
                // whatever the subscriptions. A standard XMPP server sends a user's broadcast
                // presence only to that user's own resources and to contacts subscribed to it.
                if (s.bound) {
                    Xml.El copy = p.copy();
                    copy.attr("to", s.fullJid());
                    s.send(copy);
                }
            }
        }
    }

    /** Takes messages addressed to a server part (e.g. processed states to jemessage.<domain>). */
    public interface MessageHook {
        void message(Session from, Xml.El message);
    }

    final Map<String, MessageHook> messageHooks = new ConcurrentHashMap<String, MessageHook>();

    public void onMessageTo(String partDomain, MessageHook hook) {
        messageHooks.put(partDomain, hook);
    }

    /** Told of each message routed between users, after it is archived (e.g. to send the receipt). */
    public interface RoutedHook {
        void routed(Session from, Xml.El message, Store.Archived archived);
    }

    final List<RoutedHook> routedHooks = new CopyOnWriteArrayList<RoutedHook>();

    public void onRouted(RoutedHook hook) {
        routedHooks.add(hook);
    }

    /** Jid helpers. */
    public static final class Jid {
        private Jid() {
        }

        public static String bare(String jid) {
            int slash = jid.indexOf('/');
            return slash < 0 ? jid : jid.substring(0, slash);
        }

        public static String node(String jid) {
            String b = bare(jid);
            int at = b.indexOf('@');
            return at < 0 ? b : b.substring(0, at);
        }

        public static String domainPart(String jid) {
            String b = bare(jid);
            int at = b.indexOf('@');
            return at < 0 ? b : b.substring(at + 1);
        }
    }
}
