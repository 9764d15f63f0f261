/*
 * Request that sets the user's avatar URL, sent as a url element inside setHeadImg within
 * jeExtension.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class SetHeadImgIQ extends IQ {

    private String headImgUrl;
    
	public SetHeadImgIQ(String url)
	{
	    super();
		this.headImgUrl = url;
	}
	
	@Override
	public String getChildElementXML()
	{
	    // The url is escaped before it is written as element text.
	    String urlElement = "<"+"url"+">" + StringUtils.escapeForXML(headImgUrl);
		// The url element is opened inside urlElement and closed here, so the two pieces must
		// change together.
		return "<" + "jeExtension" + " xmlns=" + "\"" + "http://ejiahe.com/eim/vcard" + "\""+ ">" +
				"<"+ "setHeadImg"+ ">" +
				urlElement +
				"</" + "url" + ">" +
				"</" + "setHeadImg" + ">" 
				+
				"</" + "jeExtension" + ">" ;
	}

}
