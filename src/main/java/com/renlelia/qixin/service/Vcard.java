/*
 * Holds one user's contact card (identity, organisation, naming and pinyin strings, two phone
 * entries, a list of tenement entries and a keyed meta map) and carries it across process
 * boundaries as a Parcelable. CREATOR routes unparcelling through the Parcel constructor, which
 * must read fields in the same order writeToParcel writes them. Most accessors touch fields
 * directly. A few substitute defaults: empty email input, an empty sex value, or null collections.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Vcard implements Parcelable {
    String mJid;
    String mOrgName = "";
    String mOrgUnit = "";
    String mTitle = "";
    String mNickName;
    String mEngName = "";
    /**
     * Defaults to "0", the same value getSex falls back to when this field is null or empty.
     */
    String mSex = "0";
    String mSignatrue;
    String mCompanyEmail;
    String mPinyin = "";
    String mShortPinyin = "";
    String mAvatarUrl = "";
    String mVersion = "";
    String mMainVersion = "";
    /**
     * Plain int flag that travels as the last value in the parcel; starts at 0.
     */
    int registered;

    PhoneNum mWorkCell;
    PhoneNum mSipAccount;
    /**
     * Wrapped so that single add and clear calls from different threads do not corrupt it.
     * setTenementList can swap in any caller list, including an unsynchronized one or null.
     */
    List<TenementInfo> mTitleList = Collections.synchronizedList(new ArrayList<TenementInfo>());

    /**
     * Plain HashMap keyed by string, so concurrent writers need outside locking; setMetaMap can
     * replace it with null, which getMetaMap then hides behind an empty map.
     */
    Map<String, Meta> mMetaMap = new HashMap<String, Meta>();

    public static final Parcelable.Creator<Vcard> CREATOR = new Parcelable.Creator<Vcard>() {
        public Vcard createFromParcel(Parcel in) {
            return new Vcard(in);
        }

        public Vcard[] newArray(int size) {
            return new Vcard[size];
        }

    };

    /**
     * Reads in exactly the order writeToParcel writes: eleven strings, the two PhoneNum
     * parcelables, the tenement list, the meta map, three more strings and the int. Adding or
     * moving a field on one side only shifts every later read onto the wrong value.
     */
    public Vcard(Parcel in) {
        mJid = in.readString();
        mOrgName = in.readString();
        mOrgUnit = in.readString();
        mTitle = in.readString();
        mNickName = in.readString();
        mSex = in.readString();
        mSignatrue = in.readString();
        mCompanyEmail = in.readString();
        mPinyin = in.readString();
        mShortPinyin = in.readString();
        mEngName = in.readString();
        mWorkCell = in.readParcelable(PhoneNum.class.getClassLoader());
        mSipAccount = in.readParcelable(PhoneNum.class.getClassLoader());
        // readList and readMap add into the collections already created by the field initialisers,
        // so both are non-null after unparcelling.
        in.readList(mTitleList, TenementInfo.class.getClassLoader());
        in.readMap(mMetaMap, Meta.class.getClassLoader());
        mAvatarUrl = in.readString();
        mVersion = in.readString();
        mMainVersion = in.readString();
        registered = in.readInt();
    }

    /**
     * Leaves mJid, mNickName, mSignatrue, mCompanyEmail and both phone entries null; the other
     * strings start empty and mSex at "0".
     */
    public Vcard() {
    }

    public Vcard(String jid) {
        this.mJid = jid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mJid);
        dest.writeString(mOrgName);
        dest.writeString(mOrgUnit);
        dest.writeString(mTitle);
        dest.writeString(mNickName);
        dest.writeString(mSex);
        dest.writeString(mSignatrue);
        dest.writeString(mCompanyEmail);
        dest.writeString(mPinyin);
        dest.writeString(mShortPinyin);
        dest.writeString(mEngName);
        dest.writeParcelable(mWorkCell, flags);
        dest.writeParcelable(mSipAccount, flags);
        dest.writeList(mTitleList);
        dest.writeMap(mMetaMap);
        dest.writeString(mAvatarUrl);
        dest.writeString(mVersion);
        dest.writeString(mMainVersion);
        dest.writeInt(registered);
    }

    public void setJid(String userJid) {
        this.mJid = userJid;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.mAvatarUrl = avatarUrl;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public String getMainVersion() {
        return mMainVersion;
    }

    public void setMainVersion(String mainVersion) {
        this.mMainVersion = mainVersion;
    }

    public void setOrgName(String orgName) {
        mOrgName = orgName;
    }

    public void setOrgUnit(String orgUnit) {
        mOrgUnit = orgUnit;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setNickName(String nNickName) {
        mNickName = nNickName;
    }

    public void setSex(String nSex) {
        mSex = nSex;
    }

    public void setSignatrue(String nSignatrue) {
        mSignatrue = nSignatrue;
    }

    /**
     * Null or empty input is stored as "", so after this call getCompanyEmail returns a non-null
     * value; setCompanyEmail(null) leaves "".
     */
    public void setCompanyEmail(String companyEmail) {
        this.mCompanyEmail = companyEmail;
        if (TextUtils.isEmpty(companyEmail)) {
            mCompanyEmail = "";
        } else {
            mCompanyEmail = companyEmail;
        }
    }

    public void setWorkCell(PhoneNum nWorkCell) {
        mWorkCell = nWorkCell;
    }

    public void setSipAccount(PhoneNum nSipAcount) {
        mSipAccount = nSipAcount;
    }

    public String getJid() {
        return mJid;
    }

    public String getOrgName() {
        return mOrgName;
    }

    public String getOrgUnit() {
        return mOrgUnit;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getNickName() {
        return mNickName;
    }

    /**
     * A null or empty stored value yields "0"; any other value, such as "1", is returned as
     * stored.
     */
    public String getSex() {
        if (mSex != null && !mSex.equals("")) {
            return mSex;
        }
        return "0";
    }

    public String getSignatrue() {
        return mSignatrue;
    }

    public String getCompanyEmail() {
        return mCompanyEmail;
    }

    public PhoneNum getWorkCell() {
        return mWorkCell;
    }

    public PhoneNum getSipAccount() {
        return mSipAccount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setPinyin(String pinyin) {
        this.mPinyin = pinyin;
    }

    public String getPinyin() {
        return mPinyin;
    }

    public void setShortPinyin(String shortPinyin) {
        this.mShortPinyin = shortPinyin;
    }

    public String getShortPinyin() {
        return mShortPinyin;
    }

    public void setEngName(String engName) {
        mEngName = engName;
    }

    public String getEngName() {
        return mEngName;
    }

    public void clearTenementList() {
        mTitleList.clear();
    }

    public void addTenement(TenementInfo tenement) {
        mTitleList.add(tenement);
    }

    /**
     * Returns the live list, so callers' changes affect this card; only a null list, possible
     * after setTenementList(null), is swapped for an immutable empty list.
     */
    public List<TenementInfo> getTenementList() {
        if (mTitleList == null) {
            return Collections.emptyList();
        }
        return mTitleList;
    }

    public void setTenementList(List<TenementInfo> tenementList) {
        mTitleList = tenementList;
    }

    public void clearMetaMap() {
        mMetaMap.clear();
    }

    public void addMeta(String key, Meta meta) {
        mMetaMap.put(key, meta);
    }

    /**
     * Like getTenementList, returns the live map and masks only null with an immutable empty map.
     */
    public Map<String, Meta> getMetaMap() {
        if (mMetaMap == null) {
            return Collections.emptyMap();
        }
        return mMetaMap;
    }

    public void setMetaMap(Map<String, Meta> nMetaMap) {
        mMetaMap = nMetaMap;
    }

    public int getRegistered() {
        return registered;
    }

    public void setRegistered(int registered) {
        this.registered = registered;
    }

    /**
     * Builds a one-line dump for logging; the phone entries appear only when non-null, and the
     * collections print through their own toString.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{ mJid: ").append(mJid);
        sb.append(", mOrgName: ").append(mOrgName);
        sb.append(", mOrgUnit: ").append(mOrgUnit);
        sb.append(", mTitle: ").append(mTitle);
        sb.append(", mNickName: ").append(mNickName);
        sb.append(", mEngName: ").append(mEngName);
        sb.append(", mSex: ").append(mSex);
        sb.append(", mSignatrue: ").append(mSignatrue);
        sb.append(", mCompanyEmail: ").append(mCompanyEmail);
        sb.append(", mPinyin: ").append(mPinyin);
        sb.append(", mShortPinyin: ").append(mShortPinyin);
        sb.append(", mAvatarUrl: ").append(mAvatarUrl);
        sb.append(", mVersion: ").append(mVersion);
        sb.append(", mMainVersion: ").append(mMainVersion);

        if (mWorkCell != null) {
            sb.append(", mWorkCell: ").append(mWorkCell.toString());
        }
        if (mSipAccount != null) {
            sb.append(", mSipAccount: ").append(mSipAccount.toString());
        }
        sb.append(", registered: ").append(registered);
        sb.append(", mTitleList: ").append(mTitleList);
        sb.append(", mMetaMap: ").append(mMetaMap);
        sb.append(" }");

        return sb.toString();
    }
}
