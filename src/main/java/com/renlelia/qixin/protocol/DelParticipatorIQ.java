/*
 * Builds the IQ that removes participators from a conference. The serial number and the list
 * passed to the constructor become a delParticipator element, with one participator entry per list
 * item giving its SIP account and call number.
 */
package com.renlelia.qixin.protocol;

import android.content.Context;

import com.renlelia.qixin.service.Participator;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 请求IQ.
 * 
 */
public class DelParticipatorIQ extends IQ {
    private String serialNumber;

    private List<Participator> participators;
    
    private Context context;

    public DelParticipatorIQ(Context context, String serialNumber,
            List<Participator> participators) {
        super();
        this.serialNumber = serialNumber;
        this.participators = participators;
        this.context = context;
    }

    @Override
    public String getChildElementXML() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("<jeExtension" + "  xmlns=\"http://ejiahe.com/eim/cti\">");
        buffer.append("<delParticipator>");
        buffer.append("<serialNumber>" + serialNumber + "</serialNumber>");
        buffer.append("<participators>");
        // Writes one entry per list element in list order, duplicates included. The list must be
        // non-null, and its values are inserted without XML escaping.
        for (Participator participator : participators) {
            buffer.append("<participator sipAccount=\""
                    + participator.getSipAccount() + "\" callNumber=\""
                    + participator.getCallNumber() + "\"/>");
        }

        buffer.append("</participators>");
        buffer.append("</delParticipator>");

        buffer.append("</jeExtension>");

        return buffer.toString();
    }
}
