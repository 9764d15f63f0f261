package com.renlelia.qixin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renlelia.qixin.JeApplication;

import java.util.Locale;

/**
 * App-wide settings kept across accounts: the server addresses (written by the server-setting
 * screens and the company lookup, read by ServerAddr), the login account and password, login
 * state flags, version prompts and the configuration values pushed by the server.
 */
public class ConfigUtils {
    private static final String PREFS = "eim_config";
    /** Server-pushed configuration (getGeneralConfig and system properties). */
    private static final String CONFIG_PREFS = "eim_server_config";

    public static final String KEY_INNER_IP = "eim.https.inner.ip";
    public static final String KEY_OUTER_IP = "eim.https.outer.ip";
    public static final String KEY_INNER_PORT = "eim.https.inner.port";
    public static final String KEY_OUTER_PORT = "eim.https.outer.port";

    /** ServerAddr treats this address as "not set". */
    public static final String NO_ADDRESS = "0.0.0.0";
    /** Default eim https port. */
    public static final int DEFAULT_PORT = 9091;
    /** Login state stored once the main screen is up. */
    public static final int STATE_LOGGED_IN = 12;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // ---------------- server addresses ----------------

    private static String defaultAddress(String resValue) {
        return TextUtils.isEmpty(resValue) ? NO_ADDRESS : resValue;
    }

    /** Inner (primary) server address; the built-in one, or 0.0.0.0, when none is set. */
    public static String getInnerAddress(Context context) {
        return getString(context, KEY_INNER_IP, defaultAddress(JeApplication.inIpAddr));
    }

    /** Outer (backup) server address; the built-in one, or 0.0.0.0, when none is set. */
    public static String getOuterAddress(Context context) {
        return getString(context, KEY_OUTER_IP, defaultAddress(JeApplication.outIpAddr));
    }

    /** Port of the inner server (the port the server-setting screens edit). */
    public static int getPort(Context context) {
        return prefs(context).getInt(KEY_INNER_PORT, DEFAULT_PORT);
    }

    public static int getOuterPort(Context context) {
        return prefs(context).getInt(KEY_OUTER_PORT, DEFAULT_PORT);
    }

    /** From the server-setting screens: one port for both addresses. */
    public static void saveServerAddress(Context context, String innerIp, String outerIp, int port) {
        saveHttpsServer(context, innerIp, port, outerIp, port);
    }

    /** From the company lookup (eim.https.inner/outer.ip/port). */
    public static void saveHttpsServer(Context context, String innerIp, int innerPort,
                                       String outerIp, int outerPort) {
        prefs(context).edit()
                .putString(KEY_INNER_IP, innerIp)
                .putInt(KEY_INNER_PORT, innerPort)
                .putString(KEY_OUTER_IP, outerIp)
                .putInt(KEY_OUTER_PORT, outerPort)
                .apply();
    }

    /** The address the user or the company lookup set, "" when none. */
    public static String getCustomServerAddress(Context context) {
        return getString(context, KEY_INNER_IP, "");
    }

    /** The built-in address. */
    public static String getDefaultServerAddress(Context context) {
        return JeApplication.inIpAddr;
    }

    /** Last reply of the getServerAddrConfig RPC, cached for ServerAddr.load. */
    public static String getServerAddrJson(Context context) {
        return getString(context, "server_addr_json", "{}");
    }

    public static void setServerAddrJson(Context context, String json) {
        putString(context, "server_addr_json", json);
    }

    // ---------------- account ----------------

    /** The login account (the phone number the user signs in with). */
    public static String getAccount(Context context) {
        return getString(context, "account", "");
    }

    public static void setAccount(Context context, String account) {
        putString(context, "account", account);
    }

    public static String getPassword(Context context) {
        return getString(context, "password", "");
    }

    public static void setPassword(Context context, String password) {
        putString(context, "password", password);
    }

    public static void clearPassword(Context context) {
        prefs(context).edit().remove("password").apply();
    }

    /** Full XMPP user (user@domain/resource) of the last successful login. */
    public static void saveXmppUser(Context context, String xmppUser) {
        putString(context, "xmpp_user", xmppUser);
    }

