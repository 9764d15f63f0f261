/*
 * Stand-in server (not part of the app): the version server part `jeversion.<domain>`
 * (NS/version). queryVersion answers the Android client version on offer (seed "installation":
 * version, download address, extControl, the version log); offer changes it and pushes the
 * clientVersionUpdate event to every online user. The APK on offer is served for download at
 * /apk/xyjt.apk.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VersionPart {

    static final String PART = "jeversion";
    static final String NS = XmppServer.NS_ROOT + "/version";
    static final String APK_PATH = "/apk/xyjt.apk";
    private static final Map<StandInServer, VersionPart> PARTS = new ConcurrentHashMap<StandInServer, VersionPart>();

    final StandInServer server;
    final Store store;

    VersionPart(StandInServer server) {
        this.server = server;
        this.store = server.store;
        PARTS.put(server, this);
    }

    /** The part running in that server. */
    public static VersionPart of(StandInServer server) {
        return PARTS.get(server);
    }

    void register() {
        store.files.put(APK_PATH, apk("1.0"));
        server.xmpp.register(PART, NS, new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) throws XmppServer.IqError {
                Xml.El req = payload.first();
                if (req == null || !req.name.equals("queryVersion")) {
                    throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
                }
                if (!"android".equals(req.attr("type"))) {
                    throw new XmppServer.IqError("cancel", "item-not-found", 404);
                }
                Xml.El out = new Xml.El("jeExtension").attr("xmlns", NS);
                fill(out.child("queryVersion"));
                return out;
            }
        });
    }

    JSONObject installation() {
        JSONObject i = store.seed.getJSONObject("installation");
        if (i == null) {
            i = new JSONObject(true);
            store.seed.put("installation", i);
        }
        return i;
    }

    void fill(Xml.El e) {
        JSONObject i = installation();
        e.child("version").text(i.getString("version"));
        e.child("downloadURL").text(i.getString("downloadURL").replace("${base}", server.baseUrl()));
        e.child("extControl").text(i.getString("extControl") == null ? "default" : i.getString("extControl"));
        Xml.El items = e.child("versionLog");
        JSONArray log = i.getJSONArray("versionLog");
        if (log != null) {
            for (Object o : log) {
                items.child("item").text(o);
            }
        }
    }

    /**
     * Offers a new version (extControl "default" or "force") with its log, puts its APK up and
     * pushes the update to every online user.
     */
    public void offer(String version, String extControl, String... log) {
        JSONObject i = installation();
        i.put("version", version);
        i.put("extControl", extControl);
        i.put("versionLog", new JSONArray(Arrays.<Object>asList((Object[]) log)));
        store.files.put(APK_PATH, apk(version));
        for (String user : store.users.keySet()) {
            Xml.El m = new Xml.El("message").attr("type", "normal").attr("from", PART + "." + store.domain)
                    .attr("to", store.jid(user)).attr("id", server.xmpp.nextId());
            fill(m.child("jeEvent").attr("xmlns", NS).child("clientVersionUpdate").attr("type", "android"));
            server.xmpp.deliver(m);
        }
    }

    /** The bytes of the APK on offer (a stand-in package: a zip header and filler, 256 KiB). */
    public byte[] apkBytes() {
        return store.files.get(APK_PATH);
    }

    static byte[] apk(String version) {
        byte[] b = new byte[256 * 1024];
        b[0] = 'P';
        b[1] = 'K';
        b[2] = 3;
        b[3] = 4;
        byte[] v = ("xyjt " + version).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        System.arraycopy(v, 0, b, 4, v.length);
        for (int k = 4 + v.length; k < b.length; k++) {
            b[k] = (byte) (k * 31);
        }
        return b;
    }
}
