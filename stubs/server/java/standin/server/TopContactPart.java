/*
 * Stand-in server (not part of the app): the private contact server part
 * `jeprivatecontact.<domain>` (NS/topContact): each user's list of top (frequent) contacts and
 * rooms with its version. queryVersion / queryTopContact read it, addTopContacts /
 * deleteTopContacts change it and send the user's other connections a topContact event.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TopContactPart {

    static final String PART = "jeprivatecontact";
    static final String NS = XmppServer.NS_ROOT + "/topContact";

    final Store store;
    final XmppServer xmpp;

    TopContactPart(Store store, XmppServer xmpp) {
        this.store = store;
        this.xmpp = xmpp;
    }

    void register() {
        xmpp.register(PART, NS, new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) throws XmppServer.IqError {
                Xml.El req = payload.first();
                if (req == null) {
                    throw new XmppServer.IqError("modify", "bad-request", 400);
                }
                String owner = from.bareJid();
                Xml.El out = new Xml.El("jeExtension").attr("xmlns", NS);
                if (req.name.equals("queryVersion")) {
                    out.child("queryVersion").child("version").text(version(owner));
                } else if (req.name.equals("queryTopContact")) {
                    Xml.El r = out.child("queryTopContact");
                    for (String jid : list(owner)) {
                        r.child(jid.contains("@jeconference.") ? "topChatRoom" : "topContact").attr("jid", jid);
                    }
                } else if (req.name.equals("addTopContacts") || req.name.equals("deleteTopContacts")) {
                    boolean add = req.name.equals("addTopContacts");
                    List<String> l = list(owner);
                    for (Xml.El c : req.children) {
                        String jid = c.attr("jid");
                        if (jid == null) {
                            continue;
                        }
                        l.remove(jid);
                        if (add) {
                            l.add(0, jid);
                        }
                    }
                    store.topContactVersions.put(owner, String.valueOf(System.currentTimeMillis()));
                    notifyOthers(from, req);
                    return null;
                } else {
                    throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
                }
                return out;
            }
        });
    }

    List<String> list(String owner) {
        List<String> l = store.topContacts.get(owner);
        if (l == null) {
            l = new CopyOnWriteArrayList<String>();
            store.topContacts.put(owner, l);
        }
        return l;
    }

    String version(String owner) {
        String v = store.topContactVersions.get(owner);
        return v == null ? "0" : v;
    }

    /** The user's other connections learn of the change through a jeEvent message. */
    void notifyOthers(XmppServer.Session from, Xml.El change) {
        List<XmppServer.Session> others = new ArrayList<XmppServer.Session>(xmpp.sessionsOf(from.bareJid()));
        others.remove(from);
        for (XmppServer.Session s : others) {
            Xml.El m = new Xml.El("message").attr("from", PART + "." + store.domain).attr("to", s.fullJid())
                    .attr("id", xmpp.nextId());
            m.child("jeEvent").attr("xmlns", NS).add(change.copy());
            s.send(m);
        }
    }
}
