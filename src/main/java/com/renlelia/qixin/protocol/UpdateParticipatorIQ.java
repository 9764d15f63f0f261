/*
 * Builds a CTI request that updates one participator, addressed by a serial number, with the old
 * and new call numbers, SIP account, name and email. Every value is read from the Participator
 * once, in the constructor, so later changes to that Participator do not reach the request.
 */
package com.renlelia.qixin.protocol;

import android.content.Context;

import com.renlelia.qixin.service.Participator;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class UpdateParticipatorIQ extends IQ {
    private String serialNumber = "";
    private String oldCallNumber = "";
    private String newCallNumber = "";
    private String sipAccount = "";
    private String participatorName = "";
    private String participatorEmail = "";
    private Context context;

    public UpdateParticipatorIQ(Context context,Participator participator, String serialNumber) {
        this.oldCallNumber = participator.getCallNumber();
        this.newCallNumber = participator.getNewCallNumber();
        this.sipAccount = participator.getSipAccount();
        this.participatorName = participator.getName();
        this.participatorEmail = participator.getEmail();
        this.serialNumber = serialNumber;
        this.context = context;

    }

    @Override
    public String getChildElementXML() {
        StringBuffer buf = new StringBuffer();

        buf.append("<jeExtension  xmlns=\"http://ejiahe.com/eim/cti\">");
        buf.append("<updateParticipator>");
        // The serial number is element text, while the participator values become attributes of
        // one self-closing element; for example sipAccount s1, old number 100 and new number 200
        // give <participator sipAccount="s1" oldCallNumber="100" newCallNumber="200" ..., and a
        // name such as A&B is written as A&amp;B.
        buf.append("<serialNumber>" + serialNumber + "" +
                "</serialNumber>");
        // name and email are free text, so they are escaped before going into attributes
        buf.append("<participator sipAccount=\"" + sipAccount + "\" " +
                "oldCallNumber=\"" + oldCallNumber + "\"" +
                " newCallNumber=\"" + newCallNumber + "\"" +
                " name=\"" + StringUtils.escapeForXML(participatorName) + "\"" +
                " email=\"" + StringUtils.escapeForXML(participatorEmail) + "\"" +
                "/>");
        buf.append("</updateParticipator>");
        buf.append("</jeExtension>");

        return buf.toString();
    }

}
