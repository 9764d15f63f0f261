/*
 * Stand-in server (not part of the app): the room server part `jeconference.<domain>`
 * (NS/chatRoom), the app's own group chats (not XEP-0045). Rooms are created with members, read
 * (getChatRooms, getById), changed (subject, description, invite / remove members, privileges),
 * left, deleted, and their admin applied for, given up or handed over; every change reaches the
 * members as a jeEvent. Messages `type=chat` to `room@jeconference.<domain>` go to every member
 * (the sender as resource), are archived and acknowledged. Shared files: applySendChatRoomShared
 * (upload URL, announced to the members once PUT), getChatRoomShared, getOwnChatRoomShared,
 * delChatRoomShared.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatRoomPart {

    static final String PART = "jeconference";
    static final String NS = XmppServer.NS_ROOT + "/chatRoom";

    static class Room {
        String jid;
        String subject = "";
        String description = "";
        String admin = "";
        String creator;
        final Set<String> members = new LinkedHashSet<String>();
        boolean inviteEnabled = true;
        boolean exitEnabled = true;
        boolean confEnabled = true;
        long created = System.currentTimeMillis();
        long modified = created;
        final List<Shared> files = new CopyOnWriteArrayList<Shared>();
    }

    static class Shared {
        String id;
        String name;
        long size;
        String uploader;
        String path;
        boolean uploaded;
        long created = System.currentTimeMillis();
    }

    private static final Map<Store, ChatRoomPart> PARTS = new WeakHashMap<Store, ChatRoomPart>();

    final StandInServer server;
    final Store store;
    final XmppServer xmpp;
    final Map<String, Room> rooms = new ConcurrentHashMap<String, Room>();
    private final AtomicInteger next = new AtomicInteger(1);

    ChatRoomPart(StandInServer server) {
        this.server = server;
        this.store = server.store;
        this.xmpp = server.xmpp;
        synchronized (PARTS) {
            PARTS.put(store, this);
        }
    }

    /** Members of a room kept by the server of this store (for the archive), empty if unknown. */
    public static Set<String> membersOf(Store store, String roomJid) {
        ChatRoomPart p;
        synchronized (PARTS) {
            p = PARTS.get(store);
        }
        Room r = p == null ? null : p.rooms.get(XmppServer.Jid.bare(roomJid));
        return r == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(r.members);
    }

    String domain() {
        return PART + "." + store.domain;
    }

    static String date(long t) {
        return MessagePart.utc().format(new Date(t));
    }

    void register() {
        xmpp.onMessageTo(domain(), new XmppServer.MessageHook() {
            public void message(XmppServer.Session from, Xml.El message) {
                roomMessage(from, message);
            }
        });
        xmpp.register(PART, NS, new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) throws XmppServer.IqError {
                Xml.El req = payload.first();
                if (req == null) {
                    throw new XmppServer.IqError("modify", "bad-request", 400);
                }
                return ChatRoomPart.this.handle(from, req);
            }
        });
    }

    Room room(Xml.El req, String me, boolean mustBeMember) throws XmppServer.IqError {
        Xml.El c = req.find("chatRoom");
        Room r = c == null ? null : rooms.get(String.valueOf(c.attr("jid")));
        if (r == null) {
            throw new XmppServer.IqError("cancel", "item-not-found", 404).text("no such room");
        }
        if (mustBeMember && !r.members.contains(me)) {
            throw new XmppServer.IqError("auth", "forbidden", 403).text("not a member");
        }
        return r;
    }

    static XmppServer.IqError forbidden(String why) {
        return new XmppServer.IqError("auth", "forbidden", 403).text(why);
    }

    Xml.El handle(XmppServer.Session from, Xml.El req) throws XmppServer.IqError {
        String me = from.bareJid();
        Xml.El out = new Xml.El("jeExtension").attr("xmlns", NS);
        String n = req.name;
        if (n.equals("createChatRoom")) {
            Room r = new Room();
            r.jid = "room" + next.getAndIncrement() + "@" + domain();
            r.subject = nz(req.childText("subject"));
            r.description = nz(req.childText("description"));
            r.creator = me;
            r.members.add(me);
            Xml.El inv = req.find("inviteUsers");
            if (inv != null) {
                for (Xml.El u : inv.findAll("user")) {
                    if (known(u.attr("jid"))) {
                        r.members.add(XmppServer.Jid.bare(u.attr("jid")));
                    }
                }
            }
            if (!"false".equals(req.childText("applyAdmin"))) {
                r.admin = me;
            }
            rooms.put(r.jid, r);
            Xml.El ev = event("createChatRoom", me);
            details(ev.first(), r);
            toMembers(r, ev, null);
            out.child("createChatRoom").child("chatRoom").attr("jid", r.jid);
            return out;
        }
        if (n.equals("getChatRooms")) {
            long since = MessagePart.parseTime(req.childText("lastLocalTimestamp"), Long.MIN_VALUE);
            Xml.El list = out.child("getChatRooms");
            for (Room r : rooms.values()) {
                if (r.members.contains(me)) {
                    boolean update = r.modified > since;
                    Xml.El c = list.child("chatRoom").attr("jid", r.jid).attr("isNeedUpdate", update);
                    if (update) {
                        roomBody(c, r);
                    }
                }
            }
            return out;
        }
        if (n.equals("getById")) {
            Xml.El list = out.child("getById");
            for (Xml.El c : req.findAll("chatRoom")) {
                Room r = rooms.get(String.valueOf(c.attr("jid")));
                if (r != null && r.members.contains(me)) {
                    roomBody(list.child("chatRoom").attr("jid", r.jid), r);
                }
            }
            return out;
        }
        if (n.equals("updateChatRoom")) {
            Room r = room(req, me, true);
            Xml.El c = req.find("chatRoom");
            Xml.El ev = event("updateChatRoom", me);
            Xml.El evRoom = ev.first().child("chatRoom").attr("jid", r.jid);
            Set<String> notify = new LinkedHashSet<String>(r.members);
            List<String> removed = new ArrayList<String>();
            if (c.find("inviteUsers") != null) {
                if (!me.equals(r.admin) && !r.inviteEnabled) {
                    throw forbidden("members may not invite");
                }
                Xml.El inv = evRoom.child("inviteUsers");
                for (Xml.El u : c.find("inviteUsers").findAll("user")) {
                    String j = XmppServer.Jid.bare(String.valueOf(u.attr("jid")));
                    if (known(j) && r.members.add(j)) {
                        inv.child("user").attr("jid", j).attr("name", name(j));
                        notify.add(j);
                    }
                }
            }
            if (c.find("removeUsers") != null) {
                if (!me.equals(r.admin)) {
                    throw forbidden("only the admin removes members");
                }
                Xml.El rem = evRoom.child("removeUsers");
                for (Xml.El u : c.find("removeUsers").findAll("user")) {
                    String j = XmppServer.Jid.bare(String.valueOf(u.attr("jid")));
                    if (!j.equals(me) && r.members.remove(j)) {
                        rem.child("user").attr("jid", j);
                        removed.add(j);
                        notify.remove(j);
                    }
                }
            }
            if (c.find("subject") != null || c.find("description") != null) {
                if (c.find("subject") != null) {
                    r.subject = nz(c.childText("subject"));
                }
                if (c.find("description") != null) {
                    r.description = nz(c.childText("description"));
                }
            }
            Xml.El pv = c.find("privileges");
            if (pv != null) {
                if (!me.equals(r.admin)) {
                    throw forbidden("only the admin sets privileges");
                }
                r.inviteEnabled = !"false".equals(pv.childText("isMemberInviteEnabled"));
                r.exitEnabled = !"false".equals(pv.childText("isMemberExitEnabled"));
                r.confEnabled = !"false".equals(pv.childText("isCreateConfEnabled"));
            }
            r.modified = System.currentTimeMillis();
            evRoom.child("subject").text(r.subject);
            evRoom.child("description").text(r.description);
            evRoom.child("isMemberInviteEnabled").text(r.inviteEnabled);
            evRoom.child("isMemberExitEnabled").text(r.exitEnabled);
            evRoom.child("isCreateConfEnabled").text(r.confEnabled);
            evRoom.child("modificationDate").text(date(r.modified));
            sendTo(notify, ev, null);
            for (String j : removed) {
                Xml.El gone = event("removeChatRoom", me);
                gone.first().child("chatRoom").attr("jid", r.jid);
                gone.first().child("subject").text(r.subject);
                sendTo(java.util.Collections.singleton(j), gone, null);
            }
            return null;
        }
        if (n.equals("exitChatRoom")) {
            Room r = room(req, me, true);
            if (!r.exitEnabled && !me.equals(r.admin)) {
                throw forbidden("members may not leave this room");
            }
            Set<String> notify = new LinkedHashSet<String>(r.members);
            r.members.remove(me);
            if (me.equals(r.admin)) {
                r.admin = "";
            }
            r.modified = System.currentTimeMillis();
            Xml.El ev = event("exitChatRoom", me);
            details(ev.first(), r);
            sendTo(notify, ev, null);
            if (r.members.isEmpty()) {
                rooms.remove(r.jid);
            }
            return null;
        }
        if (n.equals("delChatRoom")) {
            Room r = room(req, me, true);
            if (!me.equals(r.admin)) {
                throw forbidden("only the admin deletes the room");
            }
            rooms.remove(r.jid);
            Xml.El ev = event("delChatRoom", me);
            details(ev.first(), r);
            toMembers(r, ev, null);
            return null;
        }
        if (n.equals("applyAdmin")) {
            Room r = room(req, me, true);
            if (r.admin != null && !r.admin.isEmpty() && !r.admin.equals(me)) {
                throw new XmppServer.IqError("cancel", "conflict", 409).text("the room has an admin");
            }
            return changeAdmin(r, me, me);
        }
        if (n.equals("giveUpAdmin")) {
            Room r = room(req, me, true);
            if (!me.equals(r.admin)) {
                throw forbidden("not the admin");
            }
            return changeAdmin(r, me, "");
        }
        if (n.equals("transferAdmin")) {
            Room r = room(req, me, true);
            Xml.El u = req.find("user");
            String to = u == null ? null : XmppServer.Jid.bare(String.valueOf(u.attr("jid")));
            if (!me.equals(r.admin)) {
                throw forbidden("not the admin");
            }
            if (to == null || !r.members.contains(to)) {
                throw new XmppServer.IqError("modify", "item-not-found", 404).text("not a member");
            }
            return changeAdmin(r, me, to);
        }
        if (n.equals("applySendChatRoomShared")) {
            Room r = room(req, me, true);
            Xml.El file = req.find("file");
            final Shared s = new Shared();
            s.id = UUID.randomUUID().toString().replace("-", "");
            s.name = file == null || file.attr("name") == null ? "file" : file.attr("name");
            s.size = file == null ? 0 : MessagePart.parseInt(file.attr("size"), 0);
            s.uploader = me;
            String ext = s.name.lastIndexOf('.') > 0 ? s.name.substring(s.name.lastIndexOf('.')) : "";
            s.path = "/files/shared/" + s.id + ext;
            final Room room = r;
            server.web.uploads.put(s.path, new WebServer.Upload() {
                public String done(String path, byte[] data) {
                    s.uploaded = true;
                    s.size = data.length;
                    room.files.add(s);
                    Xml.El ev = event("createChatRoomShared", s.uploader);
                    ev.first().child("chatRoom").attr("jid", room.jid);
                    sharedEl(ev.first(), s);
                    // stamped with the share's time, as the client files a shared file by the message's stamp
                    toMembers(room, ev, null, new Xml.El("delay").attr("xmlns", "urn:xmpp:delay").attr("stamp", date(s.created)));
                    com.alibaba.fastjson.JSONObject j = new com.alibaba.fastjson.JSONObject(true);
                    j.put("id", s.id);
                    j.put("downloadURL", server.baseUrl() + s.path);
                    return j.toJSONString();
                }
            });
            Xml.El a = out.child(n).attr("isNeedUpload", "true");
            a.child("file").attr("id", s.id).attr("name", s.name).attr("size", s.size);
            a.child("uploadURL").text(server.baseUrl() + s.path);
            return out;
        }
        if (n.equals("getChatRoomShared")) {
            Room r = room(req, me, true);
            int start = Math.max(0, MessagePart.parseInt(req.childText("startIndex"), 0));
            int max = MessagePart.parseInt(req.childText("maxNumber"), Integer.MAX_VALUE);
            Xml.El c = out.child(n).child("chatRoom").attr("jid", r.jid);
            List<Shared> l = new ArrayList<Shared>(r.files);
            java.util.Collections.reverse(l);
            for (int i = start; i < l.size() && i < start + (long) max; i++) {
                sharedEl(c, l.get(i));
            }
            return out;
        }
        if (n.equals("getOwnChatRoomShared")) {
            Xml.El list = out.child(n);
            for (Room r : rooms.values()) {
                if (!r.members.contains(me)) {
                    continue;
                }
                Xml.El c = null;
                for (Shared s : r.files) {
                    if (s.uploader.equals(me)) {
                        if (c == null) {
                            c = list.child("chatRoom").attr("jid", r.jid);
                        }
                        sharedEl(c, s);
                    }
                }
            }
            return out;
        }
        if (n.equals("delChatRoomShared")) {
            Room r = room(req, me, true);
            Xml.El ev = new Xml.El("jeEvent").attr("xmlns", VfsPart.NS);
            Xml.El del = ev.child("delChatRoomShared");
            del.child("chatRoom").attr("jid", r.jid);
            for (Xml.El fe : req.findAll("chatRoomShared")) {
                for (Shared s : r.files) {
                    if (s.id.equals(fe.attr("id"))) {
                        if (!s.uploader.equals(me) && !me.equals(r.admin)) {
                            throw forbidden("only the uploader or the admin deletes a shared file");
                        }
                        r.files.remove(s);
                        sharedEl(del, s);
                    }
                }
            }
            toMembers(r, ev, null);
            return null;
        }
        throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
    }

    Xml.El changeAdmin(Room r, String operator, String admin) {
        r.admin = admin;
        r.modified = System.currentTimeMillis();
        Xml.El ev = event("transferAdmin", operator);
        ev.first().child("chatRoom").attr("jid", r.jid);
        ev.first().child("user").attr("jid", admin).attr("name", admin.isEmpty() ? "" : name(admin));
        toMembers(r, ev, null);
        return null;
    }

    void sharedEl(Xml.El parent, Shared s) {
        parent.child("chatRoomShared").attr("id", s.id).attr("name", s.name).attr("size", s.size)
                .attr("uploader", s.uploader).attr("accessableURL", server.baseUrl() + s.path)
                .attr("creationDate", date(s.created)).attr("downloadCount", 0);
    }

    /** A room event jeEvent with the operator: returns the jeEvent whose first child is the operation. */
    Xml.El event(String op, String operator) {
        Xml.El ev = new Xml.El("jeEvent").attr("xmlns", NS);
        Xml.El o = ev.child(op);
        o.child("operator").attr("jid", operator);
        return ev;
    }

    void details(Xml.El parent, Room r) {
        roomBody(parent.child("chatRoom").attr("jid", r.jid), r);
    }

    void roomBody(Xml.El c, Room r) {
        c.child("subject").text(r.subject);
        c.child("icon");
        c.child("description").text(r.description);
        c.child("creationDate").text(date(r.created));
        c.child("modificationDate").text(date(r.modified));
        Xml.El users = c.child("users");
        for (String m : r.members) {
            Xml.El u = users.child("user").attr("jid", m).attr("name", name(m));
            if (m.equals(r.admin)) {
                u.attr("role", "admin");
            }
        }
        c.child("isMemberInviteEnabled").text(r.inviteEnabled);
        c.child("isMemberExitEnabled").text(r.exitEnabled);
        c.child("isCreateConfEnabled").text(r.confEnabled);
    }

    void toMembers(Room r, Xml.El ev, XmppServer.Session except, Xml.El... more) {
        sendTo(r.members, ev, except, more);
    }

    /** The event to each of them, in a message with the further elements given (e.g. a delay stamp). */
    void sendTo(Set<String> to, Xml.El ev, XmppServer.Session except, Xml.El... more) {
        for (String m : to) {
            Xml.El msg = new Xml.El("message").attr("type", "normal").attr("from", domain()).attr("to", m)
                    .attr("id", xmpp.nextId());
            msg.add(ev.copy());
            for (Xml.El e : more) {
                msg.add(e.copy());
            }
            xmpp.sendOrStore(msg);
        }
    }

    /** A chat message to the room: to every member (not back to the sending connection), archived, acknowledged. */
    void roomMessage(XmppServer.Session from, Xml.El message) {
        String roomJid = XmppServer.Jid.bare(message.attr("to"));
        Room r = rooms.get(roomJid);
        String me = from.bareJid();
        if (r == null || !r.members.contains(me)) {
            Xml.El err = new Xml.El("message").attr("type", "error").attr("from", roomJid).attr("to", from.fullJid())
                    .attr("id", message.attr("id"));
            err.child("error").attr("type", "cancel").attr("code", 403).child("forbidden")
                    .attr("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas");
            from.send(err);
            return;
        }
        if (message.find("body") == null && message.find("x") == null) {
            return;
        }
        if (message.find("delay") == null) {
            // stamped with the server's clock, as routed one-to-one messages are
            message.child("delay").attr("xmlns", "urn:xmpp:delay").attr("stamp", UtilsPart.utcNow());
        }
        store.archive(me, roomJid, message.copy().attr("from", roomJid + "/" + me));
        for (String m : r.members) {
            Xml.El copy = message.copy();
            copy.attr("from", roomJid + "/" + me).attr("to", m);
            if (m.equals(me)) {
                for (XmppServer.Session s : xmpp.sessionsOf(me)) {
                    if (s != from) {
                        Xml.El c2 = copy.copy().attr("to", s.fullJid());
                        s.send(c2);
                    }
                }
            } else {
                xmpp.sendOrStore(copy);
            }
        }
        Xml.El req = message.find("request");
        if (req != null && MessagePart.NS_RECEIPTS.equals(req.ns()) && message.attr("id") != null) {
            Xml.El ack = new Xml.El("message").attr("from", MessagePart.PART + "." + store.domain)
                    .attr("to", from.fullJid()).attr("id", xmpp.nextId());
            ack.child("received").attr("xmlns", MessagePart.NS_RECEIPTS).attr("id", message.attr("id"));
            from.send(ack);
        }
    }

    boolean known(String jid) {
        return jid != null && store.users.containsKey(XmppServer.Jid.node(jid))
                && store.domain.equals(XmppServer.Jid.domainPart(jid));
    }

    String name(String jid) {
        Store.User u = store.users.get(XmppServer.Jid.node(jid));
        return u == null ? XmppServer.Jid.node(jid) : u.name;
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
