/*
 * Stores per-account client settings, server data and sync stamps in one private SharedPreferences
 * file whose name sits in the static fileName. createUserPref sets that name at login, and the
 * accessors open the file by that name on each call, so they depend on createUserPref having run
 * first. Writes use apply, which updates the in-memory value at once and writes to disk later;
 * only clearUserPref uses commit. Dates become strings through one shared, synchronized formatter.
 * Per-chat settings append a jid to a key prefix, while the theme color and PIN lock use
 * ThemeColorPreferences and LockStore instead of fileName.
 */
package com.renlelia.qixin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renlelia.qixin.providers.RecentContactDao;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.theme.ThemeColorPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jivesoftware.smack.util.StringUtils;

import static android.content.Context.MODE_PRIVATE;

public class PreferenceStore {

    /**
     * Name of the current account's file, "<account>_dyqx"; null until createUserPref runs, and no
     * method in this class sets it back to null.
     */
    public static String fileName = null;
    static String TAG = "PrefUtils";

    private static String strMessageNotify = "msg_notify_";
    /**
     * Key prefixes for per-chat entries: the full key is prefix plus jid, e.g. "draft_text_" +
     * "a@b" gives "draft_text_a@b". Draft and top keys use the bare address, while remind and
     * not-disturb keys use the jid exactly as passed.
     */
    private static String strDraftText = "draft_text_";
    private static String strNotDisturb = "not_disturb_";
    private static String strAlarm = "remind_";
    private static String strSetTop = "set_top_";

    /**
     * Only the first call in the process sets fileName. Later calls, even with another account,
     * keep the earlier name. Example: account "alice" gives the file "alice_dyqx".
     */
    public static void createUserPref(Context context, String account) {
        JeLog.d(TAG, "Login process, createUserPref called. fileName: "
                + fileName + " , userDataIdentification: " + account);
        if (fileName == null) {
            fileName = account + "_dyqx";
            SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
            JeLog.d(TAG, "fileName: " + fileName);
        }
    }

