/*
 * Stand-in server (not part of the app): the enterprise IM server the app talks to, which can't be
 * had, replaced by a small working one on this machine. Starts the HTTP(S) side (JSON-RPC, files)
 * and the XMPP side with its custom server parts, all on one loopback address, with data seeded
 * from stubs/server/seed.json.
 *
 * Run alone: mvn -B -ntp test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.server.StandInServer
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class StandInServer {

    public static final String HOST = System.getProperty("standin.host", "127.0.0.1");

    public final Store store;
    public final WebServer web;
    public final XmppServer xmpp;

    private static StandInServer running;

    /** Starts the server once per JVM (ports 9091 https, 9090 http, 5222 xmpp unless set by properties). */
    public static synchronized StandInServer get() throws Exception {
        if (running == null) {
            File seed = new File(System.getProperty("standin.seed", "stubs/server/seed.json"));
            InputStream in = new FileInputStream(seed);
            try {
                running = new StandInServer(Store.load(in),
                        Integer.getInteger("standin.https", 9091), Integer.getInteger("standin.http", 9090),
                        Integer.getInteger("standin.xmpp", 5222), new File("target/standin"));
            } finally {
                in.close();
            }
        }
        return running;
    }

    public StandInServer(Store store, int httpsPort, int httpPort, int xmppPort, File workDir) throws Exception {
        this.store = store;
        this.web = new WebServer(store, HOST, httpsPort, httpPort, workDir);
        this.xmpp = new XmppServer(store, HOST, xmppPort);
        registerRpc();
        registerXmpp();
        new CorpLookup(this).register();
        new PrivacyPart(store, xmpp).register();
        new UtilsPart(this).register(xmpp);
        new OrgPart(this).register(xmpp);
        new TopContactPart(store, xmpp).register();
        new MessagePart(store, xmpp).register();
        new VfsPart(this).register();
        new ChatRoomPart(this).register();
        new PublicPart(this).register();
        new VisitorPart(this).register();
        new AppPart(this).register();
        new VersionPart(this).register();
        new WebPages(this).register();
        new CtiPart(this).register();
        new AccountPart(store).register(web);
        new FriendPart(store, xmpp).register();
        new SubscribePart(this).register();
    }

    public String baseUrl() {
        return "http://" + HOST + ":" + web.httpPort();
    }

    public String baseUrlSafe() {
        return "https://" + HOST + ":" + web.httpsPort();
    }

    private void registerRpc() {
        web.method("utils.client.getServerAddrConfig", new WebServer.RpcMethod() {
            public Object call(JSONObject p) {
                JSONObject r = new JSONObject(true);
                r.put("eimfs.baseUrl", baseUrl() + "/files");
                r.put("eimfs.baseUrlSafe", baseUrlSafe() + "/files");
                r.put("xmpp.login.ip", HOST);
                r.put("xmpp.login.port", xmpp.getPort());
                r.put("eim.http.port", web.httpPort());
                r.put("adjustUrlList", new JSONArray());
                return r;
            }
        });
        web.method("utils.client.getGeneralConfig", new WebServer.RpcMethod() {
            public Object call(JSONObject p) {
                JSONArray names = p.getJSONArray("propNames");
                JSONArray props = new JSONArray();
                for (java.util.Map.Entry<String, String> e : store.properties.entrySet()) {
                    // the client secret key is handed out only after login (jeprivacy)
                    if ((names == null || names.contains(e.getKey())) && !e.getKey().equals("client.secretKey")) {
                        JSONObject o = new JSONObject(true);
                        o.put("name", e.getKey());
                        o.put("value", e.getValue().replace("${base}", baseUrlSafe()));
                        props.add(o);
                    }
                }
                JSONObject r = new JSONObject(true);
                r.put("properties", props);
                return r;
            }
        });
        web.method("utils.client.searchUsername", new WebServer.RpcMethod() {
            public Object call(JSONObject p) throws WebServer.RpcError {
                Store.User u = store.user(p.getString("key"));
                if (u == null) {
                    throw new WebServer.RpcError(612, "账号不存在");
                }
                JSONObject r = new JSONObject(true);
                r.put("username", u.username);
                r.put("status", u.status);
                r.put("name", u.name);
                return r;
            }
        });
        web.method("utils.client.preLogin", new WebServer.RpcMethod() {
            public Object call(JSONObject p) throws WebServer.RpcError {
                Store.User u = store.user(p.getString("key"));
                if (u == null) {
                    throw new WebServer.RpcError(612, "账号不存在");
                }
                JSONObject r = new JSONObject(true);
                r.put("username", u.username);
                r.put("status", u.status);
                JSONObject inst = store.seed.getJSONObject("installation");
                if (p.getBooleanValue("queryInstallation") && inst != null) {
                    JSONObject i = (JSONObject) inst.clone();
                    i.put("downloadURL", i.getString("downloadURL").replace("${base}", baseUrl()));
                    r.put("installation", i);
                }
                return r;
            }
        });
        web.method("utils.client.ssoLogin", new WebServer.RpcMethod() {
            public Object call(JSONObject p) throws WebServer.RpcError {
                JSONObject tickets = store.seed.getJSONObject("ssoTickets");
                String name = tickets == null ? null : tickets.getString(p.getString("ticket"));
                Store.User u = store.user(name);
                if (u == null) {
                    throw new WebServer.RpcError(612, "登录票据无效");
                }
                JSONObject r = new JSONObject(true);
                r.put("username", u.username);
                r.put("password", u.password);
                return r;
            }
        });
    }

    private void registerXmpp() {
        xmpp.register("", "urn:xmpp:ping", new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) {
                return null;
            }
        });
        xmpp.register("*", "http://jabber.org/protocol/disco#info", new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) {
                Xml.El q = new Xml.El("query").attr("xmlns", "http://jabber.org/protocol/disco#info");
                q.attr("node", payload.attr("node"));
                if ("http://jabber.org/protocol/offline".equals(payload.attr("node"))) {
                    // XEP-0013: the number of stored messages in a form
                    java.util.List<Xml.El> l = store.offline.get(from.bareJid());
                    q.child("identity").attr("category", "automation").attr("type", "message-list");
                    q.child("feature").attr("var", "http://jabber.org/protocol/offline");
                    Xml.El x = q.child("x").attr("xmlns", "jabber:x:data").attr("type", "result");
                    x.child("field").attr("var", "FORM_TYPE").attr("type", "hidden").child("value")
                            .text("http://jabber.org/protocol/offline");
                    x.child("field").attr("var", "number_of_messages").child("value").text(l == null ? 0 : l.size());
                    return q;
                }
                q.child("identity").attr("category", "server").attr("type", "im").attr("name", "stand-in");
                q.child("feature").attr("var", "http://jabber.org/protocol/disco#info");
                q.child("feature").attr("var", "urn:xmpp:ping");
                q.child("feature").attr("var", "http://jabber.org/protocol/offline");
                q.child("feature").attr("var", "urn:xmpp:receipts");
                return q;
            }
        });
        xmpp.register("*", "http://jabber.org/protocol/disco#items", new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) {
                Xml.El q = new Xml.El("query").attr("xmlns", "http://jabber.org/protocol/disco#items");
                q.attr("node", payload.attr("node"));
                if ("http://jabber.org/protocol/offline".equals(payload.attr("node"))) {
                    java.util.List<Xml.El> l = store.offline.get(from.bareJid());
                    if (l != null) {
                        for (Xml.El m : l) {
                            // Each item carries only a jid and a name here. XEP-0013 also gives
                            // each item a node that names its message, and a client needs that
                            // node to view or remove that one message.
                            q.child("item").attr("jid", from.bareJid()).attr("name", m.attr("from"));
                        }
                    }
                }
                return q;
            }
        });
        xmpp.register("", "http://jabber.org/protocol/offline", new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) {
                // Only purge and fetch change anything here. XEP-0013 also lets a client view or
                // remove single messages by item node, and such requests here leave the stored
                // messages as they are.
                if (payload.find("purge") != null) {
                    store.takeOffline(from.bareJid());
                } else if (payload.find("fetch") != null) {
                    for (Xml.El m : store.takeOffline(from.bareJid())) {
                        from.send(m);
                    }
                }
                return null;
            }
        });
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = get();
        System.out.println("stand-in server: https " + s.baseUrlSafe() + "/plugins/eimplugin/jsonrpc, http "
                + s.baseUrl() + ", xmpp " + HOST + ":" + s.xmpp.getPort() + ", domain " + s.store.domain);
        Thread.currentThread().join();
    }
}
