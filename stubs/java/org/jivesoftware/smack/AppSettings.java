/*
 * Stand-in for part of the modified Smack 3.x fork the app was written against (not available).
 * The fork's ConnectionConfiguration and XMPPConnection took the app's Context and read the app's
 * own settings from it. This class is that link: the XMPP address from the server-address reply
 * (ServerAddr: xmpp.login.ip / xmpp.login.port), the login account and password the login screen
 * stores (ConfigUtils), and the server time offset (PreferenceStore). The app classes are reached
 * by name so that the library compiles apart from the app.
 */
package org.jivesoftware.smack;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class AppSettings {

    private static final String SERVER_ADDR = "com.renlelia.qixin.service.ServerAddr";
    private static final String CONFIG_UTILS = "com.renlelia.qixin.utils.ConfigUtils";
    private static final String PREFERENCE_STORE = "com.renlelia.qixin.utils.PreferenceStore";

    private AppSettings() {
    }

    /** The XMPP login address of the last server-address reply, or null when none is known. */
    static String xmppHost() {
        Object value = serverAddrField("mXmppLoginIP");
        String host = value instanceof String ? ((String) value).trim() : null;
        // ServerAddr keeps "" or "0.0.0.0" while no reply has been loaded.
        if (host == null || host.length() == 0 || "0.0.0.0".equals(host)) {
            return null;
        }
        return host;
    }

    /** The XMPP login port of the last server-address reply (5222 before any reply). */
    static int xmppPort() {
        Object value = serverAddrField("mXmppLoginPort");
        return value instanceof Integer ? ((Integer) value).intValue() : 5222;
    }

    static String loginAccount(Context context) {
        return callString(CONFIG_UTILS, context, "getLoginAccount", "getAccount");
    }

    static String loginPassword(Context context) {
        return callString(CONFIG_UTILS, context, "getLoginPassword", "getPassword");
    }

    /** Server time minus local time in ms, as the app stored it; 0 when unknown. */
    static long timeOffset(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            Method m = Class.forName(PREFERENCE_STORE).getMethod("getTimeOffset", Context.class);
            Object v = m.invoke(null, context);
            return v instanceof Long ? ((Long) v).longValue() : 0;
        } catch (Throwable e) {
            return 0;
        }
    }

    private static Object serverAddrField(String name) {
        try {
            Class<?> c = Class.forName(SERVER_ADDR);
            Object instance = c.getMethod("getInstance").invoke(null);
            Field f = c.getField(name);
            return f.get(instance);
        } catch (Throwable e) {
            return null;
        }
    }

    private static String callString(String className, Context context, String... names) {
        if (context == null) {
            return null;
        }
        Class<?> c;
        try {
            c = Class.forName(className);
        } catch (Throwable e) {
            return null;
        }
        for (String name : names) {
            try {
                Method m = c.getMethod(name, Context.class);
                Object v = m.invoke(null, context);
                return v == null ? null : v.toString();
            } catch (NoSuchMethodException e) {
                // try the next name
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }
}
