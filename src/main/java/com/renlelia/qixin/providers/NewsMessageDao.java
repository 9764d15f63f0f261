/*
 * Keeps news messages in a content provider as one row per article, copying the message-level
 * fields onto every row and linking the rows by packet_id. insertArticles turns a NewsMessage into
 * those rows and writes them all at once. queryNewsMessage rebuilds the message from the rows of
 * one packet id, taken in article_id order. deleteByPacketId and existsByPacketId also work by
 * packet_id. Timestamps are stored as text in a millisecond pattern through one shared
 * SimpleDateFormat, which is only used while synchronized on the instance.
 */
package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlelia.qixin.service.Article;
import com.renlelia.qixin.service.NewsMessage;
import com.renlelia.qixin.utils.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 新闻消息持久类
 *
 */
public class NewsMessageDao {

	private static final String TAG = NewsMessageDao.class.getSimpleName();

	/**
	 * Shared instance, created by the first getInstance call.
	 */
	private static NewsMessageDao instance;

	private Context context;

	/**
	 * 获取单例
	 * @return
	 */
	public static NewsMessageDao getInstance(Context context) {
		// The outer check skips locking once the instance exists; the inner check stops two
		// threads that both saw null from each building one.
		if (instance == null) {
			synchronized (NewsMessageDao.class) {
				if (instance == null) {
					// The application context is stored, so the long-lived instance holds no
					// reference to a short-lived component such as an Activity.
					instance = new NewsMessageDao(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * SimpleDateFormat is not thread-safe, so every format or parse below runs inside
	 * synchronized(this); the time 09:05:03.007 renders as 09:05:03:007.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS", Locale.ENGLISH);

	public NewsMessageDao(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 插入新闻消息的所有文章
	 * @param newsMessage
	 */
	public void insertArticles(NewsMessage newsMessage) {
		// A null message or one with no articles writes nothing; otherwise each article becomes
		// exactly one row.
		if (newsMessage != null && !newsMessage.getArticles().isEmpty()) {
			ContentValues[] values = new ContentValues[newsMessage.getArticles().size()];
			int i = 0;
			for (Article article : newsMessage.getArticles()) {
				// Capacity 16 covers the 14 columns put below.
				ContentValues value = new ContentValues(16);
				value.put("packet_id", newsMessage.getPacketId());
				value.put("participant", newsMessage.getParticipant());
				value.put("senderId", newsMessage.getSenderId());
				value.put("senderName", newsMessage.getSenderName());
				String timestamp;
				synchronized (this) {
					timestamp = dateFormat.format(newsMessage.getTimeStamp());
				}
				value.put("timestamp", timestamp);
				value.put("status", newsMessage.getStatus());
				// Booleans are stored as 1/0 and read back by comparing with 1.
				value.put("islocal", newsMessage.isLocal() ? 1 : 0);
				value.put("iserror", newsMessage.isError() ? 1 : 0);
				value.put("direction", newsMessage.getDirection());
				value.put("article_id", article.getArticleId());
				value.put("title", article.getTitle());
				value.put("description", article.getDesc());
				value.put("url", article.getUrl());
				value.put("pic_url", article.getPicUrl());
				values[i++] = value;
			}
			// All rows go to the provider in one bulkInsert call.
			context.getContentResolver().bulkInsert(NewsMessageTable.CONTENT_URI, values);
		}
	}

	/**
	 * 查询新闻消息实体
	 * @param packetId
	 * @return
	 */
	public NewsMessage queryNewsMessage(String packetId) {
		// The message is created before querying, so an unknown packetId returns an empty message
		// carrying that id rather than null.
		NewsMessage message = new NewsMessage(packetId);
		Cursor cursor = context.getContentResolver().query(NewsMessageTable.CONTENT_URI, null,
				"packet_id=?", new String[]{packetId}, "article_id ASC");
		if (null != cursor) {
			while (cursor.moveToNext()) {
				String participant = cursor.getString(cursor.getColumnIndex("participant"));
				String articleId = cursor.getString(cursor.getColumnIndex("article_id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String desp = cursor.getString(cursor.getColumnIndex("description"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				String picUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
				Article article = new Article();
				article.setArticleId(articleId);
				article.setTitle(title);
				article.setDesc(desp);
				article.setUrl(url);
				article.setPicUrl(picUrl);

				String senderId = cursor.getString(cursor.getColumnIndex("senderId"));
				String senderName = cursor.getString(cursor.getColumnIndex("senderName"));
				String timeStamp = cursor.getString(cursor.getColumnIndex("timestamp"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				int islocal = cursor.getInt(cursor.getColumnIndex("islocal"));
				int iserror = cursor.getInt(cursor.getColumnIndex("iserror"));
				int direction = cursor.getInt(cursor.getColumnIndex("direction"));
				// Every row repeats the message-level fields, so each pass overwrites them and the
				// last row's values stay.
				message.setParticipant(participant);
				message.setPacketId(packetId);
				message.setSenderId(senderId);
				message.setSenderName(senderName);
				try {
					synchronized (this) {
						message.setTimeStamp(dateFormat.parse(timeStamp));
					}
				} catch (ParseException e) {
					// A bad stored timestamp is only logged, leaving the timestamp as it was
					// before this row.
					e.printStackTrace();
				}
				message.setStatus(status);
				message.setLocal(islocal == 1 ? true : false);
				message.setError(iserror == 1 ? true : false);
				message.setDirection(direction);
				// The display time comes from DateUtils.toTime applied to the raw stored string,
				// separately from the parsed timestamp.
				message.setTime(DateUtils.toTime(cursor.getString(cursor.getColumnIndex("timestamp"))));
				message.addArticle(article);
			}
			cursor.close();
		}
		return message;
	}

	/**
	 * 删除文章消息
	 * @param packetId
	 */
	public void deleteByPacketId(String packetId) {
		// Removes every article row of the message in one call.
		context.getContentResolver().delete(NewsMessageTable.CONTENT_URI, "packet_id = ?", new String[]{packetId});
	}

	/**
	 * 检查 packetId是否存在
	 * @param packetId
	 * @return
	 */
	public boolean existsByPacketId(String packetId) {
		boolean isExist = false;
		// A null or empty packetId returns false without querying.
		if (!TextUtils.isEmpty(packetId)) {
			String[] selectionArgs = new String[] { packetId };
			Cursor cursor = context.getContentResolver().query(NewsMessageTable.CONTENT_URI, null,
					"packet_id = ?", selectionArgs, null);
			// True as soon as at least one row matches.
			isExist = cursor.moveToNext();
			cursor.close();
		}
		return isExist;
	}

}
