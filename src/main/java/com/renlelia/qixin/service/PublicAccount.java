package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * In both constructors the String fields start as empty strings, the admin list as an empty
 * mutable list, mStatus as 0 and the flags as false.
 */
public class PublicAccount implements Parcelable {
    private String mJid;
    private String mName;
    private String mIconUrl;
	private String mIconPath;
    private String mDescription;
    private String mCreationDate;
    private String mModificationDate;
    private int mStatus;
    private String mTenementId;
    private String mType;
    private String mPinyin;
    private String mShortPinyin;
    private String mAdminJids;
    private String mTenementName;
    private String mStatusUpdateTime;
    private List<String> mAdmins;

    private boolean isInteractive;
    private boolean isPresenceEnabled;
    private boolean isCompeleted;
    
    public final static String AXIN_JID = "customerservice@jepublic";

    /**
     * Defaults are set first because the parcel carries only the jid, name, description, icon URL
     * and admins. Every other field keeps its default on the receiving side.
     */
    public PublicAccount(Parcel in) {
        mJid = "";
        mName = "";
        mIconUrl = "";
        mIconPath = "";
        mDescription = "";
        mCreationDate = "";
        mModificationDate = "";
        mTenementId = "";
        mType = "";
        mPinyin = "";
        mShortPinyin = "";
        mAdminJids = "";
        mTenementName = "";
        mStatusUpdateTime = "";
        mAdmins = new ArrayList<String>();
        // The read order must match writeToParcel. Description comes before the icon URL, unlike
        // the field declarations.
        mJid = in.readString();
        mName = in.readString();
        mDescription = in.readString();
        mIconUrl = in.readString();
        // readStringList fills an existing list, so mAdmins must be created before this line.
        in.readStringList(mAdmins);
    }

    /**
     * Everything except the jid starts empty.
     */
    public PublicAccount(String jid) {
        mJid = "";
        mName = "";
        mIconUrl = "";
        mIconPath = "";
        mDescription = "";
        mCreationDate = "";
        mModificationDate = "";
        mTenementId = "";
        mType = "";
        mPinyin = "";
        mShortPinyin = "";
        mAdminJids = "";
        mTenementName = "";
        mStatusUpdateTime = "";
        mAdmins = new ArrayList<String>();
        this.mJid = jid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Changing this order or adding a field requires the same change in the Parcel
        // constructor, which reads these values back one after another.
        dest.writeString(mJid);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeString(mIconUrl);
        dest.writeStringList(mAdmins);
    }

    /**
     * @return the mType
     */
    public String getType() {
        return mType;
    }

    /**
     * @param mType the mType to set
     */
    public void setType(String mType) {
        this.mType = mType;
    }

    /**
     * @return the mPinyin
     */
    public String getPinyin() {
        return mPinyin;
    }

    /**
     * @param mPinyin the mPinyin to set
     */
    public void setPinyin(String mPinyin) {
        this.mPinyin = mPinyin;
    }

    /**
     * @return the mShortPinyin
     */
    public String getShortPinyin() {
        return mShortPinyin;
    }

    /**
     * @param mShortPinyin the mShortPinyin to set
     */
    public void setShortPinyin(String mShortPinyin) {
        this.mShortPinyin = mShortPinyin;
    }

    /**
     * @return the mJid
     */
    public String getJid() {
        return mJid;
    }

    /**
     * @return the mName
     */
    public String getName() {
        return mName;
    }

    /**
     * @return the mDescription
     */
    /**
     * The account's display name, the same value as getName.
     */
    public String getNickName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * @return the mIconUrl
     */
    public String getIconUrl() {
        return mIconUrl;
    }

    /**
     * @param mJid the mJid to set
     */
    public void setJid(String mJid) {
        this.mJid = mJid;
    }

    /**
     * @param mName the mName to set
     */
    public void setName(String mName) {
        this.mName = mName;
    }

    /**
     * @param mDescription the mDescription to set
     */
    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    /**
     * @param mIconUrl the mIconUrl to set
     */
    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    /**
     * @param mCreationDate the mCreationDate to set
     */
    public void setCreationDate(String mCreationDate) {
        this.mCreationDate = mCreationDate;
    }

    /**
     * @return the mCreationDate
     */
    public String getCreationDate() {
        return mCreationDate;
    }

    /**
     * @param mModificationDate the mModificationDate to set
     */
    public void setModificationDate(String mModificationDate) {
        this.mModificationDate = mModificationDate;
    }

    /**
     * @return the mModificationDate
     */
    public String getModificationDate() {
        return mModificationDate;
    }

    /**
     * @param mStatus the mStatus to set
     */
    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    /**
     * @return the mStatus
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * @return the mStatusUpdateTime
     */
    public String getStatusUpdateTime() {
        return mStatusUpdateTime;
    }

    /**
     * @param mStatusUpdateTime the mStatusUpdateTime to set
     */
    public void setStatusUpdateTime(String mStatusUpdateTime) {
        this.mStatusUpdateTime = mStatusUpdateTime;
    }

    /**
     * @return the mTenementName
     */
    public String getTenementName() {
        return mTenementName;
    }

    /**
     * @param mTenementName the mTenementName to set
     */
    public void setTenementName(String mTenementName) {
        this.mTenementName = mTenementName;
    }

    /**
     * @return the mAdmins
     */
    public List<String> getAdmins() {
        // Returns the live list, so changes made through it change this account's admins.
        return mAdmins;
    }

    /**
     * 判断当前jid是公众帐号的管理员
     * 
     * @param jid
     * @return
     */
    public boolean getAdmin(String jid) {
        // A null jid never matches. Stored admins must be non-null, because each one's equals is
        // called.
        for (String admin : mAdmins) {
            if (admin.equals(jid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param admin the admin to add
     */
    public void addAdmins(String admin) {
        mAdmins.add(admin);
    }

    /**
     * @param admins the admins to be added
     */
    public void addAllAdmins(List<String> admins) {
        // The list must be non-null. Entries are appended without a check, so repeated calls can
        // add the same admin twice.
        mAdmins.addAll(admins);
    }

    /**
     * @return the mAdminJids
     */
    public String getAdminJids() {
        return mAdminJids;
    }

    /**
     * @param mAdminJids the mAdminJids to set
     */
    public void setAdminJids(String mAdminJids) {
        // Kept apart from mAdmins. Setting this string does not change the list that getAdmin
        // checks, and adding admins does not change this string.
        this.mAdminJids = mAdminJids;
    }

    public boolean isInteractive() {
        return isInteractive;
    }

    public void setInteractive(boolean isInteractive) {
        this.isInteractive = isInteractive;
    }

    public boolean isPresenceEnabled() {
        return isPresenceEnabled;
    }

    public void setPresenceEnabled(boolean isPresenceEnabled) {
        this.isPresenceEnabled = isPresenceEnabled;
    }

    public String getIconPath() {
        return mIconPath;
    }

    public void setIconPath(String mIconPath) {
        this.mIconPath = mIconPath;
    }

    public boolean isCompeleted() {
        return isCompeleted;
    }

    public void setCompeleted(boolean isCompeleted) {
        this.isCompeleted = isCompeleted;
    }

    public String getTenementId() {
        return mTenementId;
    }

    public void setTenementId(String mTenementId) {
        this.mTenementId = mTenementId;
    }

    public static final Parcelable.Creator<PublicAccount> CREATOR = new PublicAccountCreator();
}
