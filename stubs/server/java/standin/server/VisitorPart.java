/*
 * Stand-in server (not part of the app): the web visitor part `jevisitor.<domain>`. A visitor of
 * the company's web page (seeded "visitors": id) chats with a user: say() sends the
 * visitor's words to the user as a chat message from `<id>@jevisitor.<domain>/web`; what users
 * write to a visitor is kept in `received`.
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VisitorPart {

    static final String PART = "jevisitor";
    private static final Map<StandInServer, VisitorPart> PARTS = new ConcurrentHashMap<StandInServer, VisitorPart>();

    final Store store;
    final XmppServer xmpp;
    /** messages users sent to visitors, in arrival order */
    public final List<Xml.El> received = new CopyOnWriteArrayList<Xml.El>();

    VisitorPart(StandInServer server) {
        this.store = server.store;
        this.xmpp = server.xmpp;
        PARTS.put(server, this);
    }

    /** The part running in that server. */
    public static VisitorPart of(StandInServer server) {
        return PARTS.get(server);
    }

    String domain() {
        return PART + "." + store.domain;
    }

    void register() {
        xmpp.onMessageTo(domain(), new XmppServer.MessageHook() {
            public void message(XmppServer.Session from, Xml.El message) {
                if (visitor(XmppServer.Jid.node(message.attr("to"))) != null) {
                    received.add(message.copy());
                }
            }
        });
    }

    JSONObject visitor(String id) {
        for (Object o : store.array("visitors")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The seeded visitor's bare jid. */
    public String jid(String id) {
        return visitor(id).getString("id") + "@" + domain();
    }

    /** The visitor writes text to the user (kept for the user when offline). */
    public void say(String id, String user, String text) {
        Xml.El m = new Xml.El("message").attr("type", "chat").attr("from", jid(id) + "/web")
                .attr("to", store.jid(user)).attr("id", xmpp.nextId());
        m.child("body").text(text);
        xmpp.sendOrStore(PublicPart.stamp(m));
    }
}
