/*
 * Maps a Smack presence type to a fixed int code, e.g. available gives 100, unavailable 200 and
 * subscribed 400.
 */
package com.renlelia.qixin.utils;

import org.jivesoftware.smack.packet.Presence;

public final class PresenceTypeMapper {

    public static int getPresenceCode(Presence presence) {
        int type;
        switch (presence.getType()) {
            case available:
                type = 100;
                break;
            case subscribe:
                type = 300;
                break;
            case unavailable:
                type = 200;
                break;
            case subscribed:
                type = 400;
                break;
            case unsubscribe:
                type = 500;
                break;
            case unsubscribed:
                type = 600;
                break;
            // Any other type, such as error, gets 701.
            default:
                type = 701;
        }
        return type;
    }
}
