/*
 * Builds the IQ that requests a new tenement by name. The name given to the constructor is
 * XML-escaped into a createTenement element under the je:eim:org namespace.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.Tenement;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class CreateTenementIQ extends IQ {

    private Tenement tenement = null;

    private String name;

    /**
     * Leaves name null, because only the one-argument constructor sets it.
     */
    public CreateTenementIQ() {
    }

    public CreateTenementIQ(String name) {
        this.name = name;
    }

    public void setTenement(Tenement tenement) {
        this.tenement = tenement;
    }

    public Tenement getTenement() {
        return tenement;
    }

    @Override
    public String getChildElementXML() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("<jeExtension xmlns=\"je:eim:org\">");
        buffer.append("<createTenement>");
        buffer.append("<name>" + StringUtils.escapeForXML(name) + "</name>");
        buffer.append("</createTenement>");
        buffer.append("</jeExtension>");

        return buffer.toString();
    }
}
