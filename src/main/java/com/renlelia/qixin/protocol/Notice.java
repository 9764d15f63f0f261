/*
 * Holds one app's notify flag inside a NoticeListExtension. The app id is fixed at construction
 * and the flag starts as false.
 */
package com.renlelia.qixin.protocol;

public class Notice
{
  final NoticeListExtension owner;
  private String appId = "";
  private boolean notify = false;

  public Notice(NoticeListExtension click, String appId)
  {
	owner = click;
    this.appId = appId;
  }

  public String getAppId()
  {
    return this.appId;
  }

  public boolean isNotify()
  {
    return this.notify;
  }

  public void setNotify(boolean notify)
  {
    this.notify = notify;
  }
}
