/*
 * Stand-in for org.jivesoftware.smack.XMPPConnection of the modified Smack 3.x fork the app was
 * written against (replaces the 3.2.1 class of the same name, together with its PacketReader and
 * PacketWriter). Speaks XMPP over a plain TCP socket to the host and port the configuration gives:
 * opens the stream (the server's 'from' becomes the service name), SASL PLAIN (DIGEST-MD5 through
 * javax.security.sasl when PLAIN is not offered), resource binding and session, then sends and
 * receives IQ, message and presence stanzas, parsed through ProviderManager by PacketParserUtils
 * and handed to collectors and listeners. A stream error, the server closing the stream or a socket
 * error reaches ConnectionListener.connectionClosedOnError; ReconnectionManager reconnects.
 * STARTTLS and compression are not supported (a server that requires TLS is refused).
 * Fork members: ctor (ConnectionConfiguration, Context), connect(int), notifyConnectionError,
 * getTimeOffset, setUser, cleanupConnection.
 */
package org.jivesoftware.smack;

import android.content.Context;
import android.util.Log;

import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Bind;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Session;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;

public class XMPPConnection extends Connection {

    private static final String TAG = "XMPPConnection";
    private static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String NS_BIND = "urn:ietf:params:xml:ns:xmpp-bind";
    private static final String NS_SESSION = "urn:ietf:params:xml:ns:xmpp-session";
    private static final String NS_TLS = "urn:ietf:params:xml:ns:xmpp-tls";
    /** Socket connect timeout used when connect is given no positive timeout. */
    private static final int DEFAULT_CONNECT_TIMEOUT = 30000;

    private final Context context;

    private Socket socket;
    private String connectionID = null;
    private String user = null;
    private volatile boolean connected = false;
    private volatile boolean authenticated = false;
    private boolean anonymous = false;
    /** Set by a successful login and cleared by disconnect/cleanupConnection: connect logs in again. */
    private boolean wasAuthenticated = false;
    private boolean firstInitialization = true;

    private Roster roster = null;

    // Reader side
    private Thread readerThread;
    private XmlPullParser parser;
    private volatile boolean done = true;
    private ExecutorService listenerExecutor;

    // Writer side
    private Thread writerThread;
    private Thread keepAliveThread;
    private BlockingQueue<Packet> queue;
    private volatile long lastActive = System.currentTimeMillis();

    // Stream negotiation state, guarded by streamLock
    private final Object streamLock = new Object();
    private final Object closeLock = new Object();
    private int featuresCount = 0;
    private List<String> saslMechanisms = new ArrayList<String>();
    private boolean bindOffered = false;
    private boolean sessionOffered = false;
    private boolean tlsRequired = false;
    /** null while a SASL exchange is pending; "success" or the failure condition afterwards. */
    private String saslOutcome = null;
    private SaslClient saslClient = null;
    private Exception streamFailure = null;

    public XMPPConnection(ConnectionConfiguration config, Context context) {
        super(config);
        this.context = context != null ? context : config.getContext();
    }

    public XMPPConnection(ConnectionConfiguration config) {
        this(config, config.getContext());
    }

