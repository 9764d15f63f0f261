/*
 * Stand-in server (not part of the app): the utilities server part `jeutils.<domain>`.
 * NS/utils: getTime answers the server's clock in UTC with milliseconds; isLogExisted tells for
 * each named log whether it has arrived on the log WebDAV with that size. NS/simpleservice:
 * externalLink answers the address kept for the action key (seed "externalLinks", with the room
 * or visitor jid as a query parameter), externalLinkCMS the news page of a public account.
 * je:eim:promotionPlatform: getPromotionItems answers a page of the seeded "promotionItems".
 * requestLogs sends a user the uploadDir event that asks the client for its logs.
 * NS/utils users: isAuthKeyRegistered, getUsersWithAuthKey match phone numbers to accounts;
 * createUsers makes (inactive) accounts for invited phone contacts and inviteUsers "sends" them the
 * invitation; queryUserBaseInfo searches users by account, phone, e-mail or name.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class UtilsPart {

    static final String PART = "jeutils";
    static final String NS = XmppServer.NS_ROOT + "/utils";
    static final String NS_SIMPLE = XmppServer.NS_ROOT + "/simpleservice";
    static final String NS_PROMOTION = "je:eim:promotionPlatform";
    /** where the logs arrive (WebServer keeps PUT bodies by path) */
    static final String LOG_PATH = "/plugins/eimplugin/webdav/logs/";
    private static final Map<StandInServer, UtilsPart> PARTS = new ConcurrentHashMap<StandInServer, UtilsPart>();

    final StandInServer server;

    UtilsPart(StandInServer server) {
        this.server = server;
        PARTS.put(server, this);
    }

    /** The part running in that server. */
    public static UtilsPart of(StandInServer server) {
        return PARTS.get(server);
    }

    void register(XmppServer xmpp) {
        xmpp.register(PART, NS, new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) throws XmppServer.IqError {
                Xml.El req = payload.first();
                Xml.El out = new Xml.El("jeExtension").attr("xmlns", NS);
                if (req != null && req.name.equals("getTime")) {
                    out.child("getTime").child("UTC").text(utcNow());
                } else if (req != null && req.name.equals("isLogExisted")) {
                    Xml.El r = out.child("isLogExisted");
                    for (Xml.El f : req.findAll("file")) {
                        r.child("file").attr("name", f.attr("name")).attr("isExisted", logExists(f));
                    }
                } else if (req != null) {
                    synchronized (server.store.users) {
                        return users(from, req, out);
                    }
                } else {
                    throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
                }
                return out;
            }
        });
        xmpp.register(PART, NS_SIMPLE, new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) throws XmppServer.IqError {
                Xml.El req = payload.first();
                Xml.El out = new Xml.El("jeExtension").attr("xmlns", NS_SIMPLE);
                if (req != null && req.name.equals("externalLink")) {
                    String url = link(req.childText("actionKey"));
                    if (url == null) {
                        throw new XmppServer.IqError("cancel", "item-not-found", 404);
                    }
                    if (req.childText("chatRoomJID") != null) {
                        url = param(url, "chatRoomJID", req.childText("chatRoomJID"));
                    } else if (req.childText("visitorJID") != null) {
                        url = param(url, "visitorJID", req.childText("visitorJID"));
                    }
                    out.child("externalLink").attr("service", req.attr("service")).child("url").text(url);
                } else if (req != null && req.name.equals("externalLinkCMS")) {
                    String id = req.childText("publicAccountId");
                    if (id == null || id.isEmpty()) {
                        throw new XmppServer.IqError("modify", "bad-request", 400);
                    }
                    String url = param(server.baseUrl() + WebPages.PATH + "cms.html", "publicAccountId", id);
                    out.child("externalLinkCMS").child("url").text(url);
                } else {
                    throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
                }
                return out;
            }
        });
        xmpp.register(PART, NS_PROMOTION, new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) throws XmppServer.IqError {
                Xml.El req = payload.first();
                if (req == null || !req.name.equals("getPromotionItems")) {
                    throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
                }
                int start;
                int max;
                try {
                    start = Integer.parseInt(req.childText("startIndex").trim());
                    max = Integer.parseInt(req.childText("maxNumber").trim());
                } catch (RuntimeException e) {
                    throw new XmppServer.IqError("modify", "bad-request", 400);
                }
                JSONArray items = server.store.array("promotionItems");
                Xml.El out = new Xml.El("jeExtension").attr("xmlns", NS_PROMOTION);
                Xml.El r = out.child("getPromotionItems");
                r.child("totalItems").text(items.size());
                for (int i = Math.max(start, 0); i < items.size() && i < start + max; i++) {
                    JSONObject o = items.getJSONObject(i);
                    Xml.El p = r.child("promotionItem");
                    p.child("id").text(o.getString("id"));
                    p.child("name").text(o.getString("name"));
                    p.child("icon").text(o.getString("icon") == null ? "" : o.getString("icon"));
                    p.child("url").text(base(o.getString("url")));
                    p.child("creationDate").text(o.getString("creationDate"));
                }
                return out;
            }
        });
    }

    String base(String s) {
        return s == null ? "" : s.replace("${base}", server.baseUrl());
    }

    /** The address kept for an action key, or null. */
    String link(String actionKey) {
        JSONObject links = server.store.seed.getJSONObject("externalLinks");
        return links == null || actionKey == null || links.getString(actionKey) == null ? null
                : base(links.getString(actionKey));
    }

    static String param(String url, String key, String value) {
        try {
            return url + (url.contains("?") ? "&" : "?") + key + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a log of that name (and size, when given) arrived on the WebDAV. */
    boolean logExists(Xml.El f) {
        String name = f.attr("name");
        for (Map.Entry<String, byte[]> e : server.store.files.entrySet()) {
            if (e.getKey().startsWith(LOG_PATH) && e.getKey().endsWith("/" + name)) {
                String size = f.attr("size");
                if (size == null || size.equals(String.valueOf(e.getValue().length))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The logs of that kind (android, blackbox, voipqos) received so far, by file name. */
    public Map<String, byte[]> logs(String kind) {
        Map<String, byte[]> out = new java.util.TreeMap<String, byte[]>();
        for (Map.Entry<String, byte[]> e : server.store.files.entrySet()) {
            if (e.getKey().startsWith(LOG_PATH + kind + "/")) {
                out.put(e.getKey().substring(e.getKey().lastIndexOf('/') + 1), e.getValue());
            }
        }
        return out;
    }

    /** Asks every connection of the user to upload its logs into that directory. Returns false if offline. */
    public boolean requestLogs(String username, String dir) {
        Xml.El m = new Xml.El("message").attr("type", "normal").attr("from", PART + "." + server.store.domain)
                .attr("to", server.store.jid(username)).attr("id", server.xmpp.nextId());
        m.child("jeEvent").attr("xmlns", NS).child("uploadDir").text(dir);
        return server.xmpp.deliver(m);
    }

    Xml.El users(XmppServer.Session from, Xml.El req, Xml.El out) throws XmppServer.IqError {
        if (req.name.equals("isAuthKeyRegistered")) {
            Xml.El r = out.child(req.name);
            for (Xml.El p : req.findAll("authPhone")) {
                Store.User u = server.store.user(p.attr("value"));
                r.child("authPhone").attr("value", p.attr("value"))
                        .attr("isRegistered", u != null && !"inactive".equals(u.status));
            }
        } else if (req.name.equals("getUsersWithAuthKey")) {
            Xml.El r = out.child(req.name);
            for (Xml.El k : req.findAll("user")) {
                Store.User u = server.store.user(k.attr("key"));
                if (u == null) {
                    continue;
                }
                Xml.El e = r.child("user").attr("key", k.attr("key"));
                e.child("userId").text(u.username);
                e.child("tenementId").text(server.store.departmentsOf(u.username).isEmpty() ? "" : server.store.team().getString("id"));
                e.child("name").text(u.name);
                e.child("userStatus").text(u.status);
            }
        } else if (req.name.equals("createUsers")) {
            Xml.El r = out.child(req.name);
            for (Xml.El e : req.findAll("user")) {
                String phone = e.childText("authPhone");
                if (phone == null || phone.isEmpty()) {
                    continue;
                }
                if (server.store.user(phone) == null) {
                    Store.User u = new Store.User();
                    u.username = "u" + phone;
                    u.name = e.childText("name");
                    u.phone = phone;
                    u.password = "";
                    u.status = "inactive";
                    u.raw = new com.alibaba.fastjson.JSONObject(true);
                    u.raw.put("username", u.username);
                    u.raw.put("name", u.name);
                    u.raw.put("phone", phone);
                    u.raw.put("invitedBy", from.username());
                    server.store.users.put(u.username, u);
                }
                Xml.El c = r.child("user");
                c.child("name").text(e.childText("name"));
                c.child("authPhone").text(phone);
            }
        } else if (req.name.equals("inviteUsers")) {
            Xml.El r = out.child(req.name);
            for (Xml.El e : req.findAll("user")) {
                // the SMS gateway sits here: the invitation is only recorded
                server.store.invitations.add(from.bareJid() + " " + e.attr("authPhone"));
                r.child("user").attr("name", e.attr("name")).attr("authPhone", e.attr("authPhone"));
            }
        } else if (req.name.equals("queryUserBaseInfo")) {
            Xml.El k = req.find("user");
            String key = k == null ? "" : k.attr("key");
            int start = intText(req.childText("startIndex"), 0);
            int max = intText(req.childText("maxNumber"), 20);
            java.util.List<Store.User> found = new java.util.ArrayList<Store.User>();
            for (Store.User u : server.store.users.values()) {
                if (!"inactive".equals(u.status) && key != null && !key.isEmpty() && (key.equals(u.username)
                        || key.equals(u.phone) || key.equalsIgnoreCase(u.email) || u.name != null && u.name.contains(key))) {
                    found.add(u);
                }
            }
            Xml.El r = out.child(req.name);
            r.child("totalNumber").text(found.size());
            for (int i = Math.max(0, start); i < found.size() && i < start + max; i++) {
                Store.User u = found.get(i);
                Xml.El e = r.child("user").attr("jid", server.store.jid(u.username));
                e.child("name").text(u.name);
                e.child("desc").text(server.store.departmentsOf(u.username).isEmpty() ? "" : server.store.team().getString("name"));
            }
        } else {
            throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
        }
        return out;
    }

    static int intText(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static String utcNow() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
