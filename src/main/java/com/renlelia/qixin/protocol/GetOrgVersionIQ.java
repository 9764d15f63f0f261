/*
 * Asks for the organization version with an empty getOrgVersion element; a RESULT IQ produces an
 * empty string instead of a request.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.Type;

/**
 * 
 * getOrgVersion操作解析
 * 
 */
public class GetOrgVersionIQ extends IQ {

    private String orgVersion;

    public void setOrgVersion(String orgVersion) {
        this.orgVersion = orgVersion;
    }

    @Override
    public String getChildElementXML() {
        final StringBuffer buffer = new StringBuffer();
        if (getType().equals(Type.RESULT)) {
        } else {
            buffer.append("<jeExtension  xmlns=\"http://ejiahe.com/eim/organization\">");
            buffer.append("<getOrgVersion />");
            buffer.append("</jeExtension>");
        }
        return buffer.toString();
    }
}
