/*
 * Holds one conference's server and local serials, title, chairman, start and end times as numeric
 * strings, type, status, duration and participant data, and passes it between components as a
 * Parcelable. writeToParcel and the Parcel constructor share one field order, and
 * ConferenceCreator hands unmarshalling to that constructor. The member list, the date and the
 * section are not carried across. The time helpers share state: getStartTimeStamp and
 * getEndTimeStamp each parse their string into mDate and derive the yyyy-MM-dd section. getSection
 * fills these from the start time when no section exists yet, and getTime formats whichever mDate
 * was set last, so a timestamp call or getSection must come before getTime. Status holds the
 * conference event codes.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 会议
 */
public class Conference implements Parcelable {

    /**
     * 关闭
     */
    public static final int OFF = 0;

    /**
     * 开启
     */
    public static final int ON = 1;
    /**
     * Android reads this static field to unmarshal conferences; it delegates to the
     * package-private Parcel constructor.
     */
    public static final Creator<Conference> CREATOR = new ConferenceCreator();
    /**
     * Defaults to the empty string, while the local serial and most other strings stay null until
     * set.
     */
    private String mConfSerial = "";//服务器端会议号
    private String mLocalConfSerial;//本地会议号
    private String mConfTitle;//会议标题
    private String mStartTime;//会议开始日期
    private String mChairMan;//主持人ID
    private String mChairManName;//主持人名字
    private String mEndTime;//会议结束时间
    private String mConfMembers;//与会人成员信息
    private String mAvatarId = "";// 头像ID
    private String mConfWireNumber;//会议室号码
    private String mOnlineState;//与会人在线状态
    private String mConfId;//会议ID
    /**
     * Cached yyyy-MM-dd text. It is filled only as a side effect of the timestamp getters and is
     * never parcelled, so a conference read from a parcel recomputes it on first use.
     */
    private String mSection;//会议所处日期
    /**
     * Last date parsed by getStartTimeStamp or getEndTimeStamp. getTime reads it, and it stays
     * null until one of them (or getSection) runs.
     */
    private Date mDate;//会议时间戳

    private int mType;//会议类型
    private int mStatus;//会议状态
    private int mDuration;//会议时长

    /**
     * Filled only through addConfMember. It is not parcelled, so a conference rebuilt from a
     * Parcel starts with this empty list.
     */
    private List<ConfMemberInfo> mMemberList = new ArrayList<ConfMemberInfo>();//会议成员

    public Conference() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: the strings title through avatar, then
     * type, status and duration as ints, then confId, local serial, wire number, chairman name and
     * online state.
     */
    Conference(Parcel parcel) {
        mConfTitle = parcel.readString();
        mStartTime = parcel.readString();
        mChairMan = parcel.readString();
        mConfSerial = parcel.readString();
        mEndTime = parcel.readString();
        mConfMembers = parcel.readString();
        mAvatarId = parcel.readString();
        mType = parcel.readInt();
        mStatus = parcel.readInt();
        mDuration = parcel.readInt();
        mConfId = parcel.readString();
        mLocalConfSerial = parcel.readString();
        mConfWireNumber = parcel.readString();
        mChairManName = parcel.readString();
        mOnlineState = parcel.readString();
    }

    /**
     * Changing this order, or adding a field here only, misaligns every later read in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mConfTitle);
        dest.writeString(mStartTime);
        dest.writeString(mChairMan);
        dest.writeString(mConfSerial);
        dest.writeString(mEndTime);
        dest.writeString(mConfMembers);
        dest.writeString(mAvatarId);
        dest.writeInt(mType);
        dest.writeInt(mStatus);
        dest.writeInt(mDuration);
        dest.writeString(mConfId);
        dest.writeString(mLocalConfSerial);
        dest.writeString(mConfWireNumber);
        dest.writeString(mChairManName);
        dest.writeString(mOnlineState);
    }

    /**
     * 获取头像ID
     *
     * @return 头像ID
     */
    public String getAvatarId() {
        return mAvatarId;
    }

