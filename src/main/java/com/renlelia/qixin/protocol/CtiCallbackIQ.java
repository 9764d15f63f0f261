/*
 * Builds the IQ that asks the CTI service to call a participator back for the conference named by
 * the serial number. The constructor captures the serial number and the participator.
 * getChildElementXML writes the serial number and the participator's call number, display name and
 * email into a callback element.
 */
package com.renlelia.qixin.protocol;

import android.content.Context;

import com.renlelia.qixin.service.Participator;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 回拨请求的IQ.
 */
public class CtiCallbackIQ extends IQ {

    private String serialNumber;
    private Participator participator;
    private Context context;

    public CtiCallbackIQ(Context context, String serialNumber, Participator participator) {
        this.serialNumber = serialNumber;
        this.participator = participator;
        this.context = context;
    }

    /**
     * <code>&lt;jeExtension xmlns="http://ejiahe.com/eim/cti"&gt;
     *  &lt;callback&gt;
     *   &lt;callbackPhone&gt;40042222&lt;/callbackPhone&gt;
     *   &lt;displayName&gt;&lt;/displayName&gt;
     *   &lt;email&gt;&lt;/email&gt;
     *   &lt;serialNumber&gt;e4bc4496-1be3-45a8-8048-91e1589cb186&lt;/serialNumber&gt;
     *    &lt;/callback&gt;
     *      &lt;/jeExtension&gt;</code>
     */
    @Override
    public String getChildElementXML() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<jeExtension" + "  xmlns=\"http://ejiahe.com/eim/cti\">");
        buffer.append("<callback>");
        buffer.append("<serialNumber>" + serialNumber + "</serialNumber>");
        // participator must be non-null here. The serial number and the call number go in as
        // given, while the name and email pass through escapeForXML.
        buffer.append("<callbackPhone>" + participator.getCallNumber() + "</callbackPhone>");
        buffer.append("<displayName>" + StringUtils.escapeForXML(participator.getName()) + "</displayName>");
        buffer.append("<email>" + StringUtils.escapeForXML(participator.getEmail()) + "</email>");
        buffer.append("</callback>");
        buffer.append("</jeExtension>");
        return buffer.toString();
    }

}
