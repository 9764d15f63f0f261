/*
 * Request for every app agent the server offers: getChildElementXML writes a fixed getAllAppInfos
 * element in the je:eim:app namespace with no parameters, and the agents list holds reply entries
 * added through addAgent.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.AppAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class GetAllAppInfosIQ extends IQ{
	//存储服务器所有应用APP列表
	List<AppAgent> agents = new ArrayList<AppAgent>();
	
	public List<AppAgent> getAgents() {
        return agents == null ? Collections.<AppAgent> emptyList()
        		: agents;
    }
	
	public void addAgent(AppAgent agent) {
        if (agents == null) {
        	agents = new ArrayList<AppAgent>();
        }
        agents.add(agent);
    }
	
	@Override
	public String getChildElementXML() {
		StringBuffer iqXml = new StringBuffer();
		iqXml.append("<jeExtension xmlns=\"je:eim:app\">");
		iqXml.append("<getAllAppInfos />");
		iqXml.append("</jeExtension>");
		return iqXml.toString();
	}
}