    /**
     * Removes every key from the current account's file but keeps fileName, so later reads hit the
     * same, now empty file and get their defaults. Does nothing when no account file was set.
     */
    public static void clearUserPref(Context context) {
        if (null != fileName) {
            JeLog.d(TAG, "clearUserPref, fileName is " + fileName);
            SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName,
                    MODE_PRIVATE);
            // commit writes synchronously before returning, so the file is empty on disk when this
            // method ends, unlike the apply used by the setters.
            mSharedPreferences.edit().clear().commit();
        }
    }

    public static void saveLastLoginTime(Context context, long currentTime) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Stored as the raw long the caller passes; this class applies no unit or conversion.
        editor.putLong("last_login_time", currentTime);
        editor.apply();
    }

    /**
     * get sip account
     *
     * @param context
     * @return
     */
    public static String getSipAccount(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Returns "" when no account was saved; getSipServerInfo uses this value as its third
        // element.
        String sipAccount = mSharedPreferences.getString("sip_account", "");
        return sipAccount;
    }

    /**
     * save sip account
     *
     * @param context
     * @param sipAccount
     */
    public static void saveSipAccount(Context context, String sipAccount) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("sip_account", sipAccount);
        // apply updates the in-memory map immediately, so a getSipAccount right after this sees
        // the new value even before the disk write finishes.
        editor.apply();
    }

    /**
     * get sip password
     *
     * @param context
     * @return
     */
    public static String getSipPassword(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        String sipPassword = mSharedPreferences.getString("sip_password", "");
        return sipPassword;
    }

    /**
     * save sip password
     *
     * @param context
     * @param sipPassword
     */
    public static void saveSipPassword(Context context, String sipPassword) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Stored exactly as given, with no transformation; getSipPassword returns "" until a value
        // is saved.
        editor.putString("sip_password", sipPassword);
        editor.apply();
    }

    /**
     * get account (for go auth)
     *
     * @param context
     * @return
     */
    public static String getAuthAccount(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Returns "" until saveAuthAccount has stored a value for this account file.
        String authAccount = mSharedPreferences.getString("auth_account", "");
        return authAccount;
    }

    /**
     * save account (for go auth)
     *
     * @param context
     * @param authAccount
     */
    public static void saveAuthAccount(Context context, String authAccount) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("auth_account", authAccount);
        editor.apply();
    }

    public static boolean isConferenceEnabled(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // An absent key reads as true, so conference features count as enabled for a fresh account
        // or after clearUserPref.
        boolean conferenceEnabled = mSharedPreferences.getBoolean("conferenceEnabled", true);
        return conferenceEnabled;
    }

    public static void setConferenceEnabled(Context context, boolean conferenceEnabled) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("conferenceEnabled", conferenceEnabled);
        editor.apply();
    }

    /**
     * get sip server info (sip server, empty entry, sip account)
     *
     * @param context
     * @return
     */
    public static String[] getSipServerInfo(Context context) {
        // Index 0 is the raw "sip_server" value, which may hold two servers joined by ";". Index 1
        // is always an empty string, and index 2 is the SIP account. Missing entries come back as
        // "".
        String[] sipServerInfo = {getSipServer(context), "", getSipAccount(context)};
        return sipServerInfo;
    }

    /**
     * get sip servers
     *
     * @param context
     * @return
     */
    public static String[] getSipServers(Context context) {
        // Returns exactly two server strings taken from "sip_server", or null when nothing is
        // stored.
        String[] sipServer = new String[2];
        if (getSipServerInfo(context) != null) {
            if (!TextUtils.isEmpty(getSipServer(context))) {
                // Examples: "a;b;c" gives {"a","b"}; "a" gives {"a","a"}; "a;" also gives
                // {"a","a"} because split drops trailing empty strings; ";b" gives {"","b"}.
                String[] strServers = getSipServer(context).split(";");
                if (strServers.length > 1) {
                    sipServer[0] = strServers[0];
                    sipServer[1] = strServers[1];
                } else {
                    // A single server fills both slots, so callers can read index 1 whenever the
                    // result is non-null.
                    sipServer[0] = strServers[0];
                    sipServer[1] = strServers[0];
                }
            } else {
                JeLog.d(TAG, "sipServers is null");
                // Callers must check for null: an empty or missing "sip_server" yields null rather
                // than an array.
                sipServer = null;
            }
        }
        return sipServer;
    }

    /**
     * get org version
     *
     * @param context
     * @return
     */
    public static String getOrgVersion(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Returns "" until "org_version" is stored in this account file.
        String clientVersion = mSharedPreferences.getString("org_version", "");
        return clientVersion;
    }

    /**
     * save call prefix
     *
     * @param context
     * @param callrule
     */
    public static void saveCallPrefix(Context context, String callrule) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("call_prefix", callrule);
        editor.apply();
    }

    /**
     * get SIP server address
     *
     * @param context
     * @return
     */
    public static String getSipServer(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // The raw value may carry two addresses separated by ";"; getSipServers splits it.
        String sipServerAddress = mSharedPreferences.getString("sip_server", "");
        return sipServerAddress;
    }

    /**
     * save SIP server address
     *
     * @param context
     * @param sipServerAddress
     */
    public static void saveSipServer(Context context, String sipServerAddress) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("sip_server", sipServerAddress);
        editor.apply();
        // Logged after apply; the new value is already readable in memory at this point.
        JeLog.d(TAG, "saveSipServerToPreferece, sipServer " + sipServerAddress);
    }

    /**
     * get SBC server
     *
     * @param context
     * @return
     */
    public static String getSbcServer(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Returns "" until saveSbcServer has stored a value.
        String sbcServer = mSharedPreferences.getString("sbc_server", "");
        return sbcServer;
    }

    /**
     * save SBC server
     *
     * @param context
     * @param sbcServer
     */
    public static void saveSbcServer(Context context, String sbcServer) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("sbc_server", sbcServer);
        editor.apply();
        JeLog.d(TAG, "saveSbcServerToPreferece, sbcServer " + sbcServer);
    }

    /**
     * check whether the first use or not
     *
     * @param context
     * @return
     */
    public static boolean isFirstUse(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // True until setFirstUse(false) is stored; clearUserPref makes it read true again.
        boolean isFirstUse = sharedPreferences.getBoolean("isFirstUse", true);
        return isFirstUse;
    }

    /**
     * save whether this is the first use
     *
     * @param context
     * @param isFirstUse
     */
    public static void setFirstUse(Context context, boolean isFirstUse) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isFirstUse", isFirstUse);
        editor.apply();
    }

    /**
     * Whether to save address book to local address book
     *
     * @param context
     * @return
     */
    public static boolean needSaveLocalContact(Context context) {
        // Unlike the other getters, this one checks fileName first and returns false when no
        // account file is set. With a file present, an absent key reads as true.
        if (null != fileName) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
            return sharedPreferences.getBoolean("need_savelocalcontact", true);
        }
        return false;
    }

    /**
     * Save the address book to local address book
     *
     * @param context
     * @param save
     */
    public static void setNeedSaveLocalContact(Context context, boolean save) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("need_savelocalcontact", save);
        editor.apply();
    }

    /**
     * Whether the phone number tip is needed
     *
     * @param context
     * @return
     */
    public static boolean needPhoneTip(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Defaults to true, so the tip counts as needed until setNeedPhoneTip(false) is saved.
        return sharedPreferences.getBoolean("need_phone_tip", true);
    }

    /**
     * save whether the phone number tip is needed
     *
     * @param context
     * @param need
     */
    public static void setNeedPhoneTip(Context context, boolean need) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("need_phone_tip", need);
        editor.apply();
    }

    /**
     * save syscontact version
     *
     * @param context
     * @param version
     */
    public static void saveSysContactVersion(Context context, String version) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("syscontact_version", version);
        editor.apply();
    }

    /**
     * get syscontact version
     * @param context
     * @return
     */
    public static String getSysContactVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Returns "" before the first saveSysContactVersion, which callers can treat as no version
        // stored.
        String version = sharedPreferences.getString("syscontact_version", "");
        return version;
    }

    /**
     * Whether to write SIP log
     *
     * @param context
     * @return
     */
    public static boolean isWriteSipLog(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // An absent key reads as true, so SIP logging counts as on until the key is written as
        // false.
        return sharedPreferences.getBoolean("write_sip_log", true);
    }

    /**
     * save outline phone id.
     */
    public static void saveOutlinePhoneId(Context context, long outlinePhoneId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("outline_phone_id", outlinePhoneId);
        editor.apply();
    }

    /**
     * get outline phone id.
     */
    public static long getOutlinePhoneId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Returns 0 until saveOutlinePhoneId is called, so 0 here means no id stored.
        return sharedPreferences.getLong("outline_phone_id", 0);
    }

    /**
     * Whether the soft keyboard to open the button sound
     *
     * @param context
     * @param open
     */
    public static void setKeyboardSoundEnabled(Context context, boolean open) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores only the user's choice; shouldPlayKeyboardSound combines it with the device
        // ringer mode.
        editor.putBoolean("softphone_keyboard_sound", open);
        editor.apply();
    }

    /**
     * get soft keyboard button sound state
     *
     * @param context
     * @return
     */
    public static boolean isKeyboardSoundEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        return sharedPreferences.getBoolean("softphone_keyboard_sound", true);
    }

    public static void setPinLockEnabled(Context context, boolean isEnable) {
        // Not kept in fileName: a new LockStore is built on each call for the user id reported by
        // the LockUserManager singleton, so the flag follows that id rather than the current
        // account file.
        new com.github.orangegangsters.lollipin.lib.managers.LockStore(context,
                com.github.orangegangsters.lollipin.lib.managers.LockUserManager.getInstance().getUserId()).setEnabled(isEnable);
    }

    public static boolean isPinLockEnabled(Context context) {
        // Reads through a fresh LockStore for the same user id that setPinLockEnabled uses.
        return new com.github.orangegangsters.lollipin.lib.managers.LockStore(context,
                com.github.orangegangsters.lollipin.lib.managers.LockUserManager.getInstance().getUserId()).isEnabled();
    }

    /**
     * Soft keyboard button sound setting combined with the ringer mode
     *
     * @param context
     * @return
     */
    public static boolean shouldPlayKeyboardSound(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Reads the same "softphone_keyboard_sound" key and default as isKeyboardSoundEnabled.
        boolean setting = sharedPreferences.getBoolean("softphone_keyboard_sound", true);

        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Plays only in RINGER_MODE_NORMAL. With the setting on, vibrate or silent mode gives
        // false; with the setting off, the result is false in every mode.
        boolean play = setting && (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
        return play;
    }

    /**
     * Whether the touch keyboard to open the vibration
     *
     * @param context
     * @param vibrate
     */
    public static void setVibrateEnabled(Context context, boolean vibrate) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("vibrate", vibrate);
        editor.apply();
    }

    /**
     * get touch keyboard vibration state
     *
     * @param context
     * @return
     */
    public static boolean isVibrateEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        return sharedPreferences.getBoolean("vibrate", true);
    }

    /**
     * Vibration setting combined with the ringer mode
     *
     * @param context
     * @return
     */
    public static boolean shouldVibrate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        boolean setting = sharedPreferences.getBoolean("vibrate", true);

        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Vibration is allowed in both normal and vibrate ringer modes; only silent mode turns it
        // off. For example, setting true in vibrate mode gives true, and setting true in silent
        // mode gives false.
        boolean vibrate = setting && (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT);
        return vibrate;
    }

    /**
     * Whether to ring
     *
     * @param context
     * @param ring
     */
    public static void setRingEnabled(Context context, boolean ring) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("ring", ring);
        editor.apply();
    }

    /**
     * get ring state
     *
     * @param context
     * @return
     */
    public static boolean isRingEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        return sharedPreferences.getBoolean("ring", true);
    }

    /**
     * Ring setting combined with the ringer mode
     *
     * @param context
     * @return
     */
    public static boolean shouldRing(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        boolean setting = sharedPreferences.getBoolean("ring", true);

        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Same rule as the keyboard sound: rings only in normal mode, not in vibrate or silent.
        boolean play = setting && (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
        return play;
    }

    /**
     * time offset value
     *
     * @param timeOffset
     */
    public static void saveTimeOffset(Context context, long timeOffset) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as a long with whatever unit and sign the caller uses; getTimeOffset returns 0
        // when none is saved.
        editor.putLong("time_offset", timeOffset);
        editor.apply();
    }

    /**
     * get time offset value
     *
     * @return
     */
    public static long getTimeOffset(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        return sharedPreferences.getLong("time_offset", 0);
    }

    /**
     * One formatter for every stamp key, with the pattern year/month/day
     * hour(0-23):minute:second:millisecond. The fixed English locale keeps the output from varying
     * with the device locale.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS", Locale.ENGLISH);

    private static String formatStamp(Date date) {
        // SimpleDateFormat keeps mutable state while formatting, so calls are serialized on the
        // formatter itself; without the lock, concurrent saves could produce garbled stamps. A
        // null date cannot be formatted, so callers must pass a Date.
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }

    /**
     * last received packet time.
     *
     * @param context
     * @param packetStamp
     */
    public static void saveLastRevPacketStamp(Context context, Date packetStamp) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // The stamp is stored as the formatted text, not a long, so the matching getter returns
        // that text, or "" before the first save. Reading it as time needs parsing with the same
        // pattern.
        String m = formatStamp(packetStamp);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("last_rev_packet_stamp", m);
        editor.apply();
    }

    /**
     * last received packet time.
     *
     * @param context
     * @return
     */
    public static String getLastRevPacketStamp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        String stamp = sharedPreferences.getString("last_rev_packet_stamp", "");
        return stamp;
    }

    public static void saveLastFetchVcardStamp(Context context, Date fetchVcardStamp) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Same text stamp scheme as saveLastRevPacketStamp, under its own key, so each sync kind
        // tracks its own last time.
        String m = formatStamp(fetchVcardStamp);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("last_fetch_vcard_stamp", m);
        editor.apply();
    }

    public static String getLastFetchVcardStamp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        String stamp = sharedPreferences.getString("last_fetch_vcard_stamp", "");
        return stamp;
    }

    public static void saveLastFetchRecentMsgStamp(Context context, Date fetchRecentMsgStamp) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Formatted through the same synchronized formatter; getLastFetchRecentMsgStamp returns ""
        // until this runs.
        String m = formatStamp(fetchRecentMsgStamp);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("last_fetch_recent_msg_stamp", m);
        editor.apply();
    }

    public static String getLastFetchRecentMsgStamp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        String stamp = sharedPreferences.getString("last_fetch_recent_msg_stamp", "");
        return stamp;
    }

    public static void saveLastGetApplyStamp(Context context, Date getApplyStamp) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Same stamp scheme under "last_get_apply_stamp"; the getter below reads that key and
        // returns "" if absent.
        String m = formatStamp(getApplyStamp);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("last_get_apply_stamp", m);
        editor.apply();
    }

    public static String getLastGetApplyStamp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        String stamp = sharedPreferences.getString("last_get_apply_stamp", "");
        return stamp;
    }

    public static void saveLastRevOffFileStamp(Context context, Date revOffFileStamp) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Same stamp scheme under "last_rev_offfile_stamp"; the key spelling must stay as is to
        // keep already stored values readable.
        String m = formatStamp(revOffFileStamp);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("last_rev_offfile_stamp", m);
        editor.apply();
    }

    public static String getLastRevOffFileStamp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        String stamp = sharedPreferences.getString("last_rev_offfile_stamp", "");
        return stamp;
    }

    public static void saveLastRevNotificationStamp(Context context, Date JLPmsgstamp) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        String m = formatStamp(JLPmsgstamp);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key is spelled "last_rev_notication"; any change to that spelling would leave
        // previously stored stamps unreachable.
        editor.putString("last_rev_notication", m);
        editor.apply();
    }

    public static String getLastRevNotificationStamp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        String stamp = sharedPreferences.getString("last_rev_notication", "");
        return stamp;
    }

    // save the time the chat rooms were fetched
    public static void saveGetChatroomsTime(Context context, Date getChatroomsTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Same stamp format as the other sync times; getChatroomsTime returns "" before the first
        // save.
        String m = formatStamp(getChatroomsTime);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("get_chatrooms_time", m);
        editor.apply();
    }

    public static String getChatroomsTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        String stamp = sharedPreferences.getString("get_chatrooms_time", "");
        return stamp;
    }

    public static int getWifiProtocol(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Reads an int under the key spelled "wifi_procotol", default 0; the spelling must match
        // whatever wrote it.
        return sharedPreferences.getInt("wifi_procotol", 0);
    }

    /**
     * show the missed call
     *
     * @param context
     * @param showFlag true to show , false will not show
     */
    public static void setShowMissedCall(Context context, boolean showFlag) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_missed_call", showFlag);
        editor.apply();
    }

    public static void saveDraftText(Context context, String jid, String draftText) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key uses the bare address, so drafts for "a@b/phone" and "a@b" share the single
        // entry "draft_text_a@b".
        editor.putString(strDraftText + StringUtils.parseBareAddress(jid), draftText);
        editor.apply();
    }

    public static String getDraftText(Context context, String jid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Returns "" when the chat has no stored draft.
        String draftText = sharedPreferences.getString(strDraftText + StringUtils.parseBareAddress(jid), "");
        return draftText;
    }

    /**
     * 设置是否置顶
     *
     * @param context
     * @param jid
     * @param notify
     */
    public static void setTop(Context context, String jid, boolean notify) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The notify argument is stored as the top flag under "set_top_" plus the bare jid;
        // isSetTop reads it back with default false.
        editor.putBoolean(strSetTop + StringUtils.parseBareAddress(jid), notify);
        editor.apply();
    }

    public static boolean isSetTop(Context context, String jid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        boolean setTop = sharedPreferences.getBoolean(strSetTop + StringUtils.parseBareAddress(jid), false);
        return setTop;
    }

    /**
     * @param context
     * @param showFlag true to show msg content , false will not show
     */
    public static void setShowMsgContent(Context context, boolean showFlag) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_msg_content", showFlag);
        editor.apply();
    }

    public static boolean isShowMsgContent(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Defaults to true. ResidentNotification calls this to decide whether the sender and
        // message text appear in its texts.
        return sharedPreferences.getBoolean("show_msg_content", true);
    }

    /**
     * 设置接收消息时是否通知
     *
     * @param context
     * @param jid
     * @param notify
     */
    public static void setNotifyState(Context context, String jid, boolean notify) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key is the bare jid with no prefix, so it shares its key space with putString and
        // getString, which also take a raw key.
        editor.putBoolean(StringUtils.parseBareAddress(jid), notify);
        editor.apply();
    }

    /**
     * 获取接收消息时的通知状态
     *
     * @param context
     * @param jid
     * @return
     */
    public static boolean getNotifyState(Context context, String jid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        boolean state = false;
        try {
            // getBoolean throws ClassCastException when the key holds a non-boolean, such as a
            // String written by putString under the same bare jid. The state then comes from
            // RecentContactDao.hasJid for that bare jid. An absent key gives false.
            state = sharedPreferences.getBoolean(StringUtils.parseBareAddress(jid), false);
        } catch (ClassCastException e) {
            e.printStackTrace();
            RecentContactDao dao = new RecentContactDao(context);
            state = dao.hasJid(StringUtils.parseBareAddress(jid));
        }

        return state;
    }

    public static String getTopContactVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Returns "" until saveTopContactVersion stores a version.
        String version = sharedPreferences.getString("topcontact_version", "");
        return version;
    }

    public static void saveTopContactVersion(Context context, String topcontactVersion) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("topcontact_version", topcontactVersion);
        editor.apply();
    }

    public static String getDownloadToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Returns "" when no token has been stored for this account file.
        String downloadToken = sharedPreferences.getString("download_token", "");
        return downloadToken;
    }

    public static void saveDownloadToken(Context context, String downloadToken) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("download_token", downloadToken);
        editor.apply();
    }

    public static void saveSoftKeyboardHeight(Context context, int softKeyboardHeight) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored in whatever unit the caller uses; getSoftKeyboardHeight returns the caller's
        // default until a value is saved.
        editor.putInt("default_softkeyboard_height", softKeyboardHeight);
        editor.apply();
    }

    public static int getSoftKeyboardHeight(Context context, int defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // The caller's defaultValue is returned only while the key is absent; once saved, the
        // stored height wins.
        int softKeyboardHeight = sharedPreferences.getInt("default_softkeyboard_height", defaultValue);
        return softKeyboardHeight;
    }

    public static String getSipCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Returns "" until "sip_code" is stored in this account file.
        String sipCode = sharedPreferences.getString("sip_code", "");
        return sipCode;
    }

    /**
     * 保存是否启用VoiceGataway业务
     *
     * @param context
     * @param booleanValue
     */
    public static void setVoiceGatewayEnabled(Context context, Boolean booleanValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // booleanValue must be non-null: it is unboxed for putBoolean, and unboxing null throws
        // NullPointerException. The key keeps its spelling "isvoicegataway_enabled", and
        // isVoiceGatewayEnabled defaults to false.
        editor.putBoolean("isvoicegataway_enabled", booleanValue);
        editor.apply();
    }

    /**
     * 获取是否启用VoiceGataway业务
     *
     * @param context
     * @return
     */
    public static boolean isVoiceGatewayEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        boolean voiceGatewayEnabled = sharedPreferences.getBoolean("isvoicegataway_enabled", false);
        return voiceGatewayEnabled;
    }

    public static void setFirstFetch(Context context, boolean first_fecth) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key is spelled "first_fecth"; any reader must use that exact spelling.
        editor.putBoolean("first_fecth", first_fecth);
        editor.apply();
    }

    public static void saveLoginIp(Context context, String loginIp) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("login_ip", loginIp);
        editor.apply();
    }

    public static String getLoginIp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Returns "" when no login address was saved.
        String loginIp = sharedPreferences.getString("login_ip", "");
        return loginIp;
    }

    /** The @-mention reminder of a chat: packet id of the last message that mentioned us. */
    public static void saveRemindTime(Context context, String jid, String time) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The jid is used as passed, so a full jid with a resource and its bare form map to
        // different "remind_" entries.
        editor.putString(strAlarm + jid, time);
        editor.apply();
    }

    public static String getRemindTime(Context context, String jid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        String time = sharedPreferences.getString(strAlarm + jid, "");
        return time;
    }

    public static boolean isNotDisturb(Context context, String jid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Also keyed by the raw jid with default false; callers must pass the same jid form they
        // used in setNotDisturb.
        boolean isnotDisturb = sharedPreferences.getBoolean(strNotDisturb + jid, false);
        return isnotDisturb;
    }

    public static void setNotDisturb(Context context, String jid, boolean isNotDisturb) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(strNotDisturb + jid, isNotDisturb);
        editor.apply();
    }

    public static String getDatabaseName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        String databaseName = sharedPreferences.getString("database_name", "");
        return databaseName;
    }

    public static void saveDatabaseName(Context context, String databaseName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("database_name", databaseName);
        editor.apply();
    }

    public static String getString(Context context, String jid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // A generic string entry keyed directly by the given text, default "". If a bare-jid key
        // already holds setNotifyState's boolean, getString throws ClassCastException.
        String simpleName = sharedPreferences.getString(jid, "");
        return simpleName;
    }

    public static void putString(Context context, String jid, String simpleName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(jid, simpleName);
        editor.apply();
    }

    public static boolean isFreeUser(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // An absent key reads as true, so an account counts as free until setFreeUser(false) is
        // stored.
        boolean isFreeUser = sharedPreferences.getBoolean("isFreeUser", true);
        return isFreeUser;
    }

    /**
     * 保存是否是免费用户
     *
     * @param context
     * @param booleanValue
     */
    public static void setFreeUser(Context context, Boolean booleanValue) {
        // Boxed like setVoiceGatewayEnabled: a null argument throws on unboxing.
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isFreeUser", booleanValue);
        editor.apply();
    }

    public static String getThemeColor(Context context) {
        // The color is kept by ThemeColorPreferences under the name "theme_pref", not in the
        // fileName file, so clearUserPref's clear does not touch it.
        ThemeColorPreferences themeColorPreferences = new ThemeColorPreferences(context, "theme_pref");
        return themeColorPreferences.getThemeColor();
    }

    public static void saveThemeColor(Context context, @NonNull String color) {
        ThemeColorPreferences themeColorPreferences = new ThemeColorPreferences(context, "theme_pref");
        // A null or empty color is replaced before storing; because the two literals compare
        // equal, the value written is "#FF008dd4".
        if (TextUtils.isEmpty(color)) {
            if ("xyjt".equalsIgnoreCase("xyjt")) {
                color = "#FF008dd4";
            } else {
                color = "#FFA00000";
            }
        }
        themeColorPreferences.setThemeColor(color);
    }

    /** A per-contact switch (the "add to top contacts" setting of a personal chat). */
    public static void setBooleanForJid(Context context, String jid, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Key is "jid_flag_" plus the jid as passed; the chained edit, put and apply behaves like
        // the separate editor steps used above.
        sharedPreferences.edit().putBoolean("jid_flag_" + jid, value).apply();
    }

    public static boolean getBooleanForJid(Context context, String jid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Returns false for a jid never set, or after clearUserPref.
        return sharedPreferences.getBoolean("jid_flag_" + jid, false);
    }

    /** The login reply said the user has no tenement (organization). */
    public static void setTenementListEmpty(Context context, boolean empty) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        // Written with apply like the other flags; it is stored in the current account file, so
        // clearUserPref removes it.
        sharedPreferences.edit().putBoolean("tenement_list_empty", empty).apply();
    }
}
