/*
 * Packet extension that carries a list of Notice entries under the jeEvent element in the app
 * namespace.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

public class NoticeListExtension implements PacketExtension
{
  private List<Notice> notices = new ArrayList<Notice>();
  
  /**
   * Builds a Notice bound to this extension but does not add it to the list. The caller must still
   * pass it to addNotice.
   */
  public Notice createNotice(String appId) 
  {
    return new Notice(this, appId);
  }
  
  public List<Notice> getNotices()
  {
    if(notices == null) return Collections.emptyList();
	return notices;
  }
  
  public void addNotice(Notice notice)
  {
    if(notices == null) notices = new ArrayList<Notice>();
    notices.add(notice);
  }
  
  public String getElementName()
  {
	return "jeEvent";
  }
  
  public String getNamespace()
  {
	return "je:eim:app";
  }

@Override
public String toXML() {
	return null;
}
}
