/*
 * Builds the request for the number of conferences in a time range and holds a count passed to
 * setCount. A non-result IQ gets a queryConfCount element with a start and end time. An IQ of type
 * result produces an empty child element.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

public class QueryConfCountIQ extends IQ {

    private String startTime;
    
    private String endTime;
    
    private int count;
    
    public void setCount(int count) {
        this.count = count;
    }
    
    /**
     * <code>
        <IQ type="set">
            <jeExtension xmlns="http://ejiahe.com/eim/cti">
                <queryConfCount>
                    <startTime>2012-10-18 00:00:00</startTime>
                    <endTime>2012-10-24 00:00:00</endTime>
                </queryConfCount>
            </jeExtension>
        </IQ>
    
        <IQ type="result" id="mt1024-1">
            <jeExtension xmlns="http://ejiahe.com/eim/cti">
                <queryConfCount>
                    <count>123</count>
                </queryConfCount>
            </jeExtension>
        </IQ>
    
    </code>
    */
    @Override
    public String getChildElementXML() {
        StringBuilder result = new StringBuilder();
        
        // The IQ type must be non-null here. Any type other than result, such as set or get,
        // builds the request.
        if (getType().equals(Type.RESULT)) {
            // 回复包
        } else {
            result.append("<jeExtension xmlns=\"http://ejiahe.com/eim/cti\">");
            result.append("<queryConfCount>");
            // The times are appended as given, so a null time prints as the text null.
            result.append("<startTime>").append(startTime).append("</startTime>");
            result.append("<endTime>").append(endTime).append("</endTime>");
            result.append("</queryConfCount>");
            result.append("</jeExtension>");
        }
        
        return result.toString();
    }

}
