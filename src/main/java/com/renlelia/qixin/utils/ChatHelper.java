package com.renlelia.qixin.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.Contact;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class ChatHelper {
    private static final String LOG_TAG = ChatHelper.class.getSimpleName();
    // Hex char array
    public static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    public static final Linkify.MatchFilter AT_FILTER = new AtMentionFilter();

    public static IQ sendIqSync(Connection conn, IQ req, IQ.Type type) {
        req.setType(type);
        req.setFrom(conn.getUser());
        JeLog.d(LOG_TAG, req.toXML());
        String xml = req.toXML();
        long startTime;
        long endTime;
        startTime = System.currentTimeMillis();
        IQ result = null;
        boolean isConnectedAndAuthenticated = conn.isConnected()
                && conn.isAuthenticated();
        if (isConnectedAndAuthenticated) {
            PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(req
                    .getPacketID()));
            try {
                conn.sendPacket(req);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            result = (IQ) collector.nextResult(5000);
            collector.cancel();
        }
        endTime = System.currentTimeMillis();
        if (result == null || result.getType() == IQ.Type.ERROR) {
            JeLog.i("syncSendIQ-1",
                    "error(response is null), type: " + type
                            + ", time exhaust: " + (endTime - startTime)
                            + ", request XML: " + xml);
        } else {
            JeLog.i("syncSendIQ-1", "succ, type: " + type
                    + ", time exhaust: " + (endTime - startTime)
                    + ", request XML: " + xml);
        }
        return result;
    }

    public static IQ sendIqSyncWithTimeout(Connection conn, IQ req,
            IQ.Type type, long timeout) {
        req.setType(type);
        req.setFrom(conn.getUser());
        JeLog.d(LOG_TAG, req.toXML());
        String xml = req.toXML();
        long startTime;
        long endTime;
        startTime = System.currentTimeMillis();
        IQ result = null;
        boolean isConnectedAndAuthenticated = conn.isConnected()
                && conn.isAuthenticated();
        if (isConnectedAndAuthenticated) {
            PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(req
                    .getPacketID()));
            try {
                conn.sendPacket(req);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            result = (IQ) collector.nextResult(timeout);
            collector.cancel();
        }
        endTime = System.currentTimeMillis();
        if (result == null || result.getType() == IQ.Type.ERROR) {
            JeLog.i("syncSendIQ-2",
                    "error(response is null), type: " + type
                            + ", time exhaust: " + (endTime - startTime)
                            + ", request XML: " + xml);
        } else {
            JeLog.i("syncSendIQ-2", "succ, type: " + type
                    + ", time exhaust: " + (endTime - startTime)
                    + ", response XML: " + result.toXML());
        }
        return result;
    }

    public static IQ sendIqWithRetry(Connection conn, IQ req, IQ.Type type,
            int retryTimes, int timeout) {
        req.setType(type);
        req.setFrom(conn.getUser());
        JeLog.d(LOG_TAG, req.toXML());
        String xml = req.toXML();
        long startTime;
        long endTime;
        startTime = System.currentTimeMillis();
        IQ result = null;
        boolean isConnectedAndAuthenticated = conn.isConnected()
                && conn.isAuthenticated();
        if (isConnectedAndAuthenticated) {
            PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(req
                    .getPacketID()));
            try {
                conn.sendPacket(req);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            result = (IQ) collector.nextResult(timeout);
            collector.cancel();
        }
        endTime = System.currentTimeMillis();
        retryTimes--;
        if (result == null || result.getType() == IQ.Type.ERROR) {
            JeLog.i("synSendIQWithReTry",
                    "error(response is null), type: " + type
                            + ", time exhaust: " + (endTime - startTime)
                            + ", request XML: " + xml);
            if (retryTimes > 0) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return sendIqWithRetry(conn, req, type, retryTimes, timeout);
            }
        } else {
            JeLog.i("synSendIQWithReTry", "succ, type: " + type
                    + ", time exhaust: " + (endTime - startTime)
                    + ", response XML: " + result.toXML());
        }
        return result;
    }

    public static boolean isDigitsOnly(String number) {
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(number);
        return m.matches();

    }

    /**
     * Removes all double-quotes and braces from the conference room name.
     * 
     * @param confnametmp
     * @return
     */
    public static String removeQuotesAndBraces(String confnametmp) {
        return confnametmp.replaceAll("\"", "").replace("{", "").replace("}",
                "");
    }

    public static void hideSoftInputForActivity(Context ct) {
        if (null == ct) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) ct
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (((Activity) ct).getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(((Activity) ct).getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean isValidPort(String port) {
        if (port.matches("\\d+\\.{0,1}\\d*")) {
            try {
                if (Integer.valueOf(port) < 0 || Integer.valueOf(port) > 65535) {
                    return false;
                } else {
                    return true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Validate the ipv4 address.
     * 
     * @param ip
     *            ipv4 address
     * @return true if the ip satisfy ipv4, otherwise false
     */
    public static boolean isValidIpv4(String ip) {
        return ip
                .matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
                        + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                        + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                        + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$");
    }

    /**
     * Validate the domain name. Labels may contain letters, digits and '-'
     * (not at the start or end), and the top level domain has 2 to 6 letters.
     * 
     * @param domain
     *            The domain name string.
     * @return true is the same as domain name, or false is not as domain name
     */
    public static boolean isValidDomain(String domain) {
        return domain
                .matches("^([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,6}$");
    }

    public static boolean isLocalAddress(String ip) {
        return ip
                .matches("(127[.]0[.]0[.]1)|(localhost)|(10[.]\\d{1,3}[.]\\d{1,3}[.]\\d{1,3})|(172[.]((1[6-9])|(2\\d)|(3[01]))[.]\\d{1,3}[.]\\d{1,3})|(192[.]168[.]\\d{1,3}[.]\\d{1,3})");
    }

    /**
     * Validate the inner address, outer address and Port.
     * 
     * @param ct
     *            The context of the activity.
     * @param wanIp
     *            The inner ip or domain string.
     * @param domain
     *            The outer ip or domain string.
     * @param port
     *            The port string.
     * @return true if the settings are valid, otherwise false
     */
    public static boolean validateConnectionSettings(Context ct, String wanIp,
            String domain, String port) {
        boolean saved = false;
        if (!wanIp.equals("")) {
            if (!isValidIpv4(wanIp) && !isValidDomain(wanIp)) {
                CustomToast
                        .makeCustomText(
                                ct,
                                ct.getResources().getString(
                                        R.string.invalid_inip),
                                0).show();
                return false;
            }
        }

        if (!domain.equals("")) {
            if (!isValidIpv4(domain) && !isValidDomain(domain)) {
                CustomToast.makeCustomText(
                        ct,
                        ct.getResources().getString(R.string.invalid_outip),
                        0).show();
                return false;
            }
        }

        if (!ChatHelper.isValidPort(port)) {
            CustomToast.makeCustomText(
                    ct,
                    ct.getResources().getString(R.string.invalid_port),
                    0).show();
            return false;
        } else {
            saved = true;
        }
        return saved;
    }

    /**
     * Strips HTML tags that specify a new paragraph (p and br tags).
     * 
     * @param message
     *            - the HTML-formatted message
     * @return A copy of the message without the paragraph tags.
     */
    public static String stripHtmlParagraphs(String message) {
        return message.replaceAll("(<\\/(?i)P><(?i)P>)|(<(?i)BR[^>]*>)", "\n")
                .replaceAll("<\\/*(?i)P\\s*\\/*>", "").replaceAll("(?i)&nbsp;", " ");
    }

    public static String replaceSmileyCodes(Context context, String text) {
        String result = "";
        Pattern pattern = Pattern.compile("[^0-9]");
        String[] ary = text.split("#");

        try {
            for (int pos = 0; pos < ary.length; pos++) {
                if (TextUtils.isEmpty(ary[pos])) {
                    continue;
                }
                if (!isSmileyCode(ary[pos])) {
                    result += ary[pos];
                } else {
                    Matcher matcher = pattern.matcher(ary[pos]);
                    Class cls = Class.forName("com.renlelia.qixin.R$string");
                    String strSmiley = ary[pos];
                    try {
                        int id = (Integer) cls.getField(
                                "smiley_str_"
                                        + matcher.replaceAll("").toString())
                                .get(cls);
                        strSmiley = context.getResources().getString(id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    result += strSmiley;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String escapeXmlAmpersand(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        String result;
        str = replaceAllOccurrences(str, "&", "&amp;");
        result = replaceAllOccurrences(str, "\'", "&apos;");

        return result;
    }

    public static String unescapeXmlEntities(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        String result;
        result = replaceAllOccurrences(str, "&nbsp;", " ");
        result = replaceAllOccurrences(result, "&amp;", "&");
        result = replaceAllOccurrences(result, "&apos;", "\'");

        return result;
    }

    public static String escapeHtmlEntities(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        // The ampersand must be escaped first!
        String result;
        result = replaceAllOccurrences(str, "&", "&amp;");
        result = replaceAllOccurrences(result, "<", "&lt;");
        result = replaceAllOccurrences(result, ">", "&gt;");
        result = replaceAllOccurrences(result, "\'", "&apos;");
        result = replaceAllOccurrences(result, "\"", "&quot;");

        return result;
    }

    public static String stripPhoneFormatting(String num) {
        return num.replaceAll(" ", "").replaceAll("\\(", "").replaceAll("\\)", "")
                .replaceAll("\\+86", "").replaceAll("\\-", "");
    }

    public static String replaceAllOccurrences(String str, String from, String to) {
        String result;

        if (TextUtils.isEmpty(str)) {
            result = null;
        } else {
            result = "";
            int off = str.indexOf(from);
            if (off >= 0) {
                while (off >= 0) {
                    result += str.substring(0, off) + to;
                    str = str.substring(off + from.length());
                    off = str.indexOf(from);
                }
                result += str;
            } else {
                result = str;
            }
        }
        return result;
    }

    public static boolean isSmileyCode(String code) {
        boolean result = false;

        if (TextUtils.isEmpty(code)) {
            return false;
        }

        Pattern p = Pattern.compile("smiley_[0-9]{1,2}.png(.*)");
        Matcher m = p.matcher(code);
        result = m.matches();

        return result;
    }

    public static boolean isNewlinesOnly(String str) {
        Pattern p = Pattern.compile("[\n]+");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    public static String extractHost(String url) {
        String host = "";
        Pattern pa = Pattern.compile("([a-z]+://)?([^:/]*)(/?.*)",
                Pattern.CASE_INSENSITIVE);
        if (!TextUtils.isEmpty(url)) {
            try {
                Matcher ma = pa.matcher(url);
                if (ma.matches()) {
                    host = ma.group(2);
                }
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return host;
    }

    private static Map<String, String> cache = new HashMap<String, String>();

    public static void searchContacts(String searchText,
            List<Vcard> searchResultList, List<Vcard> vcardList) {
        if (TextUtils.isEmpty(searchText)) {
            JeLog.e(ChatHelper.LOG_TAG, "search text is null");
            return;
        }
        if (null == vcardList) {
            return;
        }

        if (searchText.replace(" ", "").replace("-", "").matches("(^\\d{1,20}$)")) {
            for (Vcard vcard : vcardList) {
                if (JeApplication.debugMode) {
                    if (searchResultList.size() > JeApplication.inputTimeout) {
                        return;
                    }
                }
                if (!vcard.getWorkCell().getPhoneNum().contains(searchText)) {
                    continue;
                }
                searchResultList.add(vcard);
            }
            return;
        }

        for (Vcard vcard : vcardList) {
            if (JeApplication.debugMode) {
                if (searchResultList.size() > JeApplication.inputTimeout) {
                    return;
                }
            }

            String upCaseText = "";
            if (null != vcard.getNickName() && vcard.getNickName().contains(searchText)) {
                searchResultList.add(vcard);
                continue;
            }
            if (null != vcard.getPinyin()) {
                upCaseText = searchText.toUpperCase(Locale.getDefault());
                if (vcard.getPinyin().toUpperCase(Locale.getDefault())
                        .contains(upCaseText)) {
                    searchResultList.add(vcard);
                    continue;
                }
            }
            if (null != vcard.getShortPinyin()) {
                upCaseText = searchText.toUpperCase(Locale.getDefault());
                if (vcard.getShortPinyin().replaceAll(" ", "")
                        .toUpperCase(Locale.getDefault()).contains(upCaseText)) {
                    searchResultList.add(vcard);
                }
            }
        }
    }

    /**
     * Get nickname by bareJid
     *
     * @param context
     *            The context of the activity.
     * @param bareJid
     *            the string of bare jid.
     *
     * @return return nickname passed in bareJid.
     */
    public static String getContactName(Context context, String bareJid) {
        String participantName = null;

        participantName = VcardHelper.getInstance(context).getNickName(bareJid);

        if (null == participantName) {
            participantName = StringUtils.parseName(bareJid);
        }
        return participantName;
    }

    /**
     * Check if the text is who the user want to notify.
     *
     * @param context
     *            The context of the activity.
     * @param text
     *            the string with @.
     * @param who
     *            the string of bare jid.
     *
     * @return true if the text is notified the appointed user, otherwise false
     */
    public static boolean isAtMentionOf(Context context, String text, String who) {
        // Lower case for @all
        if (!TextUtils.isEmpty(text) && text.startsWith("@")) {
            if (text.toLowerCase().startsWith("@all")
                    || text.startsWith("@"
                            + context.getResources().getString(R.string.at_all))
                    || text.startsWith("@"
                            + context.getResources().getString(R.string.at_all_member))
                    || text.startsWith("@"
                            + VcardHelper.getInstance(context)
                                    .getNickName(who))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the msg type when sending via ClipBoard or other app.
     *
     * @param context
     *            The context of the activity.
     * @param intent
     *            the intent contains msg info.
     *
     * @return the msg type.
     */
    public static int getMsgTypeFromIntent(Context context, Intent intent) {
        String action = intent.getAction();
        String mimeType = intent.getType();
        int msgType = 33;

        if (Intent.ACTION_SEND.equals(action) && mimeType != null) {
            // check if the type is text
            String data = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(data)) {
                return 11;
            } else if (mimeType.startsWith("image/")) {
                msgType = 22;
            } else if (mimeType.startsWith("text/x-vcard")) {
                msgType = 44;
            }
        } else {
            msgType = 0;
        }
        JeLog.d(LOG_TAG, "###action " + action + " type " + mimeType + " msgType " + msgType);

        return msgType;
    }

    /**
     * Start chat activity by jid.
     *
     * @param context
     *            The context of the activity.
     * @param cls
     *            the class of the activity to start.
     * @param jid
     *            the jid.
     * @param participantName
     *            the name of the user.
     * @param chatType
     *            the type of chat.
     *
     */
    public static void startChatActivity(Context context, Class<?> cls, String jid,
            String participantName, int chatType) {
        Intent intent = new Intent(context, cls);
        intent.setData(Contact.makeXmppUri(StringUtils
                .parseBareAddress(jid)));
        intent.putExtra("vcard_start_chat", true);
        intent.putExtra("chat_type", chatType);
        intent.putExtra("participant_name", participantName);
        context.startActivity(intent);
    }

    /**
     * Start Profile activity by jid.
     *
     * @param context
     *            The context of the activity.
     * @param cls
     *            the class of the activity to start.
     * @param jid
     *            the jid.
     * @param service
     *            the instance of ICoreService.
     *
     */
    public static void startProfileActivity(Context context, Class<?> cls, String jid,
            ICoreService service) {
        try {
            if (null == service.getVcardManager().getVcardFromDB(jid)) {
                return;
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }

        Intent intent = new Intent(context, cls);
        intent.putExtra("jid", StringUtils.parseBareAddress(jid));
        context.startActivity(intent);
    }

    /**
     * Get the text of a presence status.
     *
     * @param context
     *            The context of the activity.
     * @param presenceStatus
     *            the status of presence.
     *
     * @return the string of status.
     */
    public static String getPresenceStatusText(Context context, int presenceStatus) {
        String status = "";
        switch (presenceStatus) {
        case 1:
            status = context.getResources().getString(
                    R.string.status_uc_online);
            break;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            status = context.getResources().getString(
                    R.string.status_mobile_online);
            break;
        default:
            status = context.getResources()
                    .getString(R.string.status_disconnect);
            break;
        }
        return status;
    }

    /**
     * Hide the soft input when clicking.
     *
     * @param context
     *            The context of the activity.
     * @param editText
     *            the editText in the screen.
     *
     */
    public static void hideSoftInputForView(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Focus the inputting view and show the keyboard when clicking.
     *
     * @param context
     *            The context of the activity.
     * @param editText
     *            the editText in the screen.
     *
     */
    public static void focusAndShowKeyboard(final Context context, View editText) {
        /**
         * this is how to show keyboard.
         */
        editText.requestFocus();

        /**
         * make sure keyboard is visible.
         */
        editText.post(new ShowKeyboardRunnable(context, editText));
    }

    public static Dialog createBottomDialog(Context context,
            View view) {
        final Dialog dlg = new Dialog(context, R.style.commonDialog);
        dlg.setContentView(view);
        dlg.setCanceledOnTouchOutside(true);
        Window window = dlg.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        int screenWidth = getScreenWidth((Activity) context);
        wlp.width = screenWidth;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.MenuDialogAnimation);

        return dlg;
    }

    /**
     * Get the screen width.
     * @param activity The screen.
     * @return The screen width.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int screenWidth = metric.widthPixels;
        return screenWidth;
    }

    /**
     * Check if the name is valid when name is not null.
     *
     * @param context
     *            The context of the activity.
     * @param name
     *            the string of contact name.
     * @param maxLength
     *            the max length of the name string.
     *
     * @return if valid, return an empty string. else return error message.
     */
    public static String getNameError(Context context, String name, int maxLength) {
        String nameError = "";
        String firstChar = name.substring(0, 1);

        if (firstChar.equals("_")) {
            nameError = context.getResources().getString(R.string.str_name_err_start);
            return nameError;
        } else if (firstChar.equals(" ")) {
            nameError = context.getResources().getString(R.string.str_start_with_emptychar);
            return nameError;
        } else if (firstChar.matches("[0-9]") || firstChar.matches("[a-zA-Z]")
                || firstChar.matches("[\\u4e00-\\u9fa5]")) {
            int nameLengthTemp = 1;
            for (int i = 1; i < name.length(); i++) {
                String nameChar = name.substring(i, i + 1);
                if (nameChar.equals("(") || nameChar.equals(")") || nameChar.equals("_")
                        || nameChar.equals(" ")) {
                    nameLengthTemp++;
                    continue;
                } else if (nameChar.matches("[0-9]")) {
                    nameLengthTemp++;
                    continue;
                } else if (nameChar.matches("[a-zA-Z]")) {
                    nameLengthTemp++;
                    continue;
                } else if (nameChar.matches("[\\u4e00-\\u9fa5]")) {
                    nameLengthTemp++;
                    continue;
                } else {
                    nameError = context.getResources().getString(R.string.str_name_contain_err_char);
                    return nameError;
                }
            }

            if (nameLengthTemp > maxLength) {
                nameError = String.format(context.getResources().getString(R.string.str_name_too_long),
                        maxLength);
            }

            return nameError;
        } else {
            nameError = context.getResources().getString(R.string.str_name_contain_err_char);
            return nameError;
        }
    }

    /**
     * Check if the name is valid when name is null, or name contains illegal char, or name is too
     * long.
     *
     * @param name
     *            the string of contact name.
     * @param maxLength
     *            the max length of the name string.
     * @param isGroupNameCheck
     *            if the name is the group name.
     *
     * @return if valid, return 0. else return different code value.
     */
    public static int checkNameLength(String name, int maxLength, boolean isGroupNameCheck) {
        int len = 0;
        int ret = 0;
        Log.d(LOG_TAG, "check name: [ " + name + " ], length: [" + maxLength + "]");

        if (!TextUtils.isEmpty(name)) {
            for (int i = 0; i < name.length(); i++) {
                String c = name.substring(i, i + 1);
                if (c.matches("[&<>'\\\\/\"]")) {
                    ret = 3;
                    return ret;
                }
                len++;
            }

            if (len > maxLength) {
                ret = 2;
            }

            return ret;
        } else {
            if (isGroupNameCheck) {
                return ret;
            }

            ret = 1;
            return ret;
        }
    }

    /**
     * Get the char length.
     *
     * @param name
     *            the string of contact name.
     *
     * @return the length.
     */
    public static int getCharWidth(String name) {
        int len = 0;
        for (int i = 0; i < name.length(); i++) {
            String c = name.substring(i, i + 1);
            if (c.matches("[\\u4e00-\\u9fa5]")) {
                len += 2;
            } else {
                len++;
            }
        }
        return len;
    }

    /**
     * Check if the name is contain chinese
     *
     * @param name
     *            the string of contact name.
     *
     * @return if contains chinese, return true. otherwise return false.
     */
    public static boolean containsChinese(String name) {
        boolean containsChinese = false;
        for (int i = 0; i < name.length(); i++) {
            String c = name.substring(i, i + 1);
            if (c.matches("[\\u4e00-\\u9fa5]")) {
                containsChinese = true;
                break;
            }
        }
        return containsChinese;
    }

    // Check if the screen is on; treated as on when the power service is missing
    public static boolean isScreenOn2(Context context) {
        PowerManager pm;
        boolean isScreenOn = true;
        try {
            pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            isScreenOn = pm.isScreenOn();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return isScreenOn;
    }

    /**
     * Check if the activity is top.
     *
     * @param context
     *            The context of the activity.
     * @param className
     *            the name of the activity to check.
     *
     * @return if the activity is top, return true. otherwise return false.
     */
    public static boolean isTopActivity(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);

        RunningTaskInfo lastTask = runningTaskInfos.get(0);
        String topActivity = "";

        if (null != lastTask) {
            ComponentName topComponentName = lastTask.topActivity;
            topActivity = topComponentName.getClassName();
        }

        if (TextUtils.isEmpty(topActivity)) {
            return false;
        } else {
            return topActivity.equals(className) ? true : false;
        }
    }

    /**
     * Analyze and set config string, and the string format like "Domain1||
     * (ip1:192.168.0.1,port:5060,type:TCP); Domain2|| (ip1:192.168.0.2,port:
     * 5060,type:TCP)".
     *
     * @param context
     *            The context of the activity.
     * @param xmppconfig
     *            the string of SBC server for login.
     *
     */
    public static void applyConfigString(Context context, String xmppconfig) {
        if (TextUtils.isEmpty(xmppconfig)) {
            return;
        }

        String[] domainGroup;
        StringBuffer groupNameBuff = new StringBuffer("");

        domainGroup = xmppconfig.split(";");

        for (int pos = 0; pos < domainGroup.length; pos++) {

            String[] sa = domainGroup[pos].split("\\(");

            groupNameBuff.append(sa[0]);
            groupNameBuff.append(";");

            applyConfigGroup(context, sa[0], domainGroup[pos]);
        }

        PreferenceStore.saveSbcServer(context, groupNameBuff.toString());
    }

    /**
     * Apply and set config group, and the string format like
     * "Domain1||(ip1:192.168.0.1,port:5060,type:TCP); Domain2|| (ip1:192.168.0.2,port:5060,type:UDP)"
     * .
     *
     * @param context
     *            The context of the activity.
     * @param groupName
     *            the name of the group.
     * @param configGroup
     *            the string of the config group.
     *
     */
    public static void applyConfigGroup(Context context, String groupName,
            String configGroup) {
        Pattern pattern = Pattern.compile("\\((.*?)\\)");
        Matcher matcher = pattern.matcher(configGroup);

        while (matcher.find()) {
            applyConfigEntry(context, groupName, matcher.group(1));
        }
    }

    /**
     * Apply and set config entry, and the string format like
     * "ip1:192.168.0.1,port:5060,type:TCP".
     *
     * @param context
     *            The context of the activity.
     * @param groupName
     *            the name of the group.
     * @param configEntry
     *            the string of the config entry.
     *
     */
    public static void applyConfigEntry(Context context, String groupName,
            String configEntry) {
        String[] domainConfig = configEntry.split(",");
        for (int pos = 0; pos < domainConfig.length; pos++) {
            String configName = domainConfig[pos].split(":")[0];
            String configValue = domainConfig[pos].split(":")[1];
            PreferenceStore.putString(context,
                    (groupName + configName), configValue);
        }
    }

    /**
     * Get client type from presence.
     *
     * @param presence
     *            The presence need to analyze.
     *
     * @return the int value of the client type.
     */
    public static int getClientType(Presence presence) {
        int type = 0;
        int presenceMode = PresenceModeUtils.getPresenceMode(presence);
        if (StringUtils.parseResource(presence.getFrom()).equals("uc")) {
            if (presenceMode != 0) {
                type = 1;
            }
        } else if (StringUtils.parseResource(presence.getFrom()).equals(
                "UC_Mobile")) {
            if (presenceMode != 0) {
                type = 2;
            }
        } else if (StringUtils.parseResource(presence.getFrom()).equals("qx_iOS")) {
            if (presenceMode != 0) {
                type = 4;
            }
        }
        return type;
    }

    public static String maskSecret(String secret){
        String result = "******";

        try {
            result = DesCipher.getInstance().encrypt(secret);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getMaskPlaceholder(String inputStr){
        String mask_10digits = "****************";
        String result = "";
        if(TextUtils.isEmpty(inputStr))
            return result;

        int position = (inputStr.length() < 11) ? inputStr.length():11;
        result = mask_10digits.substring(0,position);
        return result;
    }
    /**
        * Append params to the string of url.
        *
        * @param url
        *            the url need to append param.
        * @param kvmap
        *            the param to append.
        *
        * @return the url after the appending.
        */
    public static String appendQueryParams(String url, HashMap<String, String> kvmap) {
        if(!TextUtils.isEmpty(url) && null != kvmap){
            StringBuffer param = null;
            String value;

            for(String key: kvmap.keySet()){
                value = kvmap.get(key);
                if(null == param){
                    param = new StringBuffer();
                    if(url.contains("?")){
                        param.append("&");
                    } else{
                        param.append("?");
                    }
                } else{
                    param.append("&");
                }
                param.append(key);
                param.append("=");
                param.append(value);
            }

            // an empty map leaves the url unchanged
            return null == param ? url : url + param.toString();
        } else{
            return url;
        }
    }
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }
    public static int darkenColor(int color) {
        int a = color >> 24;
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;

        int re = (int) Math.floor(r * 0.9);
        int gr = (int) Math.floor(g * 0.9);
        int bl = (int) Math.floor(b * 0.9);

        return Color.argb(a & 0xff, re, gr, bl);
    }

    public static String readAssetFile(Context context,String fileName) {
        String text = "";
        InputStream is = null;
        try {
            // read the file from assets
            is = context.getResources().getAssets().open(fileName);
            // get length of the file
            int lenth = is.available();
            byte[] buffer = new byte[lenth];
            is.read(buffer);
            is.close();
             text = new String(buffer);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public static String replacePatternMatches(String text,
            Pattern regex, String[] replacements) {

        String s = text;
        StringBuffer sb = new StringBuffer();
        Matcher m = regex.matcher(text);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            if(AT_FILTER!=null){
                if(!AT_FILTER.acceptMatch(text, start, end)){
                    continue;
                }
            }

            // Find the replacement for the matched text
            String url = m.group(0);
            url = replaceCaseInsensitivePrefix(url, replacements, m);
            m.appendReplacement(sb, Matcher.quoteReplacement(url));
        }
        m.appendTail(sb);
        s = sb.toString();

        return s;
    }

    public static String replaceCaseInsensitivePrefix(String url, String[] replacements,
            Matcher m) {
        // find prefix
        boolean hasPrefix = false;

        for (int i = 0; i < replacements.length; i++) {
            String prefix = replacements[i];
            if (url.regionMatches(true, 0, prefix, 0, prefix.length())) {
                hasPrefix = true;

                // Fix capitalization if necessary
                if (!url.regionMatches(false, 0, prefix, 0, prefix.length()))
                    url = prefix + url.substring(prefix.length());
                break;
            }
        }

        if (!hasPrefix) {
            url = replacements[0] + url;
        }

        return url;
    }

    public static boolean matchesDefaultPattern(String src) {
        if (src == null || src.trim().length() == 0) {
            return false;
        }
        return LinkPatterns.WEB_URL.matcher(src).matches();
    }

    public static long countRecords(File destFile) throws IOException{
        int recordWidths[] = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        long count = -1;
        RandomAccessFile raf = null;
        long len = 0;
        byte[] b = new byte[1];
        int off = 6; // jump to the first record
        int i = 0;
        try {
            raf = new RandomAccessFile(destFile, "rw");
            len = destFile.length();
            while(off <= len){
                raf.seek(off);
                if(raf.read(b, 0, 1) != 1){
                    count = len > 0? (len - 6)/650 : 0;
                    break;
                }
                int type = (b[0] >> 3) & 0xf;
                off += recordWidths[type] + 1;
                i++;
            }
        } finally {
            if(raf != null){
                raf.close();
            }
        }

        count = count + i * 20;
        return count;
    }
}
