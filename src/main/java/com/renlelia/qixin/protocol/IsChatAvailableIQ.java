/*
 * Asks the privileges service whether chatting with a JID is allowed. It also holds the owner JID
 * that IsChatAvailableIQProvider fills in from the reply.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

/**
 * <code>&lt;jeExtension xmlns='http://ejiahe.com/eim/privacy/privileges'&gt;
            &lt;isChatAvailable&gt;
                &lt;withUser jid=””/&gt;
                &lt;withChatRoom jid=""/&gt;
            &lt;/isChatAvailable&gt;
    &lt;/jeExtension&gt;</code>
 */
public class IsChatAvailableIQ extends IQ {

    private String jid = "";
    private String ownerJid;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getOwnerJid() {
        return ownerJid;
    }

    public void setOwnerJid(String ownerJid) {
        this.ownerJid = ownerJid;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder sb = new StringBuilder();

        sb.append("<jeExtension xmlns='http://ejiahe.com/eim/privacy/privileges'>");
        sb.append("<isChatAvailable>");
        // A JID containing @jeconference is sent as withChatRoom, and any other JID as withUser.
        // For example, x@jeconference becomes a chat-room check. The empty default jid gives
        // withUser with an empty jid.
        if (getJid().contains("@jeconference")) {
            sb.append("<withChatRoom jid=\"" + getJid() + "\"/>");
        } else {
            sb.append("<withUser jid=\"" + getJid() + "\"/>");
        }
        
        sb.append("</isChatAvailable></jeExtension>");

        return sb.toString();
    }

}
