/*
 * Builds a request for leaving a tenement; the id passed to the constructor is its only data and
 * is written as the id attribute of a tenement element inside exitTenement.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

public class ExitTenementIQ extends IQ {

    private String tenementId;

    public ExitTenementIQ(String tenementId) {
        this.tenementId = tenementId;
    }

    @Override
    public String getChildElementXML() {

        StringBuffer buf = new StringBuffer();

        buf.append("<jeExtension xmlns=\"je:eim:org\">");
        buf.append("<exitTenement>");
        buf.append("<tenement id=\"" + tenementId + "\" />");
        buf.append("</exitTenement>");
        buf.append("</jeExtension>");

        return buf.toString();
    }

}
