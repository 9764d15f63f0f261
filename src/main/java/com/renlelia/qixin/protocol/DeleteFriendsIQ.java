/*
 * Builds a request that removes friends, writing each queued JID as a user element inside
 * delFriends. JIDs are written in the order added, duplicates included, and returnDetail has no
 * setter here, so the attribute is always false.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class DeleteFriendsIQ extends IQ {
    private List<String> userJids = new ArrayList<String>();
    private boolean returnDetail = false;

    public void addUserJid(String userJid) {
        userJids.add(userJid);
    }

    public void addUserJids(List<String> userJids) {
        this.userJids.addAll(userJids);
    }

    public List<String> getUserJids() {
        return userJids == null ? Collections.<String>emptyList() : userJids;
    }

    public boolean isReturnDetail() {
        return returnDetail;
    }

    @Override
    public String getChildElementXML() {
        StringBuffer buf = new StringBuffer();
        buf.append("<jeExtension xmlns=\"je:eim:friend\">");
        buf.append("<delFriends isReturnDetail=\"" + returnDetail + "\">");
        // With no JIDs queued this writes just <delFriends isReturnDetail="false"></delFriends>.
        for (String userJid : userJids) {
            buf.append("<user jid=\"" + userJid + "\" />");
        }
        buf.append("</delFriends>");
        buf.append("</jeExtension>");
        return buf.toString();
    }
}
