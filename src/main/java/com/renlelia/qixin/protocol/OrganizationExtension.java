/*
 * Holds an organization id and name for a jeEvent extension in the organization namespace. The
 * values are set through setters, and toXML returns an empty string.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class OrganizationExtension implements PacketExtension
{

  private String orgId;
  
  private String orgName;
  
  public String getOrgId()
  {
	return orgId;
  }

  public void setOrgId(String orgId)
  {
	this.orgId = orgId;
  }

	public String getOrgName()
	{
		return orgName;
	}
	
	public void setOrgName(String orgName)
	{
		this.orgName = orgName;
	}
	
	public String getElementName()
	{
		return "jeEvent";
	}
	
	public String getNamespace()
	{
		return "http://ejiahe.com/eim/organization";
	}
	

  public  String toXML()
  {
    return "";
  }
}
