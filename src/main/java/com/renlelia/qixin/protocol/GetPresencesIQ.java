/*
 * Builds a presence query for the jids added through addJid, written as chatRoom or user elements
 * according to mode; presences only holds a result map handed in through setPresences.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

public class GetPresencesIQ extends IQ {
	
	private List<String> jids = new ArrayList<String>();
	/**
	 * Only 22 and 11 list any entries, so the default 0 produces an empty getPresences element.
	 */
	private int mode = 0;
	private Map<String, Integer> presences;
	
	public void addJid(String jid) {
		jids.add(jid);
	}

	public void setPresences(Map<String, Integer> presences) {
		this.presences = presences;
	}

	public Map<String, Integer> getPresences() {
		return presences;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public String getChildElementXML() {
		
		StringBuffer target = new StringBuffer();
		target.append("<jeExtension  xmlns=\"http://ejiahe.com/eim/subscribe\">");
		target.append("<getPresences>");
		
		// mode 22 queries chat rooms, mode 11 queries users
		if(mode == 22){
			for (String item : jids) {
				// Each jid is placed in the attribute without XML escaping.
				target.append("<chatRoom jid=\"" + item + "\" />");
			}
		}else{
			if (mode == 11) {
				for (String item : jids) {
					target.append("<user username=\"" + item + "\" />");
				}
			} 
		}
		
		target.append("</getPresences>");
		target.append("</jeExtension>");

		return target.toString();
	}

}
