/*
 * Keeps the text messages of conversations in a content provider, one row per message keyed by
 * packetid, which holds the message's bid. insert2 writes a message and updateSendState changes
 * its sendState. markUnsentAsError finds matching outgoing rows and routes each through
 * updateSendState. The query methods rebuild a whole TextMessage or read one column. Timestamps
 * are written with the millisecond pattern but read with either pattern, and both shared formats
 * are used under the instance's lock.
 */
package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlelia.qixin.service.TextMessage;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.qixin.utils.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 对应于一个会话在本地的文本消息持久类
 *
 */
public class TextMessageDao{

	private static final String TAG = TextMessageDao.class.getSimpleName();
	/**
	 * volatile makes a thread that sees a non-null instance also see it fully constructed, which
	 * double-checked locking needs.
	 */
	private static volatile TextMessageDao instance;
	private Context context;
	/**
	 * 获取单例
	 * @return
	 */
	public static TextMessageDao getInstance(Context context) {
		if (instance == null) {
			synchronized (TextMessageDao.class) {
				if (instance == null) {
					instance = new TextMessageDao(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * Used for writing; reads also accept values stored in the seconds-only pattern below.
	 */
	DateFormat preciseFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS", Locale.ENGLISH);
	DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);

	public TextMessageDao(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Add new text chat message into the database.
	 * @param message
	 */
	public void insert2(final TextMessage message) {
		ContentValues values = new ContentValues(16);
		//聊天对方或者群组 jid
		values.put("participant", StringUtils.parseBareAddress(message.getParticipant()));
		//作为消息唯一id
		values.put("packetid", message.getBid());
		//发送消息方jid
		values.put("senderId",  message.getSenderId());
		//发送消息方姓名
		values.put("senderName",  message.getSenderName());
		//消息体
		values.put("body", message.getBody());
		//消息时间戳
		String timestamp;
		// Same lock as the reads in queryByPacketId, because the shared formats are not
		// thread-safe.
		synchronized (this) {
			timestamp = preciseFormat.format(message.getTimeStamp());
		}
		values.put("timestamp", timestamp);
		//是否本地发送还是接受
		values.put("islocal", message.isLocal() ? 1 : 0);
		//是否这条消信息发送过程中产生了error
		values.put("iserror", message.isError() ? 1 : 0);
		//消息发送状态
		values.put("sendState", message.getSendState());
		//收、发
		values.put("direction", message.getDirection());
		context.getContentResolver().insert(TextMessageTable.CONTENT_URI, values);
	}


	/**
	 * Delete all text messages of this participant.
	 * @param participant
	 */
	public void deleteByParticipant(final String participant) {
		String[] selectionA = new String[] { participant };
		// The participant must be in the bare form insert2 stores, or no rows match.
		context.getContentResolver().delete(TextMessageTable.CONTENT_URI, "participant=?", selectionA);
	}

	public void deleteByPacketId(String packetId) {
		String[] selectionA = new String[] { packetId};
		context.getContentResolver().delete(TextMessageTable.CONTENT_URI, "packetid=?", selectionA);		
	}

	/**
	 * Update the sendState of the message with this PacketID.
	 * @param message
	 */
	public void updateSendState(TextMessage message) {
		// Only sendState changes; if no row has this packetid, nothing is updated.
		ContentValues values = new ContentValues();
		values.put("sendState", message.getSendState());
		String[] merArg = { message.getBid() };
		context.getContentResolver().update(TextMessageTable.CONTENT_URI, values, "packetid=?", merArg);
	}

	public void markUnsentAsError(){
		//只查询packetid
		String projection[] = new String[] { "packetid" };
		//过滤条件
		String selection = "direction=? and (sendState=? or sendState=?)";
		// Rows whose direction equals AppConstants.codeOne and whose sendState is 1 or 2 are each
		// set to sendState 5.
		String selectionArgs[] = new String[] { String.valueOf(AppConstants.codeOne), String.valueOf(1), String.valueOf(2) };
		Cursor cursor = context.getContentResolver().query(TextMessageTable.CONTENT_URI, projection, selection, selectionArgs, null);
		while(cursor.moveToNext()){
			//按packetid更新这条消息的发送状态
			String bid = cursor.getString(0);
			// A TextMessage holding only the bid is enough, because updateSendState reads just
			// getBid and getSendState.
			TextMessage textMessage = new TextMessage(bid);
			textMessage.setSendState(5);

			// Runs one update per row while the query cursor is still open.
			updateSendState(textMessage);
		}
		cursor.close();
	}

	/**
	 * 用packetid作为唯一标识
	 * @param packetId
	 * @return
	 */

	public TextMessage queryByPacketId(String packetId) {
		// Returns null for a null packetId or when no row matches; if several rows share the
		// packetid, the message is rebuilt on each pass and the last row wins.
		TextMessage message = null;
		if (packetId != null ){
			String[] selectionArgs = new String[] { packetId };
			Cursor cursor = context.getContentResolver().query(TextMessageTable.CONTENT_URI, null, "packetid=?", selectionArgs, null);;
			while (cursor.moveToNext()) {
				String participant =  cursor.getString(cursor.getColumnIndex("participant"));
				String bid_ = cursor.getString(cursor.getColumnIndex("packetid"));
				String senderId =  cursor.getString(cursor.getColumnIndex("senderId"));
				String senderName =  cursor.getString(cursor.getColumnIndex("senderName"));
				String body = cursor.getString(cursor.getColumnIndex("body"));
				String timeStamp = cursor.getString(cursor.getColumnIndex("timestamp"));
				boolean isLocal =  cursor.getInt(cursor.getColumnIndex("islocal")) == 1;
				boolean isError =  cursor.getInt(cursor.getColumnIndex("iserror")) == 1;
				int sendState = cursor.getInt(cursor.getColumnIndex("sendState"));
				int direction = cursor.getInt(cursor.getColumnIndex("direction"));

				message =  new TextMessage(bid_);
				message.setParticipant(participant);
				message.setSenderId(senderId);
				message.setSenderName(senderName);
				message.setBody(body);
				message.setTime(DateUtils.toTime(cursor.getString(cursor.getColumnIndex("timestamp"))));
				// Locks on the instance so the shared formats are never used concurrently with
				// insert2.
				synchronized (this) {
					try {
						if (timeStamp!=null){
							// The stored text picks the parser: "…12:30:45" goes to format and
							// "…12:30:45:120" goes to preciseFormat.
							if (DateUtils.isSecondFormat(timeStamp)){
								message.setTimeStamp(format.parse(timeStamp));
							}else{
								message.setTimeStamp(preciseFormat.parse(timeStamp));
							}
						}
						// A missing stored timestamp leaves the timestamp unset.
					} catch (ParseException e) {
						// A parse failure is only logged; the other fields are still filled in.
						e.printStackTrace();
					}
				}
				message.setLocal(isLocal);
				message.setError(isError);
				message.setSendState(sendState);
				message.setDirection(direction);
			}
			cursor.close();
		}
		return message;
	}
	public boolean existsByPacketId(String packetId){
		boolean isExist = false;
		// A null packetId gives false, and so does any exception during the query, after the
		// cursor is closed.
		if (packetId != null){
			String[] selectionArgs = new String[] { packetId };
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(TextMessageTable.CONTENT_URI, null, "packetid=?", selectionArgs, null);
				isExist = cursor.moveToNext();
				cursor.close();
			}catch (Exception e){
				e.printStackTrace();
				if (cursor != null){
					cursor.close();
				}
				isExist = false;
			}
		}
		return isExist;
	}

	public String getBody(String packetId){
		// Stays "" for an empty packetId or no match; with several matching rows the last row's
		// body is returned.
		String body = "";
		if (!TextUtils.isEmpty(packetId)){
			String projection[] = new String[] { "body" };
			//过滤条件
			String selection = "packetid=?";
			String selectionArgs[] = new String[] { packetId };
			Cursor cursor = context.getContentResolver().query(TextMessageTable.CONTENT_URI, projection, selection, selectionArgs, null);
			while(cursor.moveToNext()){
				body = cursor.getString(0);
			}
			cursor.close();
		}
		return body;
	}
	public String getSenderName(String packetId){
		// Same rules as getBody: "" by default, last matching row wins.
		String senderName = "";
		if (!TextUtils.isEmpty(packetId)){
			String projection[] = new String[] { "senderName" };
			//过滤条件
			String selection = "packetid=?";
			String selectionArgs[] = new String[] { packetId };
			Cursor cursor = context.getContentResolver().query(TextMessageTable.CONTENT_URI, projection, selection, selectionArgs, null);
			while(cursor.moveToNext()){
				senderName = cursor.getString(0);
			}
			cursor.close();
		}
		return senderName;
	}
}
