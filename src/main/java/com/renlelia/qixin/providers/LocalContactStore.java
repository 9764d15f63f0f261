/*
 * Keeps a local snapshot of the device's system contacts in the table behind LocalContactContract
 * and answers lookups on it by phone number, jid, contact id and name. refreshLocalContacts
 * rebuilds the snapshot: it loads all system contacts through SystemContactHelper, empties the
 * table, then bulk-inserts one row per contact with pinyin and a T9 search key. Readers query
 * through the content resolver with bound arguments and build LocalContact or Vcard objects; some
 * of them skip rows whose number is not a mobile number and normalize the rest. The isCheck,
 * relationship and jid fields are updated in place by matching the phonenum column.
 */
package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.renlelia.qixin.exception.NoPermissionException;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.LocalContact;
import com.renlelia.qixin.service.PhoneNum;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.qixin.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalContactStore {
	private static LocalContactStore instance;
	private Context context;
	private Object lock;
	private final String TAG = LocalContactStore.class.getSimpleName();

	public LocalContactStore(Context context) {
		this.context = context;
		lock = new Object();
	}

	/**
	 * Lazily creates the shared instance on the application context. The public constructor still
	 * allows separate instances.
	 */
	public static LocalContactStore getInstance(Context context) {
		if (instance == null) {
			synchronized (LocalContactStore.class) {
				if (instance == null) {
					instance = new LocalContactStore(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * Contacts are loaded before the table is cleared. If loading throws NoPermissionException,
	 * the existing snapshot is left untouched.
	 */
	public void refreshLocalContacts() throws NoPermissionException {
		List<LocalContact> contacts = SystemContactHelper.getInstance(context).loadAllSystemContacts();
		// An empty load still clears the table, because saveLocalContacts returns early on an
		// empty list and leaves it empty.
		this.clearLocalContacts();

		long startTime = System.currentTimeMillis();
		saveLocalContacts(contacts);
		JeLog.d(TAG, "save to table LocalContacts spand time : " + (System.currentTimeMillis() - startTime) + " ms");
	}

	/**
	 * Returns the versions of all raw contacts concatenated into a single string.
	 */
	public String getRawContactVersions() throws NoPermissionException {
		StringBuffer versions = new StringBuffer("");
		try {
			Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
					new String[] { ContactsContract.RawContacts._ID, ContactsContract.RawContacts.VERSION }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				versions.append(cursor.getString(1));
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SecurityException e) {
			throw new NoPermissionException(e);
		}

		return versions.toString();
	}

	/**
	 * Writes one row per contact with a single bulkInsert. A null or empty list returns without
	 * touching the provider.
	 */
	public void saveLocalContacts(List<LocalContact> localContacts) {
		if (localContacts == null || localContacts.isEmpty()) {
			return;
		}
		ContentValues[] values = new ContentValues[localContacts.size()];
		int i = 0;
		ContentValues value;
		for (LocalContact localContact : localContacts) {
			// Capacity 16 only presizes the map; eleven keys are put.
			value = new ContentValues(16);
			value.put("contact_id", localContact.getConcactId());
			value.put("jid", localContact.getJid());
			value.put("group_name", localContact.getGroup());
			value.put("name", localContact.getName());
			value.put("pinyin", localContact.getPinYin());
			value.put("short_pinyin", localContact.getShortPinYin());

			String shortPinyin = localContact.getShortPinYin();
			String pinyin = localContact.getPinYin();
			// The key joins the T9 form of the short pinyin and the T9 form of the full pinyin
			// with a comma, in that order, so one column can be matched on either form.
			String t9key = PinyinUtils.toT9Key(shortPinyin) + "," + PinyinUtils.toT9Key(pinyin);

			value.put("t9key", t9key);
			value.put("phonenum", localContact.getPhoneNum());
			value.put("isCheck", localContact.isCheck());
			value.put("selection_option", localContact.getSelectPhoneOption());
			value.put("relationship", localContact.getRelationShip());
			values[i++] = value;
		}
		context.getContentResolver().bulkInsert(LocalContactContract.CONTENT_URI, values);
	}

	/**
	 * Returns only rows whose number passes isMobileNumber, each rewritten to its normalized form.
	 * Other rows are skipped before any other column is read. Rows are ordered by short_pinyin
	 * ascending.
	 */
	public List<LocalContact> getLocalContacts() {
		List<LocalContact> list = new ArrayList<LocalContact>();
		Cursor cursor = context.getContentResolver().query(LocalContactContract.CONTENT_URI, null, null, null, "short_pinyin ASC");
		while (cursor != null && cursor.moveToNext()) {
			String phone = cursor.getString(cursor.getColumnIndex("phonenum"));
			if (PhoneUtils.isMobileNumber(phone)) {
				phone = PhoneUtils.normalizeMobileNumber(phone);
			} else {
				continue;
			}
			String contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
			String jid = cursor.getString(cursor.getColumnIndex("jid"));
			String group = cursor.getString(cursor.getColumnIndex("group_name"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String pinYin = cursor.getString(cursor.getColumnIndex("pinyin"));
			String shortPinyin = cursor.getString(cursor.getColumnIndex("short_pinyin"));
			int ischecked = cursor.getInt(cursor.getColumnIndex("isCheck"));
			int selectOption = cursor.getInt(cursor.getColumnIndex("selection_option"));
			int relation = cursor.getInt(cursor.getColumnIndex("relationship"));

			LocalContact contact = new LocalContact(contactId);
			contact.setJID(jid);
			contact.setConcactId(contactId);
			contact.setGroup(group);
			contact.setName(name);
			contact.setPinYin(pinYin);
			contact.setShortPinYin(shortPinyin);
			contact.setPhoneNum(phone);
			// Only the stored value 1 counts as checked; 0 or any other value gives false.
			contact.setCheck(ischecked == 1 ? true : false);
			contact.setSelectPhoneOption(selectOption);
			contact.setRelationShip(relation);
			list.add(contact);
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	/**
	 * Unlike getLocalContacts, this keeps every row and leaves phone numbers exactly as stored. It
	 * orders by pinyin with the LOCALIZED collation and looks up each column index once before the
	 * loop.
	 */
	public List<LocalContact> getLocalContactsByPinyin() {
		List<LocalContact> list = new ArrayList<LocalContact>();
		Cursor cursor = context.getContentResolver().query(LocalContactContract.CONTENT_URI, null, null, null, "pinyin COLLATE LOCALIZED ASC");
		if (cursor != null) {
			int phonenumIndex = cursor.getColumnIndex("phonenum");
			int contactIdIndex = cursor.getColumnIndex("contact_id");
			int jidIndex = cursor.getColumnIndex("jid");
			int groupIndex = cursor.getColumnIndex("group_name");
			int nameIndex = cursor.getColumnIndex("name");
			int pinyinIndex = cursor.getColumnIndex("pinyin");
			int shortPinYinIndex = cursor.getColumnIndex("short_pinyin");
			int isCheckedIndex = cursor.getColumnIndex("isCheck");
			int selectOptionIndex = cursor.getColumnIndex("selection_option");
			int relationIndex = cursor.getColumnIndex("relationship");

			while (cursor.moveToNext()) {
				String phone = cursor.getString(phonenumIndex);
				String contactId = cursor.getString(contactIdIndex);
				String jid = cursor.getString(jidIndex);
				String group = cursor.getString(groupIndex);
				String name = cursor.getString(nameIndex);
				String pinYin = cursor.getString(pinyinIndex);
				String shortPinyin = cursor.getString(shortPinYinIndex);
				int ischecked = cursor.getInt(isCheckedIndex);
				int selectOption = cursor.getInt(selectOptionIndex);
				int relation = cursor.getInt(relationIndex);

				LocalContact contact = new LocalContact(contactId);
				contact.setJID(jid);
				contact.setConcactId(contactId);
				contact.setGroup(group);
				contact.setName(name);
				contact.setPinYin(pinYin);
				contact.setShortPinYin(shortPinyin);
				contact.setPhoneNum(phone);
				contact.setCheck(ischecked == 1 ? true : false);
				contact.setSelectPhoneOption(selectOption);
				contact.setRelationShip(relation);
				list.add(contact);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * The total number of contact
	 */
	public int countLocalContacts(boolean isMobile) {
		// The projection holds only phonenum, so its index is 0.
		final int numberColIndex = 0;
		int userCount = 0;
		String[] columns = new String[] { "phonenum" };
		Cursor cs = context.getContentResolver().query(LocalContactContract.CONTENT_URI, columns, null, null, null);
		while (cs != null && cs.moveToNext()) {
			// With isMobile false every row is counted, including rows with a non-mobile or null
			// number.
			if (isMobile) {
				// Only mobile numbers are counted.
				String phone = cs.getString(numberColIndex);
				if (PhoneUtils.isMobileNumber(phone)) {
					userCount++;
				}
			} else {
				userCount++;
			}
		}
		if (cs != null) {
			cs.close();
		}
		return userCount;
	}

	/**
	 * The exclusion compares against the stored, unnormalized number, so the same number stored in
	 * another format is still returned. SQL "!=" is never true for a NULL phonenum, so rows
	 * without a number are dropped by the query itself. The rest are then filtered to mobile
	 * numbers and normalized as in getLocalContacts.
	 */
	public List<Vcard> getVcardsExcludingPhone(String phoneNum) {
		List<Vcard> list = new ArrayList<Vcard>();
		String where = "phonenum!=?";
		String[] selectionArgs = new String[] { phoneNum };
		Cursor cursor = context.getContentResolver().query(LocalContactContract.CONTENT_URI, null, where, selectionArgs, "short_pinyin ASC");
		while (cursor != null && cursor.moveToNext()) {
			String phone = cursor.getString(cursor.getColumnIndex("phonenum"));
			if (PhoneUtils.isMobileNumber(phone)) {
				phone = PhoneUtils.normalizeMobileNumber(phone);
			} else {
				continue;
			}
			String jid = cursor.getString(cursor.getColumnIndex("jid"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
			String shortPinyin = cursor.getString(cursor.getColumnIndex("short_pinyin"));
			int ischecked = cursor.getInt(cursor.getColumnIndex("isCheck"));

			Vcard vcard = new Vcard();
			vcard.setJid(jid);
			vcard.setNickName(name);
			vcard.setPinyin(pinyin);
			vcard.setShortPinyin(shortPinyin);
			vcard.setWorkCell(new PhoneNum(phone, 1));
			// The raw isCheck integer is passed through as the registered value.
			vcard.setRegistered(ischecked);
			list.add(vcard);
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns every stored number, unfiltered and as stored, newest _id first.
	 */
	public List<String> getPhoneNumList() {
		List<String> list = new ArrayList<String>();
		String order = "_id DESC";
		Cursor cursor = context.getContentResolver().query(LocalContactContract.CONTENT_URI, null, null, null, order);
		while (cursor != null && cursor.moveToNext()) {
			String phone = cursor.getString(cursor.getColumnIndex("phonenum"));
			list.add(phone);
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	/**
	 * The argument is matched against both jid and contact_id. When several rows match, the last
	 * row the cursor yields wins. The empty string means no match or a null cursor.
	 */
	public String getPhoneNumByJidOrContactId(String idOrJid) {
		String where = "jid=? or contact_id=?";
		String[] selectionArgs = new String[] { idOrJid, idOrJid };
		Cursor cursor = context.getContentResolver().query(LocalContactContract.CONTENT_URI, null, where, selectionArgs, null);
		String phone = "";
		while (cursor != null && cursor.moveToNext()) {
			phone = cursor.getString(cursor.getColumnIndex("phonenum"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return phone;
	}

	/**
	 * Returns the empty string when nothing matches; when several rows share the number, the last
	 * one's jid is returned.
	 */
	public String getJidByPhoneNum(String phoneNum) {
		String where = "phonenum=?";
		String[] selectionArgs = new String[] { phoneNum };
		Cursor cursor = context.getContentResolver().query(LocalContactContract.CONTENT_URI, null, where, selectionArgs, null);
		String jid = "";
		while (cursor != null && cursor.moveToNext()) {
			jid = cursor.getString(cursor.getColumnIndex("jid"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return jid;
	}

	public String getNameByJidOrContactId(String idOrJid) {
		String where = "jid=? or contact_id=?";
		String[] selectionArgs = new String[] { idOrJid, idOrJid };
		Cursor cursor = context.getContentResolver().query(LocalContactContract.CONTENT_URI, null, where, selectionArgs, null);
		String name = "";
		while (cursor != null && cursor.moveToNext()) {
			name = cursor.getString(cursor.getColumnIndex("name"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return name;
	}

	public String getNameByPhoneNum(String phoneNum) {
		String where = "phonenum=?";
		String[] selectionArgs = new String[] { phoneNum };
		Cursor cursor = context.getContentResolver().query(LocalContactContract.CONTENT_URI, null, where, selectionArgs, null);
		String name = "";
		while (cursor != null && cursor.moveToNext()) {
			name = cursor.getString(cursor.getColumnIndex("name"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return name;
	}

	public List<String> getPhoneNumsByName(String name) {
		List<String> list = new ArrayList<String>();
		String where = "name=?";
		String[] selectionArgs = new String[] { name };
		Cursor cursor = context.getContentResolver().query(LocalContactContract.CONTENT_URI, null, where, selectionArgs, null);
		while (cursor != null && cursor.moveToNext()) {
			String phone = cursor.getString(cursor.getColumnIndex("phonenum"));
			list.add(phone);
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	/**
	 * True if any row whose contact_id or jid equals the argument has relationship 1 or 2; no
	 * match gives false.
	 */
	public boolean hasRelationship(String contactIdOrJid) {
		String where = "contact_id=? or jid =?";
		String[] selectionArgs = new String[] { contactIdOrJid, contactIdOrJid };
		Cursor cursor = context.getContentResolver().query(LocalContactContract.CONTENT_URI, null, where, selectionArgs, null);
		boolean has = false;
		while (cursor.moveToNext()) {
			int relationship = cursor.getInt(cursor.getColumnIndex("relationship"));
			if (relationship == 2 || relationship == 1) {
				has = true;
			}
		}
		cursor.close();
		return has;
	}

	/**
	 * The argument is matched against the phonenum column, and every row with that number gets the
	 * new relationship value.
	 */
	public void setRelationship(String contactId, int data) {
		ContentValues values = new ContentValues();
		String where = "phonenum=?";
		String[] selectionArgs = new String[] { contactId };
		values.put("relationship", data);
		context.getContentResolver().update(LocalContactContract.CONTENT_URI, values, where, selectionArgs);
	}

	/**
	 * Like setRelationship, this matches on phonenum and updates isCheck on all rows with that
	 * number.
	 */
	public void setChecked(String contactId, int data) {
		ContentValues values = new ContentValues();
		String where = "phonenum=?";
		String[] selectionArgs = new String[] { contactId };
		values.put("isCheck", data);
		context.getContentResolver().update(LocalContactContract.CONTENT_URI, values, where, selectionArgs);
	}

	/**
	 * True if any row with this jid has isCheck equal to 1.
	 */
	public boolean isCheckedByJid(String jid) {
		String where = "jid=?";
		String[] selectionArgs = new String[] { jid };
		Cursor cursor = context.getContentResolver().query(LocalContactContract.CONTENT_URI, null, where, selectionArgs, null);
		boolean isChecked = false;
		while (cursor != null && cursor.moveToNext()) {
			if (cursor.getInt(cursor.getColumnIndex("isCheck")) == 1) {
				isChecked = true;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return isChecked;
	}

	public void setJidByPhoneNum(String phoneNum, String jid) {
		ContentValues values = new ContentValues();
		String where = "phonenum=?";
		String[] selectionArgs = new String[] { phoneNum };
		values.put("jid", jid);
		context.getContentResolver().update(LocalContactContract.CONTENT_URI, values, where, selectionArgs);
	}

	/**
	 * Null selection deletes every row in the snapshot.
	 */
	public void clearLocalContacts() {
		context.getContentResolver().delete(LocalContactContract.CONTENT_URI, null, null);
	}

	/**
	 * Only the value is bound. The column name is concatenated into the selection, so it must be a
	 * real column of this table. A null value returns false without querying.
	 */
	public boolean existsWhereColumn(String column, String state) {
		boolean exists = false;
		if (state == null) {
			return exists;
		}
		String[] selectionArgs = new String[] { state };
		Cursor cursor = context.getContentResolver().query(LocalContactContract.CONTENT_URI, null, column + " = ?", selectionArgs, null);
		if (cursor != null && cursor.moveToNext()) {
			exists = true;
		}
		if (cursor != null) {
			cursor.close();
		}

		return exists;
	}

}
