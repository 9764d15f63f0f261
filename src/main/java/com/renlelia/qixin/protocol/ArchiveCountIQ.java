/*
 * Builds the request that asks the server how many archived messages fall in a time window, and
 * holds the count once the provider has parsed a reply. Callers set the window, the optional peer,
 * the direction and the unprocessed-only flag before the packet is serialized, because
 * getChildElementXML reads those fields directly. A RESULT-type packet serializes no child
 * element. Its count is filled through setCount by ArchiveIQProvider, not by the caller.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;

/**
 * 查询消息数
 */
public class ArchiveCountIQ extends IQ
{
    private String startTime;

    private String endTime;

    private String with;

    private int count;

    /**
     * If the setters are never called, the request sends false for the unprocessed filter and
     * "both" for direction.
     */
    private boolean onlyUnProcessed = false;
    private String inOrOutBound = "both";

    public void setStartTime(String mStartTime)
    {
        this.startTime = mStartTime;
    }

    public void setEndTime(String mEndTime)
    {
        this.endTime = mEndTime;
    }

    public void setWith(String mWith)
    {
        this.with = mWith;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setOnlyUnProcessed(boolean should)
    {
        this.onlyUnProcessed = should;
    }

    public void setInOrOutBound(String inOrOutBound)
    {
        this.inOrOutBound = inOrOutBound;
    }

    @Override
    public String getChildElementXML()
    {
        StringBuilder sb = new StringBuilder();

        // Only requests carry query fields. A result packet yields an empty child string.
        if (getType().equals(IQ.Type.RESULT))
        {
            // do nothing
        }
        else
        {
            sb.append("<jeExtension xmlns='http://ejiahe.com/eim/jemessage'>");
            sb.append("<queryArchiveCount>");
            sb.append("<startTime>" + startTime + "</startTime>");
            sb.append("<endTime>" + endTime + "</endTime>");
            // The with element is left out entirely when the peer is null or empty.
            if(!TextUtils.isEmpty(with))
            {
                sb.append("<with>" + with + "</with>");
            }

            // Direction and the unprocessed flag are always written, so the server always receives
            // both elements.
            sb.append("<inOrOutBound>" +inOrOutBound+ "</inOrOutBound>");
            sb.append("<onlyUnProcessed>" +String.valueOf(onlyUnProcessed)+ "</onlyUnProcessed>");

            sb.append("</queryArchiveCount>");
            sb.append("</jeExtension>");
        }

        return sb.toString();
    }
}
