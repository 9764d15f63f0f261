/*
 * Asks for the subscribers of one public account and holds the returned PublicSubscriber entries.
 * The request wraps a publicAccount element whose jid comes from setPublicAccountJid.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.PublicSubscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class GetSubscribersIQ extends IQ {
    private List<PublicSubscriber> subscribers;

    /**
     * Defaults to "", so an account that was never set goes out as jid="".
     */
    private String publicAccountJid = "";

    public void addSubscriber(PublicSubscriber subscriber) {
        if (subscribers == null) {
            subscribers = new ArrayList<PublicSubscriber>();
        }
        subscribers.add(subscriber);
    }

    public List<PublicSubscriber> getSubscribers() {
        // Never returns null: with no subscribers it returns an empty, unmodifiable list.
        return subscribers == null ? Collections
                .<PublicSubscriber> emptyList() : subscribers;
    }

    public void setPublicAccountJid(String publicAccountJid) {
        this.publicAccountJid = publicAccountJid;
    }

    @Override
    public String getChildElementXML() {

        StringBuffer str = new StringBuffer();
        str.append("<jeExtension xmlns=\"http://ejiahe.com/eim/public\">");
        str.append("<getSubscribers>");
        str.append("<publicAccount jid=\"" + publicAccountJid + "\" />");
        str.append("</getSubscribers>");
        str.append("</jeExtension>");

        return str.toString();
    }
}
