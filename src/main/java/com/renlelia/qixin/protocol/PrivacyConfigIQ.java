/*
 * Request for the user's privacy configuration. The child element is always an empty
 * getPrivacyConfig, so enabled and configValue do not change what is sent.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.CallTimeLimit;

import org.jivesoftware.smack.packet.IQ;

/**
 *	隐私配置查询IQ
 */
public class PrivacyConfigIQ extends IQ
{
	private boolean enabled = true;
	private String configValue;

	private CallTimeLimit callTimeLimit = null;

	public void setEnabled(boolean mEnabled) {
		this.enabled = mEnabled;
	}

	public void setConfigValue(String mConfigValue) {
		this.configValue = mConfigValue;
	}

	/**
	 * Created on first access, with the same instance returned afterwards. Callers never get null
	 * and can fill it in place.
	 */
	public CallTimeLimit getCallTimeLimit() {
		if (callTimeLimit == null)
		{
			callTimeLimit = new CallTimeLimit();
		}

		return callTimeLimit;
	}

	@Override
	public String getChildElementXML()
	{
		return "<" + "jeExtension" + " xmlns=" + "\"" + "http://ejiahe.com/eim/cti" + "\""+ ">" +
				"<"+ "getPrivacyConfig"+ "/>" +
				"</" + "jeExtension" + ">" ;
	}
}
