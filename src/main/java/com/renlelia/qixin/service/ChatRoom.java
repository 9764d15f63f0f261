/*
 * Holds one group chat room's metadata and member lists and carries them across processes as a
 * Parcelable. Only the room jid is required at construction; the rest is filled through setters,
 * addUser, addAllUser and addChatRoomMember. writeToParcel and the Parcel constructor must handle
 * fields in the same order; the creator jid and member count are not in the parcel, so a copy read
 * back has "" and 0 for them.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ChatRoom implements Parcelable{	
	
	/**
	 * 群名称
	 */
	private String mSubject;

	/**
	 * 群消息
	 */
	private String mDescription;
	
	/**
	 * room's jid
	 */
	private String mChatRoomJid;
	
	/**
	 * room's creator jid
	 */
	private String mCreatorJid = "";
	
	/**
	 * room's admin
	 */
	private String mAdmin = "";
	
	/**
	 * flag exposed through get/setNeedToUpdateInfoFlag
	 */
	private int mNeedToChangeAvatarFlag = 1;
	
	
	/**
	 * jids of the room's users
	 */
	private List<String> mUsers = new ArrayList<String>();
	
	/**
	 * member count
	 */
	private int mMemberCount;
	
	/**
	 * Member entries with jid, name and role, kept apart from the plain jid strings in mUsers;
	 * both lists travel in the parcel.
	 */
	private List<ChatRoomMember> mChatRoomMembers = new ArrayList<ChatRoomMember>();
	
	/**
	 * indicates whether everyone can invite people
	 */
	private boolean mMemberInviteFlag;
	
	/**
	 * Carried through the parcel alongside mMemberInviteFlag and changed only through its setter.
	 */
	private boolean mMemberExitFlag;
	
	/**
	 * indicate wether the chatRoom can apply and enable creating conference
	 */
	private boolean mCreateConfEnabled;
	
	/**
	 * Parceled like the other boolean flags; false until setApplyAdmin is called.
	 */
	private boolean mApplyAdmin;
	
	/**
	 * indicate whether pull meta info for current conference
	 */
	private boolean isNeedUpdate = false;
			
	
	/**
	 * the date when adding the chatRoom
	 */
	private String mCreationDate = "";
	
	/**
	 * the date when changing the info of chatRoom
	 */
	private String mModificationDate = "";
	
	/**
	 * avatar url of chatRoom
	 */
	private String mAvatarUrl = "";
	
	/**
	 * fullPinyin
	 */
	private String mPinyin;
	
	/**
	 * Parceled right after mPinyin; null until set.
	 */
	private String mShortPinyin;
	
	
	
	/**
	 * All other fields keep their declared defaults: empty strings for dates, avatar, admin and
	 * creator, null subject and description, empty lists, flag value 1 and false booleans.
	 */
	public ChatRoom(String roomJid) {
		mChatRoomJid = roomJid;
	}
	
	
	public String getCreatorJid() {
		return mCreatorJid;
	}


	public void setCreatorJid(String creatorJid) {
		this.mCreatorJid = creatorJid;
	}


	/**
	 * Returns only what setMemberCount stored; it is not computed from mUsers or mChatRoomMembers.
	 */
	public int getMemberCount() {
		return mMemberCount;
	}


	public void setMemberCount(int numMember) {
		mMemberCount = numMember;
	}


	public String getPinyin() {
		return mPinyin;
	}


	public void setPinyin(String pinyin) {
		this.mPinyin = pinyin;
	}


	public String getShortPinyin() {
		return mShortPinyin;
	}


	public void setShortPinyin(String shortPinyin) {
		this.mShortPinyin = shortPinyin;
	}


	/**
	 * Field initializers run before this body, so the two lists already exist when the parcel data
	 * is read into them.
	 */
	public ChatRoom(Parcel p) {
		
		mChatRoomJid = p.readString();
		mSubject = p.readString();
		mDescription = p.readString();
		mAdmin = p.readString();
		p.readStringList(mUsers);
		// The class loader lets readList resolve each written ChatRoomMember and rebuild it
		// through that class's CREATOR.
		p.readList(mChatRoomMembers, ChatRoomMember.class.getClassLoader());
		mNeedToChangeAvatarFlag = p.readInt();
		mAvatarUrl = p.readString();
		mPinyin = p.readString();
		mShortPinyin = p.readString();
		mCreationDate = p.readString();
		mModificationDate = p.readString();
		// Each boolean is read as a one-element array, mirroring writeToParcel; the array length
		// must match what was written or Parcel throws.
		boolean[] inviteFlag = new boolean[1];
		p.readBooleanArray(inviteFlag);
		mMemberInviteFlag = inviteFlag[0];
		boolean[] exitFlag = new boolean[1];
		p.readBooleanArray(exitFlag);
		mMemberExitFlag = exitFlag[0];
		boolean[] confEnabled = new boolean[1];
		p.readBooleanArray(confEnabled);
		mCreateConfEnabled = confEnabled[0];
		boolean[] applyAdmin = new boolean[1];
		p.readBooleanArray(applyAdmin);
		mApplyAdmin = applyAdmin[0];
		boolean[] needUpdate = new boolean[1];
		p.readBooleanArray(needUpdate);
		isNeedUpdate = needUpdate[0];
		
	}
	
	


	/**
	 * Write order defines the parcel layout; a field added here must be read at the same position
	 * in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mChatRoomJid);
		dest.writeString(mSubject);
		dest.writeString(mDescription);
		dest.writeString(mAdmin);
		dest.writeStringList(mUsers);
		dest.writeList(mChatRoomMembers);
		dest.writeInt(mNeedToChangeAvatarFlag);
		dest.writeString(mAvatarUrl);
		dest.writeString(mPinyin);
		dest.writeString(mShortPinyin);
		dest.writeString(mCreationDate);
		dest.writeString(mModificationDate);
		dest.writeBooleanArray(new boolean[]{mMemberInviteFlag});
		dest.writeBooleanArray(new boolean[]{mMemberExitFlag});
		dest.writeBooleanArray(new boolean[]{mCreateConfEnabled});
		dest.writeBooleanArray(new boolean[]{mApplyAdmin});
		dest.writeBooleanArray(new boolean[]{isNeedUpdate});
	}
	
	public static final Parcelable.Creator<ChatRoom> CREATOR = new Parcelable.Creator<ChatRoom>() {

		@Override
		public ChatRoom createFromParcel(Parcel in) {
			return new ChatRoom(in);
		}

		@Override
		public ChatRoom[] newArray(int size) {
			return new ChatRoom[size];
		}
	};

	public String getChatRoomJid() {
		return mChatRoomJid;
	}


	public String getSubject() {
		return mSubject;
	}


	public String getDescription() {
		return mDescription;
	}


	public String getAdmin() {
		return mAdmin;
	}


	public void setChatRoomJid(String chatRoomJid) {
		this.mChatRoomJid = chatRoomJid;
	}


	public void setSubject(String subject) {
		this.mSubject = subject;
	}


	public void setDescription(String description) {
		this.mDescription = description;
	}


	public void setAdmin(String admin) {
		this.mAdmin = admin;
	}
	
	/**
	 * Despite the method names, this stores into mNeedToChangeAvatarFlag, which starts at 1 and is
	 * parceled as an int.
	 */
	public void setNeedToUpdateInfoFlag(int needToUpdateInfo) {
		mNeedToChangeAvatarFlag = needToUpdateInfo;
	}
	
	public int getNeedToUpdateInfoFlag() {
		return mNeedToChangeAvatarFlag;
	}
	
	
	/**
	 * @param memberInviteFlag the mMemberInviteFlag to set
	 */
	public void setMemberInviteFlag(boolean memberInviteFlag) {
		this.mMemberInviteFlag = memberInviteFlag;
	}


	/**
	 * @return the mMemberInviteFlag
	 */
	public boolean getMemberInviteFlag() {
		return mMemberInviteFlag;
	}


	/**
	 * @param memberExitFlag the mMemberExitFlag to set
	 */
	public void setMemberExitFlag(boolean memberExitFlag) {
		this.mMemberExitFlag = memberExitFlag;
	}


	/**
	 * @return the mMemberExitFlag
	 */
	public boolean getMemberExitFlag() {
		return mMemberExitFlag;
	}
	
	
	
	public boolean isCreateConfEnabled() {
		return mCreateConfEnabled;
	}


	public void setCreateConfEnabled(boolean createConfEnabled) {
		this.mCreateConfEnabled = createConfEnabled;
	}


	public boolean isApplyAdmin() {
		return mApplyAdmin;
	}


	public void setApplyAdmin(boolean applyAdmin) {
		this.mApplyAdmin = applyAdmin;
	}


	public void setCreationDate(String creationDate) {
		this.mCreationDate = creationDate;
	}


	public String getCreationDate() {
		return mCreationDate;
	}
	

	public void setModificationDate(String modificationDate) {
		this.mModificationDate = modificationDate;
	}


	public String getModificationDate() {
		return mModificationDate;
	}


	/**
	 * Returns the live list, so callers that change it change this room.
	 */
	public List<String> getUsers() {
		return mUsers;
	}


	
	/**
	 * Live list as well; addChatRoomMember appends to it without checking for an existing member.
	 */
	public List<ChatRoomMember> getChatRoomMembers() {
		return mChatRoomMembers;
	}


	public void addChatRoomMember(ChatRoomMember user) {
		mChatRoomMembers.add(user);
	}
	

	/**
	 * Returns true when jid equals any entry in mUsers, by linear scan; a null jid gives false.
	 */
	public boolean getUser(String jid) {
		boolean hasUser = false;
		for (String item : mUsers) {
			if (item.equals(jid)) {
				hasUser = true;
				break;
			}
		}
		return hasUser;
	}


	/**
	 * No duplicate check: adding the same jid twice stores it twice, and getUser still reports
	 * true.
	 */
	public void addUser(String user) {
		mUsers.add(user);
	}
	
	public void addAllUser(List<String> users) {
		mUsers.addAll(users);
	}


	public String getAvatarUrl() {
		return mAvatarUrl;
	}


	public void setAvatarUrl(String avatarUrl) {
		this.mAvatarUrl = avatarUrl;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * @param isNeedUpdate the isNeedUpdate to set
	 */
	public void setIsNeedUpdate(boolean isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}


	/**
	 * @return the isNeedUpdate
	 */
	public boolean isNeedUpdate() {
		return isNeedUpdate;
	}		
}
