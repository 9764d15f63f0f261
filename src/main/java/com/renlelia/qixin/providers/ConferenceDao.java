/*
 * Keeps conference data in two provider tables: the conference list behind ConferencesContract and
 * the member rows behind ConferencePropertyContract, which are linked by the confserial column.
 * insertConference also writes a matching call log entry of data type 1 through CallLogDao, so a
 * new conference shows in the call history. The reading methods query by conf_id or confserial,
 * and most build results column by column from the cursor. Member phone numbers are passed through
 * PhoneUtils.removeOwnPrefix on the way out. Every method takes the context it needs as a
 * parameter, so the shared instance holds no state apart from a tag string.
 */
package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.Conference;
import com.renlelia.qixin.service.ConferenceProperty;
import com.renlelia.qixin.service.PhoneNum;
import com.renlelia.qixin.service.SipCallLog;
import com.renlelia.qixin.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会议记录操作接口定义
 *
 */
public class ConferenceDao {

    /**
     * Simple class name, kept for logging.
     */
    private String tag = ConferenceDao.class.getSimpleName();

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static ConferenceDao instance;

    /**
     * The context argument is not used: the instance keeps no context, and each data method takes
     * its own.
     */
    public static ConferenceDao getInstance(Context context) {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops a thread that waited on the lock from building a second one.
        if (instance == null) {
            synchronized (ConferenceDao.class) {
                if (instance == null) {
                    instance = new ConferenceDao();
                }
            }
        }

        return instance;
    }

    /**
     * 插入会议，并同时插入到呼叫记录中
     *
     * @param context   上下文
     * @param chairman  会议主持人
     * @param cp        会议属性
     */
    public void insertConference(Context context, String chairman, ConferenceProperty cp) {
        // confserial holds the local serial and server_confserial holds the server's serial, so a
        // conference can be found by either one later.
        ContentValues values = new ContentValues(16);
        values.put("confserial", cp.getLocalConfSerial());
        values.put("conftitle", cp.getConfTitle());
        values.put("starttime", cp.getStartNowTime());
        values.put("endtime", cp.getEndTime());
        values.put("chairman", chairman);
        values.put("server_confserial", cp.getConfSerial());
        values.put("conf_avatar", cp.getAvatarId());
        values.put("conf_duration", cp.getHowLong());
        values.put("conf_id", cp.getConfId());
        values.put("conf_status", cp.getStatus());
        // The conference row is written first. The call log entry below is inserted separately, so
        // a failure there leaves the conference row in place.
        context.getContentResolver().insert(ConferencesContract.CONTENT_URI, values);

        // 插入到呼叫记录中
        SipCallLog sipCallLog = new SipCallLog();
        sipCallLog.setCallId(cp.getConfId());
        sipCallLog.setCallName(cp.getConfTitle());
        sipCallLog.setCallJid(cp.getChairMan());
        sipCallLog.setCallState(cp.getStatus());
        sipCallLog.setSerialNum(cp.getConfSerial());
        sipCallLog.setCallDuration(String.valueOf(cp.getHowLong()));
        // An empty call number makes CallLogDao's lookup fall back cleanly: call_user comes from
        // the chairman JID set above, when that JID is non-empty.
        sipCallLog.setCallNum("");
        sipCallLog.setCallAvatarId(cp.getAvatarId());
        sipCallLog.setStartTime(cp.getStartNowTime());
        sipCallLog.setCallDate(cp.getStartNowTime());
        sipCallLog.setEndTime(cp.getEndTime());
        // 数据类型 1：会议
        sipCallLog.setDataType(1);
        CallLogDao.getInstance(context).insertCallLog(sipCallLog);
    }

