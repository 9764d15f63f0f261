/*
 * Builds the paged request for conferences between a start and an end time, and collects the
 * conferences added from outside. Any IQ type other than result gets a queryConf element with a
 * start time, end time and number. A result IQ yields an empty child element.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.Conference;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * Query conferences in a time range.
 *
 */
public class QueryConfIQ extends IQ {
    
    private String startTime;
    
    private String endTime;
    
    /**
     * Defaults to 0 and is written as 0 when it was never set.
     */
    private int number; // 一次获取数据的个数
    
    private List<Conference> conferences = new ArrayList<Conference>();
    
    private List<ConfMemberInfo> memberInfos = new ArrayList<ConfMemberInfo>();;
    
    private int offset = 0;
    
    /**
     * Appends in call order and keeps duplicates.
     */
    public void addConference(Conference conf) {
        conferences.add(conf);
    }
    
    /**
     * <code>
     *  <IQ type="set">
            <jeExtension xmlns="http://ejiahe.com/eim/cti">
                <queryConf>
                    <startTime>2012-05-24 00:00:00</startTime>
                    <endTime>2012-10-24 00:00:00</endTime>
                    <number>100</number>
                </queryConf>
            </jeExtension>
        </IQ>
     * </code>
     */
    @Override
    public String getChildElementXML() {
        StringBuilder result = new StringBuilder();
        
        if (getType().equals(Type.RESULT)) {
            // 回复包
        } else {
            result.append("<jeExtension xmlns=\"http://ejiahe.com/eim/cti\">");
            result.append("<queryConf>");
            result.append("<startTime>").append(startTime).append("</startTime>");
            result.append("<endTime>").append(endTime).append("</endTime>");
            // The number is an int, so it always prints as digits: 100 gives 100 in the element.
            // The two times are strings and print as null when unset.
            result.append("<number>").append(number).append("</number>");
            result.append("</queryConf>");
            result.append("</jeExtension>");
        }
        
        return result.toString();
    }

}
