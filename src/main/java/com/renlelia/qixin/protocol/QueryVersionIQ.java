/*
 * Builds a parameterless version query in the topContact namespace; result-type IQs serialize to
 * an empty child element. The version field holds a caller-set string that is empty by default.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

public class QueryVersionIQ extends IQ{
	public QueryVersionIQ(){
		
	}
	
	private String version = "";

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder builder = new StringBuilder();
		if (this.getType().equals(IQ.Type.RESULT)) {
			// response
		} else {
			builder.append("<jeExtension xmlns=\"http://ejiahe.com/eim/topContact\">");
			builder.append("<queryVersion ").append("/>");
			builder.append("</jeExtension>");
		}
		return builder.toString();
	}
}
