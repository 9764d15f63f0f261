package com.renlelia.qixin.utils;

import org.jivesoftware.smack.packet.Presence;

/**
 * Numeric presence modes used by the app: 0 offline, 1000 do not disturb, 2000 extended away,
 * 3000 away, 4000 online (available / chat).
 */
public class PresenceModeUtils {
    public static final int MODE_OFFLINE = 0;
    public static final int MODE_DND = 1000;
    public static final int MODE_XA = 2000;
    public static final int MODE_AWAY = 3000;
    public static final int MODE_ONLINE = 4000;

    /** Mode of a show value ("chat", "available", "away", "xa", "dnd"); anything else is offline. */
    public static int getPresenceMode(String show) {
        if (show == null) {
            return MODE_OFFLINE;
        }
        if (show.equals("chat") || show.equals("available")) {
            return MODE_ONLINE;
        } else if (show.equals("away")) {
            return MODE_AWAY;
        } else if (show.equals("xa")) {
            return MODE_XA;
        } else if (show.equals("dnd")) {
            return MODE_DND;
        }
        return MODE_OFFLINE;
    }

    /** Mode of a presence packet; any type but available is offline, no mode means online. */
    public static int getPresenceMode(Presence presence) {
        if (presence == null || presence.getType() != Presence.Type.available) {
            return MODE_OFFLINE;
        }
        Presence.Mode mode = presence.getMode();
        return mode == null ? MODE_ONLINE : getPresenceMode(mode.name());
    }

    /** Smack mode to send for a numeric mode; unknown codes are available. */
    public static Presence.Mode toPresenceMode(int status) {
        switch (status) {
            case MODE_AWAY:
                return Presence.Mode.away;
            case MODE_XA:
                return Presence.Mode.xa;
            case MODE_DND:
                return Presence.Mode.dnd;
            default:
                return Presence.Mode.available;
        }
    }
}
