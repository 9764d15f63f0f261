package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.AppAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * APP导航事件.
 * <p/>
 * Examples:
 * 
 * <pre>
 * <jeEvent xmlns="je:eim:app">
 *  <apps>
 *     <app appName="自定义" appId="b5764743" appUrl="http://127.0.0.1/selfApp/index.html" teamApp="0" orderNo="3" /> 
 *     <app appName="公文管理" appId="b5764755" appUrl="http://127.0.0.1/processApp/index.html" teamApp="0" orderNo="2" /> 
 *     <app appName="口令红包" appId="b5764766" appUrl="http://127.0.0.1/redPaperApp/index.html" teamApp="0" orderNo="1" /> 
 *  </apps>
 * </jeEvent>
 * </pre>
 * 
 */
public class AppAgentListEvent implements PacketExtension {
    /**
     * Agents keep the order of addAppAgent calls. No sorting by orderNo happens here.
     */
    private List<AppAgent> appAgents = new ArrayList<AppAgent>();
    
    public List<AppAgent> getAppAgents() {
        // If appAgents were null, the getter would return an immutable empty list, and writing to
        // that list throws UnsupportedOperationException.
        return appAgents == null ? Collections.<AppAgent>emptyList() : appAgents;
    }


    public void addAppAgent(AppAgent appInfo) {
        if (appAgents == null) {
            appAgents = new ArrayList<AppAgent>();
        }
        appAgents.add(appInfo);
    }

    @Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "je:eim:app";
	}

	@Override
	public String toXML() {
		// Returns null, so this extension writes no XML of its own.
		return null;
	}
}
