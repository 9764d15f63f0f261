/*
 * Collects key and value pairs from the property elements under an updateProperty element into a
 * PrivacyExtension. It returns once the closing updateProperty tag, the closing jeEvent tag or end
 * of document is reached, and always returns the extension, never null. Only the first
 * updateProperty element is read, because its loop returns.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 部分属性变更的通知
 */
public class PropertyUpdateProvider implements PacketExtensionProvider {

	private static final String tag = PropertyUpdateProvider.class.getSimpleName();
	
	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		
		boolean done = false;
		
		PrivacyExtension extension = new PrivacyExtension();
		
		Map<String, String> maps = new HashMap<String, String>();
		for(int i = 0; i < parser.getAttributeCount(); i++){
			
			maps.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		
		// Starting from the current event means an updateProperty start tag the parser already
		// sits on is handled.
		int eventype = parser.getEventType();
		while(!done){
			
			if(eventype == XmlPullParser.START_TAG){
				if(parser.getName().equals("updateProperty")){
					do{
						eventype = parser.next();
						if(eventype == XmlPullParser.START_TAG){
							if(parser.getName().equals("property")){
								String key = parser.getAttributeValue("", "key");
								// A property with a missing or empty key is skipped, while its
								// value may be null.
								if(!TextUtils.isEmpty(key)){
									String value = parser.getAttributeValue("", "value");
									extension.putValue(key, value);
								}
							}
						}else if(eventype == XmlPullParser.END_TAG){
							if (parser.getName().equals("updateProperty")) {
								done = true;
								return extension;
							}
						}
						if(eventype == XmlPullParser.END_DOCUMENT)
							done = true;
					}while(!done);
					// Reached only when the document ends inside updateProperty; the pairs read so
					// far are kept.
					return extension;
				}
			}else if(eventype == XmlPullParser.END_TAG){
				if (parser.getName().equals("jeEvent")) {
					// A jeEvent without updateProperty gives an empty extension.
					return extension;
				}
			}
			eventype = parser.next();
			if(eventype == XmlPullParser.END_DOCUMENT)
				done = true;
		}
		return extension;
	}

}
