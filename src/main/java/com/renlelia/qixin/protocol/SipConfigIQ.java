/*
 * Carries SIP account settings, which all start as empty strings with enabled set to true, so
 * getters return "" until a value is set. As a request it sends only an empty getPrivacySipConfig
 * query and writes none of these fields, whatever their values. Fields that hold a settings value
 * have setters, while only some have getters, such as user, registrar, transport and the voice,
 * video and conference servers.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

public class SipConfigIQ extends IQ {

	String registrar = "";
	String port = "";
	String user = "";
	String password = "";
	String displayName = "";
	String transport = "";
	String outboundProxy = "";
	String voiceServer = "";
	String videoServer = "";
	String conferenceServer = "";
	boolean enabled = true;
	
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setRegistrar(String registrarServer) {
		this.registrar = registrarServer;
	}

	public String getRegistrar() {
		return registrar;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getTransport() {
		return transport;
	}

	public void setTransport(String transport) {
		this.transport = transport;
	}

	public void setOutboundProxy(String outboundProxy) {
		this.outboundProxy = outboundProxy;
	}

	public String getVoiceServer() {
		return voiceServer;
	}

	public void setVoiceServer(String voiceServer) {
		this.voiceServer = voiceServer;
	}

	public String getVideoServer() {
		return videoServer;
	}

	public void setVideoServer(String videoServer) {
		this.videoServer = videoServer;
	}

	public String getConferenceServer() {
		return conferenceServer;
	}

	public void setConferenceServer(String conferenceServer) {
		this.conferenceServer = conferenceServer;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder iqXML = new StringBuilder();

		// A RESULT-typed instance serializes to an empty child element; any other type produces
		// the query.
		if (this.getType().equals(IQ.Type.RESULT))
			return iqXML.toString();
		iqXML.append("<jeExtension"
				+ " xmlns='http://ejiahe.com/eim/cti' >");
		iqXML.append("<getPrivacySipConfig />");
		iqXML.append("</jeExtension>");
		return iqXML.toString();
	}
}
