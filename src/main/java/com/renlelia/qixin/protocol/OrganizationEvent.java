/*
 * Holds an organization event's id, name and parent id, each set through a setter, for a jeEvent
 * element in the organization namespace.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 组织结构事件.
 * <p/>
 * Examples:
 * 
 * <pre>
 *  &lt;jeEvent xmlns=&quot;http://ejiahe.com/eim/organization&quot; organizationId=&quot;&quot; organizationName=&quot;&quot; parentId=&quot;&quot;&gt;
 *   &lt;/jeEvent&gt;
 * </pre>
 * 
 */
public class OrganizationEvent implements PacketExtension {
	/**
	 * All three fields start null until the matching setter runs, and each setter stores its value
	 * as given.
	 */
	private String organizationId;
	private String organizationName;
	private String parentId;

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	@Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "http://ejiahe.com/eim/organization";
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();

		return sb.toString();
	}
}