    public void setAvatarId(String avatarId) {
        this.mAvatarId = avatarId;
    }

    /**
     * 获取与会成员
     *
     * @return 与会成员
     */
    public String getConfMembers() {
        return mConfMembers;
    }

    /**
     * 设置与会成员
     *
     * @param confMembers 与会成员
     */
    public void setConfMembers(String confMembers) {
        this.mConfMembers = confMembers;
    }

    /**
     * 获取会议结束时间
     *
     * @return 会议结束时间(UNIX时间戳)
     */
    public String getEndTime() {
        return mEndTime;
    }

    /**
     * 设置结束时间
     *
     * @param endTime 会议结束时间(UNIX时间戳)
     */
    public void setEndTime(String endTime) {
        this.mEndTime = endTime;
    }

    /**
     * 获取会议标题
     *
     * @return 会议标题
     */
    public String getConfTitle() {
        return mConfTitle;
    }

    /**
     * 设置会议标题
     *
     * @param title 会议标题
     */
    public void setConfTitle(String title) {
        mConfTitle = title;
    }

    /**
     * 获取会议开始时间
     *
     * @return 会议开始时间(UNIX时间戳)
     */
    public String getStartTime() {
        return mStartTime;
    }

    /**
     * 设置会议开始时间
     *
     * @param startTime 会议开始时间(UNIX时间戳)
     */
    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    /**
     * 获取主持人号码
     *
     * @return 主持人号码
     */
    public String getChairMan() {
        return mChairMan;
    }

    /**
     * 设置主持人号码
     *
     * @param chairman 主持人号码
     */
    public void setChairMan(String chairman) {
        mChairMan = chairman;
    }

    /**
     * 获取会议号
     *
     * @return 会议号
     */
    public String getConfSerial() {
        return mConfSerial;
    }

    /**
     * 设置会议号
     *
     * @param confSerial 会议号
     */
    public void setConfSerial(String confSerial) {
        this.mConfSerial = confSerial;
    }

    /**
     * 获取本地会议号
     */
    public String getLocalConfSerial() {
        return mLocalConfSerial;
    }

    /**
     * 设置本地会议号
     */
    public void setLocalConfSerial(String mLocalConfSerial) {
        this.mLocalConfSerial = mLocalConfSerial;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 会议时间戳
     */
    public Date getStartTimeStamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        // The start time string is parsed as milliseconds since the epoch. A null or non-numeric
        // value throws NumberFormatException.
        mDate = new Date(Long.parseLong(this.mStartTime));
        String dateString = dateFormat.format(mDate);
        // The formatted text begins with yyyy-MM-dd, so characters 0 to 4, 5 to 7 and 8 to 10 are
        // the year, month and day, rejoined with dashes in the device's default time zone. This
        // overwrites any section from an earlier call.
        mSection = dateString.substring(0, 4) + "-" + dateString.substring(5, 7) + "-" + dateString.substring(8, 10);
        return mDate;
    }

