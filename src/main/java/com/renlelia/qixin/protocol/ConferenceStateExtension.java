/*
 * Packet extension for a conference state event, holding a serial number, a conference ID and an
 * integer state. toXML writes them as a conferenceState element inside jeEvent. Both strings start
 * empty, so an unset value produces an empty element rather than the text null.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class ConferenceStateExtension implements PacketExtension
{
    private String serialNumber = "";
    private String conferenceId = "";
    /**
     * Defaults to 0 and is written as its decimal value.
     */
    private int state;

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

    public String getSerialNumber( )
    {
        return this.serialNumber;
    }

    public void setSerialNumber( String sn )
    {
        this.serialNumber = sn;
    }

    public String getConferenceId( )
    {
        return this.conferenceId;
    }

    public void setConferenceId( String js )
    {
        this.conferenceId = js;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    @Override
    public String toXML( )
    {
        // Example: serial s1, conference c7 and state 2 give jeEvent containing conferenceState,
        // which holds serialNumber s1, conferenceId c7 and state 2, in that fixed order.
        StringBuilder sb = new StringBuilder();

        String sn = "<" + "serialNumber" + ">" + this.serialNumber + "</" + "serialNumber" + ">";
        String na = "<" + "conferenceId" + ">" + this.conferenceId + "</" + "conferenceId" + ">";
        String st = "<" + "state" + ">" + this.state + "</" + "state" + ">";

        sb.append ( "<" + "jeEvent" + " xmlns=" + "\"" + "http://ejiahe.com/eim/cti" + "\"" + ">" );
        sb.append ( "<" + "conferenceState" + ">" + (sn + na + st) + "</" + "conferenceState" + ">" );
        sb.append ("</" + "jeEvent" + ">" );

        return sb.toString ();
    }
}
