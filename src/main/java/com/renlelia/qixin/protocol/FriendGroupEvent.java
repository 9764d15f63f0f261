/*
 * Holds a friend-group event from a jeEvent extension in the je:eim:friend namespace: a group name
 * and id plus friend JIDs. JIDs accumulate in add order through addFriendJid, and getFriendJids
 * returns the list itself, so changes made through it affect the event.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

public class FriendGroupEvent implements PacketExtension {

    private String groupName;
    private String groupId;
    private List<String> friendJids = new ArrayList<String>();

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public List<String> getFriendJids() {
        return friendJids;
    }

    public void addFriendJid(String friendJid) {

        if (friendJids == null) {
            friendJids = new ArrayList<String>();
        }
        friendJids.add(friendJid);
    }

    @Override
    public String getElementName() {
        return "jeEvent";
    }

    @Override
    public String getNamespace() {
        return "je:eim:friend";
    }

    @Override
    public String toXML() {
        return "";
    }

}
