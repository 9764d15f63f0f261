/*
 * Holds one conference participant's identity (name, phone, SIP number, mail, JID, mobile) and
 * call-side data such as role, status, server error code and member id, plus UI selection and a
 * search-match value. A member can be filled from a contact card in two ways: the Vcard
 * constructor, or setVcard, which calls initValue to copy the card's fields and reset role, status
 * and member id to -1. It travels between components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order, and ConfMemberInfoCreator hands unmarshalling to
 * that constructor. The card, match value and version are not written, so a copy read back keeps
 * their defaults.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 会议人员信息
 */

public class ConfMemberInfo implements Parcelable {

    /**
     * 主持人
     */
    public static final int STATE_CHAIRMAN = 3;

    private static String TAG = ConfMemberInfo.class.getSimpleName();

    /**
     * 正在呼叫
     */
    public static final int STATE_CALLING = 1;

    /**
     * 已经接入
     */
    public static final int STATE_CONNECTED = 2;

    /**
     * 挂机
     */
    public static final int STATE_PUTHAND = 4;

    /**
     * 被删除
     */
    public static final int STATE_DELETED = 5;

    /**
     * 主动挂机或超时无应答
     */
    public static final int ERROR_HANPUP = 0;

    /**
     * 超时
     */
    public static final int ERROR_TIMEOUT = 0;

    /**
     * 通了但无应答
     */
    public static final int ERROR_TIMEOUT_NO_VOICE = 1;

    /**
     * 被叫忙
     */
    public static final int ERROR_BUSY = 2;

    /**
     * 音频错误
     */
    public static final int ERROR_AUDIO_ERROR = 2;

    /**
     * 被叫掉线
     */
    public static final int ERROR_OFFLINE = 1;

    /**
     * 被叫已挂机
     */
    public static final int ERROR_HANGUPED = 4;

    /**
     * 服务器错误
     */
    public static final int ERROR_SER_ERROR = 3;

    /**
     * 不存在
     */
    public static final int ERROR_NOT_EXIST = ERROR_SER_ERROR;

    /**
     * 重复
     */
    public static final int ERROR_REPEAT = ERROR_HANGUPED;

    /**
     * 网关忙
     */
    public static final int ERROR_OUTLINEBUSY = 5;
    /**
     * 时长不足
     */
    public static final int ERROR_LACKOFTIEM = 6;
    /**
     * 本地时长不足
     */
    public static final int ERROR_LACKOFCITYTIEM = 7;
    /**
     * 国内时长
     */
    public static final int ERROR_LACKOFINLANDYTIEM = 8;
    /**
     * 国际时长
     */
    public static final int ERROR_LACKOFINTERNATIONALTIEM = 9;

    /**
     * 取消呼叫
     */
    public static final int ERROR_CANCEL_CALL = 10;
    /**
     * 未知错误
     */
    public static final int ERROR_OTHER = 11;


    /**
     * 错误码 未定义
     */
    public static final int ERROR_DEFAULT = -1;
    /**
     * 普通与会人员 具有发言权限
     */
    public static final int ROLE_NORMAL = 1;

    /**
     * 主持人
     */
    public static final int ROLE_CHAIRMAN = 2;

    /**
     * 听众
     */
    public static final int ROLE_AUDIENCE = 0;

    /**
     * 通话失败,分机不在线、掉线、不存在
     */
    public static final int STATE_FAIL = 0;


    /**
     * Written first in the parcel. The no-arg constructor leaves it as the empty string, while the
     * Vcard and name constructors overwrite it with whatever they are given, which may be null.
     */
    private String mName = "";

    /**
     * Stays null after the no-arg and Parcel constructors unless a phone was parcelled. The two
     * data constructors always fill it, falling back to the card's work cell or to a PhoneNum
     * built from the SIP number.
     */
    private PhoneNum mPhone = null;

    private String mSip = "";

    private String mMail = "";

    private String mJid = "";
    private String mMobile = "";

    /**
     * Set only through setVcard. The Vcard constructor reads the card but does not keep it, so
     * getVCard returns null for members built that way.
     */
    private Vcard mVcard;

    /**
     * 匹配度
     */
    private Double mMatchValue = 1.0;

    /**
     * 是否已在界面上选中
     */
    private boolean mChecked = false;

    /**
     * 与会人员角色 普通与会人员、听众、主持人
     */
    private int mRole = -1;

    /**
     * 与会人员状态 呼叫中、已接入、举手
     */
    private int mStatus = -1;

    /**
     * 服务器端错误码
     */
    private int mErrorCode = -1;

    /**
     * 成员唯一标识
     */
    private int mMemberId = -1;

    /**
     * 模版版本号
     */
    private int mVersion = -1;

    public ConfMemberInfo() {

    }

