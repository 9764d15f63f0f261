/*
 * Builds a paged request for archived messages in a time window, and holds the messages and total
 * count parsed from a reply. Callers set the window, the optional peer, the page start and size,
 * the direction and the unprocessed-only flag before the packet is serialized. ArchiveIQProvider
 * fills messages and count on an instance it creates itself. A result-type packet serializes no
 * child element.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

/**
 * 消息查询
 */
public class ArchiveQueryIQ extends IQ
{
    private String startTime;

    private String endTime;

    private String with;

    /**
     * Filled by ArchiveIQProvider.parseArchiveQuery. The getter returns this list itself, so
     * callers see, and can change, what the parser appended.
     */
    private ArrayList<Message> messages = new ArrayList<Message>();
    private int count;
    private String isAsc    = "false";
    /**
     * Defaults to 0, so the request starts at the first record unless setStartIndex is called.
     */
    private int startIndex = 0;
    /**
     * Kept as a string. An empty value means no maxNumber element is sent.
     */
    private String maxNumber = "";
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

    public void setMaxNumber(String max)
    {
        this.maxNumber = max;
    }
    public void setStartIndex(int startIndex)
    {
        this.startIndex = startIndex;
    }

    public ArrayList<Message> getMessages()
    {
        return messages;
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

        if (getType().equals(IQ.Type.RESULT))
        {
            //do nothing
        }
        else
        {
            sb.append("<jeExtension xmlns='http://ejiahe.com/eim/jemessage'>");

            sb.append("<queryArchive>");

            sb.append("<startTime>" + startTime + "</startTime>");
            sb.append("<endTime>" + endTime + "</endTime>");
            if(!TextUtils.isEmpty(with))
            {
                sb.append("<with>" + with + "</with>");
            }

            // A negative startIndex omits the element. Zero and above are sent, e.g.
            // setStartIndex(20) writes a startIndex of 20.
            if(startIndex >= 0)
            {
                sb.append("<startIndex>" + startIndex + "</startIndex>");
            }

            // The sort order is written as the literal false.
            sb.append("<isASC>false</isASC>");

            // maxNumber is sent only when it is non-empty, e.g. setMaxNumber("50") adds a
            // maxNumber of 50.
            if(!TextUtils.isEmpty(maxNumber))
            {
                sb.append("<maxNumber>" + maxNumber + "</maxNumber>");
            }

            sb.append("<inOrOutBound>" +inOrOutBound+ "</inOrOutBound>");
            sb.append("<onlyUnProcessed>" +String.valueOf(onlyUnProcessed)+ "</onlyUnProcessed>");

            sb.append("</queryArchive>");
            sb.append("</jeExtension>");
        }

        return sb.toString();
    }
}