    /**
     * 插入会议
     *
     * @param context   上下文
     * @param list      会议列表
     */
    public void insertConferences(Context context, List<Conference> list) {

        // The array is sized from the list and filled in order, so bulkInsert gets one row per
        // conference; an empty list gives an empty array.
        ContentValues[] valuesArray = new ContentValues[list.size()];
        int index = 0;

        for (Conference conference : list) {
            ContentValues values = new ContentValues(16);
            values.put("confserial", conference.getLocalConfSerial());
            values.put("server_confserial", conference.getConfSerial());
            values.put("conf_status", conference.getStatus());
            values.put("conftitle", conference.getConfTitle());
            values.put("starttime", conference.getStartTime());
            values.put("conf_duration", conference.getDuration());
            values.put("endtime", conference.getEndTime());
            values.put("chairman", conference.getChairMan());
            // conf_avatar is written empty here, unlike insertConference, which takes it from the
            // conference property.
            values.put("conf_avatar", "");
            values.put("conf_id", conference.getConfId());

            valuesArray[index++] = values;
        }

        context.getContentResolver().bulkInsert(ConferencesContract.CONTENT_URI, valuesArray);
    }

    /**
     * 插入会议属性
     *
     * @param context   上下文
     * @param confSerial    会议序列号
     * @param jid   jid
     * @param phone 电话号码
     * @param ischair   类型，是否是会议主持人
     */
    public void insertConfMember(Context context, String confSerial, String jid, String phone, int ischair) {
        ContentValues values = new ContentValues();
        values.put("confserial", confSerial);
        values.put("jid", jid);
        values.put("is_chair_man", ischair);
        values.put("phone_nums", phone);
        // property_id joins the serial and the phone number with an underscore. Example: serial
        // "88" and phone "1001" give "88_1001", so each number has one key per conference.
        values.put("property_id", confSerial + "_" + phone);
        context.getContentResolver().insert(ConferencePropertyContract.CONTENT_URI, values);
    }

    /**
     * 批量插入会议属性
     *
     * @param context 上下文
     * @param confSerial    会议序列号
     * @param confMemberList    会议人
     */
    public void insertConfMembers(Context context, String confSerial, List<ConfMemberInfo> confMemberList) {
        ContentValues[] valuesArray = new ContentValues[confMemberList.size()];
        int index = 0;

        for (ConfMemberInfo member : confMemberList) {

            // A role of -1 is stored as 0. Every other role value is stored as it is. Example: -1
            // gives is_chair_man 0, while 1 stays 1.
            int isChair = member.getRole() == -1 ? 0 : member.getRole();

            ContentValues values = new ContentValues();
            values.put("confserial", confSerial);
            values.put("jid", member.getJid());
            values.put("is_chair_man", isChair);
            // getPhone() must not be null here, because its number feeds both phone_nums and
            // property_id.
            values.put("phone_nums", member.getPhone().getPhoneNum());
            values.put("name", member.getName());
            values.put("property_id", confSerial + "_" + member.getPhone().getPhoneNum());

            valuesArray[index++] = values;
        }

        context.getContentResolver().bulkInsert(ConferencePropertyContract.CONTENT_URI, valuesArray);
    }

    /**
     * 获得会议列表，参数为null时返回空列表
     *
     * @param context 上下文
     * @param videoOnly 为null时不查询
     * @return  会议列表
     */
    public List<Conference> getConferenceList(Context context, String videoOnly) {
        List<Conference> conferences = new ArrayList<Conference>();
        // A non-null argument of any value, even empty, reads every conference; null returns the
        // empty list without a query.
        if (videoOnly != null) {
            Cursor cursor = context.getContentResolver()
                    .query(ConferencesContract.CONTENT_URI, null, null, null,
                            "conf_status ASC,starttime DESC"
                    );
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex("conftitle"));
                String startTime = cursor.getString(cursor.getColumnIndex("starttime"));
                String chairMan = cursor.getString(cursor.getColumnIndex("chairman"));
                String endTime = cursor.getString(cursor.getColumnIndex("endtime"));
                String avatar = cursor.getString(cursor.getColumnIndex("conf_avatar"));
                String conSerial = cursor.getString(cursor.getColumnIndex("confserial"));
                String serverConSerial = cursor.getString(cursor.getColumnIndex("server_confserial"));
                int status = cursor.getInt(cursor.getColumnIndex("conf_status"));
                String conId = cursor.getString(cursor.getColumnIndex("conf_id"));
                Conference conference = new Conference();
                conference.setEndTime(endTime);
                conference.setAvatarId(avatar);
                conference.setConfTitle(title);
                conference.setStartTime(startTime);
                conference.setChairMan(chairMan);
                conference.setLocalConfSerial(conSerial);
                conference.setConfSerial(serverConSerial);
                conference.setStatus(status);
                conference.setConfId(conId);

                conferences.add(conference);
            }

