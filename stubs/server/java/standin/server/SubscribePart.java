/*
 * Stand-in server (not part of the app): the subscription server part `jesubscribe.<domain>`
 * (NS/subscribe). subscribe / unSubscribe keep whose presence each user follows and answer the
 * followed users' online connections with their show; getPresences answers the same for the named
 * users; subscribeVCard answers each user's card version (the organisation's user version).
 */
package standin.server;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SubscribePart {

    static final String PART = "jesubscribe";
    static final String NS = XmppServer.NS_ROOT + "/subscribe";

    final StandInServer server;
    final Store store;
    /** followed jids per subscriber (bare jid) */
    public final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<String, Set<String>>();

    SubscribePart(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.xmpp.register(PART, NS, new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) throws XmppServer.IqError {
                Xml.El req = payload.first();
                if (req == null) {
                    throw new XmppServer.IqError("modify", "bad-request", 400);
                }
                Xml.El out = new Xml.El("jeExtension").attr("xmlns", NS);
                if (req.name.equals("subscribe") || req.name.equals("getPresences")) {
                    Set<String> followed = followed(from.bareJid());
                    Xml.El r = out.child(req.name);
                    for (Xml.El u : req.findAll("user")) {
                        String jid = u.attr("jid") != null ? u.attr("jid") : store.jid(u.attr("username"));
                        if (req.name.equals("subscribe")) {
                            followed.add(jid);
                        }
                        presences(r, jid);
                    }
                    for (Xml.El c : req.findAll("chatRoom")) {
                        if (req.name.equals("subscribe")) {
                            followed.add(c.attr("jid"));
                        }
                    }
                } else if (req.name.equals("unSubscribe")) {
                    Set<String> followed = followed(from.bareJid());
                    for (Xml.El u : req.children) {
                        followed.remove(u.attr("jid"));
                    }
                    return null;
                } else if (req.name.equals("subscribeVCard")) {
                    Xml.El r = out.child(req.name);
                    OrgPart org = new OrgPart(server);
                    for (Xml.El u : req.findAll("user")) {
                        Store.User user = store.users.get(XmppServer.Jid.node(u.attr("jid")));
                        if (user != null) {
                            r.child("user").attr("jid", u.attr("jid")).attr("mainVersion", org.userVersion(user));
                        }
                    }
                } else {
                    throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
                }
                return out;
            }
        });
    }

    Set<String> followed(String subscriber) {
        Set<String> s = subscriptions.get(subscriber);
        if (s == null) {
            s = Collections.synchronizedSet(new LinkedHashSet<String>());
            subscriptions.put(subscriber, s);
        }
        return s;
    }

    /** One user element per online connection of the user, with the show of its last presence. */
    void presences(Xml.El r, String bareJid) {
        for (XmppServer.Session s : server.xmpp.sessionsOf(bareJid)) {
            if (s.available) {
                Xml.El p = s.lastPresence;
                String show = p == null ? null : p.childText("show");
                r.child("user").attr("jid", s.fullJid()).attr("show", show == null ? "" : show);
            }
        }
    }
}
