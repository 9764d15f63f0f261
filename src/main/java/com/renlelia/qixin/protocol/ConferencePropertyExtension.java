/*
 * Packet extension that holds a ConferenceProperty under the jeEvent element of the conference
 * namespace. toXML returns an empty string, so the extension contributes no XML to a stanza. The
 * property is only held in memory through its getter and setter.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.ConferenceProperty;

import org.jivesoftware.smack.packet.PacketExtension;

public class ConferencePropertyExtension implements PacketExtension
{
    private ConferenceProperty conferenceProperty;

    public ConferenceProperty getConferenceProperty( )
    {
        return this.conferenceProperty;
    }

    public void setConferenceProperty( ConferenceProperty prop )
    {
        this.conferenceProperty = prop;
    }

    @Override
    public String getElementName( )
    {
        return "jeEvent";
    }

    @Override
    public String getNamespace( )
    {
        return "http://ejiahe.com/eim/cti";
    }

    @Override
    public String toXML( )
    {
        return "";
    }
}
