/*
 * Holds string key/value pairs for a jeEvent extension in the privacy namespace.
 */
package com.renlelia.qixin.protocol;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;

public class PrivacyExtension implements PacketExtension
{
  private Map<String, String> values = new HashMap<String, String>();

  public void putValue(String key, String value)
  {
    // A null value is stored as an empty string, so values added through putValue are never null.
    // A repeated key replaces the earlier value.
    if (value == null)
      value = "";
    this.values.put(key, value);
  }

  public Map<String, String> getValues()
  {
    // Returns the live map, so entries put into it directly skip the null handling in putValue.
    return this.values;
  }

  public String getElementName()
  {
    return "jeEvent";
  }

  public String getNamespace()
  {
    return "http://ejiahe.com/eim/privacy";
  }

@Override
  public String toXML() {
	return null;
}
}
