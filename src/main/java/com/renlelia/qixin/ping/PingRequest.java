/*
 * IQ packet whose child element is the XMPP ping query, left out when the packet is a result
 * reply.
 */
package com.renlelia.qixin.ping;

import org.jivesoftware.smack.packet.IQ;

public class PingRequest extends IQ {
    public String getChildElementXML() {
        if(this.getType() == Type.RESULT) {
            return null;
        }

        return "<ping xmlns=\"urn:xmpp:ping\" />";
    }
}
