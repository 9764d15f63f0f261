/*
 * Stand-in server (not part of the app): the privacy server part `jeprivacy.<domain>`
 * (NS/privacy): getSystemProperty answers the asked keys from the server properties,
 * isForcePwdChange and checkPwdChanged from the account's flags, modifyPwd checks the old password
 * and the password policy, stores the new one and logs the account's other connections out.
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;

public class PrivacyPart {

    static final String PART = "jeprivacy";
    static final String NS = XmppServer.NS_ROOT + "/privacy";

    final Store store;
    final XmppServer xmpp;

    PrivacyPart(Store store, XmppServer xmpp) {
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
                Store.User u = store.users.get(from.username());
                Xml.El out = new Xml.El("jeExtension").attr("xmlns", NS);
                if (req.name.equals("getSystemProperty")) {
                    out.add(properties(req));
                } else if (req.name.equals("isForcePwdChange")) {
                    Xml.El r = out.child("isForcePwdChange");
                    boolean force = u.raw.getBooleanValue("forcePwdChange");
                    r.child("isForce").text(force);
                    r.child("text").text(force ? store.seed.getString("pwdPolicy") : "");
                } else if (req.name.equals("checkPwdChanged")) {
                    out.child("checkPwdChanged").child("changed").text(u.raw.getBooleanValue("pwdChanged"));
                } else if (req.name.equals("modifyPwd")) {
                    modifyPwd(from, u, req.childText("oldPwd"), req.childText("newPwd"));
                    return null;
                } else {
                    throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
                }
                return out;
            }
        });
    }

    /** Each asked key with its value; keys the server doesn't know come back empty. */
    Xml.El properties(Xml.El req) {
        Xml.El r = new Xml.El("getSystemProperty");
        for (Xml.El p : req.findAll("property")) {
            String key = p.attr("key");
            if (key == null || key.isEmpty()) {
                continue;
            }
            String v = store.properties.get(key);
            r.child("property").attr("key", key).attr("value", v == null ? "" : v);
        }
        return r;
    }

    void modifyPwd(XmppServer.Session from, Store.User u, String oldPwd, String newPwd) throws XmppServer.IqError {
        if (oldPwd == null || !oldPwd.equals(u.password)) {
            throw new XmppServer.IqError("auth", "not-authorized", 401);
        }
        if (!acceptable(newPwd)) {
            throw new XmppServer.IqError("modify", "not-acceptable", 406).text(store.seed.getString("pwdPolicy"));
        }
        u.password = newPwd;
        JSONObject raw = u.raw;
        raw.put("password", newPwd);
        raw.put("pwdChanged", true);
        raw.put("forcePwdChange", false);
        // the account's other connections must log in again with the new password
        for (XmppServer.Session s : xmpp.sessionsOf(from.bareJid())) {
            if (s != from) {
                s.streamError("not-authorized", "密码已被修改，请重新登录", null);
            }
        }
    }

    /** The policy: at least 8 characters with letters and digits. */
    static boolean acceptable(String pwd) {
        return pwd != null && pwd.length() >= 8 && pwd.matches(".*[A-Za-z].*") && pwd.matches(".*[0-9].*");
    }
}
