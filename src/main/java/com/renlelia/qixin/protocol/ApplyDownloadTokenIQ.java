/*
 * Builds a filesystem-namespace request asking for a download token. The request carries no
 * parameters, and a result-type IQ produces an empty child element.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

public class ApplyDownloadTokenIQ extends IQ {

	public ApplyDownloadTokenIQ() {

	}

	/**
	 * Defaults to an empty string, so getToken does not return null before setToken is called.
	 */
	private String token = "";


	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String getChildElementXML() {

		StringBuffer stringBuffer = new StringBuffer();
		if (this.getType().equals(IQ.Type.RESULT)) {
			// response
		} else {

			stringBuffer.append("<jeExtension xmlns=\"http://ejiahe.com/eim/filesystem\">");
			stringBuffer.append("<applyDownloadToken ").append("/>");
			stringBuffer.append("</jeExtension>");
		}
		return stringBuffer.toString();
	}

}