            cursor.close();
        }

        return conferences;
    }

    /**
     * 根据conferenceId获取会议记录
     *
     * @param context   上下文
     * @param conferenceId  会议id
     * @return  会议记录
     */
    public Conference getConference(Context context, String conferenceId) {
        // An object is always returned. When no row matches, or the id is null, its fields are
        // left at their defaults rather than returning null.
        Conference conference = new Conference();
        if (conferenceId != null) {

            String[] selectionArgs = {conferenceId};
            Cursor cursor = context.getContentResolver()
                    .query(ConferencesContract.CONTENT_URI, null,
                            "conf_id=?", selectionArgs,
                            null
                    );

            // If several rows share the conf_id, each pass overwrites the same object, so the last
            // row wins.
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex("conftitle"));
                String startTime = cursor.getString(cursor.getColumnIndex("starttime"));
                String chairMan = cursor.getString(cursor.getColumnIndex("chairman"));
                String endTime = cursor.getString(cursor.getColumnIndex("endtime"));
                String avatar = cursor.getString(cursor.getColumnIndex("conf_avatar"));
                String conSerial = cursor.getString(cursor.getColumnIndex("confserial"));
                String serverConSerial = cursor.getString(cursor.getColumnIndex("server_confserial"));
                int status = cursor.getInt(cursor.getColumnIndex("conf_status"));

                conference.setEndTime(endTime);
                conference.setAvatarId(avatar);
                conference.setConfTitle(title);
                conference.setStartTime(startTime);
                conference.setChairMan(chairMan);
                conference.setLocalConfSerial(conSerial);
                conference.setConfSerial(serverConSerial);
                conference.setStatus(status);
                // The id is set from the argument rather than read from the cursor; the conf_id
                // column is not fetched here.
                conference.setConfId(conferenceId);
            }

            cursor.close();
        }

        return conference;
    }

    /**
     * 根据conferenceSerial删除会议记录
     *
     * @param context   上下文
     * @param serverid  会议序列号
     */
    public void deleteConference(Context context, long serverid) {

        // The long serial is turned into text to match against confserial, not against conf_id or
        // server_confserial.
        String[] selectionArgs = {serverid + ""};
        context.getContentResolver().delete(ConferencesContract.CONTENT_URI,
                "confserial=?", selectionArgs
        );
    }

    /**
     * 根据conferenceSerial获取与会成员的JID和电话号码
     *
     * @param context   上下文
     * @param conferenceId  会议序列号
     * @return  会议人员映射
     */
    public Map<String, List<String>> getMemberPhones(Context context, String conferenceId) {
        // Maps each member JID to all of that member's numbers in this conference. Example: rows
        // (a,1001) and (a,1002) give a -> [1001, 1002].
        Map<String, List<String>> memberPhones = new HashMap<String, List<String>>();
        String[] selectionArgs = {conferenceId};

        Cursor cursor = context.getContentResolver()
                .query(ConferencePropertyContract.CONTENT_URI, null, "confserial=?", selectionArgs, null);

        while (cursor.moveToNext()) {
            String phone = cursor.getString(cursor.getColumnIndex("phone_nums"));
            String jid = cursor.getString(cursor.getColumnIndex("jid"));
            // Numbers are stored after removeOwnPrefix, so callers see the form that function
            // returns, not the raw stored text.
            String number = PhoneUtils.removeOwnPrefix(context, phone);
            // Rows whose jid is null are grouped under a null key, which HashMap permits.
            if (memberPhones.get(jid) == null) {
                List<String> phones = new ArrayList<String>();
                phones.add(number);

                memberPhones.put(jid, phones);
            } else {
                memberPhones.get(jid).add(number);
            }
        }

        cursor.close();
        return memberPhones;
    }

    /**
     * 根据会议序列号获取与会成员
     * @param context 上下文
     * @param confSerial 会议序列号
     * @return 与会者列表
     */

    public List<ConfMemberInfo> getConfMembers(Context context, String confSerial) {
        // Stays null when confSerial is null or empty. Callers must tell that case apart from an
        // empty list, which means the conference has no member rows.
        List<ConfMemberInfo> members = null;
        if (!TextUtils.isEmpty(confSerial)) {
            members = new ArrayList<ConfMemberInfo>();
            String[] selectionArgs = {confSerial};

            Cursor cursor = context.getContentResolver()
                    .query(ConferencePropertyContract.CONTENT_URI, null, "confserial=?", selectionArgs, null);
            while (cursor.moveToNext()) {
                ConfMemberInfo member = new ConfMemberInfo();
                String jid = cursor.getString(cursor.getColumnIndex("jid"));
                String phone = cursor.getString(cursor.getColumnIndex("phone_nums"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String number = PhoneUtils.removeOwnPrefix(context, phone);
                // 没有jid的成员以号码代替
                if (TextUtils.isEmpty(jid)) {
                    jid = number;
                }
                member.setJid(jid);
                PhoneNum phoneNum = new PhoneNum();
                phoneNum.setPhoneNum(number);
                member.setPhone(phoneNum);
                member.setName(name);
                // The SIP value comes from VcardHelper.getWorkPager for the JID, or for the number
                // that stands in for it.
                member.setSip(VcardHelper.getInstance(context).getWorkPager(jid));
                members.add(member);
            }
            cursor.close();
        }
        return members;
    }


    /**
     * 根据会议id查询会议时长
     *
     * @param context   上下文
     * @param conferenceId  会议 id
     * @return  会议时长
     */
    public long getConfDuration(Context context, String conferenceId) {

        // Stays 0 when the id is empty or no row matches.
        long duration = 0;
        if (!TextUtils.isEmpty(conferenceId)) {
            String[] columns = new String[]{"conf_duration"};
            String[] selectionArgs = {conferenceId};

            Cursor cursor = context.getContentResolver()
                    .query(ConferencesContract.CONTENT_URI, columns, "conf_id=?", selectionArgs, null);
            // With more than one matching row, the last row's duration is returned.
            while (cursor.moveToNext()) {
                duration = cursor.getLong(0);
            }

            cursor.close();
        }

        return duration;
    }

    /**
     * 查询会议是否存在
     *
     * @param context   上下文
     * @param serverId  会议序列号
     * @return boolean returnVlue
     */
    public boolean hasConference(Context context, String serverId) {

        boolean returnVlue = false;

        if (!TextUtils.isEmpty(serverId)) {
            // A null projection asks for all columns, although only the presence of a row is used.
            String[] columns = null;
            String[] selectionArgs = {serverId};

            Cursor cursor = context.getContentResolver()
                    .query(ConferencesContract.CONTENT_URI, columns, "confserial=?", selectionArgs, null);
            // One row is enough to answer true; the cursor is not read any further.
            if (cursor.moveToNext()) {
                returnVlue = true;
            }

            cursor.close();
        }

        return returnVlue;
    }

    /**
     * 根据会议序列号和电话号码，获取成员名字
     *
     * @param context   上下文
     * @param conferenceId  会议序列号
     * @param memberPhoneNumber   会议成员电话号码
     * @return  参会者名字
     */
    public String getMemberName(Context context, String conferenceId, String memberPhoneNumber) {
        // Returns "" when the id is empty or no member has that number.
        String memberName = "";

        if (!TextUtils.isEmpty(conferenceId)) {
            String[] selectionArgs = {conferenceId, memberPhoneNumber};
            String[] columns = {"name"};

            Cursor cursor = context.getContentResolver()
                    .query(ConferencePropertyContract.CONTENT_URI, columns,
                            "confserial=? and phone_nums =?",
                            selectionArgs, null
                    );

            while (cursor.moveToNext()) {
                memberName = cursor.getString(0);
            }

            cursor.close();
        }

        return memberName;
    }
}
