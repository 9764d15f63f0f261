/*
 * Turns a server reply in a jeExtension element into one of four IQ objects, chosen by the first
 * recognized child: changed gives a CheckPwdChangedIQ, isForcePwdChange a ForcePwdChangeIQ and
 * getSystemProperty a GetSystemPropertyIQ. A reply that reaches the closing jeExtension or end of
 * document without any of these is taken as a password-change result and yields an empty
 * ModifyPwdIQ. Each nested element is read by an inner loop that stops at its own end tag, and the
 * outer loop then breaks at once.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * 跟系统相关的配置IQ provider
 * <br/>包括：修改密码，查询密码是否修改过，是否强制修改密码，查询系统配置属性
 */
public class ConfigIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws IOException,
			XmlPullParserException {

		CheckPwdChangedIQ checkPwdChangedIQ = new CheckPwdChangedIQ();
		ModifyPwdIQ modifyPwdIQ = new ModifyPwdIQ();
		GetSystemPropertyIQ getSystemPropertyIQ = null;
		ForcePwdChangeIQ forcePwdChIQ = null;
		final int pwdCheckCode = 1;
		final int pwdModifyCode = 2;
		final int systemPropertyCode = 3;
		final int forcePwdChCode = 4; 
		
		int code = -1;
		boolean done = false;

		int eventType = parser.getEventType();
		while (!done) {
			
			if(eventType == XmlPullParser.START_TAG){
				
				if (parser.getName().equals("changed")) {
					eventType = parser.next();
					if(eventType == XmlPullParser.TEXT){
						// Boolean.valueOf is true only for "true" in any letter case, so text such
						// as "1" or "yes" gives false.
						boolean isChanged = Boolean.valueOf(parser.getText()).booleanValue();
						checkPwdChangedIQ.setChanged(isChanged);
					}
					code = pwdCheckCode;
					// Breaking right after the text means no sibling elements of changed are read.
					break;
				}else if(parser.getName().equals("isForcePwdChange")){
					forcePwdChIQ = new ForcePwdChangeIQ();
					
					do{
						eventType = parser.next();
						if(eventType == XmlPullParser.START_TAG){
							
							if(parser.getName().equals("isForce")){
								Boolean isForce = false;
								try{
									// nextText returns the element's text and leaves the parser on
									// its end tag, so the next loop turn starts after isForce.
									isForce = Boolean.valueOf(parser.nextText()).booleanValue();
								}catch(ClassCastException e){
									isForce = false;
								}
								forcePwdChIQ.setForce(isForce);
							}else if(parser.getName().equals("text")){
								String text = parser.nextText();
								forcePwdChIQ.setText(text);
							}
						}else if(eventType == XmlPullParser.END_TAG){
							if (parser.getName().equals("isForcePwdChange")) {
								done = true;
								code = forcePwdChCode;
							}
						}
						// Hitting end of document inside the element still returns the partly
						// filled ForcePwdChangeIQ.
						if(eventType == XmlPullParser.END_DOCUMENT){
							done = true;
							code = forcePwdChCode;
						}
						
					}while(!done);
					break;
				}else if(parser.getName().equals("getSystemProperty")){
					getSystemPropertyIQ = new GetSystemPropertyIQ();
					
					do{
						eventType = parser.next();

						if(eventType == XmlPullParser.START_TAG){
							if(parser.getName().equals("property")){
								
								// A property with a missing or empty key is skipped, while its
								// value may be null.
								String key = parser.getAttributeValue("", "key");
								if(!TextUtils.isEmpty(key)){
									String value = parser.getAttributeValue("", "value");
									getSystemPropertyIQ.putProperty(key, value);
								}
							}
						}else if(eventType == XmlPullParser.END_TAG){
							if (parser.getName().equals("getSystemProperty")) {
								done = true;
								code = systemPropertyCode;
							}
						}
						if(eventType == XmlPullParser.END_DOCUMENT){
							done = true;
							code = systemPropertyCode;
						}
					}while(!done);
					break;
				}
			}else if(eventType == XmlPullParser.END_TAG){
				if (parser.getName().equals("jeExtension")) {
					// A closing jeExtension with no recognized child before it is read as the
					// reply to a password change.
					code = pwdModifyCode;
					break;
				}	
			}
			eventType = parser.next();
			if(eventType == XmlPullParser.END_DOCUMENT){
				done = true;
				code = pwdModifyCode;
			}
		}

		switch (code) {
			case pwdCheckCode:
				return checkPwdChangedIQ;
			case pwdModifyCode:
				return modifyPwdIQ;
			case systemPropertyCode:
				return getSystemPropertyIQ;
			case forcePwdChCode:
				return forcePwdChIQ;
			default :
				return null;
		}
	}

}
