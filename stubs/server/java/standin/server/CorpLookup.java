/*
 * Stand-in server (not part of the app): the company lookup the first-run wizard and the welcome
 * screen use. GET /plugins/eimplugin/corp/identify?phone=... (or ?identifyCode=...) finds the company
 * of the account with that phone (or with that code) and answers
 * {resp_code:200, encryptType:"raw", data:{corpCode, corpName, eim.https.inner/outer.ip/port}},
 * the addresses being this server's own; an unknown phone or code gets resp_code 404 and resp_msg.
 * A company of the seed's "encryptedCorps" (with its own base64 "aesKey") gets encryptType "aes" and
 * data {encrypt: base64 of AES/CBC (IV = first 16 key bytes, PKCS7) over that data}; the key is not
 * sent (the client is to hold it).
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CorpLookup {

    static final String PATH = "/plugins/eimplugin/corp/identify";

    final StandInServer server;

    CorpLookup(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.web.page(PATH, new WebServer.Page() {
            public byte[] get(String path, String query) {
                if (!path.equals(PATH)) {
                    return null;
                }
                return lookup(param(query, "phone"), param(query, "identifyCode")).toJSONString()
                        .getBytes(StandardCharsets.UTF_8);
            }
        });
    }

    JSONObject lookup(String phone, String code) {
        JSONObject corp = server.store.seed.getJSONObject("corp");
        String aesKey = null;
        com.alibaba.fastjson.JSONArray encrypted = server.store.seed.getJSONArray("encryptedCorps");
        for (int i = 0; code != null && encrypted != null && i < encrypted.size(); i++) {
            if (code.equals(encrypted.getJSONObject(i).getString("corpCode"))) {
                corp = encrypted.getJSONObject(i);
                aesKey = corp.getString("aesKey");
            }
        }
        boolean found = corp != null && (code != null && code.equals(corp.getString("corpCode"))
                || phone != null && !phone.isEmpty() && phoneKnown(phone));
        JSONObject r = new JSONObject(true);
        if (!found) {
            r.put("resp_code", 404);
            r.put("resp_msg", code != null ? "企业代码不存在" : "该手机号未加入任何企业");
            return r;
        }
        JSONObject data = new JSONObject(true);
        data.put("corpCode", corp.getString("corpCode"));
        data.put("corpName", corp.getString("corpName"));
        data.put("eim.https.inner.ip", StandInServer.HOST);
        data.put("eim.https.outer.ip", StandInServer.HOST);
        data.put("eim.https.inner.port", server.web.httpsPort());
        data.put("eim.https.outer.port", server.web.httpsPort());
        r.put("resp_code", 200);
        r.put("resp_msg", "ok");
        r.put("encryptType", aesKey == null ? "raw" : "aes");
        if (aesKey == null) {
            r.put("data", data);
        } else {
            JSONObject sealed = new JSONObject();
            sealed.put("encrypt", encrypt(data.toJSONString(), aesKey));
            r.put("data", sealed);
        }
        return r;
    }

    /** AES/CBC, IV = the key's first 16 bytes, PKCS7 padding (PKCS5 in the JCE names), base64. */
    static String encrypt(String text, String base64Key) {
        try {
            byte[] key = Base64.getDecoder().decode(base64Key);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean phoneKnown(String phone) {
        for (Store.User u : server.store.users.values()) {
            if (phone.equals(u.phone)) {
                return true;
            }
        }
        return false;
    }

    static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String kv : query.split("&")) {
            if (kv.startsWith(name + "=")) {
                try {
                    return URLDecoder.decode(kv.substring(name.length() + 1), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
