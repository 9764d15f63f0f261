/*
 * Holds one conference's settings and runtime state (title, times, type, call, notify, encrypt,
 * record and media options, members, chairman, status) so it can be passed between Android
 * components as a Parcelable. Callers fill it through setters. writeToParcel flattens a fixed
 * subset of fields in a fixed order, and CREATOR rebuilds an instance through the Parcel
 * constructor, which reads them back in that same order. Several int fields are meant to hold
 * values from the public constant groups, but no setter checks them. Fields outside the parceled
 * subset come back at their Java defaults on the receiving side.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ConferenceProperty implements Parcelable {
    /**
     * Not written to the parcel, so this value exists only on the instance where it was set.
     */
    private String mActivePassword; // 主持人密码（激活码）
    private String mConfSerial; // 会议编号
    private String mLocalConfSerial; // 本地生成的会议编号

    /**
     * The CONFERENCE_TYPE_* codes run 0 to 3 and then 5, so code that maps types to array
     * positions must not assume a contiguous range.
     */
    private int mConfType; // 会议类型
    private String mConfTitle; // 会议名称
    private String mStartTime; // 开始时间
    private String mEndTime; // 结束时间
    private long mHowLong; // 会议时长
    /**
     * Takes CALL_TYPE_* values; unlike mCallMember it is not parceled.
     */
    private int mCallType; // 呼叫方式
    private int mCallMember; // 呼叫成员
    private int mNotify;   // 会前通知
    private int mEncrypt; // 会议加密
    private String mPassword; // 会议密码
    private int mRecord; // 会议录音
    private int mMediaType; // 会议媒体类型
    private String mEimGroup; // 群组
    private int mMemberCount; // 与会成员个数
    private String mMemberNames; // 成员名称列表
    private String mOnlineMember; // 在线成员
    private int mChairManActive; // 主持人激活会议
    private String mJid;
    private String mMobile;
    private int mResult; // 结果
    /**
     * Written with writeList and read back as an ArrayList through ConfMemberInfo's class loader;
     * a null list stays null across the parcel.
     */
    private List<ConfMemberInfo> mListMemberInfo; // 与会成员信息
    private String mChairMan; // 会议主持人
    private String mChairManNum;
    private String mAvatarId; // 头像Id
    private String mStartNowTime;
    private int mStatus; // 会议状态
    private String mConfId;
    private String mConfWireNum; // 会议服务号码（有线）
    /**
     * An instance field rather than a static one, so every object carries its own copy; it is used
     * only for the constructor's log line.
     */
    private String TAG = "ConferenceProperty";
    /**
     * New objects start at REMIND_ON; a parceled copy takes whatever value was written.
     */
    private int mRemind = 1; // 0:提醒关，1:提醒开
    /**
     * -1 marks an object whose version was never set; the value travels through the parcel.
     */
    private int mVersion = -1; // 版本号

    /**
     * These groups give the intended values for mConfType, mCallType, mMediaType and mNotify; the
     * setters store any int without checking.
     */
    public static final int CONFERENCE_TYPE_IMMEDIATELY = 0; // 自由会议
    public static final int CONFERENCE_TYPE_SPEECH = 1; // 演讲会议
    public static final int CONFERENCE_TYPE_DISCUSS = 2; // 讨论会议
    public static final int CONFERENCE_TYPE_CYCLE = 3; // 周期会议
    public static final int CONFERENCE_TYPE_APPOINT = 5; // 预约会议

    public static final int CALL_TYPE_NO = 0; // 手动控制进入会议
    public static final int CALL_TYPE_SERVER_CALL = 1; // 自动召集与会成员

    public static final int MEDIA_TYPE_AUDIO = 0; // 混音媒体会议
    public static final int MEDIA_TYPE_VIDEO = 1; // 视讯媒体会议
    public static final int MEDIA_TYPE_MULTI = 2; // 多媒体会议

    public static final int NOTIFY_NO = 0; // 不发送通知
    public static final int NOTIFY_IMMEDIATELY = 1; // 立即发送
    public static final int NOTIFY_MAIL = 2; // 邮件

    public static final int PASSWORD_NO = 0; // 不需要密码
    public static final int PASSWORD_NEED = 1; // 需要密码

    /**
     * REMIND_ON and REMIND_OFF match the 1/0 meaning noted on mRemind.
     */
    public static final int NEED_TO_REFRESH = 1; // 列表需要刷新
    public static final int NOT_NEED_TO_REFRESH = 0; // 列表不需要刷新
    public static final int REMIND_ON = 1; // 设置提醒打开
    public static final int REMIND_OFF = 0; // 设置提醒关闭

    public ConferenceProperty() {
        // Each plain construction writes a verbose line through JeLog, which runs its log-file
        // size check before the native call.
        JeLog.v(TAG, "init ConferenceItem");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A parcel carries no field
     * names, so adding, removing or moving a read or write on only one side shifts every later
     * value. mActivePassword, mCallType, mOnlineMember, mChairManActive, mJid, mMobile, mResult,
     * mChairManNum and mConfId are never read, so they keep null or 0. mRemind and mVersion lose
     * their field defaults because the parceled values overwrite them.
     */
    ConferenceProperty(Parcel in) {
        mConfSerial = in.readString();
        mLocalConfSerial = in.readString();
        mConfType = in.readInt();
        mConfTitle = in.readString();
        mStartTime = in.readString();
        mEndTime = in.readString();
        mHowLong = in.readLong();

        mCallMember = in.readInt();
        mNotify = in.readInt();
        mEncrypt = in.readInt();
        mPassword = in.readString();

        mRecord = in.readInt();
        mMediaType = in.readInt();
        mEimGroup = in.readString();
        mMemberCount = in.readInt();
        mMemberNames = in.readString();
        mRemind = in.readInt();
        // Returns null when the writer wrote a null list; elements are unmarshalled with
        // ConfMemberInfo's class loader so their class can be found.
        mListMemberInfo = in.readArrayList(ConfMemberInfo.class.getClassLoader());

        mAvatarId = in.readString();
        mStartNowTime = in.readString();
        mStatus = in.readInt();
        mConfWireNum = in.readString();
        mChairMan = in.readString();
        mVersion = in.readInt();

    }


    @Override
    public String toString() {
        // Covers only the basic settings: members list, chairman, status, end time and the
        // unparceled fields are left out, and the serial is labelled mConfCode.
        return "mConfCode:" + mConfSerial + " mConfType" + mConfType + " mConfTitle:"
                + mConfTitle + " mStartTime:" + mStartTime + " mHowLong:" + mHowLong
                + " mCallMember:" + mCallMember + " mNotify:" + mNotify + " mEncrypt:"
                + mEncrypt + " mPassword:" + mPassword + " mRecord:" + mRecord + " mMediaType:"
                + mMediaType + " mEimGroup:" + mEimGroup + " mMemberCount:" + mMemberCount +
                " mMemberNames:" + mMemberNames;
    }

    /**
     * flags is ignored, so the output is the same whether or not the parcel carries a return
     * value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mConfSerial);
        dest.writeString(mLocalConfSerial);
        dest.writeInt(mConfType);
        dest.writeString(mConfTitle);
        dest.writeString(mStartTime);
        dest.writeString(mEndTime);
        dest.writeLong(mHowLong);

        dest.writeInt(mCallMember);
        dest.writeInt(mNotify);
        dest.writeInt(mEncrypt);
        dest.writeString(mPassword);

        dest.writeInt(mRecord);
        dest.writeInt(mMediaType);
        dest.writeString(mEimGroup);
        dest.writeInt(mMemberCount);
        dest.writeString(mMemberNames);
        dest.writeInt(mRemind);
        // Each element goes through Parcel.writeValue, so ConfMemberInfo must be a type Parcel can
        // write; a null list is written as a -1 length marker.
        dest.writeList(mListMemberInfo);

        dest.writeString(mAvatarId);
        dest.writeString(mStartNowTime);
        dest.writeInt(mStatus);
        dest.writeString(mConfWireNum);
        dest.writeString(mChairMan);
        dest.writeInt(mVersion);

    }

    public String getAvatarId() {
        return mAvatarId;
    }

    public void setAvatarId(String mAvatarId) {
        this.mAvatarId = mAvatarId;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }

    public String getMemberNames() {
        return mMemberNames;
    }

    /**
     * The name differs from getMemberNames, but it sets the same single string, not a list.
     */
    public void setMemberNameList(String memberNameList) {
        this.mMemberNames = memberNameList;
    }

    public String getConfSerial() {
        return mConfSerial;
    }

    public void setConfSerial(String confCode) {
        this.mConfSerial = confCode;
    }

    public int getConfType() {
        return mConfType;
    }

    public void setConfType(int confType) {
        this.mConfType = confType;
    }

    public int getCallType() {
        return mCallType;
    }

    public void setCallType(int mCallType) {
        this.mCallType = mCallType;
    }

    public String getConfTitle() {
        return mConfTitle;
    }

    public void setConfTitle(String confTitle) {
        this.mConfTitle = confTitle;
    }

    public int getCallMember() {
        return mCallMember;
    }

    public void setCallMember(int callMember) {
        this.mCallMember = callMember;
    }

    public int getNotify() {
        return mNotify;
    }

    public void setNotify(int notify) {
        this.mNotify = notify;
    }

    public int getEncrypt() {
        return mEncrypt;
    }

    public void setEncrypt(int encrypt) {
        this.mEncrypt = encrypt;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public int getRecord() {
        return mRecord;
    }

    public void setRecord(int record) {
        this.mRecord = record;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public void setMediaType(int mediaType) {
        this.mMediaType = mediaType;
    }

    public String getEimGroup() {
        return mEimGroup;
    }

    public void setEimGroup(String eimGroup) {
        this.mEimGroup = eimGroup;
    }

    public int getMemberCount() {
        return mMemberCount;
    }

    public void setMemberCount(int memberCount) {
        this.mMemberCount = memberCount;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public long getHowLong() {
        return mHowLong;
    }

    public void setHowLong(long confHowLong) {
        this.mHowLong = confHowLong;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name when unmarshalling; newArray lets Parcel build typed arrays
     * of this class.
     */
    @SuppressWarnings("rawtypes")
    public static final Creator<ConferenceProperty> CREATOR = new Creator<ConferenceProperty>() {
        public ConferenceProperty createFromParcel(Parcel in) {
            return new ConferenceProperty(in);
        }

        public ConferenceProperty[] newArray(int size) {
            return new ConferenceProperty[size];
        }
    };


    /**
     * Meant for REMIND_ON or REMIND_OFF; any int is stored as given.
     */
    public void setRemind(int remind) {
        this.mRemind = remind;

    }

    public int getRemind() {
        return mRemind;

    }


    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * here and in the next parcel.
     */
    public void setListMemberInfo(List<ConfMemberInfo> listMemberInfo) {
        this.mListMemberInfo = listMemberInfo;

    }

    public List<ConfMemberInfo> getListMemberInfo() {
        return mListMemberInfo;
    }


    public void setOnlineMember(String onlineMember) {
        this.mOnlineMember = onlineMember;

    }


    public String getOnlineMember() {
        return mOnlineMember;
    }


    public void setChairManActive(int chairManActive) {
        this.mChairManActive = chairManActive;
    }

    public int getChairManActive() {
        return mChairManActive;
    }

    public void setActivePassword(String activePassword) {
        this.mActivePassword = activePassword;
    }

    public String getActivePassword() {
        return mActivePassword;
    }

    public void setChairMan(String chairman) {
        this.mChairMan = chairman;

    }

    public String getChairMan() {
        return mChairMan;
    }

    public String getChairManNum() {
        return mChairManNum;
    }

    public void setChairManNum(String chairmanNum) {
        this.mChairManNum = chairmanNum;

    }

    public void setResult(int result) {
        this.mResult = result;
    }

    public int getResult() {
        return mResult;
    }

    public String getLocalConfSerial() {
        return mLocalConfSerial;
    }

    public void setLocalConfSerial(String mLocalConfSerial) {
        this.mLocalConfSerial = mLocalConfSerial;
    }

    public String getStartNowTime() {
        return mStartNowTime;
    }

    public void setStartNowTime(String startNowTime) {
        this.mStartNowTime = startNowTime;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public String getConfId() {
        return mConfId;
    }

    public void setConfId(String confId) {
        this.mConfId = confId;
    }

    public String getConfWireNum() {
        return mConfWireNum;
    }

    /**
     * The setter name ends in Number while the getter is getConfWireNum; both use mConfWireNum.
     */
    public void setConfWireNumber(String confWireNum) {
        this.mConfWireNum = confWireNum;
    }

    /**
     * The getter keeps the m prefix in its name, unlike setJid; both use the same field.
     */
    public String getmJid() {
        return mJid;
    }

    public void setJid(String mJid) {
        this.mJid = mJid;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mMobile) {
        this.mMobile = mMobile;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }
}
