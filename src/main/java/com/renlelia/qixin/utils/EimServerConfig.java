package com.renlelia.qixin.utils;

import android.content.Context;

/**
 * The XMPP identity of the last successful login.
 */
public class EimServerConfig {

    /** User part (before '@') of the XMPP user, "" when none. */
    public static String getUserName(Context context) {
        String user = ConfigUtils.getXmppUser(context);
        int at = user.indexOf('@');
        return at < 0 ? user : user.substring(0, at);
    }
}
