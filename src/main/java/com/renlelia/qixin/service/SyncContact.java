/*
 * A mutable record of one contact's sync metadata: server id, system id, version, group id and
 * name, and a timestamp. It does no validation or conversion. Fields stay null, and the version
 * stays 0, until a constructor or setter assigns them.
 */
package com.renlelia.qixin.service;

public class SyncContact {
    private String mServerId; // 服务器端保存的ID
    private int mVersion; // 版本号
    private String mSystemId; // 系统ID
    private String mGroupId; // 群组ID
    private String mGroupName; // 群组名称
    private String mTimeStamp; //时间戳

    public SyncContact() {
        super();
    }
    /**
     * Sets only the system id. Every other field stays null, and the version 0, until its setter
     * runs.
     */
    public SyncContact(String systemId) {
        super();
        this.mSystemId = systemId;
    }
    public String getServerId() {
        return mServerId;
    }

    public void setServerId(String serverId) {
        this.mServerId = serverId;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }

    public String getSystemId() {
        return mSystemId;
    }

    public void setSystemId(String systemId) {
        this.mSystemId = systemId;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        this.mGroupId = groupId;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String groupName) {
        this.mGroupName = groupName;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.mTimeStamp = timeStamp;
    }
}
