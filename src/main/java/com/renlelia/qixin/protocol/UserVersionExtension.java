/*
 * Holds a user's jid, version and main version for a jeEvent extension in the org namespace.
 * toString prints all three for logging.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class UserVersionExtension implements PacketExtension {

	private String jid;
	private String mainVersion;
	private String version;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setMainVersion(String mainVersion) {
		this.mainVersion = mainVersion;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "je:eim:org";
	}

	@Override
	public String toXML() {
		return null;
	}
	
	@Override
	public String toString() {
		return "user jid: " + jid +", version: " + version + ", mainVersion: " + mainVersion; 
	}
}
