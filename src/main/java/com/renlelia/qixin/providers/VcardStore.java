/*
 * Reads and writes rows of the friends table through FriendsContract, one row per jid with name,
 * pinyin, status, sex and a status update time, and maps them to Contact objects. getFriendVcards
 * instead opens the database directly and joins friends to the vcards table. From that join it
 * builds Vcard objects with nickname, avatar URL and work phone. Writes are plain provider
 * inserts, updates and deletes keyed on jid, with no transaction spanning calls.
 */
package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlelia.qixin.service.Contact;
import com.renlelia.qixin.service.PhoneNum;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.utils.PinyinUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class VcardStore {
	private static final String TAG = VcardStore.class.getSimpleName();
	private static VcardStore instance;
	private Context context;

	public VcardStore(Context context) {
		this.context = context;
	}

	public static VcardStore getInstance(Context context) {
		if (instance == null) {
			synchronized (ContactDao.class) {
				if (instance == null) {
					instance = new VcardStore(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * Changes only name and pinyin, on every friends row whose jid matches.
	 */
	public void updateContact(Contact contact) {
		ContentValues values = new ContentValues();
		values.put("name", contact.getName());
		values.put("pinyin", contact.getPinYin());
		context.getContentResolver().update(FriendsContract.CONTENT_URI, values, "jid = ?", new String[] { contact.getJid() });
	}

	/**
	 * Inserts all rows with one bulkInsert, each with status 0 and the current time in epoch
	 * milliseconds. An empty or null list does nothing.
	 */
	public void insertVcards(List<Vcard> vcards) {
		if (vcards == null || vcards.isEmpty()) {
			return;
		}
		ContentValues[] values = new ContentValues[vcards.size()];
		int i = 0;
		ContentValues value;
		for (Vcard vcard : vcards) {
			value = new ContentValues();
			value.put("jid", vcard.getJid());
			value.put("name", vcard.getNickName());
			value.put("pinyin", vcard.getPinyin());
			value.put("status", 0);
			value.put("sex", vcard.getSex());
			value.put("status_update_time", new Date().getTime());
			values[i++] = value;
		}
		context.getContentResolver().bulkInsert(FriendsContract.CONTENT_URI, values);
	}

	public void deleteVcard(String jid) {
		context.getContentResolver().delete(FriendsContract.CONTENT_URI, "jid = ?", new String[] { jid });
	}

	public void deleteAllVcards() {
		context.getContentResolver().delete(FriendsContract.CONTENT_URI, null, null);
	}

	/**
	 * Returns null for an empty jid or when no row matches. If several rows share the jid, the
	 * last one read replaces the others.
	 */
	public Contact getContact(String jid) {
		Contact contact = null;
		if (!TextUtils.isEmpty(jid)) {
			String where = "jid=?";
			String[] selectionArgs = new String[] { jid };
			Cursor cursor = context.getContentResolver().query(FriendsContract.CONTENT_URI, null, where, selectionArgs, null);
			while (cursor.moveToNext()) {
				String sjid = cursor.getString(cursor.getColumnIndex("jid"));
				String name = cursor.getString(cursor.getColumnIndex("name"));

				String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				String lastUpdateTime = cursor.getString(cursor.getColumnIndex("status_update_time"));
				String sex = cursor.getString(cursor.getColumnIndex("sex"));
				contact = new Contact(sjid);
				// Short pinyin is not stored in this table; it is derived from the name on every
				// read.
				contact.setShortPinYin(PinyinUtils2.toShortPinyin(name));
				contact.setName(name);
				contact.setPinYin(pinyin);
				contact.setStatus(status);
				contact.setStatusUpdateTime(lastUpdateTime);
				contact.setSex(sex);

			}
			cursor.close();
		}
		return contact;
	}

	/**
	 * Returns the cursor's row count, or 0 when the cursor is null or the table is empty.
	 */
	public int getVcardCount() {
		Cursor cursor = context.getContentResolver().query(FriendsContract.CONTENT_URI, new String[] { "_id" }, null, null, null);
		int count = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				count = cursor.getCount();
			}
			cursor.close();
		}
		return count;
	}

	public boolean hasVcard(String jid) {
		boolean hasVcard = false;
		if (!TextUtils.isEmpty(jid)) {
			String where = "jid=?";
			String[] selectionArgs = new String[] { jid };
			Cursor cursor = context.getContentResolver().query(FriendsContract.CONTENT_URI, new String[] { "jid" }, where, selectionArgs, null);
			// Projects only jid, since only the row count is needed.
			hasVcard = cursor.getCount() > 0;
			cursor.close();
		}
		return hasVcard;
	}

	/**
	 * Every friends row yields a result, even without a matching vcards row; such a Vcard has null
	 * jid, nickname, avatar and number. DISTINCT collapses identical result rows, and results
	 * follow the friends pinyin in descending order.
	 */
	public List<Vcard> getFriendVcards() {
		List<Vcard> vcards = new ArrayList<Vcard>();
		String sql = "SELECT DISTINCT t1.jid, t1.nickname, t1.avatar_url, t1.workCell "
				+ "FROM friends t2 LEFT JOIN vcards t1 ON t1.jid = t2.jid ORDER BY t2.pinyin DESC;";
		SQLiteDatabase db = UserDataProvider.getHelperInstance(context).openReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			int jidIndex = cursor.getColumnIndex("jid");
			int nicknameIndex = cursor.getColumnIndex("nickname");
			int workCellIndex = cursor.getColumnIndex("workCell");
			int avatarUrlIndex = cursor.getColumnIndex("avatar_url");
			while (cursor.moveToNext()) {
				String jid = cursor.getString(jidIndex);
				String nickname = cursor.getString(nicknameIndex);
				String workCell = cursor.getString(workCellIndex);
				String avatarUrl = cursor.getString(avatarUrlIndex);
				Vcard vcard = new Vcard(jid);
				vcard.setNickName(nickname);
				vcard.setAvatarUrl(avatarUrl);
				vcard.setWorkCell(new PhoneNum(workCell, 1));
				vcards.add(vcard);
			}
			cursor.close();
		}
		return vcards;
	}

}
