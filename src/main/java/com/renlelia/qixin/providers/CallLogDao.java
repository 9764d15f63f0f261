/*
 * Stores, changes and removes rows of the call log table behind ConverseLogsContract.CONTENT_URI
 * through the content resolver of the context it holds. getInstance lazily builds one shared
 * instance on the application context. insertCallLog maps a SipCallLog onto column values.
 * updateCallLog rewrites a row found by call_id. The two delete methods also filter on data_type,
 * where 0 marks a plain call record and 1 marks a conference, so each removes only its own kind.
 */
package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.renlelia.qixin.service.SipCallLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 呼叫日志接口实现
 *
 */
public class CallLogDao {

    /**
     * Context used for every content resolver call; when built through getInstance it is the
     * application context.
     */
    private Context context;

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static CallLogDao instance;

    /**
     * Pattern of the form year-month-day hour:minute:second on a 24-hour clock; Locale.ENGLISH
     * keeps the output the same whatever the device language.
     */
    public static DateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH
    );

    /**
     * 创建CallLogDao
     *
     * @param context  上下文
     */
    public CallLogDao(Context context) {
        this.context = context;
    }

    /**
     * 获取CallLogDao的实例
     * @param context   上下文
     * @return  CallLogDAO实例
     */
    public static CallLogDao getInstance(Context context) {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops a thread that waited on the lock from building a second one. Only the
        // first caller's context is used.
        if (instance == null) {

            synchronized (CallLogDao.class) {
                if (instance == null) {
                    // Keeping the application context means the shared instance does not hold on
                    // to a short-lived component such as an Activity.
                    instance = new CallLogDao(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * 插入通话记录
     * @param sipCallLog 呼叫记录
     */
    public void insertCallLog(SipCallLog sipCallLog) {

        ContentValues values = new ContentValues(16);
        values.put("call_id", sipCallLog.getCallId());
        values.put("call_name", sipCallLog.getCallName());
        values.put("call_type", sipCallLog.getType());
        values.put("call_avatarId", sipCallLog.getCallAvatarId());
        // call_user falls back in steps: the log's own JID if non-empty, else the JID found for
        // the call number, else the call number itself. Example: empty JID and number "1001" with
        // no match gives call_user "1001".
        String jid = LocalContactStore.getInstance(context).getJidByPhoneNum(sipCallLog.getCallNum());
        // An empty lookup result becomes the raw number; otherwise the same lookup is made again
        // for the same number.
        jid = TextUtils.isEmpty(jid) ? sipCallLog.getCallNum() : LocalContactStore.getInstance(context).getJidByPhoneNum(sipCallLog.getCallNum());
        values.put("call_user", !TextUtils.isEmpty(sipCallLog.getCallJid()) ? sipCallLog.getCallJid() : jid);
        values.put("call_duration", sipCallLog.getCallDuration());
        values.put("call_count", sipCallLog.getCallCount());
        values.put("data_type", sipCallLog.getDataType());
        values.put("call_num", sipCallLog.getCallNum());
        values.put("serial_num", sipCallLog.getSerialNum());
        values.put("starttime", sipCallLog.getCallDate());
        values.put("endtime", sipCallLog.getEndTime());
        context.getContentResolver().insert(ConverseLogsContract.CONTENT_URI, values);
    }

    /**
     * 更新会议呼叫记录
     *
     * @param callId    会议id
     * @param count 会议呼叫次数
     * @param time  会议呼叫时间
     * @param type  会议呼叫类型
     * @param confNumber    会议号码
     */
    public void updateCallLog(String callId, int count, String time, int type, String confNumber) {

        final ContentValues values = new ContentValues();
        values.put("call_count", count);
        values.put("starttime", time);
        values.put("call_type", type);
        values.put("call_num", confNumber);

        final String selectionClause = "call_id=?";
        final String[] selectionArgs = {callId};

        // Only these four columns change, on every row whose call_id matches; no matching row
        // means no change.
        context.getContentResolver().update(ConverseLogsContract.CONTENT_URI, values, selectionClause, selectionArgs);
    }

    public void deleteCallLogByStartTime(String startTime) {
        final String selectionClause = "starttime=? and " +
                "data_type=?"
                ;
        // 数据类型 0：通话记录
        final String[] selectionArgs = {startTime, String.valueOf(0)};

        context.getContentResolver().delete(ConverseLogsContract.CONTENT_URI, selectionClause, selectionArgs);
    }

    public void deleteCallLogById(String callId) {
        final String selectionClause = "call_id=? and " +
                "data_type=?"
                ;
        // 数据类型 1：会议
        final String[] selectionArgs = {callId, String.valueOf(1)};

        context.getContentResolver().delete(ConverseLogsContract.CONTENT_URI, selectionClause, selectionArgs);
    }
}
