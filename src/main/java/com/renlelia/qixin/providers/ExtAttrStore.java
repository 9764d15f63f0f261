/*
 * Persists per-contact extended attributes in two tables and reads them back. tenementexts holds
 * each attribute's definition (display name, category, sort) keyed by tid and extid, and
 * contactexts holds one contact's value and show mode keyed by tid, jid and extid. saveContactExts
 * writes both tables straight through the database in a single transaction, while
 * deleteContactExts goes through the content provider instead. Both readers join contactexts to
 * tenementexts on tid and extid, so a stored value comes back only when a definition row with a
 * non-null dn exists for it.
 */
package com.renlelia.qixin.providers;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlelia.qixin.service.ExtAttr;
import com.renlelia.qixin.service.Meta;
import com.renlelia.qixin.service.TenementInfo;
import com.renlelia.qixin.service.Vcard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class ExtAttrStore {
	private static final String TAG = ExtAttrStore.class.getSimpleName();
	private static String whereTidJidExtid = "tid = ? and jid = ? and extid = ?";
	private static String whereTidJid = "tid = ? and jid = ?";
	private static String whereTid = "tid = ?";
	private static ExtAttrStore instance;
	private Context context;

	private ExtAttrStore(Context context) {
		this.context = context;
	}

	/**
	 * Lazily creates the single instance and stores the application context, so the long-lived
	 * object does not keep the caller's context.
	 */
	public static ExtAttrStore getInstance(Context context) {
		if (instance == null) {
			synchronized (ExtAttrStore.class) {
				if (instance == null) {
					instance = new ExtAttrStore(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * Replaces the stored attributes of every (tenement, contact) pair in the given vcards. For
	 * each pair, the contact's existing contactexts rows for that tid are deleted. Then each
	 * attribute of type 2 adds a definition row to tenementexts and a value row to contactexts.
	 * Any exception is printed and swallowed; because setTransactionSuccessful is then skipped,
	 * endTransaction rolls back everything this call wrote, including the deletes.
	 */
	public void saveContactExts(List<Vcard> vcards) {
		SQLiteDatabase db = UserDataProvider.getHelperInstance(context).openWritableDatabase();
		SQLiteStatement delStatement = null, insertStatement = null, insertStatement2 = null;
		try {
			db.beginTransaction();
			String updateSql = "DELETE FROM contactexts WHERE tid = ? and jid = ?";
			String insertSql = "INSERT INTO tenementexts(tid,extid,dn,category,sort) VALUES(?,?,?,?,?)";
			String insertSql2 = "INSERT INTO contactexts(tid,jid,extid,value,showmode) VALUES(?,?,?,?,?)";
			// Each statement is compiled once and reused for every row, with clearBindings before
			// each new set of values.
			delStatement = db.compileStatement(updateSql);
			insertStatement = db.compileStatement(insertSql);
			insertStatement2 = db.compileStatement(insertSql2);
			for (Vcard vcard : vcards) {
				List<TenementInfo> tenements = vcard.getTenementList();
				for (TenementInfo tenement : tenements) {
					delStatement.clearBindings();
					delStatement.bindString(1, tenement.getTid());
					delStatement.bindString(2, vcard.getJid());
					// The delete runs even when the tenement has no type-2 attributes, so such a
					// pair is left with no rows at all.
					delStatement.executeUpdateDelete();
					List<ExtAttr> attrs = tenement.getExtAttrs();
					for (ExtAttr attr : attrs) {
						// 只保存ext attr
						if (attr.getType() == 2) {
							insertStatement.clearBindings();
							insertStatement.bindString(1, tenement.getTid());
							insertStatement.bindString(2, attr.getId());
							insertStatement.bindString(3, attr.getDn());
							insertStatement.bindString(4, attr.getCategory());
							insertStatement.bindLong(5, attr.getOrder());
							insertStatement.executeInsert();
							insertStatement2.clearBindings();
							insertStatement2.bindString(1, tenement.getTid());
							insertStatement2.bindString(2, vcard.getJid());
							insertStatement2.bindString(3, attr.getId());
							insertStatement2.bindString(4, attr.getValue());
							insertStatement2.bindString(5, attr.getShowMode());
							insertStatement2.executeInsert();
						}
					}
				}

			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (delStatement != null) {
				delStatement.close();
			}
			if (insertStatement != null) {
				insertStatement.close();
			}
			if (insertStatement2 != null) {
				insertStatement2.close();
			}
			db.endTransaction();
		}
	}

	public void deleteContactExts(String tid, String jid) {
		context.getContentResolver().delete(ContactExtsContract.CONTENT_URI, whereTidJid, new String[] { tid, jid });
	}

	/**
	 * Returns one contact's non-empty attribute values in one tenement. The left join plus "t2.dn
	 * is not null" drops contactexts rows that have no matching definition, so it behaves like an
	 * inner join. Rows whose value is null or empty are then skipped in Java. The query has no
	 * ORDER BY, so the result order is whatever SQLite yields.
	 */
	public List<ExtAttr> getExtAttrs(String tid, String jid) {
		String joinSql = "select t1.tid, t1.jid, t1.extid, t1.value, t1.showmode, t2.dn, t2.category, t2.sort"
				+ " from contactexts t1 left join tenementexts t2 on t1.tid = t2.tid and t1.extid = t2.extid"
				+ " where t1.tid = ? and t1.jid = ? and t2.dn is not null";
		SQLiteDatabase db = UserDataProvider.getHelperInstance(context).openReadableDatabase();
		Cursor cursor = db.rawQuery(joinSql, new String[] { tid, jid });
		List<ExtAttr> extAttrs = new ArrayList<ExtAttr>();
		while (cursor.moveToNext()) {
			String value = cursor.getString(cursor.getColumnIndex("value"));
			// 只保留有值的扩展属性
			if (!TextUtils.isEmpty(value)) {
				String extId = cursor.getString(cursor.getColumnIndex("extid"));
				String showMode = cursor.getString(cursor.getColumnIndex("showmode"));
				String dn = cursor.getString(cursor.getColumnIndex("dn"));
				String category = cursor.getString(cursor.getColumnIndex("category"));
				int sort = cursor.getInt(cursor.getColumnIndex("sort"));
				// Rebuilt with type 2, the same type that saveContactExts filters on when storing.
				ExtAttr extAttr = new ExtAttr(extId, dn, value, showMode, category, 2, sort);
				extAttrs.add(extAttr);
			}
		}
		cursor.close();
		return extAttrs;
	}

	/**
	 * Uses the same join as getExtAttrs but keeps rows whatever their value, and returns only
	 * metadata keyed by extid. If two rows share an extid, the later one replaces the earlier in
	 * the map. An empty map means the pair has no defined attributes.
	 */
	public Map<String, Meta> getExtMetas(String tid, String jid) {
		String joinSql = "select t1.extid, t1.showmode, t2.dn, t2.category, t2.sort"
				+ " from contactexts t1 left join tenementexts t2 on t1.tid = t2.tid and t1.extid = t2.extid"
				+ " where t1.tid = ? and t1.jid = ? and t2.dn is not null";
		SQLiteDatabase db = UserDataProvider.getHelperInstance(context).openReadableDatabase();
		Cursor cursor = null;
		Map<String, Meta> metas = new HashMap<String, Meta>();
		try {
			cursor = db.rawQuery(joinSql, new String[] { tid, jid });
			while (cursor != null && cursor.moveToNext()) {
				String extId = cursor.getString(cursor.getColumnIndex("extid"));
				String showMode = cursor.getString(cursor.getColumnIndex("showmode"));
				String dn = cursor.getString(cursor.getColumnIndex("dn"));
				String category = cursor.getString(cursor.getColumnIndex("category"));
				int sort = cursor.getInt(cursor.getColumnIndex("sort"));
				metas.put(extId, new Meta(extId, dn, showMode, category, sort));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return metas;
	}
}
