/*
 * Asks for an external link for a service and action key, and holds the URL that comes back. The
 * request writes service and actionKey plus at most one chat context element chosen from the chat
 * JID, and ExternalLinkIQProvider fills url from the reply.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;

public class ExternalLinkIQ extends IQ {

    private String url;
    private String service;
    private String actionKey;
    /**
     * Decides which context element, if any, the request adds.
     */
    private String chatJid;

    public void setChatJid(String chatJid) {
        this.chatJid = chatJid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getActionKey() {
        return actionKey;
    }

    public void setActionKey(String actionKey) {
        this.actionKey = actionKey;
    }

    @Override
    public String getChildElementXML() {
        StringBuffer buf = new StringBuffer();
        buf.append("<jeExtension xmlns=\"http://ejiahe.com/eim/simpleservice\">");
        buf.append("<externalLink service=\"" + getService() + "\">");
        buf.append("<actionKey>" + getActionKey() + "</actionKey>");

        // A JID containing @jeconference becomes chatRoomJID, one containing @jevisitor becomes
        // visitorJID, and a null, empty or other JID adds neither. Conference is checked first, so
        // a JID containing both markers yields chatRoomJID.
        if(!TextUtils.isEmpty(chatJid) && chatJid.contains("@jeconference")) {
            buf.append("<chatRoomJID>" + chatJid + "</chatRoomJID>");
        } else if(!TextUtils.isEmpty(chatJid) && chatJid.contains("@jevisitor")) {
            buf.append("<visitorJID>" + chatJid + "</visitorJID>");
        }

        buf.append("</externalLink>");
        buf.append("</jeExtension>");

        return buf.toString();
    }
}