    /**
     * 会议结束时间戳
     */
    public Date getEndTimeStamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        // Overwrites the shared mDate and mSection with end-time values, so getTime and getSection
        // afterwards report the end date and time rather than the start.
        mDate = new Date(Long.parseLong(this.mEndTime));
        String dateString = dateFormat.format(mDate);
        mSection = dateString.substring(0, 4) + "-" + dateString.substring(5, 7) + "-" + dateString.substring(8, 10);
        return mDate;
    }

    /**
     * 获取会议所处日期
     */
    public String getSection() {
        // Computes the section from the start time only when none exists yet. Once either
        // timestamp getter has run, its value is returned as is.
        if (mSection == null) {
            mDate = getStartTimeStamp();
        }
        return mSection;
    }

    /**
     * 获取会议举行时间
     */
    public String getTime() {
        // Formats the shared mDate. If no timestamp getter or getSection has run, mDate is null
        // and the format call throws.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        String timeString = timeFormat.format(mDate);
        // In yyyy-MM-dd HH:mm:ss.S text, characters 11 to 13 are the hour and 14 to 16 the
        // minutes, so the result has the form HH:mm.
        timeString = timeString.substring(11, 13) + ":" + timeString.substring(14, 16);
        return timeString;
    }

    /**
     * 获取距今天偏移若干天的日期
     */
    public Date getWeekday(int offset) {
        // Starts from the current date and time and moves by offset days in the default calendar;
        // a negative offset goes back and 0 gives now.
        GregorianCalendar gcAnother = new GregorianCalendar();
        gcAnother.add(Calendar.DATE, offset);
        Date DateDay = gcAnother.getTime();
        String strDay = DateFormat.getDateInstance().format(DateDay);
        return DateDay;
    }

    /**
     * 获取会议类型
     */
    public int getType() {
        return mType;
    }

    /**
     * 设置会议类型
     */
    public void setType(int type) {
        this.mType = type;
    }

    /**
     * 获取会议状态
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * 设置会议状态
     */
    public void setStatus(int status) {
        this.mStatus = status;
    }

    /**
     * 获取会议时长
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * 设置会议时长
     */
    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    /**
     * 增加会议与会人员
     */
    public void addConfMember(ConfMemberInfo memberInfo) {
        mMemberList.add(memberInfo);
    }

    /**
     * 获取与会人员列表
     */
    public List<ConfMemberInfo> getConfMemberList() {
        // Returns the internal list itself, so changes made through it change this conference's
        // members.
        return mMemberList;
    }

    /**
     * 获取会议Id
     */
    public String getConfId() {
        return mConfId;
    }

    /**
     * 设置会议ID
     */
    public void setConfId(String confId) {
        this.mConfId = confId;
    }

    /**
     * 获取会议所在会议室号码
     */
    public String getConfWireNumber() {
        return mConfWireNumber;
    }

    /**
     * 设置会议所在会议室号码
     * @param mConfWireNumber 会议室号码
     */
    public void setConfWireNumber(String mConfWireNumber) {
        this.mConfWireNumber = mConfWireNumber;
    }

    /**
     * 获取会议主持人名字
     */
    public String getChairManName() {
        return mChairManName;
    }

    /**
     * 设置会议主持人名字
     * @param mChairManName 主持人名字
     */
    public void setChairManName(String mChairManName) {
        this.mChairManName = mChairManName;
    }

    /**
     * 获取在线状态
     */
    public String getOnlineState() {
        return mOnlineState;
    }

    /**
     * 设置在线状态
     */
    public void setOnlineState(String mOnlineState) {
        this.mOnlineState = mOnlineState;
    }

    /**
     * 会议状态
     */
    public static class Status {

        /**
         * 0
         * 解散
         */
        public static final int DISMISS = 0;

        /**
         * 1
         * 锁定
         */
        public static final int LOCK = 1;

        /**
         * 2
         * 解锁
         */
        public static final int UNLOCK = 2;

        /**
         * 3
         * 静音
         */
        public static final int MUTE = 3;

        /**
         * 4
         * 去静音
         */
        public static final int UNMUTE = 4;

        /**
         * 5
         * 创建会议
         */
        public static final int CREATE = 5;

        /**
         * 6
         * 提前通知
         */
        public static final int ADVANCE_NOTICE = 6;

        /**
         * 7
         * 邀请
         */
        public static final int INVITE = 7;

        /**
         * 8
         * 取消邀请
         */
        public static final int CANCEL_INVITE = 8;

        /**
         * 9
         * 修改会议参数
         */
        public static final int MODIFY_PARAM = 9;

        /**
         * 10
         * 预约会议开始
         */
        public static final int APPOINT_MEET_START = 10;

        /**
         * 11
         * 预约会议取消
         */
        public static final int APPOINT_MEET_CANCEL = 11;

    }
}
