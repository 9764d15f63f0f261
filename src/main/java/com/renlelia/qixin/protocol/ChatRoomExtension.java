/*
 * Carries a chat-room event under the jeEvent element in the chatRoom namespace as a mutable
 * holder. Callers fill the room name, id, subject, nickname and flags through setters, and add
 * admin JIDs, member JIDs and member objects one call at a time. Getters then read these values
 * back. String fields start as empty strings rather than null, and the lists start empty, so a
 * getter returns a non-null value until a setter stores null. The boolean flags default to false.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.ChatRoom;
import com.renlelia.qixin.service.ChatRoomMember;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Chat room event entity definitions.
 * <p/>
 * Examples:
 * 
 * <pre>
 *  &lt;jeEvent xmlns=&quot;http://ejiahe.com/eim/chatRoom&quot;&gt;
 *      &lt;cancel&gt;
 *          &lt;room roomName=&quot;某某讨论组&quot; roomId=&quot;je_bf02e0b2-2699-42ea-9f2f-6591d70bd730&quot;&gt;
 *              &lt;operator jid=&quot;&quot;/&gt;
 *          &lt;room&gt;
 *      &lt;/cancel&gt;
 *  &lt;/jeEvent&gt;
 * </pre>
 * 
 */
public class ChatRoomExtension implements PacketExtension {
    private String roomName = "";
    private String roomId = "";
    private String subject = "";
    private String description = "";
    private boolean notifyMembers, muted, closed;
    private String creator = "";
    private String owner = "";
    private String nickname = "";

    /**
     * The getters return these lists themselves, so a caller that changes a returned list changes
     * this extension. addAdminJid and addMemberJid append without checking for duplicates or null.
     */
    private List<String> adminJids = new ArrayList<String>();
    private List<String> memberJids = new ArrayList<String>();
    private ChatRoom chatRoom = null;

    /**
     * Only addMember writes to this list, one entry per call, and it keeps duplicates.
     */
    private List<ChatRoomMember> members = new ArrayList<ChatRoomMember>();

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public List<String> getAdminJids() {
        return adminJids;
    }

    public void addAdminJid(String adminJid) {
        adminJids.add(adminJid);
    }

    public List<String> getMemberJids() {
        return memberJids;
    }

    public void addMemberJid(String memberJid) {
        memberJids.add(memberJid);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNotifyMembers(boolean notifyMembers) {
        this.notifyMembers = notifyMembers;
    }

    public boolean isNotifyMembers() {
        return notifyMembers;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public String getCreator() {
        return creator;
    }

    public String getOwner() {
        return owner;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Stores the value as given. Passing null replaces the empty-string default, and getNickname
     * then returns null.
     */
    public void setNickname(String nickName) {
        this.nickname = nickName;
    }

    public void addMember(ChatRoomMember member) {
        this.members.add(member);
    }

    @Override
    public String getElementName() {
        // The element name is shared with the other event extensions in this package, so the
        // namespace below is what tells this one apart.
        return "jeEvent";
    }

    @Override
    public String getNamespace() {
        return "http://ejiahe.com/eim/chatRoom";
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();

        return sb.toString();
    }
}
