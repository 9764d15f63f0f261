/*
 * Stand-in server (not part of the app): the utilities server part `jeutils.<domain>`
 * (NS/utils): getTime answers the server's clock in UTC with milliseconds; isAuthKeyRegistered,
 * getUsersWithAuthKey match phone numbers to accounts; createUsers makes (inactive) accounts for
 * invited phone contacts and inviteUsers "sends" them the invitation; queryUserBaseInfo searches
 * users by account, phone, e-mail or name.
 */
package standin.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UtilsPart {

    Store store;

    static final String PART = "jeutils";
    static final String NS = XmppServer.NS_ROOT + "/utils";

    UtilsPart() {
    }

    UtilsPart(Store store) {
        this.store = store;
    }

    void register(XmppServer xmpp) {
        xmpp.register(PART, NS, new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) throws XmppServer.IqError {
                Xml.El req = payload.first();
                Xml.El out = new Xml.El("jeExtension").attr("xmlns", NS);
                if (req != null && req.name.equals("getTime")) {
                    out.child("getTime").child("UTC").text(utcNow());
                    return out;
                }
                if (req == null || store == null) {
                    throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
                }
                synchronized (store.users) {
                    return users(from, req, out);
                }
            }
        });
    }

    Xml.El users(XmppServer.Session from, Xml.El req, Xml.El out) throws XmppServer.IqError {
        if (req.name.equals("isAuthKeyRegistered")) {
            Xml.El r = out.child(req.name);
            for (Xml.El p : req.findAll("authPhone")) {
                Store.User u = store.user(p.attr("value"));
                r.child("authPhone").attr("value", p.attr("value"))
                        .attr("isRegistered", u != null && !"inactive".equals(u.status));
            }
        } else if (req.name.equals("getUsersWithAuthKey")) {
            Xml.El r = out.child(req.name);
            for (Xml.El k : req.findAll("user")) {
                Store.User u = store.user(k.attr("key"));
                if (u == null) {
                    continue;
                }
                Xml.El e = r.child("user").attr("key", k.attr("key"));
                e.child("userId").text(u.username);
                e.child("tenementId").text(store.departmentsOf(u.username).isEmpty() ? "" : store.team().getString("id"));
                e.child("name").text(u.name);
                e.child("userStatus").text(u.status);
            }
        } else if (req.name.equals("createUsers")) {
            Xml.El r = out.child(req.name);
            for (Xml.El e : req.findAll("user")) {
                String phone = e.childText("authPhone");
                if (phone == null || phone.isEmpty()) {
                    continue;
                }
                if (store.user(phone) == null) {
                    Store.User u = new Store.User();
                    u.username = "u" + phone;
                    u.name = e.childText("name");
                    u.phone = phone;
                    u.password = "";
                    u.status = "inactive";
                    u.raw = new com.alibaba.fastjson.JSONObject(true);
                    u.raw.put("username", u.username);
                    u.raw.put("name", u.name);
                    u.raw.put("phone", phone);
                    u.raw.put("invitedBy", from.username());
                    store.users.put(u.username, u);
                }
                Xml.El c = r.child("user");
                c.child("name").text(e.childText("name"));
                c.child("authPhone").text(phone);
            }
        } else if (req.name.equals("inviteUsers")) {
            Xml.El r = out.child(req.name);
            for (Xml.El e : req.findAll("user")) {
                // the SMS gateway sits here: the invitation is only recorded
                store.invitations.add(from.bareJid() + " " + e.attr("authPhone"));
                r.child("user").attr("name", e.attr("name")).attr("authPhone", e.attr("authPhone"));
            }
        } else if (req.name.equals("queryUserBaseInfo")) {
            Xml.El k = req.find("user");
            String key = k == null ? "" : k.attr("key");
            int start = intText(req.childText("startIndex"), 0);
            int max = intText(req.childText("maxNumber"), 20);
            java.util.List<Store.User> found = new java.util.ArrayList<Store.User>();
            for (Store.User u : store.users.values()) {
                if (!"inactive".equals(u.status) && key != null && !key.isEmpty() && (key.equals(u.username)
                        || key.equals(u.phone) || key.equalsIgnoreCase(u.email) || u.name != null && u.name.contains(key))) {
                    found.add(u);
                }
            }
            Xml.El r = out.child(req.name);
            r.child("totalNumber").text(found.size());
            for (int i = Math.max(0, start); i < found.size() && i < start + max; i++) {
                Store.User u = found.get(i);
                Xml.El e = r.child("user").attr("jid", store.jid(u.username));
                e.child("name").text(u.name);
                e.child("desc").text(store.departmentsOf(u.username).isEmpty() ? "" : store.team().getString("name"));
            }
        } else {
            throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
        }
        return out;
    }

    static int intText(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static String utcNow() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
