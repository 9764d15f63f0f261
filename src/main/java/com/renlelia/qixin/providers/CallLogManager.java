/*
 * Reads and writes single call records through the content resolver at
 * CallLogsContract.CONTENT_URI, one row per call keyed by _id and tied to a group row through
 * group_id. insertCallRecord builds the row from a SipCallLog, works out call_jid from the log,
 * the local contact store or the number, and reads the new row back to return its _id. The other
 * methods update or delete rows by _id or call_date, rebuild one SipCallLog, or count a contact's
 * latest run of missed calls. getInstance lazily creates one shared instance bound to the
 * application context.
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
import java.util.Locale;

public class CallLogManager {
	
	/**
	 * Shared instance, created on the first getInstance call and reused after that.
	 */
	private static CallLogManager instance;
	private Context context;
	
	/**
	 * Pattern with fixed-width fields, and an English locale so the digits and separators do not
	 * change with the device locale.
	 */
	public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	public CallLogManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Double-checked creation under the class lock. It stores the application context, so a
	 * passed-in Activity is not held. Later calls ignore their context argument.
	 */
	public static CallLogManager getInstance(Context context) {
		if(instance == null) {
			synchronized (CallLogManager.class) {
				if(instance == null) {
					instance = new CallLogManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	
	/**
	 * Returns the _id of the inserted row, or -1 when reading the row back does not give exactly
	 * one row. groupId is written as-is into group_id.
	 */
	public long insertCallRecord(SipCallLog callLog, long groupId) {
		ContentValues values = new ContentValues(16);
        values.put("group_id", groupId);
        values.put("call_name", callLog.getCallName());
        values.put("call_num", callLog.getCallNum());
        values.put("call_type", callLog.getType());
        values.put("call_avatarId", callLog.getCallAvatarId());
        // Three steps decide call_jid: the contact store's jid for call_num, then the number
        // itself if that lookup is empty, then callLog's own jid, which wins whenever it is
        // non-empty. Example: with an empty jid, no contact match and number "1001", call_jid is
        // "1001".
        String jid = TextUtils.isEmpty(LocalContactStore.getInstance(context).getJidByPhoneNum(callLog.getCallNum()))?
        		callLog.getCallNum() : LocalContactStore.getInstance(context).getJidByPhoneNum(callLog.getCallNum());
        jid = TextUtils.isEmpty(callLog.getCallJid())
                ? jid : callLog.getCallJid();
        values.put("call_jid", jid);
        values.put("call_date", callLog.getCallDate());
        values.put("num_type", callLog.getNumType());
        values.put("prefix_num", callLog.getPrefixNum());
        // insert returns the URI of the new row, and querying that URI reads the row back to get
        // its generated _id.
        Uri uri = context.getContentResolver().insert(CallLogsContract.CONTENT_URI, values);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        int callLogId = -1;
        // A result with zero or several rows leaves callLogId at -1. The int read is widened to
        // the long return.
        if(cursor.getCount() == 1) {
        	while(cursor.moveToNext()) {
        		callLogId = cursor.getInt(cursor.getColumnIndex("_id"));
        	}
        }
        cursor.close();
        return callLogId;
	}
	
	/**
	 * Matches by _id. If no row has that id, nothing changes and no error is raised.
	 */
	public void updateCallType(long id, int newCallType) {
		ContentValues values = new ContentValues();
		values.put("call_type", newCallType);
        String selection = "_id=?";
        String[] selectionArgs = {String.valueOf(id)};
        context.getContentResolver().update(CallLogsContract.CONTENT_URI, values , selection, selectionArgs);
	}
	
	/**
	 * Moves one record under another group by rewriting its group_id.
	 */
	public void updateGroupId(long id, long groupId) {
		ContentValues values = new ContentValues();
		values.put("group_id", groupId);
        String selection = "_id=?";
        String[] selectionArgs = {String.valueOf(id)};
        context.getContentResolver().update(CallLogsContract.CONTENT_URI, values , selection, selectionArgs);
	}
	
	/**
	 * Returns null when no row has this _id. Only the first row is read, and call_duration and
	 * group_id are not copied into the result.
	 */
	public SipCallLog getCallRecord(long id) {
		
		SipCallLog callLog = null;

        String selection = "_id=?";
        String[] selectionArgs = {String.valueOf(id)};
        Cursor cursor = context.getContentResolver().query(CallLogsContract.CONTENT_URI, null , selection, selectionArgs, "_id DESC");
        if(cursor.moveToNext()) {
	        String callName = cursor.getString(cursor.getColumnIndex("call_name"));
	        String callNum = cursor.getString(cursor.getColumnIndex("call_num"));
	        String prefixNum = cursor.getString(cursor.getColumnIndex("prefix_num"));
	        int callType = cursor.getInt(cursor.getColumnIndex("call_type"));
	        String callAvatarId = cursor.getString(cursor.getColumnIndex("call_avatarId"));
	        String callJid = cursor.getString(cursor.getColumnIndex("call_jid"));
	        String callDate = cursor.getString(cursor.getColumnIndex("call_date"));
	        String numType = cursor.getString(cursor.getColumnIndex("num_type"));
	
	        callLog = new SipCallLog();
	        callLog.setCallName(callName);
	        callLog.setCallNum(callNum);
	        callLog.setPrefixNum(prefixNum);
	        callLog.setType(callType);
	        callLog.setCallAvatarId(callAvatarId);
	        // A null or empty stored jid becomes "", so callers get a non-null jid.
	        callLog.setCallJid(TextUtils.isEmpty(callJid)?"":callJid);
	        callLog.setNumType(numType);
	        
			// Any exception from setCallDate is only printed, and the record is still returned.
			try {
				callLog.setCallDate(callDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A single record stands for one call, so the count is fixed at 1 rather than read
			// from the row.
			callLog.setCallCount(1);
			cursor.close();
        } else {
        	cursor.close();
        }
        return callLog;
	}

	/**
	 * Removes every record whose call_date equals the given string exactly, so the argument must
	 * use the same text form as the stored dates.
	 */
	public void deleteCallRecordByDate(String date) {
        String selection = "call_date=?";
        String[] selectionArgs = {date};
        context.getContentResolver().delete(CallLogsContract.CONTENT_URI, selection, selectionArgs); 
	}
	
	/**
	 * Null selection deletes every call record.
	 */
	public void deleteAllCallRecords() {
		context.getContentResolver().delete(CallLogsContract.CONTENT_URI, null, null); 
	}
	
	/**
	 * Returns the length of the last unbroken run of missed calls for this jid, in the provider's
	 * default row order. Example: types 4,4,1,4,4 give 2, because the 1 resets the count before
	 * the last two. No rows gives 0.
	 */
	public int countMissedCalls(String jid) {
		int count = 0;
        String selection = "call_jid=?";
        String[] selectionArgs ={jid};
        Cursor cursor = context.getContentResolver().query(CallLogsContract.CONTENT_URI, null , selection, selectionArgs, null);
        while(cursor.moveToNext()) {
        	int type = cursor.getInt(cursor.getColumnIndex("call_type"));
        	// type 4 is a missed call; any other type resets the run
        	if(type == 4) {
        		count ++;
        	} else {
        		count = 0;
        	}
        }
        if(cursor != null) {
        	cursor.close();
        }
        return count;
	}
	
    /**
     * callLogId is the record's _id as text. An empty or null id returns without touching the
     * provider.
     */
    public void updateCallDuration(String callLogId, String callDuration) {
        if (TextUtils.isEmpty(callLogId)) {
            return;
        }

        // Any failure of the update is printed and swallowed, so callers get no sign that it
        // failed.
        try {
            String selection = "_id=?";
            String[] selectionArgs = {callLogId};
            ContentValues values = new ContentValues();
            values.put("call_duration", callDuration);

            context.getContentResolver().update(CallLogsContract.CONTENT_URI, values,
                    selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
