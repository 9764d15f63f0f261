/*
 * Stand-in server (not part of the app): the CTI server part `cti.<domain>` (NS/cti) with the
 * PBX behind it, and `querysipaccount` (NS/groupanduser) on the domain.
 * - getPrivacySipConfig: the user's SIP account (seed users' sipAccount), its password, the SIP
 *   domain, the SBC list in the "host(TLS:port,TCP:port,UDP:port)" form and the conference
 *   privilege (seed "cti"); getPrivacyConfig: the user's call-minute limits.
 * - conferences: createConference (type 0 starts now and the PBX calls every participator:
 *   state 2 calling, then 3 in the conference; type 5 is an appointment), add / del / modify /
 *   update / removeParticipator (the chairman's SIP phone is called through the stand-in SIP
 *   engine's far end, RemotePeer, with "meet=<chairman>"), controlConference (mute all, lock),
 *   queryConference, queryOwn,
 *   queryConf / queryConfCount (history in a time range), delConference (ends a running one or
 *   cancels an appointment). Changes go to the users in the conference as jeEvent messages
 *   (conferenceMemberState, conferenceState, conferenceOver).
 * - callback: the PBX calls the user back at callbackPhone (kept in `callbacks`).
 * Errors carry the CTI result code as text (1 internal, 4 no privilege, 5 bad request).
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CtiPart {

    static final String PART = "cti";
    static final String NS = XmppServer.NS_ROOT + "/cti";
    static final String NS_GROUPANDUSER = XmppServer.NS_ROOT + "/groupanduser";

    /** participator states as the client reads them */
    public static final int M_IDLE = 0, M_CALLING = 2, M_IN = 3;
    /** roles: 0 listening (muted), 1 speaking, 2 chairman */
    public static final int R_MUTED = 0, R_SPEAK = 1, R_CHAIR = 2;
    /** conference states: 1 appointment, 2 running, 4 over (history says 3), 11 appointment cancelled */
    public static final int C_APPOINT = 1, C_RUNNING = 2, C_OVER = 4, C_CANCELLED = 11;

    /** How long the PBX takes to reach a participator's phone (ms). */
    public static volatile long answerDelay = 800;

    public static class Member {
        public int id;
        public String sipAccount = "", callNumber = "", name = "", email = "", jid;
        public int state = M_IDLE, role = R_SPEAK;
    }

    public static class Conf {
        public String serial, confId, wire, owner, subject = "", chatRoomId = "";
        public int type, state, version;
        public long start, end, duration;
        public boolean muted, locked;
        public final List<Member> members = new CopyOnWriteArrayList<Member>();
    }

    /** one callback call the PBX made */
    public static class Callback {
        public final String user, phone, name, serial;

        Callback(String user, String phone, String name, String serial) {
            this.user = user;
            this.phone = phone;
            this.name = name;
            this.serial = serial;
        }
    }

    /** the part of the running server (for tests) */
    public static volatile CtiPart running;

    final StandInServer server;
    final Store store;
    final XmppServer xmpp;
    final JSONObject cfg;
    public final Map<String, Conf> conferences = new ConcurrentHashMap<String, Conf>();
    public final List<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final ScheduledExecutorService pbx = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "standin-pbx");
            t.setDaemon(true);
            return t;
        }
    });

    CtiPart(StandInServer server) {
        this.server = server;
        this.store = server.store;
        this.xmpp = server.xmpp;
        JSONObject c = store.seed.getJSONObject("cti");
        this.cfg = c == null ? new JSONObject() : c;
    }

    void register() {
        running = this;
        xmpp.register(PART, NS, new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) throws XmppServer.IqError {
                Xml.El req = payload.first();
                if (req == null) {
                    throw error(5);
                }
                Store.User u = store.users.get(from.username());
                Xml.El out = new Xml.El("jeExtension").attr("xmlns", NS);
                String n = req.name;
                if (n.equals("getPrivacySipConfig")) {
                    out.add(sipConfig(u));
                } else if (n.equals("getPrivacyConfig")) {
                    out.add(callLimits(u));
                } else if (n.equals("createConference")) {
                    out.add(create(u, req));
                } else if (n.equals("queryConference")) {
                    out.add(query(u, confOrChaired(req)));
                } else if (n.equals("queryOwn")) {
                    out.add(queryOwn(u));
                } else if (n.equals("queryConf")) {
                    out.add(history(u, req));
                } else if (n.equals("queryConfCount")) {
                    out.child("queryConfCount").child("count").text(inRange(u, req).size());
                } else if (n.equals("addParticipator")) {
                    addParticipator(u, ownConf(u, req), req.find("participator"));
                } else if (n.equals("delParticipator")) {
                    delParticipators(ownConf(u, req), req);
                } else if (n.equals("removeParticipator")) {
                    removeParticipator(ownConf(u, req), req.find("participator"));
                } else if (n.equals("modifyParticipator")) {
                    modifyParticipator(ownConf(u, req), req.find("participator"));
                } else if (n.equals("updateParticipator")) {
                    updateParticipator(conf(req), req.find("participator"));
                } else if (n.equals("controlConference")) {
                    control(ownConf(u, req), req);
                } else if (n.equals("delConference")) {
                    finish(ownConf(u, req));
                } else if (n.equals("callback")) {
                    callback(u, req);
                } else {
                    throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
                }
                return out;
            }
        });
        xmpp.register("", NS_GROUPANDUSER, new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) {
                Store.User u = store.users.get(from.username());
                Xml.El q = new Xml.El("querysipaccount").attr("xmlns", NS_GROUPANDUSER);
                q.child("accountitem").attr("type", "sip").attr("server", sipDomain())
                        .attr("port", port("UDP", 5060)).attr("username", Store.field(u, "sipAccount"))
                        .attr("password", sipPassword(u));
                return q;
            }
        });
        // receipts of the member-state events
        xmpp.onMessageTo(PART + "." + store.domain, new XmppServer.MessageHook() {
            public void message(XmppServer.Session from, Xml.El message) {
            }
        });
    }

    static XmppServer.IqError error(int code) {
        String cond = code == 4 ? "forbidden" : code == 5 ? "bad-request" : "internal-server-error";
        String type = code == 4 ? "auth" : code == 5 ? "modify" : "wait";
        return new XmppServer.IqError(type, cond, code == 4 ? 403 : code == 5 ? 400 : 500).text(String.valueOf(code));
    }

    // ---- SIP account and limits

    JSONObject account(Store.User u) {
        JSONObject a = cfg.getJSONObject("accounts");
        JSONObject r = a == null ? null : a.getJSONObject(u.username);
        return r == null ? new JSONObject() : r;
    }

    String sipDomain() {
        String d = cfg.getString("sipDomain");
        return d == null ? "sip." + store.domain : d;
    }

    int port(String transport, int def) {
        JSONObject p = cfg.getJSONObject("sbcPorts");
        return p == null || !p.containsKey(transport) ? def : p.getIntValue(transport);
    }

    String sipPassword(Store.User u) {
        String p = account(u).getString("sipPassword");
        return p == null ? u.password : p;
    }

    public boolean conferenceEnabled(Store.User u) {
        JSONObject a = account(u);
        return !a.containsKey("conference") || a.getBooleanValue("conference");
    }

    /** The SBC list as ChatHelper.applyConfigString reads it: "host(TLS:p,TCP:p,UDP:p)". */
    String sbcString() {
        return StandInServer.HOST + "(TLS:" + port("TLS", 5061) + ",TCP:" + port("TCP", 5060) + ",UDP:"
                + port("UDP", 5060) + ")";
    }

    Xml.El sipConfig(Store.User u) {
        Xml.El r = new Xml.El("getPrivacySipConfig");
        String sip = Store.field(u, "sipAccount");
        r.child("sipAccount").text(sip);
        r.child("authAccount").text(sip);
        r.child("password").text(sipPassword(u));
        r.child("callPrefix").text(cfg.getString("callPrefix"));
        r.child("sipPort").text(port("UDP", 5060));
        r.child("sipServer").text(sipDomain());
        r.child("sbcServer").text(sbcString());
        r.child("state").text(sip.isEmpty() ? "disabled" : "enabled");
        r.child("speechCodec").text("PCMA");
        r.child("useDTMFInnerFlag").text("false");
        r.child("conferenceEnabled").text(conferenceEnabled(u));
        return r;
    }

    Xml.El callLimits(Store.User u) {
        JSONObject l = account(u).getJSONObject("callLimit");
        if (l == null) {
            l = new JSONObject();
        }
        Xml.El r = new Xml.El("getPrivacyConfig");
        r.child("isExtCallLimitEnabled").text(l.getBooleanValue("enabled"));
        r.child("availableMinute").text(l.getIntValue("availableMinute"));
        String[][] kinds = { { "city", "city" }, { "country", "country" }, { "international", "international" } };
        for (String[] k : kinds) {
            r.child(k[0] + "CallLimitEnabled").text(l.getBooleanValue(k[1] + "Enabled"));
            r.child(k[0] + "AvailableMinute").text(l.getIntValue(k[1] + "Minute"));
        }
        return r;
    }

    /** Changes a user's conference privilege and tells the user's connections (updatePrivacySipConfig). */
    public void setConferenceEnabled(String username, boolean enabled) {
        Store.User u = store.users.get(username);
        JSONObject accounts = cfg.getJSONObject("accounts");
        if (accounts == null) {
            accounts = new JSONObject();
            cfg.put("accounts", accounts);
        }
        JSONObject a = accounts.getJSONObject(username);
        if (a == null) {
            a = new JSONObject();
            accounts.put(username, a);
        }
        a.put("conference", enabled);
        Xml.El ev = new Xml.El("updatePrivacySipConfig");
        ev.child("password").text(sipPassword(u));
        ev.child("conferenceEnabled").text(enabled);
        push(store.jid(username), ev, false);
    }

    // ---- conferences

    Conf conf(Xml.El req) throws XmppServer.IqError {
        Conf c = conferences.get(String.valueOf(req.childText("serialNumber")).trim());
        if (c == null) {
            throw error(5);
        }
        return c;
    }

    /** By serial number, else (serial "0", as the SIP leg asks) the running one chaired by conferenceSipAccount. */
    Conf confOrChaired(Xml.El req) throws XmppServer.IqError {
        String sip = nz(req.childText("conferenceSipAccount")).trim();
        if (!conferences.containsKey(nz(req.childText("serialNumber")).trim()) && !sip.isEmpty()) {
            for (Conf c : conferences.values()) {
                if (c.state == C_RUNNING && sip.equals(Store.field(store.users.get(c.owner), "sipAccount"))) {
                    return c;
                }
            }
        }
        return conf(req);
    }

    /** A conference the user chairs and that is not over. */
    Conf ownConf(Store.User u, Xml.El req) throws XmppServer.IqError {
        Conf c = conf(req);
        if (!c.owner.equals(u.username)) {
            throw error(4);
        }
        if (c.state == C_OVER || c.state == C_CANCELLED) {
            throw error(5);
        }
        return c;
    }

    Store.User userOf(String sipAccount, String number) {
        for (Store.User x : store.users.values()) {
            String s = Store.field(x, "sipAccount");
            if (sipAccount != null && !sipAccount.isEmpty() && sipAccount.equals(s)) {
                return x;
            }
        }
        if (number == null || number.isEmpty()) {
            return null;
        }
        String n = number.replace("-", "");
        for (Store.User x : store.users.values()) {
            if (n.equals(x.phone) || n.equals(Store.field(x, "telephone").replace("-", ""))
                    || n.equals(Store.field(x, "extTelephone"))) {
                return x;
            }
        }
        return null;
    }

    Member member(Xml.El p) {
        Member m = new Member();
        m.id = ids.incrementAndGet();
        m.sipAccount = nz(p.attr("sipAccount"));
        m.callNumber = nz(p.attr("callNumber"));
        m.name = nz(p.attr("name"));
        m.email = nz(p.attr("email"));
        Store.User x = userOf(m.sipAccount, m.callNumber);
        if (x != null) {
            m.jid = store.jid(x.username);
            if (m.name.isEmpty()) {
                m.name = x.name;
            }
        }
        return m;
    }

    static String nz(String s) {
        return s == null || s.equals("null") ? "" : s;
    }

    Xml.El create(Store.User u, Xml.El req) throws XmppServer.IqError {
        if (!conferenceEnabled(u)) {
            throw error(4);
        }
        Xml.El ps = req.find("participators");
        List<Xml.El> list = ps == null ? new ArrayList<Xml.El>() : ps.findAll("participator");
        if (list.isEmpty()) {
            throw error(5);
        }
        final Conf c = new Conf();
        c.serial = String.valueOf(ids.incrementAndGet());
        c.confId = "c" + c.serial;
        c.wire = cfg.getString("confWireNumber") == null ? "9000" : cfg.getString("confWireNumber");
        c.owner = u.username;
        c.subject = nz(req.childText("subject"));
        c.chatRoomId = nz(req.childText("chatRoomId"));
        c.type = parseInt(req.childText("type"), 0);
        c.duration = parseInt(req.childText("duration"), 0);
        c.start = c.type == 5 ? time(req.childText("startTime")) : System.currentTimeMillis();
        String mySip = Store.field(u, "sipAccount");
        boolean chair = false;
        for (Xml.El p : list) {
            Member m = member(p);
            boolean dup = false;
            for (Member o : c.members) {
                dup |= o.callNumber.equals(m.callNumber) && o.sipAccount.equals(m.sipAccount);
            }
            if (dup) {
                continue;
            }
            if (!chair && (mySip.equals(m.sipAccount) || u.phone.equals(m.callNumber))) {
                m.role = R_CHAIR;
                chair = true;
            }
            c.members.add(m);
        }
        if (!chair) {
            Member m = new Member();
            m.id = ids.incrementAndGet();
            m.sipAccount = mySip;
            m.callNumber = u.phone;
            m.name = u.name;
            m.email = u.email;
            m.jid = store.jid(u.username);
            m.role = R_CHAIR;
            c.members.add(0, m);
        }
        c.state = c.type == 5 ? C_APPOINT : C_RUNNING;
        conferences.put(c.serial, c);
        Xml.El r = new Xml.El("createConference");
        r.child("serialNumber").text(c.serial);
        r.child("conferenceId").text(c.confId);
        r.child("confWireNumber").text(c.wire);
        if (!c.chatRoomId.isEmpty()) {
            r.child("chatRoomId").text(c.chatRoomId);
        }
        r.add(participators(c, true));
        if (c.state == C_RUNNING) {
            for (Member m : c.members) {
                dial(c, m);
            }
        }
        return r;
    }

    Xml.El participators(Conf c, boolean full) {
        Xml.El ps = new Xml.El("participators");
        for (Member m : c.members) {
            Xml.El p = ps.child("participator").attr("id", m.id).attr("sipAccount", m.sipAccount)
                    .attr("callNumber", m.callNumber).attr("role", m.role);
            if (full) {
                p.attr("jid", m.jid).attr("name", m.name).attr("email", m.email).attr("state", m.state);
            }
        }
        return ps;
    }

    /** The PBX calls a participator: calling now, in the conference once the phone answers. */
    void dial(final Conf c, final Member m) {
        m.state = M_CALLING;
        memberState(c, m);
        if (m.role == R_CHAIR && !m.sipAccount.isEmpty()) {
            sipLeg(m.sipAccount);
        }
        pbx.schedule(new Runnable() {
            public void run() {
                if (c.state == C_RUNNING && m.state == M_CALLING && c.members.contains(m)) {
                    m.state = M_IN;
                    memberState(c, m);
                }
            }
        }, answerDelay, TimeUnit.MILLISECONDS);
    }

    /**
     * The conference server calls the chairman's SIP phone (the stand-in SIP engine's far end),
     * the INVITE naming the conference by its chairman: "meet=<sip account>".
     */
    void sipLeg(String chairSip) {
        try {
            org.pjsip.pjsua.RemotePeer.incomingCallWithExt("sip:" + chairSip + "@" + sipDomain(), "meet=" + chairSip);
        } catch (Throwable noSipEngine) {
            // no SIP engine in this process: the phone leg alone
        }
    }

    int online(Conf c) {
        int n = 0;
        for (Member m : c.members) {
            if (m.state == M_IN) {
                n++;
            }
        }
        return n;
    }

    void memberState(Conf c, Member m) {
        c.version++;
        Xml.El ev = new Xml.El("conferenceMemberState");
        ev.child("serialNumber").text(c.serial);
        ev.child("conferenceId").text(c.confId);
        ev.child("onlineCount").text(online(c));
        ev.child("version").text(c.version);
        ev.child("participator").attr("id", m.id).attr("name", m.name).attr("sipAccount", m.sipAccount)
                .attr("callNumber", m.callNumber).attr("state", m.state).attr("role", m.role).attr("jid", m.jid);
        pushAll(c, ev, false);
    }

    void confState(Conf c, int state) {
        Xml.El ev = new Xml.El("conferenceState");
        ev.child("serialNumber").text(c.serial);
        ev.child("conferenceId").text(c.confId);
        ev.child("state").text(state);
        pushAll(c, ev, false);
    }

    /** To the chairman and every participator who is a user. */
    void pushAll(Conf c, Xml.El ev, boolean keep) {
        List<String> sent = new ArrayList<String>();
        String ownerJid = store.jid(c.owner);
        sent.add(ownerJid);
        push(ownerJid, ev, keep);
        for (Member m : c.members) {
            if (m.jid != null && !sent.contains(m.jid)) {
                sent.add(m.jid);
                push(m.jid, ev, keep);
            }
        }
    }

    void push(String jid, Xml.El ev, boolean keep) {
        Xml.El msg = new Xml.El("message").attr("type", "normal").attr("from", PART + "." + store.domain)
                .attr("to", jid).attr("id", xmpp.nextId());
        Xml.El e = ev.copy();
        msg.child("jeEvent").attr("xmlns", NS).add(e);
        if (keep) {
            xmpp.sendOrStore(msg);
        } else {
            xmpp.deliver(msg);
        }
    }

    Xml.El query(Store.User u, Conf c) throws XmppServer.IqError {
        boolean in = c.owner.equals(u.username);
        for (Member m : c.members) {
            in |= store.jid(u.username).equals(m.jid);
        }
        if (!in) {
            throw error(4);
        }
        Xml.El r = new Xml.El("queryConference");
        r.child("serialNumber").text(c.serial);
        r.child("conferenceId").text(c.confId);
        r.child("type").text(c.type);
        r.child("confWireNumber").text(c.wire);
        r.child("subject").text(c.subject);
        r.child("chairman").text(Store.field(store.users.get(c.owner), "sipAccount"));
        if (!c.chatRoomId.isEmpty()) {
            r.child("chatRoomId").text(c.chatRoomId);
        }
        r.child("version").text(c.version);
        r.add(participators(c, true));
        return r;
    }

    Xml.El queryOwn(Store.User u) {
        Xml.El r = new Xml.El("queryOwn");
        for (Conf c : conferences.values()) {
            if (c.state != C_RUNNING && c.state != C_APPOINT || !involved(u, c)) {
                continue;
            }
            Xml.El x = r.child("conference");
            x.child("serialNumber").text(c.serial);
            x.child("conferenceId").text(c.confId);
            x.child("subject").text(c.subject);
            x.child("type").text(c.type);
            x.child("chairman").text(Store.field(store.users.get(c.owner), "sipAccount"));
            x.child("state").text(c.state);
            x.child("confWireNumber").text(c.wire);
            x.child("startTime").text(c.start);
            x.child("duration").text(c.duration);
            x.child("onlineCount").text(online(c));
        }
        return r;
    }

    boolean involved(Store.User u, Conf c) {
        if (c.owner.equals(u.username)) {
            return true;
        }
        for (Member m : c.members) {
            if (store.jid(u.username).equals(m.jid)) {
                return true;
            }
        }
        return false;
    }

    List<Conf> inRange(Store.User u, Xml.El req) throws XmppServer.IqError {
        long from = time(req.childText("startTime"));
        long to = time(req.childText("endTime"));
        List<Conf> out = new ArrayList<Conf>();
        for (Conf c : conferences.values()) {
            if (involved(u, c) && c.start >= from && c.start <= to) {
                out.add(c);
            }
        }
        return out;
    }

    Xml.El history(Store.User u, Xml.El req) throws XmppServer.IqError {
        int max = parseInt(req.childText("number"), 0);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Xml.El r = new Xml.El("queryConf");
        int n = 0;
        for (Conf c : inRange(u, req)) {
            if (max > 0 && n++ >= max) {
                break;
            }
            Xml.El x = r.child("conference");
            x.child("confId").text(c.confId);
            x.child("serialNumber").text(c.serial);
            x.child("status").text(c.state);
            x.child("theme").text(c.subject);
            x.child("realStartTime").text(utc.format(new Date(c.start)));
            x.child("duration").text(c.duration);
            if (c.end > 0) {
                x.child("endTime").text(utc.format(new Date(c.end)));
            }
            x.add(participators(c, false));
        }
        return r;
    }

    void addParticipator(Store.User u, Conf c, Xml.El p) throws XmppServer.IqError {
        if (p == null || nz(p.attr("callNumber")).isEmpty() && nz(p.attr("sipAccount")).isEmpty()) {
            throw error(5);
        }
        if (c.locked) {
            throw error(5);
        }
        Member m = member(p);
        for (Member o : c.members) {
            if (o.callNumber.equals(m.callNumber) && o.sipAccount.equals(m.sipAccount)) {
                // already listed: the PBX calls again
                if (c.state == C_RUNNING && o.state == M_IDLE) {
                    dial(c, o);
                }
                return;
            }
        }
        c.members.add(m);
        if (c.state == C_RUNNING) {
            dial(c, m);
        }
    }

    Member byId(Conf c, Xml.El p) throws XmppServer.IqError {
        int id = p == null ? -1 : parseInt(p.attr("id"), -1);
        for (Member m : c.members) {
            if (m.id == id) {
                return m;
            }
        }
        throw error(5);
    }

    void delParticipators(Conf c, Xml.El req) throws XmppServer.IqError {
        Xml.El ps = req.find("participators");
        if (ps == null) {
            throw error(5);
        }
        for (Xml.El p : ps.findAll("participator")) {
            for (Member m : c.members) {
                if (m.role != R_CHAIR && m.callNumber.equals(nz(p.attr("callNumber")))
                        && m.sipAccount.equals(nz(p.attr("sipAccount")))) {
                    c.members.remove(m);
                    if (m.state != M_IDLE) {
                        m.state = M_IDLE;
                        memberState(c, m);
                    }
                }
            }
        }
    }

    void removeParticipator(Conf c, Xml.El p) throws XmppServer.IqError {
        Member m = byId(c, p);
        if (m.state == M_IDLE) {
            throw error(5);
        }
        m.state = M_IDLE;
        memberState(c, m);
    }

    void modifyParticipator(Conf c, Xml.El p) throws XmppServer.IqError {
        Member m = byId(c, p);
        int role = parseInt(p.attr("role"), -1);
        if (m.role == R_CHAIR || role != R_MUTED && role != R_SPEAK) {
            throw error(5);
        }
        m.role = role;
        memberState(c, m);
    }

    void updateParticipator(Conf c, Xml.El p) throws XmppServer.IqError {
        if (p == null) {
            throw error(5);
        }
        String oldNum = nz(p.attr("oldCallNumber"));
        String newNum = nz(p.attr("newCallNumber"));
        if (newNum.isEmpty() || c.state != C_RUNNING) {
            throw error(5);
        }
        for (Member m : c.members) {
            if (m.callNumber.equals(oldNum) && m.sipAccount.equals(nz(p.attr("sipAccount")))) {
                m.callNumber = newNum;
                dial(c, m);
                return;
            }
        }
        throw error(5);
    }

    void control(Conf c, Xml.El req) throws XmppServer.IqError {
        Xml.El atts = req.find("attibutes");
        if (atts == null || c.state != C_RUNNING) {
            throw error(5);
        }
        boolean mute = false, lock = false;
        for (Xml.El a : atts.findAll("att")) {
            if ("ConfMute".equals(a.attr("name"))) {
                mute = a.text().trim().equals("1");
            } else if ("ConfLock".equals(a.attr("name"))) {
                lock = a.text().trim().equals("1");
            }
        }
        c.locked = lock;
        if (mute != c.muted) {
            c.muted = mute;
            for (Member m : c.members) {
                if (m.role != R_CHAIR) {
                    m.role = mute ? R_MUTED : R_SPEAK;
                    memberState(c, m);
                }
            }
            // 3: everybody muted, 4: everybody may speak again
            confState(c, mute ? 3 : 4);
        }
    }

    /** Ends a running conference (state 0) or cancels an appointment (state 11); then the record. */
    void finish(Conf c) {
        int was = c.state;
        c.end = System.currentTimeMillis();
        if (was == C_RUNNING) {
            c.duration = Math.max(0, (c.end - c.start) / 1000);
        }
        c.state = was == C_APPOINT ? C_CANCELLED : C_OVER;
        for (Member m : c.members) {
            m.state = M_IDLE;
        }
        confState(c, was == C_APPOINT ? 11 : 0);
        Xml.El ev = new Xml.El("conferenceOver");
        ev.child("conferenceId").text(c.confId);
        ev.child("serialNumber").text(c.serial);
        ev.child("chairman").text(Store.field(store.users.get(c.owner), "sipAccount"));
        ev.child("confWireNumber").text(c.wire);
        ev.child("subject").text(c.subject);
        ev.child("startTime").text(c.start);
        ev.child("endTime").text(c.end);
        ev.child("durationSeconds").text(c.duration);
        ev.add(participators(c, true));
        pushAll(c, ev, true);
    }

    void callback(Store.User u, Xml.El req) throws XmppServer.IqError {
        String phone = nz(req.childText("callbackPhone")).replace("-", "").trim();
        if (!phone.matches("\\+?[0-9]{3,20}")) {
            throw error(5);
        }
        JSONObject l = account(u).getJSONObject("callLimit");
        if (l != null && l.getBooleanValue("enabled") && l.getIntValue("availableMinute") <= 0) {
            throw error(4);
        }
        callbacks.add(new Callback(u.username, phone, nz(req.childText("displayName")), nz(req.childText("serialNumber"))));
    }

    // ---- helpers

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Epoch ms of "yyyy-MM-dd HH:mm:ss", "yyyyMMdd00HHmm" (the client's start time) or ms. */
    static long time(String s) throws XmppServer.IqError {
        if (s == null || s.trim().isEmpty() || s.equals("null")) {
            throw error(5);
        }
        s = s.trim();
        if (s.matches("\\d{9,13}")) {
            return Long.parseLong(s);
        }
        if (s.matches("\\d{8}00\\d{4}")) {
            // the appointment's "yyyyMMdd00HHmm" (SimpleDateFormat parses no digits after a literal run)
            s = s.substring(0, 8) + s.substring(10);
        }
        String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmm", "yyyy-MM-dd HH:mm" };
        for (String p : patterns) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.ENGLISH);
            f.setLenient(false);
            try {
                return f.parse(s).getTime();
            } catch (ParseException ignored) {
            }
        }
        throw error(5);
    }
}
