package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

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
	    // The url is written as element text unchanged, so it must already be valid XML text.
	    String urlElement = "<"+"url"+">" + headImgUrl;
		return "<" + "jeExtension" + " xmlns=" + "\"" + "http://ejiahe.com/eim/vcard" + "\""+ ">" +
				"<"+ "setHeadImg"+ ">" +
				urlElement +
				"</" + "url" + ">" +
				"</" + "setHeadImg" + ">" 
				+
				"</" + "jeExtension" + ">" ;
	}

}