    /**
     * Parcelable lookup point. Android reads this static field to rebuild members; it delegates to
     * the Parcel constructor.
     */
    public static final Creator<ConfMemberInfo> CREATOR = new ConfMemberInfoCreator();

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored on the other, or values shift into the wrong fields.
     */
    public ConfMemberInfo(Parcel parcel) {
        mName = parcel.readString();
        mSip = parcel.readString();
        mJid = parcel.readString();
        mMobile = parcel.readString();
        mMail = parcel.readString();
        mRole = parcel.readInt();
        mMemberId = parcel.readInt();
        mStatus = parcel.readInt();
        mErrorCode = parcel.readInt();
        // The checked flag is sent as a one-element boolean array, so it is read back into an
        // array of length 1 before unpacking.
        boolean[] temp = new boolean[1];
        parcel.readBooleanArray(temp);
        mChecked = temp[0];
        // Uses PhoneNum's class loader so the nested Parcelable can be resolved; a null phone
        // written by writeToParcel comes back as null.
        mPhone = parcel.readParcelable(PhoneNum.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Copies nickname, company mail, JID and SIP number from the card. When number is null the
     * card's work cell is used instead, and a missing SIP account gives an empty SIP string.
     */
    public ConfMemberInfo(Vcard vcard, PhoneNum number) {

        mName = vcard.getNickName();
        mPhone = number == null == true ? vcard.getWorkCell() : number;
        mSip = vcard.getSipAccount() == null
                ? ""
                : vcard.getSipAccount().getPhoneNum();
        mMail = vcard.getCompanyEmail();
        mJid = vcard.getJid();
    }

    /**
     * 实例化方法
     */
    public ConfMemberInfo(String name, String jid, String sip, PhoneNum phoneNum) {
        super();
        mName = name;
        // A null phone, or one whose number is empty, is replaced by new PhoneNum(sip, 0), so the
        // member can still be dialled by its SIP number. Mail and mobile keep their empty
        // defaults.
        mPhone = phoneNum == null || TextUtils.isEmpty(phoneNum.getPhoneNum()) == true
                ? new PhoneNum(sip, 0) : phoneNum;
        mSip = sip;
        mJid = jid;
    }

    /**
     * Order here: name, sip, jid, mobile, mail, role, memberId, status, errorCode, checked, phone.
     * It must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mSip);
        dest.writeString(mJid);
        dest.writeString(mMobile);
        dest.writeString(mMail);
        dest.writeInt(mRole);
        dest.writeInt(mMemberId);
        dest.writeInt(mStatus);
        dest.writeInt(mErrorCode);
        boolean[] temp = new boolean[1];
        temp[0] = mChecked;
        dest.writeBooleanArray(temp);
        dest.writeParcelable(mPhone, flags);
    }

    /**
     * 匹配度=0表示和名字拼音匹配度最高
     */
    public void setMatchValue() {
        // Lowers the match value from its default of 1.0 to 0.0, which the existing comment marks
        // as the best pinyin match. There is no way to set any other value.
        this.mMatchValue = 0.00;
    }

    /**
     * 获得匹配度
     */
    public Double getMatchValue() {
        return mMatchValue;
    }


    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        this.mChecked = checked;
    }

    /**
     * 设置人名
     *
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * 获得人名
     */
    public String getName() {
        return mName;
    }

    /**
     * 设置电话
     *
     */
    public void setPhone(PhoneNum phoneNum) {
        this.mPhone = phoneNum;
    }

    /**
     * 获取电话
     */
    public PhoneNum getPhone() {
        return mPhone;
    }

    /**
     * 设置电话号码
     *
     * @param phoneNum 电话号码
     */
    public void setPhoneNum(String phoneNum) {
        // Changes the number inside the current PhoneNum object rather than replacing it. mPhone
        // must be non-null, which is not the case after the no-arg constructor, or this throws
        // NullPointerException.
        mPhone.setPhoneNum(phoneNum);
    }


    /**
     * 设置邮件
     *
     */
    public void setMail(String mail) {
        this.mMail = mail;
    }

    /**
     * 获取邮件
     */
    public String getMail() {
        return mMail;
    }

    /**
     * 设置sip
     *
     */
    public void setSip(String sip) {
        this.mSip = sip;
    }

    /**
     * 获取sip
     */
    public String getSip() {
        return mSip;
    }

    /**
     * 设置jid
     *
     */
    public void setJid(String jid) {
        this.mJid = jid;
    }

    /**
     * 获取jid
     */
    public String getJid() {
        return mJid;
    }

    /**
     * 设置角色
     *
     */
    public void setRole(int role) {
        this.mRole = role;
    }

    /**
     * 获取角色
     */
    public int getRole() {
        return mRole;
    }

    /**
     * 设置状态
     *
     */
    public void setStatus(int status) {
        this.mStatus = status;
    }

    /**
     * 获取状态
     */
    public int getStatus() {
        return mStatus;
    }


    /**
     * 获取错误码
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * 设置错误码
     */
    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    /**
     * 设置ID
     */
    public void setMemberId(int id) {
        mMemberId = id;
    }

    /**
     * 获取成员ID
     */
    public int getMemberId() {
        return mMemberId;
    }

    public Vcard getVCard() {
        return mVcard;
    }

    public void setVcard(Vcard card) {
        mVcard = card;
        // Refreshes name, SIP, mail and JID from the new card and resets role, status and member
        // id. A null card makes initValue throw.
        initValue();
    }

    /**
     * 获取移动电话
     */
    public String getMobile() {
        return mMobile;
    }

    /**
     * 设置移动电话
     */
    public void setMobile(String mMobile) {
        this.mMobile = mMobile;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    /**
     * Requires mVcard to be set. Unlike the Vcard constructor, it keeps the previous SIP number
     * when the card has no SIP account. It leaves phone, mobile, checked, error code and version
     * untouched.
     */
    public void initValue() {

        mName = mVcard.getNickName();
        if (mVcard.getSipAccount() != null) {
            mSip = mVcard.getSipAccount().getPhoneNum();
        }
        mMail = mVcard.getCompanyEmail();
        mJid = mVcard.getJid();
        // -1 is the unset value for role, status and member id, matching the field defaults and
        // lying outside the ROLE_ and STATE_ constants.
        mRole = -1;
        mStatus = -1;

        mMemberId = -1;
    }
}
