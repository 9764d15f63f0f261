/*
 * Keeps per-contact meta fields in a content provider as one row per Meta. The tid column
 * separates tenement-level entries from the contact's own main entries, which get tid "".
 * insertVcards counts all rows first so it can size an array, then fills it and bulk-inserts. The
 * query methods read rows back into maps keyed by meta id: queryMetaByJid takes the tid '' rows
 * and queryMetaByTenement takes one given tid. queryShowMode returns the showmode of the first
 * matching row.
 */
package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlelia.qixin.service.Meta;
import com.renlelia.qixin.service.TenementInfo;
import com.renlelia.qixin.service.Vcard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类是<code>Vcard</code>的扩展字段
 * Add Vcard持久类
 *
 */
public class TenementMetaDao {
	private static final String TAG = TenementMetaDao.class.getSimpleName();
	private Context context;
	private static TenementMetaDao instance;

	/**
	 * Double-checked lazy singleton bound to the application context.
	 */
	public static TenementMetaDao getInstance(Context context) {
		if (instance == null) {
			synchronized (TenementMetaDao.class) {
				if (instance == null) {
					instance = new TenementMetaDao(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public TenementMetaDao(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 批量添加
	 * @param vcards
	 */
	public void insertVcards(List<Vcard> vcards) {
		// The first pass only counts rows, so the array has exactly one slot per meta. The second
		// pass must visit the same maps the same way or index and length disagree. Two vcards, one
		// with a tenement of 3 metas plus 2 main metas and one with no tenements and 1 main meta,
		// give 3+2+1 = 6 slots.
		int metaLength = 0;
		//计算metaMap长度
		for (Vcard vcard : vcards) {
			List<TenementInfo> tenementList = vcard.getTenementList();
			for (TenementInfo tenementInfo : tenementList) {
				Map<String, Meta> metaMap = tenementInfo.getMetaMap();
				metaLength += metaMap.size();
			}
			//获取主信息meta列表
			Map<String, Meta> metaMap = vcard.getMetaMap();
			metaLength += metaMap.size();
		}
		// An empty vcards list yields a zero-length array.
		ContentValues[] values = new ContentValues[metaLength];
		int index = 0;
        //遍历保存tenementList和metaMap
        for (Vcard vcard : vcards) {
			//获取tenementList
			List<TenementInfo> tenementList = vcard.getTenementList();
			//遍历tenementList
			for (TenementInfo tenementInfo : tenementList) {
				//获取tenementInfo中metaMap
				Map<String, Meta> metaMap = tenementInfo.getMetaMap();
				//遍历metaMap保存meta信息
				for (String key : metaMap.keySet()) {
					Meta meta = metaMap.get(key);
					ContentValues value = new ContentValues();
					// Each row is identified by the tid, jid and id combination.
					value.put("tid", tenementInfo.getTid());
					value.put("jid",  vcard.getJid());
					value.put("id", meta.getId());
					value.put("dn",  meta.getDn());
					value.put("showmode",  meta.getShowMode());
					value.put("category",  meta.getCategory());
					// Meta's order value is stored under the column name "sort".
					value.put("sort",  meta.getOrder());
					values[index++] = value;
				}
			}

			//获取主信息metaMap
			Map<String, Meta> metaMap = vcard.getMetaMap();
			//遍历metaMap保存meta信息
			for (String key : metaMap.keySet()) {
				Meta meta = metaMap.get(key);
				ContentValues value = new ContentValues();
				//主信息的TID为"",以区分租户信息
				value.put("tid", "");
				value.put("jid",  vcard.getJid());
				value.put("id", meta.getId());
				value.put("dn",  meta.getDn());
				value.put("showmode",  meta.getShowMode());
				value.put("category",  meta.getCategory());
				value.put("sort",  meta.getOrder());
				values[index++] = value;
			}
		}
		// Both passes' rows go to the provider in one bulkInsert call.
		context.getContentResolver().bulkInsert(TenementMetaTable.CONTENT_URI, values);
	}

	public Map<String, Meta> queryMetaByJid(String jid) {
		// Returns an empty map when the cursor is null or nothing matches.
		Map<String, Meta> metaMap = new HashMap<String, Meta>();
		String[] projection = new String[] { "id", "dn", "showmode", "category", "sort" };
		// The literal '' matches only main-info rows written with an empty tid.
		String selection = "jid = ? and tid = ''";
		String[] selectionArgs = new String[] { jid };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(TenementMetaTable.CONTENT_URI, projection, selection, selectionArgs, null);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndex("id"));
					String dn = cursor.getString(cursor.getColumnIndex("dn"));
					String showMode = cursor.getString(cursor.getColumnIndex("showmode"));
					String category = cursor.getString(cursor.getColumnIndex("category"));
					int order = cursor.getInt(cursor.getColumnIndex("sort"));
					// If two rows share an id, the later one replaces the earlier in the map.
					metaMap.put(id, new Meta(id, dn, showMode, category, order));
				}
			}
		} finally {
			// The finally block closes the cursor even when reading a row throws.
			if (cursor != null) cursor.close();
		}
		return metaMap;
	}

	/**
	 * Passing "" as tid returns the same rows as queryMetaByJid.
	 */
	public Map<String, Meta> queryMetaByTenement(String tid, String jid) {
		Map<String, Meta> metaMap = new HashMap<String, Meta>();
		String[] projection = new String[] { "id", "dn", "showmode", "category", "sort"};
		String selection = "tid = ? and jid = ?";
		String[] selectionArgs = new String[] { tid , jid};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(TenementMetaTable.CONTENT_URI, projection, selection, selectionArgs, null);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndex("id"));
					String dn = cursor.getString(cursor.getColumnIndex("dn"));
					String showMode = cursor.getString(cursor.getColumnIndex("showmode"));
					String category = cursor.getString(cursor.getColumnIndex("category"));
					int order = cursor.getInt(cursor.getColumnIndex("sort"));
					metaMap.put(id, new Meta(id, dn, showMode, category, order));
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return metaMap;
	}
	
	/* 通过tid,id参数获取显示状态，tid为空时不按租户过滤
	 * @param tid
	 * @param jid
	 * @param id
	 * @return ShowMode
	 */
	public String queryShowMode(String tid, String jid, String id){
		String projection[] = new String[] { "showmode" };
		String selection = "jid = ? and id = ?";
		String[] selectionArgs = new String[] { jid , id};
		if (!TextUtils.isEmpty(tid)) {
			selection += " and tid = ?";
			selectionArgs = new String[] { jid , id, tid};
		}
		Cursor cursor = null;
		try {
			cursor= context.getContentResolver().query(TenementMetaTable.CONTENT_URI, projection, selection, selectionArgs, null);
			// A null cursor or no match gives "", but a stored null showmode comes back as null.
			if (null == cursor) return "";
			// Only the first row is read; with no tid and several matches, no sort order decides
			// which row that is.
			if (cursor.moveToNext()) {
				return cursor.getString(cursor.getColumnIndex("showmode"));
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return "";
	}
}