    public static String getXmppUser(Context context) {
        return getString(context, "xmpp_user", "");
    }

    /** Domain part of the last XMPP user, "" when none. */
    public static String getDomainName(Context context) {
        String user = getXmppUser(context);
        int at = user.indexOf('@');
        if (at < 0) {
            return "";
        }
        int slash = user.indexOf('/', at);
        return slash < 0 ? user.substring(at + 1) : user.substring(at + 1, slash);
    }

    /** A login succeeded before and the user has not logged out since. */
    public static boolean hasAccount(Context context) {
        return !TextUtils.isEmpty(getXmppUser(context)) && !TextUtils.isEmpty(getPassword(context))
                && !isLoggedOut(context);
    }

    /** Account and password are stored and the user has not logged out. */
    public static boolean isAutoLogin(Context context) {
        return !TextUtils.isEmpty(getAccount(context)) && !TextUtils.isEmpty(getPassword(context))
                && !isLoggedOut(context);
    }

    /** Forgets the password and the XMPP user; the account stays to prefill the login screen. */
    public static void clearLoginInfo(Context context) {
        prefs(context).edit().remove("password").remove("xmpp_user").apply();
    }

    /** Drops the per-user preferences of the current account. */
    public static void clearUserData(Context context) {
        PreferenceStore.clearUserPref(context);
    }

    /** The account last typed on the login screen. */
    public static void saveRecentAccount(Context context, String account) {
        putString(context, "recent_account", account);
    }

    public static int getLoginFailCount(Context context) {
        return prefs(context).getInt("login_fail_count", 0);
    }

    public static void setLoginFailCount(Context context, int count) {
        prefs(context).edit().putInt("login_fail_count", count).apply();
    }

    public static void setCorpCode(Context context, String corpCode) {
        putString(context, "corp_code", corpCode);
    }

    public static void setCorpName(Context context, String corpName) {
        putString(context, "corp_name", corpName);
    }

    // ---------------- server-pushed configuration ----------------

