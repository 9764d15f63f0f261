/*
 * Builds a request that deletes one tenement in the je:eim:org namespace. The id is given to the
 * constructor and cannot change afterwards, as there is no setter, and it becomes the id attribute
 * of the tenement element.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

public class DeleteTenementIQ extends IQ {

    private String tenementId;

    public DeleteTenementIQ(String tenementId) {
        this.tenementId = tenementId;
    }

    @Override
    public String getChildElementXML() {

        StringBuffer buf = new StringBuffer();

        buf.append("<jeExtension xmlns=\"je:eim:org\">");
        buf.append("<deleteTenement>");
        buf.append("<tenement id=\"" + tenementId + "\" />");
        buf.append("</deleteTenement>");
        buf.append("</jeExtension>");

        return buf.toString();
    }

}
