/*
 * Requests the server time with a fixed getTime element in the utils jeExtension namespace; the
 * time field is held only through its accessors and is not serialized, and a RESULT yields an
 * empty child.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

public class TimeQueryIQ extends IQ {
    private String time;

    public TimeQueryIQ() {
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String getChildElementXML() {
        StringBuffer buf = new StringBuffer();
        if (getType().equals(IQ.Type.RESULT)) {

        } else {
            buf.append("<jeExtension  xmlns=\"http://ejiahe.com/eim/utils\">");
            buf.append("<getTime/>");
            buf.append("</jeExtension>");
        }

        return buf.toString();
    }

}
