/*
 * Keeps one summary row per contact in CallLogsGroupContract, holding the call count, the last
 * call date, the last type and the number, and mirrors each change into the detail store behind
 * CallLogDao. saveCallLog looks for a group row by jid or number. On a match, updateCallLog raises
 * the count and overwrites the latest fields in both stores. Otherwise it inserts a group row with
 * count 1 plus a detail row that carries the new group's _id. getCallLogs pages through group
 * rows, newest last_call_date first, with an optional type filter. A lazily created shared
 * instance works on the application context.
 */
package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.renlelia.qixin.service.SipCallLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CallLogProvider {
	
	private Context context;
	
	private static CallLogProvider instance;
	public CallLogProvider(Context context) {
		this.context = context;
	}

	public static CallLogProvider getInstance(Context context) {
		if(instance == null) {
			synchronized (CallLogProvider.class) {
				if(instance == null) {
					instance = new CallLogProvider(context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	
    public static final String TAG = CallLogProvider.class.getSimpleName();
	
	/**
	 * Fixed-width, English-locale pattern, so formatted dates keep the same text form on every
	 * device.
	 */
	public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	
	
	/**
	 * @param callLog
	 * 
	 * @return the id of the existing or inserted call log group
	 */
	public long saveCallLog(SipCallLog callLog) {
		
		// Stays true only when no group row matches, and then drives the insert branch below.
		boolean update = true;
		// Kept at -1 when the new row cannot be read back as exactly one row.
		long callLogId = -1;
		
		// 首先查询Callloggrooup 看有没有存在
        String selection = "call_jid=? OR call_num=?";
        // The first argument falls back to the number when the log has no jid. Example: jid "" and
        // number "1001" match rows whose call_jid or call_num is "1001". That still finds groups
        // that stored the number as their jid.
        String[] selectionArgs = {
        		TextUtils.isEmpty(callLog.getCallJid()) ? callLog.getCallNum() : callLog.getCallJid(),
        		callLog.getCallNum()
        };
        // "_id DESC" makes the newest group win when several rows match.
        Cursor cursor = context.getContentResolver().query(CallLogsGroupContract.CONTENT_URI, null, selection, selectionArgs, "_id DESC");
		if(cursor.moveToNext()) {
			update = false;
			
			int existCallLogId = cursor.getInt(cursor.getColumnIndex("_id"));
			String callJid = callLog.getCallJid();
			// The new count is the stored count plus one, so a stored 3 becomes 4.
			int callCount = cursor.getInt(cursor.getColumnIndex("call_count"));
			int callType = callLog.getType();
			String callNum = callLog.getCallNum();
			
			callLogId = existCallLogId;
			// In this branch the detail store only gets the update made inside updateCallLog.
			// insertCallLog runs only for a new group.
			updateCallLog(existCallLogId, callJid, callCount + 1, callLog.getCallDate(), callLog.getPrefixNum(), callType, callNum);
		}
		cursor.close();
		
		// 如果不存在则执行插入操作
		if(update) {
			ContentValues values = new ContentValues(16);
			values.put("call_name", callLog.getCallName());
			values.put("call_num", callLog.getCallNum());
			values.put("prefix_num", callLog.getPrefixNum());
			values.put("call_type", callLog.getType());
			values.put("call_avatarId", callLog.getCallAvatarId());
            // Here the contact lookup and its fallback use the prefix number, while updateCallLog
            // uses call_num. A non-empty jid on the log overrides both.
            String jid = TextUtils.isEmpty(LocalContactStore.getInstance(context).getJidByPhoneNum(callLog.getPrefixNum()))?
            		callLog.getPrefixNum() : LocalContactStore.getInstance(context).getJidByPhoneNum(callLog.getPrefixNum());
            jid = TextUtils.isEmpty(callLog.getCallJid())
                    ? jid : callLog.getCallJid();
            values.put("call_jid", jid);
            values.put("last_call_date", callLog.getCallDate());
            values.put("call_count", "1");
            values.put("num_type", callLog.getNumType());
            Uri uri = context.getContentResolver().insert(CallLogsGroupContract.CONTENT_URI, values);
            // Reads back the inserted row by its URI to learn the generated _id that links the
            // detail row.
            cursor = context.getContentResolver().query(uri, null, null, null, "_id DESC");
            if(cursor.getCount() == 1) {
            	while(cursor.moveToNext()) {
            		callLogId = cursor.getInt(cursor.getColumnIndex("_id"));
            	}
            }
            cursor.close();
            
            // 同时将它插入到详情数据库中
            callLog.setDataType(0);
            callLog.setCallId(String.valueOf(callLogId));
            CallLogDao.getInstance(context).insertCallLog(callLog);
		}
        
        return callLogId;
        
	}
	
	
	/**
	 * Overwrites count, last date, prefix, type, jid and number on group row id, leaving name and
	 * avatar alone. The jid falls back from callJid to the contact store's jid for callNum, then
	 * to callNum. The same values, minus prefix and jid, are then pushed to CallLogDao under the
	 * group id as text.
	 */
	public void updateCallLog(long id, String callJid, int callCount, String callDate, String prefixNum, int callType, String callNum) {
		ContentValues values = new ContentValues();
		values.put("call_count", callCount);
		values.put("last_call_date", callDate);
		values.put("prefix_num", prefixNum);
		values.put("call_type", callType);
		if(TextUtils.isEmpty(callJid)) {
			callJid = LocalContactStore.getInstance(context).getJidByPhoneNum(callNum);
		}
		
		values.put("call_jid", TextUtils.isEmpty(callJid) ? callNum : callJid);
		values.put("call_num", callNum);
        String[] selectionArgs = {String.valueOf(id)};
        context.getContentResolver().update(CallLogsGroupContract.CONTENT_URI, values, "_id=?", selectionArgs);
        
        CallLogDao.getInstance(context).updateCallLog(String.valueOf(id), callCount, callDate, callType, callNum);
	}

	/**
	 * pageSize and offSet are appended to the sort clause as LIMIT and OFFSET. Example: 20 and 40
	 * return rows 41 to 60. The rows are ordered by last_call_date as text, which follows time
	 * order when dates are stored in a fixed-width form such as dateFormat's.
	 */
	public List<SipCallLog> getCallLogs(int type , int pageSize , int offSet){
		List<SipCallLog> callLogs = new ArrayList<SipCallLog>();
		Cursor cursor = null;
		
		// 301 selects all call types
		if(type != 301) {
	        cursor = context.getContentResolver().query(CallLogsGroupContract.CONTENT_URI, null, "call_type=?",new String[]{String.valueOf(type)},"last_call_date DESC" +" LIMIT "+pageSize+" OFFSET "+offSet);
		} else {
			cursor = context.getContentResolver().query(CallLogsGroupContract.CONTENT_URI, null, null,null, "last_call_date DESC " + "LIMIT "+pageSize+" OFFSET "+offSet);
		}

		while(cursor.moveToNext()) {
		      String callName = cursor.getString(cursor.getColumnIndex("call_name"));
		      String callNum = cursor.getString(cursor.getColumnIndex("call_num"));
		      String prefixNum = cursor.getString(cursor.getColumnIndex("prefix_num"));
			  int callType = cursor.getInt(cursor.getColumnIndex("call_type"));
		      String callAvatarId = cursor.getString(cursor.getColumnIndex("call_avatarId"));
		      String callJid = cursor.getString(cursor.getColumnIndex("call_jid"));
		      String callDate = cursor.getString(cursor.getColumnIndex("last_call_date"));
		      int callCount = cursor.getInt(cursor.getColumnIndex("call_count"));
		      String numType = cursor.getString(cursor.getColumnIndex("num_type"));
	            
	        SipCallLog callLog = new SipCallLog();
			callLog.setCallName(callName);
			callLog.setCallNum(callNum);
			callLog.setPrefixNum(prefixNum);
			callLog.setType(callType);
			callLog.setCallAvatarId(callAvatarId);
			// A null or empty stored jid becomes "".
			callLog.setCallJid(TextUtils.isEmpty(callJid)?"":callJid);
			callLog.setNumType(numType);
			try {
				callLog.setCallDate(callDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Unlike CallLogManager.getCallRecord, the count here is the group's stored
			// call_count.
			callLog.setCallCount(callCount);
	        
	        callLogs.add(callLog);
	        
		}
        cursor.close();
        
        return callLogs;
	}

	/**
	 * Deletes group rows whose last_call_date equals the string exactly. Detail rows in CallLogDao
	 * are not touched.
	 */
	public void deleteCallLogByDate(String date) {
        String selection = "last_call_date=?";
        String[] selectionArgs = {date};
        context.getContentResolver().delete(CallLogsGroupContract.CONTENT_URI, selection, selectionArgs); 
	}
	
	/**
	 * Clears the group table only; the detail store is left as it is.
	 */
	public void deleteAllCallLogs() {
		context.getContentResolver().delete(CallLogsGroupContract.CONTENT_URI, null, null); 
	}
}