    public XMPPConnection(String serviceName) {
        this(new ConnectionConfiguration(serviceName));
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getConnectionID() {
        if (!isConnected()) {
            return null;
        }
        return connectionID;
    }

    @Override
    public String getUser() {
        if (!isAuthenticated()) {
            return null;
        }
        return user;
    }

    /** Replaces the full JID this connection reports as its user. */
    public void setUser(String user) {
        this.user = user;
    }

    /** Server time minus local time in milliseconds, as the app last measured it. */
    public long getTimeOffset() {
        return AppSettings.timeOffset(context);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public boolean isAnonymous() {
        return anonymous;
    }

    @Override
    public boolean isSecureConnection() {
        // Always false, as this stub never negotiates STARTTLS; in Smack 3.2.1 this turns true
        // once the stream has been secured with TLS.
        return false;
    }

    @Override
    public boolean isUsingCompression() {
        // Always false, as this stub never negotiates stream compression whatever
        // isCompressionEnabled says; Smack 3.2.1 returns true once compression is in use.
        return false;
    }

    @Override
    public Roster getRoster() {
        // Only creates the roster on first use. Smack 3.2.1, once logged in, also reloads a roster
        // that was not loaded at login. It then waits up to the packet reply timeout for the
        // server's first roster before returning. This stub does neither.
        synchronized (this) {
            if (roster == null) {
                roster = new Roster(this);
            }
            return roster;
        }
    }

    // ------------------------------------------------------------------ connect

    @Override
    public void connect() throws XMPPException {
        connect(-1);
    }

    /**
     * Opens the socket and the stream and waits for the server's stream features.
     * timeout is the socket connect timeout in ms; 0 or less takes the default. After a connection
     * that had been logged in and was lost, the same user logs in again and the connection
     * listeners hear reconnectionSuccessful.
     */
    public synchronized void connect(int timeout) throws XMPPException {
        if (connected) {
            return;
        }
        String host = config.getHost();
        int port = config.getPort();
        if (host == null) {
            throw new XMPPException("No XMPP server address is known yet",
                    new XMPPError(XMPPError.Condition.remote_server_not_found));
        }
        int connectTimeout = timeout > 0 ? timeout : DEFAULT_CONNECT_TIMEOUT;
        try {
            if (config.getSocketFactory() != null) {
                socket = config.getSocketFactory().createSocket();
            } else {
                socket = new Socket();
            }
            socket.connect(new InetSocketAddress(host, port), connectTimeout);
            socket.setTcpNoDelay(true);
        } catch (IOException e) {
            closeSocket();
            throw new XMPPException("Could not connect to " + host + ":" + port + ".",
                    new XMPPError(XMPPError.Condition.remote_server_timeout), e);
        }
        initConnection();

        if (wasAuthenticated) {
            String username = config.getUsername();
            String password = config.getPassword();
            String resource = config.getResource();
            try {
                if (anonymous) {
                    loginAnonymously();
                } else {
                    login(username, password, resource);
                }
            } catch (XMPPException e) {
                shutdown(false);
                throw e;
            }
            for (ConnectionListener listener : getConnectionListeners()) {
                try {
                    listener.reconnectionSuccessful();
                } catch (Exception e) {
                    Log.w(TAG, "reconnectionSuccessful listener failed", e);
                }
            }
        }
    }

    private void initConnection() throws XMPPException {
        synchronized (streamLock) {
            featuresCount = 0;
            saslMechanisms = new ArrayList<String>();
            bindOffered = false;
            sessionOffered = false;
            tlsRequired = false;
            saslOutcome = null;
            streamFailure = null;
        }
        try {
            Reader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            final Writer writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
            this.reader = reader;
            this.writer = writer;
        } catch (IOException e) {
            closeSocket();
            throw new XMPPException("Could not open the stream", e);
        }

        done = false;
        queue = new ArrayBlockingQueue<Packet>(500, true);
        listenerExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "Smack Listener Processor (" + connectionCounterValue + ")");
                thread.setDaemon(true);
                return thread;
            }
        });
        resetParser();

        readerThread = new Thread("Smack Packet Reader (" + connectionCounterValue + ")") {
            public void run() {
                parsePackets(this);
            }
        };
        readerThread.setDaemon(true);
        writerThread = new Thread("Smack Packet Writer (" + connectionCounterValue + ")") {
            public void run() {
                writePackets(this);
            }
        };
        writerThread.setDaemon(true);

        try {
            openStream();
        } catch (IOException e) {
            shutdown(false);
            throw new XMPPException("Could not open the stream", e);
        }
        readerThread.start();

        // Wait for the first stream features.
        try {
            waitForFeatures(1);
        } catch (XMPPException e) {
            shutdown(false);
            throw e;
        }
        boolean mustFail;
        synchronized (streamLock) {
            mustFail = tlsRequired;
        }
        // The configured SecurityMode is never read. A server that requires STARTTLS is refused
        // even when the mode allows TLS, and one that only offers it is used unencrypted even
        // under SecurityMode.required. Smack 3.2.1 negotiates TLS in the first case and fails the
        // connection in the second.
        if (mustFail) {
            shutdown(false);
            throw new XMPPException("The server requires TLS, which this client does not support",
                    new XMPPError(XMPPError.Condition.forbidden));
        }

        connected = true;
        writerThread.start();
        startKeepAlive();

        if (firstInitialization) {
            firstInitialization = false;
            for (ConnectionCreationListener listener : getConnectionCreationListeners()) {
                listener.connectionCreated(this);
            }
        }
    }

    private void waitForFeatures(int count) throws XMPPException {
        long deadline = System.currentTimeMillis() + Math.max(SmackConfiguration.getPacketReplyTimeout() * 3, 10000);
        synchronized (streamLock) {
            while (featuresCount < count && streamFailure == null && !done) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    streamLock.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (featuresCount >= count) {
                return;
            }
            if (streamFailure instanceof XMPPException) {
                throw (XMPPException) streamFailure;
            }
            if (streamFailure != null) {
                throw new XMPPException("Connection failed", streamFailure);
            }
        }
        throw new XMPPException("No stream features from server",
                new XMPPError(XMPPError.Condition.request_timeout));
    }

    private void openStream() throws IOException {
        StringBuilder stream = new StringBuilder();
        stream.append("<stream:stream");
        stream.append(" to=\"").append(StringUtils.escapeForXML(getServiceName())).append("\"");
        stream.append(" xmlns=\"jabber:client\"");
        stream.append(" xmlns:stream=\"http://etherx.jabber.org/streams\"");
        stream.append(" version=\"1.0\">");
        writeRaw(stream.toString());
    }

    private void writeRaw(String text) throws IOException {
        Writer w = writer;
        if (w == null) {
            throw new IOException("No writer");
        }
        synchronized (w) {
            w.write(text);
            w.flush();
        }
        lastActive = System.currentTimeMillis();
        // Debug output here is one Android log line per write; Smack 3.2.1 instead attaches a
        // SmackDebugger to the reader and writer when the debugger is enabled.
        if (config.isDebuggerEnabled()) {
            Log.d(TAG, "SENT (" + connectionCounterValue + "): " + text);
        }
    }

    private void resetParser() {
        try {
            parser = new MXParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(reader);
        } catch (XmlPullParserException e) {
            Log.w(TAG, "parser reset failed", e);
        }
    }

    // ------------------------------------------------------------------ reading

    private void parsePackets(Thread thisThread) {
        try {
            int eventType = parser.getEventType();
            do {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("message")) {
                        for (Packet packet : PacketParserUtils.parseMessage(parser)) {
                            processPacket(packet);
                        }
                    } else if (name.equals("iq")) {
                        processPacket(PacketParserUtils.parseIQ(parser, this));
                    } else if (name.equals("presence")) {
                        processPacket(PacketParserUtils.parsePresence(parser));
                    } else if (name.equals("stream")) {
                        if ("jabber:client".equals(parser.getNamespace(null))) {
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                if (parser.getAttributeName(i).equals("id")) {
                                    connectionID = parser.getAttributeValue(i);
                                } else if (parser.getAttributeName(i).equals("from")) {
                                    config.setServiceName(parser.getAttributeValue(i));
                                }
                            }
                        }
                    } else if (name.equals("error")) {
                        StreamError error = PacketParserUtils.parseStreamError(parser);
                        failStream(new XMPPException(error));
                        return;
                    } else if (name.equals("features")) {
                        parseFeatures(parser);
                    } else if (name.equals("challenge")) {
                        String challenge = parser.nextText();
                        answerChallenge(challenge);
                    } else if (name.equals("success")) {
                        // RFC 6120: after SASL success the stream restarts on the same socket.
                        parser.nextText();
                        synchronized (streamLock) {
                            saslOutcome = "success";
                            streamLock.notifyAll();
                        }
                        openStream();
                        resetParser();
                    } else if (name.equals("failure")) {
                        String condition = parseFailureCondition(parser);
                        synchronized (streamLock) {
                            saslOutcome = condition;
                            streamLock.notifyAll();
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // The server's closing </stream:stream> is treated here as an error, so
                    // listeners get connectionClosedOnError and ReconnectionManager starts
                    // reconnecting. Smack 3.2.1 calls disconnect() at this point, which gives
                    // connectionClosed and no reconnection.
                    if (parser.getName().equals("stream")) {
                        // The server closed the stream.
                        failStream(new XMPPException(new StreamError("server_close_stream")));
                        return;
                    }
                }
                eventType = parser.next();
            } while (!done && eventType != XmlPullParser.END_DOCUMENT && thisThread == readerThread);
            if (!done && thisThread == readerThread) {
                failStream(new XMPPException(new StreamError("server_close_stream")));
            }
        } catch (Exception e) {
            if (!done && thisThread == readerThread) {
                failStream(e);
            }
        }
    }

    private void parseFeatures(XmlPullParser parser) throws Exception {
        List<String> mechanisms = new ArrayList<String>();
        boolean bind = false;
        boolean session = false;
        boolean tls = false;
        boolean tlsRequiredHere = false;
        boolean inTls = false;
        boolean inMechanisms = false;
        int depth = parser.getDepth();
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("starttls")) {
                    tls = true;
                    inTls = true;
                } else if (name.equals("required") && inTls) {
                    tlsRequiredHere = true;
                } else if (name.equals("mechanisms")) {
                    inMechanisms = true;
                } else if (name.equals("mechanism") && inMechanisms) {
                    mechanisms.add(parser.nextText().trim());
                } else if (name.equals("bind")) {
                    bind = true;
                } else if (name.equals("session")) {
                    session = true;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                String name = parser.getName();
                if (name.equals("starttls")) {
                    inTls = false;
                } else if (name.equals("mechanisms")) {
                    inMechanisms = false;
                } else if (name.equals("features") && parser.getDepth() == depth) {
                    break;
                }
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                throw new IOException("Stream ended inside features");
            }
        }
        synchronized (streamLock) {
            if (!mechanisms.isEmpty()) {
                saslMechanisms = mechanisms;
            }
            bindOffered = bind;
            sessionOffered = session;
            tlsRequired = tls && tlsRequiredHere;
            featuresCount++;
            streamLock.notifyAll();
        }
    }

    private static String parseFailureCondition(XmlPullParser parser) throws Exception {
        String condition = "failure";
        int depth = parser.getDepth();
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (!parser.getName().equals("text")) {
                    condition = parser.getName();
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("failure") && parser.getDepth() == depth) {
                    break;
                }
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return condition;
    }

    /** Collectors get the packet at once, listeners on the listener thread, in arrival order. */
    private void processPacket(final Packet packet) {
        if (packet == null) {
            return;
        }
        if (config.isDebuggerEnabled()) {
            Log.d(TAG, "RCV  (" + connectionCounterValue + "): " + packet.toXML());
        }
        deliverToCollectors(packet);
        ExecutorService executor = listenerExecutor;
        if (executor == null || executor.isShutdown()) {
            return;
        }
        try {
            executor.submit(new Runnable() {
                public void run() {
                    for (ListenerWrapper listenerWrapper : recvListeners.values()) {
                        try {
                            listenerWrapper.notifyListener(packet);
                        } catch (Exception e) {
                            Log.e(TAG, "Exception in packet listener", e);
                        }
                    }
                }
            });
        } catch (java.util.concurrent.RejectedExecutionException e) {
            // shutting down
        }
    }

    /** A fatal stream or socket error: close everything and tell the connection listeners. */
    private void failStream(Exception e) {
        synchronized (streamLock) {
            streamFailure = e;
            streamLock.notifyAll();
        }
        if (connected) {
            notifyConnectionError(e);
        } else {
            shutdown(false);
        }
    }

    /**
     * Closes the connection because of an error and tells every connection listener through
     * connectionClosedOnError. Called from within on stream and socket errors, and by the app
     * when it gives up on a connection.
     */
    public void notifyConnectionError(Exception e) {
        synchronized (closeLock) {
            if (done && !connected) {
                return;
            }
            shutdown(false);
        }
        Log.w(TAG, "Connection closed with error: " + e);
        for (ConnectionListener listener : getConnectionListeners()) {
            try {
                listener.connectionClosedOnError(e);
            } catch (Exception e2) {
                Log.e(TAG, "Error in listener while closing connection", e2);
            }
        }
    }

    // ------------------------------------------------------------------ writing

    @Override
    public void sendPacket(Packet packet) {
        if (!isConnected()) {
            throw new IllegalStateException("Not connected to server.");
        }
        if (packet == null) {
            throw new NullPointerException("Packet is null.");
        }
        firePacketInterceptors(packet);
        try {
            BlockingQueue<Packet> q = queue;
            if (q == null) {
                throw new IllegalStateException("Not connected to server.");
            }
            q.put(packet);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        // As in 3.2.1: the sending listeners hear of the packet once it is queued, on this thread.
        firePacketSendingListeners(packet);
    }

    private void writePackets(Thread thisThread) {
        try {
            while (!done && thisThread == writerThread) {
                Packet packet = queue.poll(1, TimeUnit.SECONDS);
                if (packet == null) {
                    continue;
                }
                writeRaw(packet.toXML());
            }
            // Write what is left before the stream closes.
            Packet packet;
            while (thisThread == writerThread && (packet = queue.poll()) != null) {
                writeRaw(packet.toXML());
            }
        } catch (InterruptedException e) {
            // stopping
        } catch (IOException e) {
            if (!done && thisThread == writerThread) {
                notifyConnectionError(e);
            }
        }
    }

    private void startKeepAlive() {
        final int interval = SmackConfiguration.getKeepAliveInterval();
        if (interval <= 0) {
            return;
        }
        keepAliveThread = new Thread("Smack Keep Alive (" + connectionCounterValue + ")") {
            public void run() {
                Thread me = this;
                while (!done && keepAliveThread == me) {
                    try {
                        Thread.sleep(Math.min(interval, 1000));
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (!done && System.currentTimeMillis() - lastActive >= interval) {
                        try {
                            writeRaw(" ");
                        } catch (IOException e) {
                            // the reader or writer reports the broken socket
                        }
                    }
                }
            }
        };
        keepAliveThread.setDaemon(true);
        keepAliveThread.start();
    }

    // ------------------------------------------------------------------ login

    @Override
    public synchronized void login(String username, String password, String resource) throws XMPPException {
        if (!isConnected()) {
            throw new IllegalStateException("Not connected to server.");
        }
        if (authenticated) {
            throw new IllegalStateException("Already logged in to server.");
        }
        if (username == null) {
            throw new XMPPException("No user name to log in with",
                    new XMPPError(XMPPError.Condition.not_authorized));
        }
        username = username.toLowerCase().trim();
        if (resource == null) {
            resource = ConnectionConfiguration.DEFAULT_RESOURCE;
        }
        if (!config.isSASLAuthenticationEnabled()) {
            // Smack 3.2.1 falls back to non-SASL jabber:iq:auth login when SASL is disabled in the
            // configuration; this stub refuses to log in instead.
            throw new XMPPException("Only SASL authentication is supported");
        }

        List<String> offered;
        int featuresSeen;
        synchronized (streamLock) {
            offered = new ArrayList<String>(saslMechanisms);
            featuresSeen = featuresCount;
            saslOutcome = null;
        }
        String mechanism;
        String initial;
        // Only PLAIN and DIGEST-MD5 are known here, and PLAIN wins when both are offered. Smack
        // 3.2.1 ranks GSSAPI, DIGEST-MD5 and CRAM-MD5 ahead of PLAIN. When no known mechanism is
        // offered, it falls back to non-SASL login instead of throwing.
        if (offered.contains("PLAIN")) {
            mechanism = "PLAIN";
            String authzid = "";
            String auth = authzid + '\0' + username + '\0' + (password == null ? "" : password);
            initial = encodeBase64(auth);
        } else if (offered.contains("DIGEST-MD5")) {
            mechanism = "DIGEST-MD5";
            initial = startDigest(username, password);
        } else {
            throw new XMPPException("No supported SASL mechanism offered: " + offered);
        }

        try {
            String auth = "<auth mechanism=\"" + mechanism + "\" xmlns=\"" + NS_SASL + "\">"
                    + (initial == null ? "" : initial) + "</auth>";
            writeRaw(auth);
        } catch (IOException e) {
            notifyConnectionError(e);
            throw new XMPPException("Could not send authentication", e);
        }

        String outcome = waitForSasl();
        saslClient = null;
        if (!"success".equals(outcome)) {
            if (outcome == null) {
                throw new XMPPException("SASL authentication " + mechanism + " failed: no response from server",
                        new XMPPError(XMPPError.Condition.request_timeout));
            }
            XMPPError error = "not-authorized".equals(outcome)
                    ? new XMPPError(XMPPError.Condition.not_authorized)
                    : new XMPPError(XMPPError.Condition.forbidden);
            throw new XMPPException("SASL authentication " + mechanism + " failed: " + outcome, error);
        }

        // The restarted stream brings new features (bind, session).
        waitForFeatures(featuresSeen + 1);
        boolean bind;
        boolean session;
        synchronized (streamLock) {
            bind = bindOffered;
            session = sessionOffered;
        }
        if (!bind) {
            throw new XMPPException("Resource binding not offered by server");
        }
        Bind bindResource = new Bind();
        bindResource.setResource(resource);
        IQ bindResponse = sendAndWait(bindResource);
        String jid = bindResponse instanceof Bind ? ((Bind) bindResponse).getJid() : null;
        // When the bind result carries no JID, this stub builds user@service/resource itself;
        // Smack 3.2.1 takes the JID from the bind result as it is.
        if (jid == null || jid.length() == 0) {
            jid = username + "@" + getServiceName() + "/" + resource;
        }
        if (session) {
            Session sessionIQ = new Session();
            sendAndWait(sessionIQ);
        }

        user = jid;
        config.setServiceName(StringUtils.parseServer(jid));
        authenticated = true;
        anonymous = false;
        config.setLoginInfo(username, password, resource);
        wasAuthenticated = true;

        if (config.isRosterLoadedAtLogin()) {
            getRoster().reload();
        }
        if (config.isSendPresence()) {
            sendPacket(new Presence(Presence.Type.available));
        }
    }

    @Override
    public synchronized void loginAnonymously() throws XMPPException {
        // Always throws; Smack 3.2.1 logs in anonymously through SASL ANONYMOUS or, without SASL,
        // through non-SASL authentication.
        throw new XMPPException("Anonymous login is not supported");
    }

    private IQ sendAndWait(IQ request) throws XMPPException {
        PacketCollector collector = createPacketCollector(new PacketIDFilter(request.getPacketID()));
        try {
            sendPacket(request);
            IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            if (response == null) {
                throw new XMPPException("No response from the server.",
                        new XMPPError(XMPPError.Condition.request_timeout));
            }
            if (response.getType() == IQ.Type.ERROR) {
                throw new XMPPException(response.getError());
            }
            return response;
        } finally {
            collector.cancel();
        }
    }

    private String waitForSasl() {
        long deadline = System.currentTimeMillis() + Math.max(SmackConfiguration.getPacketReplyTimeout() * 2, 10000);
        synchronized (streamLock) {
            while (saslOutcome == null && streamFailure == null && !done) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    streamLock.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return saslOutcome;
        }
    }

    private String startDigest(final String username, final String password) throws XMPPException {
        try {
            CallbackHandler handler = new CallbackHandler() {
                public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
                    for (Callback callback : callbacks) {
                        if (callback instanceof NameCallback) {
                            ((NameCallback) callback).setName(username);
                        } else if (callback instanceof PasswordCallback) {
                            ((PasswordCallback) callback).setPassword(
                                    password == null ? new char[0] : password.toCharArray());
                        } else if (callback instanceof RealmCallback) {
                            RealmCallback realm = (RealmCallback) callback;
                            realm.setText(realm.getDefaultText());
                        } else if (!(callback instanceof javax.security.sasl.RealmChoiceCallback)) {
                            throw new UnsupportedCallbackException(callback);
                        }
                    }
                }
            };
            saslClient = Sasl.createSaslClient(new String[]{"DIGEST-MD5"}, username, "xmpp",
                    getServiceName(), new java.util.HashMap<String, Object>(), handler);
            if (saslClient == null) {
                throw new XMPPException("DIGEST-MD5 is not available");
            }
            return null;
        } catch (javax.security.sasl.SaslException e) {
            throw new XMPPException("DIGEST-MD5 is not available", e);
        }
    }

    private void answerChallenge(String challenge) throws IOException {
        SaslClient client = saslClient;
        byte[] response = null;
        if (client != null) {
            try {
                byte[] data = challenge == null || challenge.trim().length() == 0
                        ? new byte[0] : StringUtils.decodeBase64(challenge.trim());
                response = client.isComplete() ? new byte[0] : client.evaluateChallenge(data);
            } catch (javax.security.sasl.SaslException e) {
                Log.w(TAG, "SASL challenge failed", e);
                response = null;
            }
        }
        String text = response == null || response.length == 0 ? "" : StringUtils.encodeBase64(response, false);
        writeRaw("<response xmlns=\"" + NS_SASL + "\">" + text + "</response>");
    }

    private static String encodeBase64(String text) {
        try {
            return StringUtils.encodeBase64(text.getBytes("UTF-8"), false);
        } catch (UnsupportedEncodingException e) {
            return StringUtils.encodeBase64(text.getBytes(), false);
        }
    }

    // ------------------------------------------------------------------ closing

    @Override
    public void disconnect(Presence unavailablePresence) {
        boolean wasConnected = connected;
        if (wasConnected && unavailablePresence != null && authenticated) {
            try {
                // The unavailable presence is written straight to the socket, so interceptors and
                // sending listeners never see it; Smack 3.2.1 sends it through its packet writer,
                // which runs both.
                writeRaw(unavailablePresence.toXML());
            } catch (IOException e) {
                // closing anyway
            }
        }
        // Listeners, collectors, interceptors and the roster all stay registered across disconnect
        // and serve the next connect. Smack 3.2.1 clears packet listeners, collectors and
        // interceptors here, and cleans up and drops the roster and chat manager.
        wasAuthenticated = false;
        shutdown(true);
        if (wasConnected) {
            for (ConnectionListener listener : getConnectionListeners()) {
                try {
                    listener.connectionClosed();
                } catch (Exception e) {
                    Log.e(TAG, "Error in listener while closing connection", e);
                }
            }
        }
    }

    /**
     * Drops the socket without telling the connection listeners and forgets the login, so that
     * the next connect starts a fresh session. Used when a login attempt is abandoned.
     */
    public void cleanupConnection() {
        wasAuthenticated = false;
        shutdown(false);
    }

    private void shutdown(boolean closeStream) {
        boolean wasOpen = !done;
        done = true;
        authenticated = false;
        connected = false;
        synchronized (streamLock) {
            streamLock.notifyAll();
        }
        if (wasOpen && closeStream) {
            try {
                writeRaw("</stream:stream>");
            } catch (IOException e) {
                // closing anyway
            }
        }
        Thread writerT = writerThread;
        writerThread = null;
        readerThread = null;
        keepAliveThread = null;
        if (writerT != null) {
            writerT.interrupt();
        }
        ExecutorService executor = listenerExecutor;
        if (executor != null) {
            executor.shutdown();
        }
        closeSocket();
        if (queue != null) {
            queue.clear();
        }
    }

    private void closeSocket() {
        // The socket first: that unblocks a reader or writer thread stuck in I/O.
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            // ignore
        }
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (Throwable ignore) {
            // ignore
        }
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (Throwable ignore) {
            // ignore
        }
        reader = null;
        writer = null;
    }

    /** Connection listeners, for ReconnectionManager. */
    Collection<ConnectionListener> listeners() {
        return getConnectionListeners();
    }

    boolean reconnectionAllowed() {
        return isReconnectionAllowed();
    }
}
