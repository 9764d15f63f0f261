/*
 * Holds top-contact JIDs for a jeEvent element of the topContact namespace, the same element and
 * namespace that ContactEventExtension uses. toXML returns an empty string, so the list is not
 * serialized.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

public class TopContactEventExtension implements PacketExtension {

	
	private List<String> topContactJids;
	
	public TopContactEventExtension(){
		topContactJids = new ArrayList<String>();
	}
	
	public List<String> getTopContactJids() {
		return topContactJids;
	}
	
	public void addTopContactJid(String topContact){
		topContactJids.add(topContact);
	}
	
	@Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "http://ejiahe.com/eim/topContact";
	}
	
	
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		return buf.toString();
	}

}
