/*
 * Stand-in server (not part of the app): the account RPC methods of the web host. A 4-digit auth
 * code is made per auth key (phone or e-mail) and "sent" by keeping it in the store (the SMS
 * gateway sits on the server side); authCodeByAuthKey checks it, org.user.register creates an
 * account for the phone with it, utils.client.modifyPwd sets a new password with it.
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;

public class AccountPart {

    /** a code is good for 10 minutes; a new one may be asked for after 60 s */
    static final long CODE_LIFE = 10 * 60 * 1000L;
    static final long RESEND_GAP = 60 * 1000L;

    final Store store;
    final SecureRandom random = new SecureRandom();

    AccountPart(Store store) {
        this.store = store;
    }

    void register(WebServer web) {
        web.method("utils.client.applyAuthCodeByAuthKey", new WebServer.RpcMethod() {
            public Object call(JSONObject p) throws WebServer.RpcError {
                String key = p.getString("authKey");
                if (key == null || key.isEmpty()) {
                    throw new WebServer.RpcError(601, "缺少手机号");
                }
                Store.User u = store.user(key);
                if ("modifyPwd".equals(p.getString("type")) && (u == null || "inactive".equals(u.status))) {
                    throw new WebServer.RpcError(601, "账号不存在");
                }
                String[] old = store.authCodes.get(key);
                if (old != null && System.currentTimeMillis() - Long.parseLong(old[1]) < RESEND_GAP) {
                    throw new WebServer.RpcError(602, "获取验证码过于频繁");
                }
                String code = String.format("%04d", random.nextInt(10000));
                store.authCodes.put(key, new String[]{code, String.valueOf(System.currentTimeMillis())});
                System.out.println("standin: auth code for " + key + " made");
                JSONObject r = new JSONObject(true);
                r.put("sendTo", "byEmail".equals(p.getString("sendMode")) && u != null ? u.email : key);
                return r;
            }
        });
        web.method("utils.client.authCodeByAuthKey", new WebServer.RpcMethod() {
            public Object call(JSONObject p) throws WebServer.RpcError {
                check(p.getString("authKey"), p.getString("authCode"));
                JSONObject r = new JSONObject(true);
                r.put("authKey", p.getString("authKey"));
                return r;
            }
        });
        web.method("org.user.register", new WebServer.RpcMethod() {
            public Object call(JSONObject p) throws WebServer.RpcError {
                String phone = p.getString("phone");
                String name = p.getString("name");
                String password = p.getString("password");
                check(phone, p.getString("authCode"));
                if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
                    throw new WebServer.RpcError(605, "{\"message\":\"姓名和密码不能为空\"}");
                }
                Store.User old = store.user(phone);
                if (old != null && !"inactive".equals(old.status)) {
                    throw new WebServer.RpcError(613, "手机号已注册");
                }
                Store.User u = old != null ? old : new Store.User();
                if (old == null) {
                    u.username = "u" + phone;
                    u.raw = new JSONObject(true);
                    u.raw.put("username", u.username);
                    u.raw.put("phone", phone);
                }
                u.name = name;
                u.phone = phone;
                u.password = password;
                u.status = "normal";
                u.raw.put("name", name);
                u.raw.put("password", password);
                synchronized (store.users) {
                    store.users.put(u.username, u);
                }
                store.authCodes.remove(phone);
                JSONObject r = new JSONObject(true);
                r.put("userId", store.jid(u.username));
                return r;
            }
        });
        web.method("utils.client.modifyPwd", new WebServer.RpcMethod() {
            public Object call(JSONObject p) throws WebServer.RpcError {
                String key = p.getString("authKey");
                String password = p.getString("password");
                Store.User u = store.user(key);
                if (u == null) {
                    throw new WebServer.RpcError(601, "账号不存在");
                }
                check(key, p.getString("authCode"));
                if (password == null || password.length() < 6) {
                    throw new WebServer.RpcError(605, "{\"message\":\"" + store.seed.getString("pwdPolicy") + "\"}");
                }
                u.password = password;
                u.raw.put("password", password);
                store.authCodes.remove(key);
                return new JSONObject();
            }
        });
    }

    /** 612: wrong code; 615: no code asked for, or too old. */
    void check(String key, String code) throws WebServer.RpcError {
        String[] made = key == null ? null : store.authCodes.get(key);
        if (made == null || System.currentTimeMillis() - Long.parseLong(made[1]) > CODE_LIFE) {
            throw new WebServer.RpcError(615, "验证码已失效");
        }
        if (!made[0].equals(code)) {
            throw new WebServer.RpcError(612, "验证码错误");
        }
    }
}
