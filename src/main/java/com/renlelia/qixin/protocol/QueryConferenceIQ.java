/*
 * Builds the IQ that queries one conference by serial number and conference SIP account. It also
 * holds a ConferenceProperty that callers set and read through the accessors.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.ConferenceProperty;

import org.jivesoftware.smack.packet.IQ;

/**
 * 请求IQ.
 * 
 */
public class QueryConferenceIQ extends IQ {
    private String serialNumber;

    private String conferenceSipAccount;

    private ConferenceProperty conferenceProperty;

    /**
     * @return the conferenceProperty
     */
    public ConferenceProperty getConferenceProperty() {
        return conferenceProperty;
    }

    /**
     * @param conferenceProperty
     *            the conferenceProperty to set
     */
    public void setConferenceProperty(ConferenceProperty conferenceProperty) {
        this.conferenceProperty = conferenceProperty;
    }

    /**
     * @param serialNumber
     * @param conferenceSipAccount
     */
    public QueryConferenceIQ(String serialNumber, String conferenceSipAccount) {
        super();
        this.serialNumber = serialNumber;
        this.conferenceSipAccount = conferenceSipAccount;
    }

    /**
     * Leaves both identifiers null, so the request then carries the text null for each of them.
     */
    public QueryConferenceIQ() {
        super();
    }

    @Override
    public String getChildElementXML() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("<jeExtension" + "  xmlns=\"http://ejiahe.com/eim/cti\">");
        buffer.append("<queryConference>");
        // Both values are inserted without escaping, serialNumber first and then
        // conferenceSipAccount.
        buffer.append("<serialNumber>" + serialNumber + "</serialNumber>");
        buffer.append("<conferenceSipAccount>" + conferenceSipAccount
                + "</conferenceSipAccount>");
        buffer.append("</queryConference>");
        buffer.append("</jeExtension>");

        return buffer.toString();
    }
}
