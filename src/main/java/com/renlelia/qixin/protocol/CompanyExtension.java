/*
 * Holds a company id and a company name for a jeEvent extension in the organization namespace, the
 * same element and namespace that OrganizationExtension uses. toXML returns an empty string, so
 * this extension adds nothing when serialized.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class CompanyExtension implements PacketExtension
{
  private String companyId;
  private String companyName;
  
  public String getCompanyId()
  {
	return companyId;
  }

  public void setCompanyId(String companyId)
  {
	this.companyId = companyId;
  }

	public String getCompanyName()
	{
		return companyName;
	}

	public void setCompanyName(String companyName)
	{
		this.companyName = companyName;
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
