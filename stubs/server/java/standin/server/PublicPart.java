/*
 * Stand-in server (not part of the app): the public account server part `jepublic.<domain>`
 * (NS/public). The accounts are the seeded "publicAccounts" with their details from
 * "publicAccountInfo" (type, description, admins, subscribers, support associates).
 * getPublicAccounts lists the accounts the user subscribes to, getSubscribers an account's
 * subscribers, getPresences the online support associates of each asked account (one entry per
 * resource). Messages to `<account>@jepublic.<domain>` are kept and get their receipt; those to the
 * customer service go to its online support associates (with a consult event naming the asker), and
 * an associate's answer (consultResp askerJID) goes back to the asker from the customer service as
 * <content> with a consultResp event naming the answerer; with no
 * associate online the asker gets the account's offline reply. pushNews sends a news message
 * (je:x:richMsg item type news) from an account to all its subscribers.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PublicPart {

    static final String PART = "jepublic";
    static final String NS = XmppServer.NS_ROOT + "/public";
    static final String NS_RICH = "je:x:richMsg";
    private static final Map<StandInServer, PublicPart> PARTS = new ConcurrentHashMap<StandInServer, PublicPart>();

    final StandInServer server;
    final Store store;
    final XmppServer xmpp;
    /** messages users sent to public accounts, in arrival order */
    public final List<Xml.El> received = new CopyOnWriteArrayList<Xml.El>();

    PublicPart(StandInServer server) {
        this.server = server;
        this.store = server.store;
        this.xmpp = server.xmpp;
        PARTS.put(server, this);
    }

    /** The part running in that server. */
    public static PublicPart of(StandInServer server) {
        return PARTS.get(server);
    }

    String domain() {
        return PART + "." + store.domain;
    }

    void register() {
        xmpp.register(PART, NS, new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) throws XmppServer.IqError {
                Xml.El req = payload.first();
                if (req == null) {
                    throw new XmppServer.IqError("modify", "bad-request", 400);
                }
                Xml.El out = new Xml.El("jeExtension").attr("xmlns", NS);
                if (req.name.equals("getPublicAccounts")) {
                    Xml.El r = out.child("getPublicAccounts");
                    for (String id : accounts().keySet()) {
                        if (subscribers(id).contains(from.username())) {
                            r.add(account(id));
                        }
                    }
                } else if (req.name.equals("getPublicAccount")) {
                    Xml.El r = out.child("getPublicAccount");
                    for (Xml.El j : req.children) {
                        String id = j.attr("jid") == null ? null : XmppServer.Jid.node(j.attr("jid"));
                        if (id != null && accounts().containsKey(id)) {
                            r.add(account(id));
                        }
                    }
                } else if (req.name.equals("getSubscribers")) {
                    Xml.El pa = req.find("publicAccount");
                    String id = pa == null || pa.attr("jid") == null ? "" : XmppServer.Jid.node(pa.attr("jid"));
                    if (!accounts().containsKey(id)) {
                        throw new XmppServer.IqError("cancel", "item-not-found", 404);
                    }
                    Xml.El r = out.child("getSubscribers");
                    for (String name : subscribers(id)) {
                        Store.User u = store.users.get(name);
                        r.child("subscriber").attr("jid", store.jid(name)).attr("name", u == null ? name : u.name)
                                .attr("type", "user");
                    }
                } else if (req.name.equals("getPresences")) {
                    Xml.El r = out.child("getPresences");
                    for (Xml.El pa : req.findAll("publicAccount")) {
                        String jid = pa.attr("jid");
                        if (jid == null || !accounts().containsKey(XmppServer.Jid.node(jid))) {
                            continue;
                        }
                        boolean any = false;
                        for (String name : associates(XmppServer.Jid.node(jid))) {
                            for (XmppServer.Session s : xmpp.sessionsOf(store.jid(name))) {
                                if (s.available) {
                                    r.child("publicAccount").attr("jid", XmppServer.Jid.bare(jid) + "/" + s.resource)
                                            .attr("show", "");
                                    any = true;
                                }
                            }
                        }
                        if (!any) {
                            r.child("publicAccount").attr("jid", XmppServer.Jid.bare(jid)).attr("show", "unavailable");
                        }
                    }
                } else {
                    throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
                }
                return out;
            }
        });
        xmpp.onMessageTo(domain(), new XmppServer.MessageHook() {
            public void message(XmppServer.Session from, Xml.El message) {
                onMessage(from, message);
            }
        });
    }

    /** Account id → its seed entry merged with its details. */
    Map<String, JSONObject> accounts() {
        Map<String, JSONObject> out = new LinkedHashMap<String, JSONObject>();
        JSONObject info = store.seed.getJSONObject("publicAccountInfo");
        for (Object o : store.array("publicAccounts")) {
            JSONObject a = (JSONObject) ((JSONObject) o).clone();
            if (info != null && info.getJSONObject(a.getString("id")) != null) {
                a.putAll(info.getJSONObject(a.getString("id")));
            }
            out.put(a.getString("id"), a);
        }
        if (info != null) {
            for (String id : info.keySet()) {
                if (!out.containsKey(id)) {
                    JSONObject a = (JSONObject) info.getJSONObject(id).clone();
                    a.put("id", id);
                    out.put(id, a);
                }
            }
        }
        return out;
    }

    /** The account's subscribers; every user when none are listed. */
    List<String> subscribers(String id) {
        JSONObject a = accounts().get(id);
        JSONArray l = a == null ? null : a.getJSONArray("subscribers");
        List<String> out = new ArrayList<String>();
        if (a == null) {
            return out;
        }
        if (l == null) {
            out.addAll(store.users.keySet());
        } else {
            out.addAll(l.toJavaList(String.class));
        }
        return out;
    }

    List<String> associates(String id) {
        JSONObject a = accounts().get(id);
        JSONArray l = a == null ? null : a.getJSONArray("supportAssociates");
        return l == null ? new ArrayList<String>() : l.toJavaList(String.class);
    }

    Xml.El account(String id) {
        JSONObject a = accounts().get(id);
        Xml.El p = new Xml.El("publicAccount").attr("jid", id + "@" + domain());
        p.child("name").text(a.getString("name"));
        p.child("icon").text(a.getString("icon") == null ? "" : a.getString("icon"));
        p.child("type").text(a.getString("type") == null ? "broadcast" : a.getString("type"));
        p.child("description").text(a.getString("description") == null ? "" : a.getString("description"));
        p.child("creationDate").text(a.getString("creationDate") == null ? "2020-01-01" : a.getString("creationDate"));
        p.child("modificationDate").text(a.getString("modificationDate") == null ? "2020-01-01" : a.getString("modificationDate"));
        p.child("tenementId").text(store.team().getString("id"));
        p.child("isInteractive").text(a.getBooleanValue("interactive"));
        p.child("isPresenceEnabled").text(a.getBooleanValue("presenceEnabled"));
        JSONArray admins = a.getJSONArray("admins");
        if (admins != null) {
            for (Object adm : admins) {
                p.child("admin").text(store.jid((String) adm));
            }
        }
        return p;
    }

    void onMessage(XmppServer.Session from, Xml.El message) {
        String to = XmppServer.Jid.bare(message.attr("to"));
        String id = XmppServer.Jid.node(to);
        if (!accounts().containsKey(id)) {
            return;
        }
        received.add(message.copy());
        // the message is taken: its receipt goes back, as for a routed one
        new MessagePart(store, xmpp).receipt(from, message);
        Xml.El ev = message.find("jeEvent");
        Xml.El resp = ev == null ? null : ev.find("consultResp");
        if (resp != null && associates(id).contains(from.username())) {
            // an associate answers an asker
            String asker = resp.attr("askerJID");
            if (asker == null) {
                return;
            }
            Xml.El m = new Xml.El("message").attr("type", "chat").attr("from", to).attr("to", asker)
                    .attr("id", message.attr("id") == null ? xmpp.nextId() : message.attr("id"));
            m.child("content").text(message.childText("body") == null ? "" : message.childText("body"));
            m.child("jeEvent").attr("xmlns", NS).child("consultResp").attr("answererJID", from.bareJid());
            xmpp.sendOrStore(stamp(m));
            return;
        }
        if (!accounts().get(id).getBooleanValue("interactive")) {
            return;
        }
        boolean forwarded = false;
        for (String name : associates(id)) {
            if (name.equals(from.username())) {
                continue;
            }
            Xml.El m = new Xml.El("message").attr("type", "chat").attr("from", to).attr("to", store.jid(name))
                    .attr("id", xmpp.nextId());
            m.child("body").text(message.childText("body") == null ? "" : message.childText("body"));
            m.child("jeEvent").attr("xmlns", NS).child("consult").attr("askerJID", from.bareJid());
            forwarded |= xmpp.deliver(stamp(m));
        }
        String offline = accounts().get(id).getString("offlineReply");
        if (!forwarded && offline != null) {
            Xml.El m = new Xml.El("message").attr("type", "chat").attr("from", to).attr("to", from.bareJid())
                    .attr("id", xmpp.nextId());
            m.child("body").text(offline);
            xmpp.sendOrStore(stamp(m));
        }
    }

    /** The reply the account sends when none of its support associates is online. */
    public static String offlineReply(StandInServer server, String id) {
        return of(server).accounts().get(id).getString("offlineReply");
    }

    /** Sends a news article from the account to each subscriber (kept for those offline). */
    public void pushNews(String id, String title, String desc, String url) {
        for (String name : subscribers(id)) {
            Xml.El m = new Xml.El("message").attr("type", "chat").attr("from", id + "@" + domain())
                    .attr("to", store.jid(name)).attr("id", xmpp.nextId());
            m.child("body").text(title);
            Xml.El a = m.child("x").attr("xmlns", NS_RICH).child("item").attr("type", "news").child("article");
            a.child("title").text(title);
            a.child("desc").text(desc);
            a.child("url").text(url);
            a.child("picUrl").text("");
            xmpp.sendOrStore(stamp(m));
        }
    }

    /** The server stamps the messages it sends with its own clock, as it does routed ones. */
    static Xml.El stamp(Xml.El m) {
        m.child("delay").attr("xmlns", "urn:xmpp:delay").attr("stamp", UtilsPart.utcNow());
        return m;
    }
}
