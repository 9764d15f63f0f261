/*
 * Carries a public-account subscription event for a jeEvent element in the public namespace. The
 * event type and the enabled flag are set through setters.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 公众号订阅和取消订阅事件.
 * <p/>
 * Examples:
 * 
 * <pre>
 * <jeEvent xmlns="http://ejiahe.com/eim/public" 
 *      eventType="publicFollowStatus" enabled="true" />
 * </pre>
 * 
 */
public class PublicEvent implements PacketExtension {
	
	private  String eventType;
	/**
	 * Defaults to false until setEnabled runs, so isEnabled reports false for an event whose flag
	 * was never set.
	 */
	private boolean enabled;

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "http://ejiahe.com/eim/public";
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();

		return sb.toString();
	}

}
