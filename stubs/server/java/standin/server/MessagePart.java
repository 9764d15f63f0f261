/*
 * Stand-in server (not part of the app): the message server part `jemessage.<domain>`
 * (NS/jemessage). Acknowledges each routed chat message that asks for a receipt
 * (urn:xmpp:receipts, sent from jemessage), answers the archive queries (queryArchive,
 * queryArchiveCount, queryLastArchives, queryRecentArchive) and pullNotification from the kept
 * archive and notifications, deletes archives per user (delArchive), and takes the processed
 * states the client sends as messages (jeEvent NS/jemessage/state), passing both changes on to the
 * user's other connections.
 */
package standin.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessagePart {

    static final String PART = "jemessage";
    static final String NS = XmppServer.NS_ROOT + "/jemessage";
    static final String NS_STATE = NS + "/state";
    static final String NS_RECEIPTS = "urn:xmpp:receipts";

    /** One notification (a server part's event message) kept for pullNotification. */
    static class Notice {
        final String id;
        final String to;
        final String namespace;
        final long time;
        final Xml.El message;

        Notice(String id, String to, String namespace, Xml.El message) {
            this.id = id;
            this.to = to;
            this.namespace = namespace;
            this.time = System.currentTimeMillis();
            this.message = message.copy();
        }
    }

    final Store store;
    final XmppServer xmpp;
    /** "user|archive id" processed by that user, and deleted from that user's view */
    final Set<String> processed = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    final Set<String> deleted = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    final List<Notice> notices = new CopyOnWriteArrayList<Notice>();

    MessagePart(Store store, XmppServer xmpp) {
        this.store = store;
        this.xmpp = xmpp;
    }

    static SimpleDateFormat utc() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static long parseTime(String s, long dflt) {
        if (s == null || s.isEmpty() || s.equals("null")) {
            return dflt;
        }
        try {
            return utc().parse(s).getTime();
        } catch (ParseException e) {
            try {
                return Long.parseLong(s.trim());
            } catch (NumberFormatException e2) {
                return dflt;
            }
        }
    }

    static int parseInt(String s, int dflt) {
        try {
            return s == null || s.isEmpty() ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    void register() {
        xmpp.onRouted(new XmppServer.RoutedHook() {
            public void routed(XmppServer.Session from, Xml.El message, Store.Archived archived) {
                receipt(from, message);
            }
        });
        xmpp.onMessageTo(PART + "." + store.domain, new XmppServer.MessageHook() {
            public void message(XmppServer.Session from, Xml.El message) {
                Xml.El ev = message.find("jeEvent");
                if (ev != null && NS_STATE.equals(ev.ns())) {
                    processedState(from, ev);
                }
            }
        });
        xmpp.register(PART, NS, new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) throws XmppServer.IqError {
                Xml.El req = payload.first();
                if (req == null) {
                    throw new XmppServer.IqError("modify", "bad-request", 400);
                }
                String owner = from.bareJid();
                Xml.El out = new Xml.El("jeExtension").attr("xmlns", NS);
                if (req.name.equals("queryArchive") || req.name.equals("queryArchiveCount")
                        || req.name.equals("queryLastArchives")) {
                    List<Store.Archived> l = select(owner, req.childText("with"),
                            parseTime(req.childText("startTime"), Long.MIN_VALUE),
                            parseTime(req.childText("endTime"), Long.MAX_VALUE),
                            req.childText("inOrOutBound"), "true".equals(req.childText("onlyUnProcessed")));
                    Xml.El r = out.child(req.name);
                    if (req.name.equals("queryArchiveCount")) {
                        r.child("count").text(l.size());
                        return out;
                    }
                    // newest first (isASC false)
                    Collections.reverse(l);
                    int start = 0;
                    if (req.name.equals("queryLastArchives")) {
                        // lastIndex: the archive id the client already has the older ones from; 0 = newest
                        long last = parseInt(req.childText("lastIndex"), 0);
                        while (last > 0 && start < l.size() && l.get(start).id >= last) {
                            start++;
                        }
                    } else {
                        start = Math.max(0, parseInt(req.childText("startIndex"), 0));
                    }
                    int max = parseInt(req.childText("maxNumber"), Integer.MAX_VALUE);
                    r.child("count").text(l.size());
                    Xml.El archives = r.child("archives");
                    for (int i = start; i < l.size() && i < start + (long) max; i++) {
                        archiveEl(archives, owner, l.get(i));
                    }
                } else if (req.name.equals("queryRecentArchive")) {
                    List<Store.Archived> l = select(owner, null,
                            parseTime(req.childText("startTime"), Long.MIN_VALUE), Long.MAX_VALUE, null, false);
                    int start = Math.max(0, parseInt(req.childText("queryContext"), 0));
                    int page = 50;
                    Xml.El r = out.child("queryRecentArchive");
                    r.child("totalItems").text(l.size());
                    if (start + page < l.size()) {
                        r.child("queryContext").text(start + page);
                    }
                    Xml.El archives = r.child("archives");
                    for (int i = start; i < l.size() && i < start + page; i++) {
                        Xml.El a = archiveEl(archives, owner, l.get(i));
                        a.children.add(0, new Xml.El("type").text("message"));
                        a.child("isDeleted").text("false");
                    }
                } else if (req.name.equals("pullNotification")) {
                    pullNotification(owner, req, out.child("pullNotification"));
                } else if (req.name.equals("delArchive")) {
                    delArchive(from, req);
                    return null;
                } else {
                    throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
                }
                return out;
            }
        });
    }

    /** The receipt for a message that asked for one, from jemessage to the sending connection. */
    void receipt(XmppServer.Session from, Xml.El message) {
        Xml.El req = message.find("request");
        if (req == null || !NS_RECEIPTS.equals(req.ns()) || message.attr("id") == null) {
            return;
        }
        Xml.El ack = new Xml.El("message").attr("from", PART + "." + store.domain).attr("to", from.fullJid())
                .attr("id", xmpp.nextId());
        ack.child("received").attr("xmlns", NS_RECEIPTS).attr("id", message.attr("id"));
        from.send(ack);
    }

    /** The owner's archived chat messages, oldest first, filtered as the queries ask. */
    List<Store.Archived> select(String owner, String with, long start, long end, String bound, boolean onlyUnprocessed) {
        List<Store.Archived> out = new ArrayList<Store.Archived>();
        for (Store.Archived a : store.archive) {
            boolean outbound = a.from.equals(owner);
            boolean inbound = a.to.equals(owner)
                    || a.to.contains("@" + ChatRoomPart.PART + ".") && ChatRoomPart.membersOf(store, a.to).contains(owner);
            if (!outbound && !inbound || deleted.contains(owner + "|" + a.id)) {
                continue;
            }
            String peer = outbound || !a.to.equals(owner) ? a.to : a.from;
            if (with != null && !with.isEmpty() && !XmppServer.Jid.bare(with).equals(peer)) {
                continue;
            }
            if (a.time < start || a.time > end) {
                continue;
            }
            if (bound != null && bound.startsWith("in") && !inbound || bound != null && bound.startsWith("out") && !outbound) {
                continue;
            }
            if (onlyUnprocessed && (outbound || processed.contains(owner + "|" + a.id))) {
                continue;
            }
            out.add(a);
        }
        return out;
    }

    Xml.El archiveEl(Xml.El parent, String owner, Store.Archived a) {
        Xml.El e = parent.child("archive");
        e.child("messageId").text(a.id);
        e.child("isProcessed").text(a.from.equals(owner) || processed.contains(owner + "|" + a.id));
        Xml.El m = a.message.copy();
        if (m.find("delay") == null) {
            m.child("delay").attr("xmlns", "urn:xmpp:delay").attr("stamp", utc().format(new java.util.Date(a.time)));
        }
        e.add(m);
        return e;
    }

    /** Keeps a server part's event message for pullNotification (and for the processed state). */
    public Notice notice(String to, String namespace, Xml.El message) {
        Notice n = new Notice(String.valueOf(message.attr("id")), XmppServer.Jid.bare(to), namespace, message);
        notices.add(n);
        return n;
    }

    void pullNotification(String owner, Xml.El req, Xml.El r) {
        long start = parseTime(req.childText("startTime"), Long.MIN_VALUE);
        long end = parseTime(req.childText("endTime"), Long.MAX_VALUE);
        boolean onlyUnprocessed = "true".equals(req.childText("onlyUnProcessed"));
        List<String> nss = new ArrayList<String>();
        for (Xml.El n : req.findAll("namespace")) {
            nss.add(n.text());
        }
        List<Notice> l = new ArrayList<Notice>();
        for (Notice n : notices) {
            if (n.to.equals(owner) && n.time >= start && n.time <= end && (nss.isEmpty() || nss.contains(n.namespace))
                    && !(onlyUnprocessed && processed.contains(owner + "|" + n.id))) {
                l.add(n);
            }
        }
        Collections.reverse(l);
        int from = Math.max(0, parseInt(req.childText("startIndex"), 0));
        int max = parseInt(req.childText("maxNumber"), Integer.MAX_VALUE);
        r.child("totalItems").text(l.size());
        Xml.El list = r.child("notifications");
        for (int i = from; i < l.size() && i < from + (long) max; i++) {
            Xml.El e = list.child("notification");
            e.child("messageId").text(l.get(i).id);
            e.child("isProcessed").text(processed.contains(owner + "|" + l.get(i).id));
            e.add(l.get(i).message.copy());
        }
    }

    void delArchive(XmppServer.Session from, Xml.El req) {
        String owner = from.bareJid();
        for (Xml.El a : req.findAll("archive")) {
            String id = a.attr("id");
            String with = a.attr("with");
            for (Store.Archived x : store.archive) {
                boolean mine = x.from.equals(owner) || x.to.equals(owner);
                String peer = x.from.equals(owner) ? x.to : x.from;
                boolean byId = id != null && (id.equals(String.valueOf(x.id)) || id.equals(x.message.attr("id")));
                // a whole conversation ("topChat" and the like) goes by its peer
                boolean byPeer = !"message".equals(a.attr("type")) && with != null && XmppServer.Jid.bare(with).equals(peer);
                if (mine && (byId || byPeer)) {
                    deleted.add(owner + "|" + x.id);
                }
            }
        }
        Xml.El ev = new Xml.El("jeEvent").attr("xmlns", NS);
        ev.add(req.copy());
        toOthers(from, ev);
    }

    void processedState(XmppServer.Session from, Xml.El ev) {
        String owner = from.bareJid();
        for (Xml.El p : ev.findAll("processed")) {
            String with = p.attr("with");
            String id = p.attr("messageId");
            for (Store.Archived a : store.archive) {
                if (!a.to.equals(owner)) {
                    continue;
                }
                if (with != null && XmppServer.Jid.bare(with).equals(a.from)
                        || id != null && (id.equals(String.valueOf(a.id)) || id.equals(a.message.attr("id")))) {
                    processed.add(owner + "|" + a.id);
                }
            }
            for (Notice n : notices) {
                if (n.to.equals(owner) && id != null && id.equals(n.id)) {
                    processed.add(owner + "|" + n.id);
                }
            }
        }
        toOthers(from, ev.copy());
    }

    /** A jeEvent from jemessage to the user's other connections. */
    void toOthers(XmppServer.Session from, Xml.El ev) {
        for (XmppServer.Session s : xmpp.sessionsOf(from.bareJid())) {
            if (s != from) {
                Xml.El m = new Xml.El("message").attr("from", PART + "." + store.domain).attr("to", s.fullJid())
                        .attr("id", xmpp.nextId());
                m.add(ev.copy());
                s.send(m);
            }
        }
    }

    /** Whether the user has marked the archived message (by archive or packet id) processed. */
    public boolean isProcessed(String bareJid, String packetId) {
        for (Store.Archived a : store.archive) {
            if (packetId.equals(a.message.attr("id")) && processed.contains(bareJid + "|" + a.id)) {
                return true;
            }
        }
        return false;
    }
}
