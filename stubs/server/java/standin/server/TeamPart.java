/*
 * Stand-in server (not part of the app): team (tenement) management of the organisation part
 * `jeorganization.<domain>` (namespace je:eim:org), called by OrgPart: createTenement, invite,
 * acceptInvite, refuseInvite, exitTenement, deleteTenement. Teams are the seeded one plus those
 * created here (each with one top department named like the team); pending invitations are kept
 * per team. Each change is told to the users concerned as a <message tenementID=".." refreshUI="true">
 * with a <jeEvent xmlns="je:eim:org"> the app's TenementExtensionProvider reads (invite, doInvite,
 * acceptInvite, doAcceptInvite, refuseInvite, doRefuseInvite, asAdmin, createTenement,
 * exitTenement, doExitTenement, deleteTenement).
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class TeamPart {

    static final List<String> OPS = Arrays.asList("createTenement", "invite", "acceptInvite", "refuseInvite",
            "exitTenement", "deleteTenement");

    final Store store;
    final XmppServer xmpp;
    /** teams made by createTenement (the seeded one is store.team()) */
    public final List<JSONObject> created = new CopyOnWriteArrayList<JSONObject>();
    /** pending invitations: {tenement, user, admin} (bare names) */
    public final List<JSONObject> invites = new CopyOnWriteArrayList<JSONObject>();
    private final AtomicInteger nextId = new AtomicInteger(5001);

    TeamPart(Store store, XmppServer xmpp) {
        this.store = store;
        this.xmpp = xmpp;
        // kept beside the seed so a test can look at what the server holds
        store.seed.put("createdTeams", created);
        store.seed.put("teamInvites", invites);
    }

    /** Every live team: the seeded one (unless deleted) and the created ones. */
    public List<JSONObject> all() {
        List<JSONObject> out = new ArrayList<JSONObject>();
        if (!"deleted".equals(store.team().getString("status"))) {
            out.add(store.team());
        }
        out.addAll(created);
        return out;
    }

    public JSONObject byId(String id) {
        for (JSONObject t : all()) {
            if (t.getString("id").equals(id)) {
                return t;
            }
        }
        return null;
    }

    static List<JSONObject> departments(JSONObject t) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : t.getJSONArray("departments")) {
            out.add((JSONObject) o);
        }
        return out;
    }

    /** Departments of every live team. */
    public List<JSONObject> allDepartments() {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject t : all()) {
            out.addAll(departments(t));
        }
        return out;
    }

    public static boolean isMember(JSONObject t, String username) {
        JSONArray admins = t.getJSONArray("admins");
        if (username.equals(t.getString("superAdmin")) || admins != null && admins.contains(username)) {
            return true;
        }
        for (JSONObject d : departments(t)) {
            JSONArray m = d.getJSONArray("members");
            if (m != null && m.contains(username)) {
                return true;
            }
        }
        return false;
    }

    static boolean isAdmin(JSONObject t, String username) {
        JSONArray admins = t.getJSONArray("admins");
        return username.equals(t.getString("superAdmin")) || admins != null && admins.contains(username);
    }

    /** The team's members (department members and admins). */
    static List<String> members(JSONObject t) {
        List<String> out = new ArrayList<String>();
        for (JSONObject d : departments(t)) {
            JSONArray m = d.getJSONArray("members");
            if (m != null) {
                for (Object o : m) {
                    if (!out.contains(o)) {
                        out.add((String) o);
                    }
                }
            }
        }
        return out;
    }

    Xml.El handle(XmppServer.Session from, Xml.El req) throws XmppServer.IqError {
        String me = from.username();
        if (req.name.equals("createTenement")) {
            return create(from, req.childText("name"));
        }
        JSONObject t = req.find("tenement") == null ? null : byId(req.find("tenement").attr("id"));
        if (t == null) {
            throw new XmppServer.IqError("cancel", "item-not-found", 404);
        }
        String tid = t.getString("id");
        if (req.name.equals("invite")) {
            if (!isAdmin(t, me)) {
                throw new XmppServer.IqError("cancel", "not-allowed", 405);
            }
            Xml.El done = new Xml.El("invite");
            List<String> invited = new ArrayList<String>();
            for (Xml.El u : req.findAll("user")) {
                String name = u.attr("jid") == null ? null : XmppServer.Jid.node(u.attr("jid"));
                if (name == null || store.users.get(name) == null || isMember(t, name)) {
                    continue;
                }
                JSONObject inv = new JSONObject(true);
                inv.put("tenement", tid);
                inv.put("user", name);
                inv.put("admin", me);
                invites.add(inv);
                invited.add(name);
                done.child("user").attr("jid", store.jid(name));
                Xml.El ev = new Xml.El("invite");
                ev.child("tenement").attr("id", tid).attr("name", t.getString("name"))
                        .attr("creationDate", t.getString("creationDate")).attr("userCount", members(t).size());
                ev.child("admin").attr("jid", store.jid(me)).attr("name", store.users.get(me).name);
                tell(store.jid(name), tid, ev);
            }
            Xml.El doInvite = new Xml.El("doInvite");
            doInvite.child("tenement").attr("id", tid);
            for (String name : invited) {
                doInvite.child("user").attr("jid", store.jid(name));
            }
            tellOthers(from, tid, doInvite);
            return wrap(done);
        }
        if (req.name.equals("acceptInvite") || req.name.equals("refuseInvite")) {
            JSONObject inv = null;
            for (JSONObject i : invites) {
                if (i.getString("tenement").equals(tid) && i.getString("user").equals(me)) {
                    inv = i;
                }
            }
            if (inv == null) {
                throw new XmppServer.IqError("cancel", "item-not-found", 404);
            }
            invites.remove(inv);
            boolean accept = req.name.equals("acceptInvite");
            if (accept) {
                departments(t).get(0).getJSONArray("members").add(me);
            }
            String admin = store.jid(inv.getString("admin"));
            Xml.El toAdmin = new Xml.El(req.name);
            toAdmin.child("tenement").attr("id", tid);
            toAdmin.child("user").attr("jid", store.jid(me));
            tell(admin, tid, toAdmin);
            Xml.El mine = new Xml.El(accept ? "doAcceptInvite" : "doRefuseInvite");
            mine.child("tenement").attr("id", tid).attr("name", t.getString("name"));
            mine.child("operator").attr("jid", store.jid(me)).attr("from", from.fullJid());
            mine.child("admin").attr("jid", admin).attr("name", store.users.get(inv.getString("admin")).name);
            tell(store.jid(me), tid, mine);
            return null;
        }
        if (req.name.equals("exitTenement")) {
            if (!isMember(t, me)) {
                throw new XmppServer.IqError("cancel", "item-not-found", 404);
            }
            if (me.equals(t.getString("superAdmin"))) {
                throw new XmppServer.IqError("cancel", "not-allowed", 405);
            }
            for (JSONObject d : departments(t)) {
                JSONArray m = d.getJSONArray("members");
                if (m != null) {
                    m.remove(me);
                }
            }
            JSONArray admins = t.getJSONArray("admins");
            if (admins != null) {
                admins.remove(me);
            }
            Xml.El doExit = new Xml.El("doExitTenement");
            doExit.child("tenement").attr("id", tid);
            doExit.child("operator").attr("jid", from.fullJid()).attr("from", from.fullJid());
            tellOthers(from, tid, doExit);
            for (String name : members(t)) {
                Xml.El ev = new Xml.El("exitTenement");
                ev.child("tenement").attr("id", tid);
                ev.child("user").attr("jid", store.jid(me));
                tell(store.jid(name), tid, ev);
            }
            return null;
        }
        // deleteTenement: the super admin only
        if (!me.equals(t.getString("superAdmin"))) {
            throw new XmppServer.IqError("cancel", "not-allowed", 405);
        }
        List<String> members = members(t);
        if (t == store.team()) {
            t.put("status", "deleted");
        } else {
            created.remove(t);
        }
        for (JSONObject i : invites) {
            if (i.getString("tenement").equals(tid)) {
                invites.remove(i);
            }
        }
        for (String name : members) {
            Xml.El ev = new Xml.El("deleteTenement");
            ev.child("tenement").attr("id", tid);
            ev.child("operator").attr("jid", from.fullJid()).attr("from", from.fullJid());
            tell(store.jid(name), tid, ev);
        }
        return null;
    }

    /** A new team named name, with the creator as super admin and only member of its top department. */
    Xml.El create(XmppServer.Session from, String name) throws XmppServer.IqError {
        if (name == null || name.trim().isEmpty()) {
            throw new XmppServer.IqError("modify", "bad-request", 400);
        }
        String id = String.valueOf(nextId.getAndIncrement());
        JSONObject t = new JSONObject(true);
        t.put("id", id);
        t.put("name", name);
        t.put("shortName", name);
        t.put("status", "active");
        t.put("creationDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        t.put("superAdmin", from.username());
        t.put("admins", new JSONArray());
        t.put("voiceGateway", false);
        JSONObject top = new JSONObject(true);
        top.put("id", id);
        top.put("name", name);
        top.put("parent", "");
        top.put("order", 0);
        JSONArray m = new JSONArray();
        m.add(from.username());
        top.put("members", m);
        JSONArray deps = new JSONArray();
        deps.add(top);
        t.put("departments", deps);
        created.add(t);

        Xml.El made = new Xml.El("createTenement");
        Xml.El te = made.child("tenement").attr("id", id);
        te.child("name").text(name);
        te.child("shortName").text(name);
        te.child("creationDate").text(t.getString("creationDate"));
        te.child("userCount").text(1);
        te.child("status").text("active");
        te.child("superAdmin").attr("jid", from.bareJid());
        // the creator's other devices hear of it; the creator becomes its admin
        Xml.El ev = new Xml.El("createTenement");
        ev.child("tenement").attr("id", id).attr("name", name).attr("CreationDate", t.getString("creationDate"));
        ev.child("operator").attr("jid", from.fullJid()).attr("from", from.fullJid());
        tellOthers(from, id, ev);
        Xml.El asAdmin = new Xml.El("asAdmin");
        asAdmin.child("tenement").attr("id", id);
        tell(from.bareJid(), id, asAdmin);
        return wrap(made);
    }

    static Xml.El wrap(Xml.El e) {
        return new Xml.El("jeExtension").attr("xmlns", OrgPart.NS_ORG).add(e);
    }

    Xml.El message(String to, String tid, Xml.El ev) {
        Xml.El m = new Xml.El("message").attr("from", OrgPart.PART + "." + store.domain).attr("to", to)
                .attr("id", xmpp.nextId()).attr("tenementID", tid).attr("refreshUI", "true");
        m.child("jeEvent").attr("xmlns", OrgPart.NS_ORG).add(ev.copy());
        return m;
    }

    /** To every device of a user (kept while offline). */
    void tell(String bareJid, String tid, Xml.El ev) {
        xmpp.sendOrStore(message(bareJid, tid, ev));
    }

    /** To the acting user's other devices. */
    void tellOthers(XmppServer.Session from, String tid, Xml.El ev) {
        for (XmppServer.Session s : xmpp.sessionsOf(from.bareJid())) {
            if (s != from) {
                s.send(message(s.fullJid(), tid, ev));
            }
        }
    }
}
