/*
 * Stand-in server (not part of the app): the work app server part `jeapp.<domain>` (je:eim:app).
 * The apps are the seeded "apps" of the team. getAllAppInfos lists them with the user's own new
 * state and unread label; readApps marks the named apps read for the user. addApp / notice send
 * the app events (createApp, updateNotice) to every online user.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppPart {

    static final String PART = "jeapp";
    static final String NS = "je:eim:app";
    private static final Map<StandInServer, AppPart> PARTS = new ConcurrentHashMap<StandInServer, AppPart>();

    final StandInServer server;
    final Store store;
    /** per user the app ids already read */
    final Map<String, Set<String>> read = new ConcurrentHashMap<String, Set<String>>();

    AppPart(StandInServer server) {
        this.server = server;
        this.store = server.store;
        PARTS.put(server, this);
    }

    /** The part running in that server. */
    public static AppPart of(StandInServer server) {
        return PARTS.get(server);
    }

    void register() {
        server.xmpp.register(PART, NS, new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) throws XmppServer.IqError {
                Xml.El req = payload.first();
                if (req == null) {
                    throw new XmppServer.IqError("modify", "bad-request", 400);
                }
                Xml.El out = new Xml.El("jeExtension").attr("xmlns", NS);
                if (req.name.equals("getAllAppInfos")) {
                    Xml.El r = out.child("getAllAppInfos");
                    for (Object o : store.array("apps")) {
                        r.add(app((JSONObject) o, from.username()));
                    }
                } else if (req.name.equals("readApps")) {
                    for (Xml.El a : req.findAll("app")) {
                        readSet(from.username()).add(a.attr("agentId"));
                    }
                    return null;
                } else {
                    throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
                }
                return out;
            }
        });
    }

    Set<String> readSet(String user) {
        Set<String> s = read.get(user);
        if (s == null) {
            s = ConcurrentHashMap.newKeySet();
            read.put(user, s);
        }
        return s;
    }

    /** Whether the user has read the app. */
    public boolean isRead(String user, String appId) {
        return readSet(user).contains(appId);
    }

    Xml.El app(JSONObject o, String user) {
        String id = o.getString("id");
        boolean unread = !readSet(user).contains(id);
        Xml.El a = new Xml.El("app").attr("jid", id);
        a.child("order").text(o.getIntValue("order"));
        a.child("tenementId").text(store.team().getString("id"));
        a.child("name").text(o.getString("name"));
        a.child("desc").text(o.getString("desc") == null ? "" : o.getString("desc"));
        a.child("icon").text(o.getString("icon") == null ? "" : o.getString("icon"));
        a.child("url").text(o.getString("url").replace("${base}", server.baseUrl()));
        a.child("color").text(o.getString("color") == null ? "" : o.getString("color"));
        a.child("showMode").text(o.getString("showMode") == null ? "inner" : o.getString("showMode"));
        a.child("modificationDate").text(o.getString("modificationDate") == null ? "2020-01-01" : o.getString("modificationDate"));
        Xml.El types = a.child("availableClientType");
        types.child("android");
        types.child("ios");
        a.child("isNotify").text(unread && o.getBooleanValue("isNotify"));
        a.child("label").text(unread && o.getString("label") != null ? o.getString("label") : "0");
        a.child("isNew").text(unread && o.getBooleanValue("isNew"));
        return a;
    }

    /** Adds an app to the team and tells every online user (createApp event). */
    public void addApp(JSONObject app) {
        JSONArray apps = store.seed.getJSONArray("apps");
        if (apps == null) {
            apps = new JSONArray();
            store.seed.put("apps", apps);
        }
        apps.add(app);
        for (String user : store.users.keySet()) {
            Xml.El ev = new Xml.El("jeEvent").attr("xmlns", NS);
            ev.child("createApp").add(app(app, user));
            send(user, ev);
        }
    }

    /** Tells the user an app has something new for them (updateNotice event). */
    public void notice(String user, String appId, String label) {
        Xml.El ev = new Xml.El("jeEvent").attr("xmlns", NS);
        Xml.El u = ev.child("updateNotice");
        u.child("app").attr("jid", appId);
        Xml.El n = u.child("notice");
        n.child("isNotify").text(true);
        n.child("label").text(label);
        readSet(user).remove(appId);
        send(user, ev);
    }

    void send(String user, Xml.El ev) {
        Xml.El m = new Xml.El("message").attr("type", "normal").attr("from", PART + "." + store.domain)
                .attr("to", store.jid(user)).attr("id", server.xmpp.nextId());
        m.add(ev);
        server.xmpp.deliver(m);
    }
}
