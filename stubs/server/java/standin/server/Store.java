/*
 * Stand-in server (not part of the app): the data the stand-in server keeps, seeded from
 * stubs/server/seed.json (accounts, a team with departments, public accounts, properties) and
 * grown by what the clients send (messages, files, rooms...). In memory only.
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Store {

    public static class User {
        public String username;
        public String password;
        public String name;
        public String phone;
        public String email;
        public String status = "normal";
        public JSONObject raw;
    }

    /** One archived chat message. */
    public static class Archived {
        public final long id;
        public final String from;
        public final String to;
        public final long time;
        public final Xml.El message;

        Archived(long id, String from, String to, long time, Xml.El message) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.time = time;
            this.message = message;
        }
    }

    /** One friend application: from, to (bare jids), status applying / accept / refuse, time. */
    public static class FriendApply {
        public String from;
        public String to;
        public String status = "applying";
        public long time = System.currentTimeMillis();
        public boolean checked;
    }

    public final String domain;
    public final JSONObject seed;
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** server properties (client.secretKey, upload limits, urls...) */
    public final Map<String, String> properties = new LinkedHashMap<String, String>();
    public final Map<String, List<Xml.El>> offline = new ConcurrentHashMap<String, List<Xml.El>>();
    public final List<Archived> archive = new CopyOnWriteArrayList<Archived>();
    /** uploaded files by path */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** top (frequent) contacts and rooms per bare jid, with the version of each list */
    public final Map<String, List<String>> topContacts = new ConcurrentHashMap<String, List<String>>();
    public final Map<String, String> topContactVersions = new ConcurrentHashMap<String, String>();
    /** auth codes sent by "SMS"/mail, per auth key (phone or e-mail): the code and when it was made */
    public final Map<String, String[]> authCodes = new ConcurrentHashMap<String, String[]>();
    /** business friends per bare jid, and the friend applications (FriendPart) */
    public final Map<String, java.util.Set<String>> friends = new ConcurrentHashMap<String, java.util.Set<String>>();
    public final List<FriendApply> friendApplies = new CopyOnWriteArrayList<FriendApply>();
    /** invitations "sent" by SMS: "inviter-jid phone" */
    public final List<String> invitations = new CopyOnWriteArrayList<String>();
    private long nextArchiveId = 1;

    public Store(JSONObject seed) {
        this.seed = seed;
        this.domain = seed.getString("domain");
        for (Object o : seed.getJSONArray("users")) {
            JSONObject j = (JSONObject) o;
            User u = new User();
            u.username = j.getString("username");
            u.password = j.getString("password");
            u.name = j.getString("name");
            u.phone = j.getString("phone");
            u.email = j.getString("email");
            if (j.containsKey("status")) {
                u.status = j.getString("status");
            }
            u.raw = j;
            users.put(u.username, u);
        }
        JSONObject props = seed.getJSONObject("properties");
        if (props != null) {
            for (String k : props.keySet()) {
                properties.put(k, props.getString(k));
            }
        }
    }

    public static Store load(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            bo.write(b, 0, n);
        }
        return new Store(JSON.parseObject(new String(bo.toByteArray(), StandardCharsets.UTF_8)));
    }

    /** Finds a user by account name, phone or e-mail. */
    public User user(String key) {
        if (key == null) {
            return null;
        }
        User u = users.get(key);
        if (u != null) {
            return u;
        }
        for (User x : users.values()) {
            if (key.equals(x.phone) || key.equals(x.email)) {
                return x;
            }
        }
        return null;
    }

    public String jid(String username) {
        return username + "@" + domain;
    }

    /** A string field of the user's seed entry, "" when absent. */
    public static String field(User u, String key) {
        String v = u.raw.getString(key);
        return v == null ? "" : v;
    }

    /** The seeded team (tenement) with its departments. */
    public JSONObject team() {
        return seed.getJSONObject("team");
    }

    public List<JSONObject> departments() {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : team().getJSONArray("departments")) {
            out.add((JSONObject) o);
        }
        return out;
    }

    /** Departments the user is a member of. */
    public List<JSONObject> departmentsOf(String username) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject d : departments()) {
            JSONArray m = d.getJSONArray("members");
            if (m != null && m.contains(username)) {
                out.add(d);
            }
        }
        return out;
    }

    public JSONArray array(String key) {
        JSONArray a = seed.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    public void storeOffline(String bareJid, Xml.El message) {
        List<Xml.El> l = offline.get(bareJid);
        if (l == null) {
            l = Collections.synchronizedList(new ArrayList<Xml.El>());
            offline.put(bareJid, l);
        }
        l.add(message);
    }

    public List<Xml.El> takeOffline(String bareJid) {
        List<Xml.El> l = offline.remove(bareJid);
        return l == null ? Collections.<Xml.El>emptyList() : new ArrayList<Xml.El>(l);
    }

    public synchronized Archived archive(String fromBare, String toBare, Xml.El message) {
        Archived a = new Archived(nextArchiveId++, fromBare, toBare, System.currentTimeMillis(), message.copy());
        archive.add(a);
        return a;
    }
}
