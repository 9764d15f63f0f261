/*
 * Requests the page for a public account's pushed news and holds the URL from the reply. The
 * request always sends the fixed action key publicAccountPushNewsPage with the account id, and
 * ExternalLinkIQProvider stores the reply's url here.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

public class PublicAccountNewsIQ extends IQ {

    private String url;
    /**
     * Defaults to empty, so an unset id sends an empty publicAccountId element.
     */
    private String publicAccountId = "";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPublicAccountId(String publicAccountId) {
        this.publicAccountId = publicAccountId;
    }

    @Override
    public String getChildElementXML() {
        StringBuffer buf = new StringBuffer();
        buf.append("<jeExtension xmlns=\"http://ejiahe.com/eim/simpleservice\">");
        buf.append("<externalLinkCMS>");
        buf.append("<actionKey>publicAccountPushNewsPage</actionKey>");
        buf.append("<publicAccountId>" + publicAccountId + "</publicAccountId>");
        buf.append("</externalLinkCMS>");
        buf.append("</jeExtension>");

        return buf.toString();
    }

}
