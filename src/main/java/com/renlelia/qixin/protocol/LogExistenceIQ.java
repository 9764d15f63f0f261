/*
 * Asks the utils service whether a log file exists by sending one file element with type blackbox,
 * category android, and the name and size set beforehand. The extras map is filled and read
 * through addExtra and getExtras but is not written into the XML.
 */
package com.renlelia.qixin.protocol;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

public class LogExistenceIQ extends IQ{
	
	private String logName;
	private String logSize;
	private Map<String,String> extras = new HashMap<String,String>();
	
	public void addExtra(String key,String value){
		extras.put(key, value);
	}
	
	public Map<String, String> getExtras() {
		return extras;
	}
	
	public void setLogName(String logName) {
		this.logName = logName;
	}
	
	public void setLogSize(String logSize) {
		this.logSize = logSize;
	}
	
	@Override
	public String getChildElementXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<jeExtension xmlns=\"http://ejiahe.com/eim/utils\">");
		sb.append("<isLogExisted>");
		// If setLogName or setLogSize was never called, string concatenation writes the literal
		// text null into that attribute.
		sb.append("<" + "file type=\"blackbox\" " + "name=\"" + logName + "\" " + "size=\"" + logSize + "\" " + "category=\"android\"/>");
		sb.append("</isLogExisted>");
		sb.append("</jeExtension>");
		return sb.toString();
	}
}
