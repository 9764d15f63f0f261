/*
 * Packet extension that holds a tenement ID under jeEvent in its own namespace. toXML returns
 * null, so it writes no XML into a stanza. toString gives a readable form such as "tenementId:
 * t1".
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class TenementExtension implements PacketExtension
{
    private String tenementId;

    public String getTenementId( )
    {
        return this.tenementId;
    }

    public void setTenementId( String id )
    {
        this.tenementId = id;
    }

    @Override
    public String getElementName( )
    {
        return "jeEvent";
    }

    @Override
    public String getNamespace( )
    {
        return "je:eim:org";
    }

    @Override
    public String toXML( )
    {
        return null;
    }

    public String toString()
    {
        return ("tenementId: " + tenementId);
    }
}