    /** A value of the server configuration, "" when the server did not send it. */
    public static String getConfigValue(Context context, String name) {
        return context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).getString(name, "");
    }

    public static void setProperty(Context context, String name, String value) {
        context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).edit()
                .putString(name, value).apply();
    }

    // ---------------- locale ----------------

    /** The language the user picked, or the system one. */
    public static Locale getLocale(Context context) {
        String tag = getString(context, "locale", "");
        if (TextUtils.isEmpty(tag)) {
            return Locale.getDefault();
        }
        String[] parts = tag.split("_", 2);
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** null forgets the choice (follow the system). */
    public static void saveLocale(Context context, Locale locale) {
        if (locale == null) {
            prefs(context).edit().remove("locale").apply();
        } else {
            putString(context, "locale", locale.getLanguage() + "_" + locale.getCountry());
        }
    }

    // ---------------- conference wire contact shown last ----------------

    public static void saveContactName(Context context, String name) {
        putString(context, "conf_contact_name", name);
    }

    public static String getSavedContactName(Context context) {
        return getString(context, "conf_contact_name", "");
    }

    public static void saveContactNumber(Context context, String number) {
        putString(context, "conf_contact_number", number);
    }

    public static String getSavedContactNumber(Context context) {
        return getString(context, "conf_contact_number", "");
    }

    // ---------------- login state flags ----------------

    /** Another device logged in with this account (stream conflict). */
    public static boolean isLoginConflict(Context context) {
        return getBoolean(context, "login_conflict", false);
    }

    public static void setLoginConflict(Context context, boolean value) {
        putBoolean(context, "login_conflict", value);
    }

    public static boolean isAccountDeleted(Context context) {
        return getBoolean(context, "account_deleted", false);
    }

    public static void setAccountDeleted(Context context, boolean value) {
        putBoolean(context, "account_deleted", value);
    }

    /** The password was changed elsewhere; the user must log in again. */
    public static boolean isPasswordModified(Context context) {
        return getBoolean(context, "password_modified", false);
    }

    public static void setPasswordModified(Context context, boolean value) {
        putBoolean(context, "password_modified", value);
    }

    /** The password policy requires a new password. */
    public static void setPasswordChangeRequired(Context context, boolean value) {
        putBoolean(context, "password_change_required", value);
    }

    /** After the user changed the password: the stored one is void, log in again. */
    public static void handlePasswordModified(Context context) {
        clearPassword(context);
        setNeedRelogin(context, true);
    }

    /** Text of the server's password policy (why the password must change). */
    public static void savePwdPolicyMessage(Context context, String message) {
        putString(context, "pwd_policy_message", message);
    }

    public static String getPwdPolicyMessage(Context context) {
        return getString(context, "pwd_policy_message", "");
    }

    public static void setNeedRelogin(Context context, boolean value) {
        putBoolean(context, "need_relogin", value);
    }

    public static void setForceLogout(Context context, boolean value) {
        putBoolean(context, "force_logout", value);
    }

    public static boolean isLoggedOut(Context context) {
        return getBoolean(context, "logged_out", false);
    }

    public static void setLoggedOut(Context context, boolean value) {
        putBoolean(context, "logged_out", value);
    }

    public static void setExitFlag(Context context, boolean value) {
        putBoolean(context, "exit", value);
    }

    /** The user left the organization. */
    public static void setDimission(Context context, boolean value) {
        putBoolean(context, "dimission", value);
    }

    /** Set when the server closed the session; no offline login afterwards. */
    public static void setOfflineLoginDisabled(Context context, boolean value) {
        putBoolean(context, "offline_login_disabled", value);
    }

    public static void setPolicyViolation(Context context, boolean value) {
        putBoolean(context, "policy_violation", value);
    }

    public static void saveKickReason(Context context, String reason) {
        putString(context, "kick_reason", reason);
    }

    public static void setBackgroundLogin(Context context, boolean value) {
        putBoolean(context, "background_login", value);
    }

    public static void setLoginState(Context context, int state) {
        prefs(context).edit().putInt("login_state", state).apply();
    }

    /**
     * The login mode: STATE_LOGGED_IN (12) once the main screen is up; 22 is the boot start, where
     * CoreService logs in by itself with no screen open.
     */
    public static int getLoginState(Context context) {
        return prefs(context).getInt("login_state", 0);
    }

    /** The server address changed; the connection must be rebuilt. */
    public static void setReconnectRequired(Context context, boolean value) {
        putBoolean(context, "reconnect_required", value);
    }

    public static void setWifiSsid(Context context, String ssid) {
        putString(context, "wifi_ssid", ssid);
    }

    // ---------------- versions ----------------

    public static void setUpgradeNeeded(Context context, boolean value) {
        putBoolean(context, "upgrade_needed", value);
    }

    /** The last version check found a newer version. */
    public static boolean hasNewVersion(Context context) {
        return getBoolean(context, "upgrade_needed", false);
    }

    public static void setPendingVersion(Context context, String version) {
        putString(context, "pending_version", version);
    }

    public static String getPendingVersion(Context context) {
        return getString(context, "pending_version", "");
    }

    /** A version the user chose to skip ("" for none). */
    public static void setSkippedVersion(Context context, String version) {
        putString(context, "skipped_version", version);
    }

    public static String getSkippedVersion(Context context) {
        return getString(context, "skipped_version", "");
    }

    /** Upgrade prompts are shown only once logged in. */
    public static boolean canShowUpdate(Context context) {
        return getLoginState(context) == STATE_LOGGED_IN;
    }

    // ---------------- first start, guides ----------------

    public static boolean isFirstLaunch(Context context) {
        return getBoolean(context, "first_launch", true);
    }

    public static void setFirstLaunch(Context context, boolean value) {
        putBoolean(context, "first_launch", value);
    }

    public static void setWizardShown(Context context, boolean value) {
        putBoolean(context, "wizard_shown", value);
    }

    /** The conference-control tips are still to be shown. */
    public static boolean isConfTipsShown(Context context) {
        return getBoolean(context, "conf_tips", true);
    }

    public static void setConfTipsShown(Context context, boolean value) {
        putBoolean(context, "conf_tips", value);
    }

    /** Tab icons carry the remind badge. */
    public static boolean shouldShowTabRemind(Context context) {
        return getBoolean(context, "tab_remind", false);
    }
}
