/*
 * Serializes an IQ whose child is a single empty jeExtension element in the CTI namespace,
 * carrying no data.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

public class CtiEmptyIQ extends IQ {

    @Override
    public String getChildElementXML() {

        StringBuffer buf = new StringBuffer();

        buf.append("<jeExtension  xmlns=\"http://ejiahe.com/eim/cti\"/>");

        return buf.toString();
    }

}
