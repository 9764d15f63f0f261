/*
 * Stand-in server (not part of the app): the organisation server part `jeorganization.<domain>`.
 * Answers getTenements / getTenement (namespace je:eim:org) with the user's teams (the seeded one
 * and those made through TeamPart, which also handles the team management requests) and their
 * departments, downloadOrg3 with the address of a gzip'd tar holding the organisation JSON
 * (departments with member jids, users with their team positions) served over HTTP, and
 * getOrgVersion (NS/organization), getFullDepartment (the user's departments in the asked team, or in
 * all, as paths from the top). Versions are hashes of the data, so they change when it does.
 * vCards: getVCard (users by jid or auth key, sent when the client's version is old, with a part for
 * each team of the user), getVCards (paged versions of the asked team's members, or of every user,
 * optionally with the cards), updateVCard (the user's own fields), bindAuthKey
 * (a new phone checked against the auth code sent to it), setHeadImg (NS/vcard) and getHeadImg.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

public class OrgPart {

    static final String PART = "jeorganization";
    static final String NS_ORG = "je:eim:org";
    static final String NS_ORGANIZATION = XmppServer.NS_ROOT + "/organization";
    static final String NS_VCARD = XmppServer.NS_ROOT + "/vcard";
    /** where the organisation files are served (plain HTTP, like the file server) */
    static final String ORG_PATH = "/plugins/eimplugin/org/";

    final Store store;
    final StandInServer server;
    /** team management (create, invite, accept/refuse, exit, delete) and the created teams */
    final TeamPart teams;

    OrgPart(StandInServer server) {
        this.server = server;
        this.store = server.store;
        this.teams = new TeamPart(store, server.xmpp);
    }

    void register(XmppServer xmpp) {
        xmpp.register(PART, NS_ORG, new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) throws XmppServer.IqError {
                Xml.El req = payload.first();
                if (req == null) {
                    throw new XmppServer.IqError("modify", "bad-request", 400);
                }
                Xml.El out = new Xml.El("jeExtension").attr("xmlns", NS_ORG);
                if (req.name.equals("getTenements") || req.name.equals("getTenement")) {
                    out.add(tenements(from.username(), req));
                } else if (req.name.equals("downloadOrg3")) {
                    out.add(downloadOrg(req));
                } else if (req.name.equals("getVCard")) {
                    out.add(getVCard(req));
                } else if (req.name.equals("getVCards")) {
                    out.add(getVCards(from.username(), req));
                } else if (req.name.equals("updateVCard")) {
                    out.add(updateVCard(from.username(), req));
                } else if (req.name.equals("getFullDepartment")) {
                    out.add(fullDepartments(req));
                } else if (req.name.equals("bindAuthKey")) {
                    bindAuthKey(from.username(), req);
                    return null;
                } else if (TeamPart.OPS.contains(req.name)) {
                    return teams.handle(from, req);
                } else {
                    throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
                }
                return out;
            }
        });
        xmpp.register(PART, NS_ORGANIZATION, new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) throws XmppServer.IqError {
                Xml.El req = payload.first();
                if (req != null && req.name.equals("getHeadImg")) {
                    return headImages(req);
                }
                if (req == null || !req.name.equals("getOrgVersion")) {
                    throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
                }
                Xml.El out = new Xml.El("jeExtension").attr("xmlns", NS_ORGANIZATION);
                out.child("getOrgVersion").child("version").text(orgVersion());
                return out;
            }
        });
        registerVcard(xmpp);
    }

    /** Adds the vcard handlers of NS/vcard (avatar address). */
    void registerVcard(XmppServer xmpp) {
        xmpp.register(PART, NS_VCARD, new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) throws XmppServer.IqError {
                Xml.El req = payload.first();
                if (req == null || !req.name.equals("setHeadImg") || req.childText("url") == null) {
                    throw new XmppServer.IqError("modify", "bad-request", 400);
                }
                store.users.get(from.username()).raw.put("avatar", req.childText("url"));
                return null;
            }
        });
    }

    Xml.El tenements(String username, Xml.El req) {
        Xml.El list = new Xml.El(req.name);
        for (JSONObject t : teams.all()) {
            String wanted = req.attr("id");
            if (TeamPart.isMember(t, username) && (wanted == null || wanted.isEmpty() || wanted.equals(t.getString("id")))) {
                tenement(list, t, req);
            }
        }
        return list;
    }

    void tenement(Xml.El list, JSONObject t, Xml.El req) {
        boolean deps = "true".equals(req.attr("includeDeps"));
        Xml.El te = list.child("tenement").attr("id", t.getString("id"));
        te.child("name").text(t.getString("name"));
        te.child("shortName").text(t.getString("shortName"));
        te.child("sipCode").text(t.getString("sipCode"));
        te.child("isVoiceGatawayEnabled").text(t.getBooleanValue("voiceGateway"));
        te.child("creationDate").text(t.getString("creationDate"));
        te.child("userCount").text(TeamPart.members(t).size());
        te.child("status").text(t.getString("status"));
        te.child("icon").text(t.getString("icon"));
        if (t.getString("superAdmin") != null) {
            te.child("superAdmin").attr("jid", store.jid(t.getString("superAdmin")));
        }
        JSONArray admins = t.getJSONArray("admins");
        if (admins != null) {
            for (Object a : admins) {
                te.child("admin").attr("jid", store.jid((String) a));
            }
        }
        if (deps) {
            Xml.El ds = te.child("departments");
            for (JSONObject d : TeamPart.departments(t)) {
                JSONArray m = d.getJSONArray("members");
                ds.child("department").attr("id", d.getString("id")).attr("parentId", d.getString("parent"))
                        .attr("name", d.getString("name")).attr("version", departmentVersion(d))
                        .attr("memberCount", m == null ? 0 : m.size()).attr("order", d.getIntValue("order"));
            }
        }
    }

    /** getFullDepartment: each department of the user in the asked team (or any) as its path from the top ("示例公司/研发部"). */
    Xml.El fullDepartments(Xml.El req) {
        Xml.El out = new Xml.El("getFullDepartment");
        Store.User u = req.find("user") == null ? null : userOf(req.find("user"));
        String tid = req.find("tenement") == null ? null : req.find("tenement").attr("id");
        for (JSONObject d : u == null ? new ArrayList<JSONObject>() : departmentsOf(u.username, tid)) {
            String path = d.getString("name");
            for (JSONObject p = byId(d.getString("parent")); p != null; p = byId(p.getString("parent"))) {
                path = p.getString("name") + "/" + path;
            }
            out.child("department").text(path);
        }
        return out;
    }

    JSONObject byId(String id) {
        for (JSONObject d : teams.allDepartments()) {
            if (d.getString("id").equals(id)) {
                return d;
            }
        }
        return null;
    }

    /** The departments listing the user, of the team tid (of every team when tid is empty). */
    List<JSONObject> departmentsOf(String username, String tid) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject t : teams.all()) {
            if (tid != null && !tid.isEmpty() && !tid.equals(t.getString("id"))) {
                continue;
            }
            for (JSONObject d : TeamPart.departments(t)) {
                JSONArray m = d.getJSONArray("members");
                if (m != null && m.contains(username)) {
                    out.add(d);
                }
            }
        }
        return out;
    }

    Xml.El downloadOrg(Xml.El req) throws XmppServer.IqError {
        List<JSONObject> deps = new ArrayList<JSONObject>();
        if ("custom".equals(req.attr("exportType"))) {
            for (Xml.El want : req.findAll("department")) {
                for (JSONObject d : teams.allDepartments()) {
                    if (d.getString("id").equals(want.attr("id"))) {
                        deps.add(d);
                    }
                }
            }
        } else {
            deps.addAll(teams.allDepartments());
        }
        String json = orgJson(deps).toJSONString();
        String name = Integer.toHexString(json.hashCode()) + ".tar.gz";
        try {
            store.files.put(ORG_PATH + name, tarGz("org.json", json.getBytes(StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new XmppServer.IqError("wait", "internal-server-error", 500);
        }
        Xml.El r = new Xml.El("downloadOrg3");
        r.child("downloadURL").text(server.baseUrl() + ORG_PATH + name);
        return r;
    }

    /** The organisation file as DepartOrganization reads it: {departments:[...], users:[...]}. */
    JSONObject orgJson(List<JSONObject> deps) {
        JSONArray departments = new JSONArray();
        Set<String> users = new LinkedHashSet<String>();
        for (JSONObject d : deps) {
            JSONObject o = new JSONObject(true);
            o.put("id", d.getString("id"));
            o.put("name", d.getString("name"));
            o.put("version", departmentVersion(d));
            JSONArray jids = new JSONArray();
            JSONArray m = d.getJSONArray("members");
            if (m != null) {
                for (Object u : m) {
                    jids.add(store.jid((String) u));
                    users.add((String) u);
                }
            }
            o.put("members", jids);
            departments.add(o);
        }
        JSONArray userList = new JSONArray();
        for (String name : users) {
            Store.User u = store.users.get(name);
            if (u == null) {
                continue;
            }
            JSONObject o = new JSONObject(true);
            o.put("jid", store.jid(u.username));
            o.put("name", u.name);
            o.put("englishName", Store.field(u, "englishName"));
            o.put("gender", Store.field(u, "gender"));
            o.put("signature", Store.field(u, "signature"));
            o.put("email", Store.field(u, "email"));
            o.put("mobile", Store.field(u, "phone"));
            o.put("sipAccount", Store.field(u, "sipAccount"));
            o.put("full_py", Store.field(u, "full_py"));
            o.put("short_py", Store.field(u, "short_py"));
            o.put("avatar", Store.field(u, "avatar"));
            o.put("version", userVersion(u));
            o.put("mainVersion", userVersion(u));
            o.put("metas", new JSONArray());
            JSONArray tl = new JSONArray();
            for (JSONObject t : teams.all()) {
            if (!TeamPart.isMember(t, u.username)) {
                continue;
            }
            JSONObject p = new JSONObject(true);
            p.put("tenementId", t.getString("id"));
            p.put("org", t.getString("name"));
            StringBuilder units = new StringBuilder();
            for (JSONObject d : TeamPart.departments(t)) {
                JSONArray dm = d.getJSONArray("members");
                if (dm != null && dm.contains(u.username)) {
                    units.append(units.length() == 0 ? "" : ",").append(d.getString("name"));
                }
            }
            p.put("orgunit", units.toString());
            p.put("position", Store.field(u, "position"));
            p.put("telephone", Store.field(u, "telephone"));
            p.put("extTelephone", Store.field(u, "extTelephone"));
            p.put("workEmail", Store.field(u, "email"));
            p.put("jobNumber", Store.field(u, "jobNumber"));
            p.put("memberStatus", u.status);
            p.put("metas", new JSONArray());
            p.put("exts", new JSONArray());
            tl.add(p);
            }
            o.put("tenements", tl);
            userList.add(o);
        }
        JSONObject root = new JSONObject(true);
        root.put("departments", departments);
        root.put("users", userList);
        return root;
    }

    /** A hash of the user's card with its team parts, so it changes when his fields or teams do. */
    String userVersion(Store.User u) {
        return Integer.toHexString(vCard(u, true).toString().hashCode() ^ u.status.hashCode());
    }

    String departmentVersion(JSONObject d) {
        StringBuilder sb = new StringBuilder(d.toJSONString());
        JSONArray m = d.getJSONArray("members");
        if (m != null) {
            for (Object o : m) {
                Store.User u = store.users.get((String) o);
                sb.append(u == null ? "" : userVersion(u));
            }
        }
        return Integer.toHexString(sb.toString().hashCode());
    }

    String orgVersion() {
        StringBuilder sb = new StringBuilder(store.team().getString("id"));
        for (JSONObject d : teams.allDepartments()) {
            sb.append(departmentVersion(d));
        }
        return Integer.toHexString(sb.toString().hashCode());
    }

    /** A gzip'd ustar archive with one file. */
    static byte[] tarGz(String fileName, byte[] data) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bo);
        byte[] h = new byte[512];
        put(h, 0, fileName, 100);
        put(h, 100, "0000644", 8);
        put(h, 108, "0000000", 8);
        put(h, 116, "0000000", 8);
        put(h, 124, String.format("%011o", data.length), 12);
        put(h, 136, String.format("%011o", System.currentTimeMillis() / 1000), 12);
        for (int i = 148; i < 156; i++) {
            h[i] = ' ';
        }
        h[156] = '0';
        put(h, 257, "ustar", 6);
        h[263] = '0';
        h[264] = '0';
        int sum = 0;
        for (byte b : h) {
            sum += b & 0xff;
        }
        put(h, 148, String.format("%06o", sum), 7);
        h[155] = ' ';
        gz.write(h);
        gz.write(data);
        gz.write(new byte[(512 - data.length % 512) % 512]);
        gz.write(new byte[1024]);
        gz.close();
        return bo.toByteArray();
    }

    private static void put(byte[] h, int off, String s, int len) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, h, off, Math.min(b.length, len));
    }

    /** The user a vCard request names: by jid, or by auth key (phone / e-mail). */
    Store.User userOf(Xml.El user) {
        String jid = user.attr("jid");
        if (jid != null) {
            int at = jid.indexOf('@');
            Store.User u = store.users.get(at < 0 ? jid : jid.substring(0, at));
            return u != null && (at < 0 || jid.substring(at + 1).equals(store.domain)) ? u : null;
        }
        String key = user.attr("key");
        return key == null ? null : store.user(key);
    }

    Xml.El getVCard(Xml.El req) {
        Xml.El out = new Xml.El("getVCard");
        boolean withDn = "true".equals(req.attr("withDn"));
        for (Xml.El want : req.findAll("user")) {
            Store.User u = userOf(want);
            if (u == null || userVersion(u).equals(want.attr("localVersion"))) {
                continue;
            }
            out.child("user").attr("jid", store.jid(u.username)).attr("version", userVersion(u));
            out.add(vCard(u, withDn));
        }
        return out;
    }

    /** Versions of the team's members (scope tenement) or of every user, a page at a time. */
    Xml.El getVCards(String username, Xml.El req) {
        List<Store.User> all = new ArrayList<Store.User>();
        boolean team = "tenement".equals(req.childText("scope"));
        JSONObject t = teams.byId(req.childText("tenementId") == null ? store.team().getString("id") : req.childText("tenementId"));
        for (Store.User u : store.users.values()) {
            if (!team || t != null && TeamPart.isMember(t, u.username)) {
                all.add(u);
            }
        }
        int start = intOf(req.childText("startIndex"), 0);
        int max = intOf(req.childText("maxNumber"), 30);
        boolean cards = "true".equals(req.childText("includeVCard"));
        boolean withDn = "true".equals(req.childText("withDn"));
        Xml.El out = new Xml.El("getVCards").attr("type", req.attr("type"));
        out.child("count").text(all.size());
        for (int i = start; i < all.size() && i < start + max; i++) {
            Store.User u = all.get(i);
            out.child("user").attr("jid", store.jid(u.username)).attr("version", userVersion(u))
                    .attr("mainVersion", userVersion(u));
            if (cards) {
                out.add(vCard(u, withDn));
            }
        }
        return out;
    }

    static int intOf(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /** The card as OrgIQProvider.parseVCardFields reads it, with a team part for each team of the user. */
    Xml.El vCard(Store.User u, boolean withDn) {
        Xml.El v = new Xml.El("vCard");
        String[][] fields = {{"name", "姓名"}, {"englishName", "英文名"}, {"avatar", "头像"}, {"gender", "性别"},
                {"signature", "签名"}, {"full_py", ""}, {"short_py", ""}, {"sipAccount", "分机"}, {"mobile", "手机"},
                {"email", "邮箱"}};
        int order = 0;
        for (String[] f : fields) {
            String value = f[0].equals("name") ? u.name : f[0].equals("mobile") ? Store.field(u, "phone")
                    : Store.field(u, f[0]);
            Xml.El e = v.child(f[0]).attr("order", order++).text(value);
            if (withDn && !f[1].isEmpty()) {
                e.attr("dn", f[1]);
            }
        }
        for (JSONObject t : teams.all()) {
            if (!TeamPart.isMember(t, u.username)) {
                continue;
            }
            Xml.El te = v.child("tenement").attr("id", t.getString("id"));
            StringBuilder units = new StringBuilder();
            for (JSONObject d : departmentsOf(u.username, t.getString("id"))) {
                units.append(units.length() == 0 ? "" : ",").append(d.getString("name"));
            }
            String[][] tf = {{"org", t.getString("name"), "公司"}, {"orgunit", units.toString(), "部门"},
                    {"position", Store.field(u, "position"), "职位"}, {"telephone", Store.field(u, "telephone"), "电话"},
                    {"workEmail", Store.field(u, "email"), "工作邮箱"}, {"extTelephone", Store.field(u, "extTelephone"), "分机号"},
                    {"jobNumber", Store.field(u, "jobNumber"), "工号"}, {"memberStatus", u.status, ""},
                    {"icon", t.getString("icon") == null ? "" : t.getString("icon"), ""}};
            order = 0;
            for (String[] f : tf) {
                Xml.El e = te.child(f[0]).attr("order", order++).text(f[1]);
                if (withDn && !f[2].isEmpty()) {
                    e.attr("dn", f[2]);
                }
            }
        }
        return v;
    }

    /** Own card fields the user may change; the phone and team fields are not among them. */
    static final java.util.List<String> EDITABLE = java.util.Arrays.asList("name", "englishName", "gender",
            "signature", "avatar", "email");

    Xml.El updateVCard(String username, Xml.El req) throws XmppServer.IqError {
        Store.User u = store.users.get(username);
        for (Xml.El a : req.findAll("attr")) {
            if (!EDITABLE.contains(a.attr("id"))) {
                throw new XmppServer.IqError("modify", "not-acceptable", 406);
            }
        }
        for (Xml.El a : req.findAll("attr")) {
            String id = a.attr("id");
            String value = a.text();
            u.raw.put(id, value);
            if (id.equals("name")) {
                u.name = value;
            } else if (id.equals("email")) {
                u.email = value;
            }
        }
        return new Xml.El("updateVCard").attr("version", userVersion(u));
    }

    /** Binds a new phone when the auth code sent to it matches (and is unused by others). */
    void bindAuthKey(String username, Xml.El req) throws XmppServer.IqError {
        String phone = req.childText("newMobile");
        String code = req.childText("authCode");
        String[] sent = phone == null ? null : store.authCodes.get(phone);
        if (sent == null || !sent[0].equals(code)) {
            throw new XmppServer.IqError("modify", "not-acceptable", 406);
        }
        Store.User other = store.user(phone);
        if (other != null && !other.username.equals(username)) {
            throw new XmppServer.IqError("cancel", "conflict", 409);
        }
        Store.User u = store.users.get(username);
        u.phone = phone;
        u.raw.put("phone", phone);
        store.authCodes.remove(phone);
    }

    /** getHeadImg (NS/organization): each asked user's avatar address. */
    Xml.El headImages(Xml.El req) {
        Xml.El out = new Xml.El("jeExtension").attr("xmlns", NS_ORGANIZATION);
        Xml.El g = out.child("getHeadImg");
        for (Xml.El want : req.findAll("user")) {
            Store.User u = userOf(want);
            if (u != null) {
                g.child("user").attr("jid", store.jid(u.username)).child("EXTVAL").text(Store.field(u, "avatar"));
            }
        }
        return out;
    }
}
