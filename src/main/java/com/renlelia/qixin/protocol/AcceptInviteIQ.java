/*
 * Builds the child payload of an IQ that accepts a tenement invitation, naming the admin JID and
 * the tenement id. Both values come from setters and are inserted as they are, so set them before
 * serializing; an unset one prints as the text null.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

public class AcceptInviteIQ extends IQ {

    private String adminJid;
    private String tenementId;

    public void setAdminJid(String adminJid) {
        this.adminJid = adminJid;
    }

    public void setTenementId(String tenementId) {
        this.tenementId = tenementId;
    }

    @Override
    public String getChildElementXML() {

        StringBuffer buf = new StringBuffer();

        buf.append("<jeExtension xmlns=\"je:eim:org\">");
        buf.append("<acceptInvite>");
        buf.append("<admin jid=\"" + adminJid + "\"/>");
        buf.append("<tenement id=\"" + tenementId + "\"/>");
        buf.append("</acceptInvite>");
        buf.append("</jeExtension>");

        return buf.toString();
    }

}
