/*
 * Holds one app's notice state inside an UpdateNoticeEvent. The app id is fixed at construction,
 * while the notify flag and the label can be changed afterwards and start as false and empty.
 */
package com.renlelia.qixin.protocol;

public class AppNotice {
	/**
	 * The event that created this notice through createNotice. The field is package-private and
	 * final.
	 */
	final UpdateNoticeEvent owner;
	private String appId = "";
	private boolean notify = false;
	private String label = "";

	public AppNotice(UpdateNoticeEvent click, String appId) {
		this.owner = click;
		this.appId = appId;
	}

	public String getAppId() {
		return this.appId;
	}

	public boolean isNotify() {
		return this.notify;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return "AppNotice{" + "appId='" + appId + '\''
				+ ", isNotify=" + notify + ", label='" + label + '\'' + '}';
	}
}
