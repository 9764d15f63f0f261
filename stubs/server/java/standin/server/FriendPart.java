/*
 * Stand-in server (not part of the app): the business friend server part `jefriend.<domain>`
 * (je:eim:friend). apply / acceptApply / refuseApply / cancelApply / delFriends change the
 * friendships and applications kept in the store; getFriends and getApplyList read them. The other
 * party gets an event named like the request (apply, acceptApply, ...), the operator's other
 * connections the do... event (doApply, doAcceptApply, ...). Clients confirm seen applications with
 * a checkFriendApply message.
 */
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FriendPart {

    static final String PART = "jefriend";
    static final String NS = "je:eim:friend";

    final Store store;
    final XmppServer xmpp;

    FriendPart(Store store, XmppServer xmpp) {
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
                synchronized (store.friendApplies) {
                    return handleRequest(from, req);
                }
            }
        });
        xmpp.onMessageTo(PART + "." + store.domain, new XmppServer.MessageHook() {
            public void message(XmppServer.Session from, Xml.El message) {
                Xml.El check = message.find("checkFriendApply");
                if (check == null) {
                    return;
                }
                for (Xml.El a : check.findAll("friendApply")) {
                    for (Store.FriendApply f : store.friendApplies) {
                        if (f.from.equals(a.attr("from")) && f.to.equals(a.attr("to"))) {
                            f.checked = true;
                        }
                    }
                }
            }
        });
    }

    Xml.El handleRequest(XmppServer.Session from, Xml.El req) throws XmppServer.IqError {
        String me = from.bareJid();
        Xml.El out = new Xml.El("jeExtension").attr("xmlns", NS);
        if (req.name.equals("apply")) {
            Xml.El r = out.child("apply").attr("isReturnDetail", req.attr("isReturnDetail"));
            List<String> asked = new ArrayList<String>();
            for (Xml.El u : req.findAll("user")) {
                String jid = u.attr("jid");
                if (jid == null && u.attr("mobile") != null) {
                    Store.User found = store.user(u.attr("mobile"));
                    jid = found == null ? null : store.jid(found.username);
                }
                if (jid == null || !isUser(jid) || jid.equals(me) || friendsOf(me).contains(jid)) {
                    continue;
                }
                Store.FriendApply a = find(me, jid);
                if (a == null) {
                    a = new Store.FriendApply();
                    a.from = me;
                    a.to = jid;
                    store.friendApplies.add(a);
                }
                a.status = "applying";
                a.time = System.currentTimeMillis();
                a.checked = false;
                asked.add(jid);
                r.child("user").attr("jid", jid);
                tell(jid, event("apply", me));
            }
            if (!asked.isEmpty()) {
                Xml.El ev = new Xml.El("doApply");
                ev.child("operator").attr("from", nameOf(me)).attr("jid", me);
                for (String jid : asked) {
                    ev.child("user").attr("jid", jid);
                }
                tellOthers(from, ev);
            }
            return out;
        } else if (req.name.equals("acceptApply") || req.name.equals("refuseApply")) {
            boolean accept = req.name.equals("acceptApply");
            String applicant = userJid(req);
            Store.FriendApply a = find(applicant, me);
            if (a == null || !"applying".equals(a.status)) {
                throw new XmppServer.IqError("cancel", "item-not-found", 404);
            }
            a.status = accept ? "accept" : "refuse";
            a.time = System.currentTimeMillis();
            if (accept) {
                friendsOf(me).add(applicant);
                friendsOf(applicant).add(me);
            }
            tell(applicant, event(req.name, me));
            tellOthers(from, doEvent(accept ? "doAcceptApply" : "doRefuseApply", me, applicant));
            return null;
        } else if (req.name.equals("cancelApply")) {
            String target = userJid(req);
            Store.FriendApply a = find(me, target);
            if (a == null || !"applying".equals(a.status)) {
                throw new XmppServer.IqError("cancel", "item-not-found", 404);
            }
            store.friendApplies.remove(a);
            tell(target, event("cancelApply", me));
            tellOthers(from, doEvent("doCancelApply", me, target));
            return null;
        } else if (req.name.equals("delFriends")) {
            Xml.El ev = new Xml.El("doDelFriends");
            for (Xml.El u : req.findAll("user")) {
                String jid = u.attr("jid");
                if (jid != null && friendsOf(me).remove(jid)) {
                    friendsOf(jid).remove(me);
                    tell(jid, event("delFriend", me));
                    ev.child("user").attr("jid", jid);
                }
            }
            tellOthers(from, ev);
            return null;
        } else if (req.name.equals("getFriends")) {
            List<String> all = new ArrayList<String>(friendsOf(me));
            Collections.sort(all);
            int start = intAttr(req, "startIndex", 0);
            int rows = intAttr(req, "resultRows", all.size());
            Xml.El r = out.child("getFriends");
            r.child("totalItems").text(all.size());
            Xml.El items = r.child("items");
            for (int i = Math.max(0, start); i < all.size() && (rows <= 0 || i < start + rows); i++) {
                items.child("friend").attr("jid", all.get(i));
            }
            return out;
        } else if (req.name.equals("getApplyList")) {
            String since = req.childText("startTime");
            String status = req.childText("applyStatus");
            Xml.El r = out.child("getApplyList");
            for (Store.FriendApply a : store.friendApplies) {
                if (!a.from.equals(me) && !a.to.equals(me)) {
                    continue;
                }
                if (status != null && !status.isEmpty() && !"all".equals(status) && !status.equals(a.status)) {
                    continue;
                }
                if (a.time <= MessagePart.parseTime(since, Long.MIN_VALUE)) {
                    continue;
                }
                r.child("friendApply").attr("from", a.from).attr("to", a.to).attr("applyStatus", a.status)
                        .attr("modificationTime", time(a.time)).attr("isChecked", a.checked);
            }
            return out;
        }
        throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
    }

    boolean isUser(String jid) {
        return jid.endsWith("@" + store.domain) && store.users.containsKey(XmppServer.Jid.node(jid));
    }

    String nameOf(String jid) {
        Store.User u = store.users.get(XmppServer.Jid.node(jid));
        return u == null ? XmppServer.Jid.node(jid) : u.name;
    }

    static String userJid(Xml.El req) throws XmppServer.IqError {
        Xml.El u = req.find("user");
        if (u == null || u.attr("jid") == null) {
            throw new XmppServer.IqError("modify", "bad-request", 400);
        }
        return u.attr("jid");
    }

    static int intAttr(Xml.El el, String name, int dflt) {
        try {
            return Integer.parseInt(el.attr(name));
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date(t));
    }

    Store.FriendApply find(String from, String to) {
        for (Store.FriendApply a : store.friendApplies) {
            if (a.from.equals(from) && a.to.equals(to)) {
                return a;
            }
        }
        return null;
    }

    Set<String> friendsOf(String jid) {
        Set<String> s = store.friends.get(jid);
        if (s == null) {
            s = Collections.synchronizedSet(new LinkedHashSet<String>());
            store.friends.put(jid, s);
        }
        return s;
    }

    /** The other party's event: <name><user jid=operator/></name>. */
    static Xml.El event(String name, String operator) {
        Xml.El ev = new Xml.El(name);
        ev.child("user").attr("jid", operator);
        return ev;
    }

    Xml.El doEvent(String name, String operator, String user) {
        Xml.El ev = new Xml.El(name);
        ev.child("operator").attr("from", nameOf(operator)).attr("jid", operator);
        ev.child("user").attr("jid", user);
        return ev;
    }

    void tell(String bareJid, Xml.El ev) {
        Xml.El m = new Xml.El("message").attr("from", PART + "." + store.domain).attr("to", bareJid)
                .attr("id", xmpp.nextId());
        m.child("jeEvent").attr("xmlns", NS).add(ev);
        xmpp.sendOrStore(m);
    }

    void tellOthers(XmppServer.Session from, Xml.El ev) {
        for (XmppServer.Session s : xmpp.sessionsOf(from.bareJid())) {
            if (s != from) {
                Xml.El m = new Xml.El("message").attr("from", PART + "." + store.domain).attr("to", s.fullJid())
                        .attr("id", xmpp.nextId());
                m.child("jeEvent").attr("xmlns", NS).add(ev.copy());
                s.send(m);
            }
        }
    }
}
