package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.Conference;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class QueryOwnConfIQ extends IQ {
    /**
     * Conferences parsed from the reply are appended in order. getConferences returns this same
     * list, not a copy.
     */
    private List<Conference> conferences = new ArrayList<Conference>();
    
    public void addConference(Conference conf) {
        conferences.add(conf);
    }
    
    public List<Conference> getConferences() {
        return conferences;
    }

    /** 
     * Queries the own conferences.
     * <code>
        <IQ type="set">
            <jeExtension xmlns="http://ejiahe.com/eim/cti">
                <queryOwn/>
            </jeExtension>
        </IQ>
    
        <IQ type="result" id="mt1023-3">
            <jeExtension xmlns="http://ejiahe.com/eim/cti">
                <queryOwn>
                <conference>
                  <serialNumber>40042222</serialNumber>
                  <type>0</type>  
                  <subject>standup</subject>
                  <startTime>1351041416000</startTime>
                  <duration>210000</duration>
                </conference>
                </queryOwn>
            </jeExtension>
        </IQ>
     * </code>
     */
    @Override
    public String getChildElementXML() {
        StringBuilder result = new StringBuilder();
        
        // A RESULT IQ writes nothing. Any other type writes the empty queryOwn request, which
        // takes no parameters; the sample reply shows times in epoch milliseconds.
        if (getType().equals(Type.RESULT)) {
            // 回复包
        } else {
            result.append("<jeExtension xmlns=\"http://ejiahe.com/eim/cti\">");
            result.append("<queryOwn/>");
            result.append("</jeExtension>");
        }
        
        return result.toString();
    }

}
