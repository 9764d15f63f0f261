/*
 * Reads and writes one row per tenant, keyed by tid, through the content resolver at
 * TenementColumns.CONTENT_URI, mapping a Tenement to columns one field at a time. saveTenement
 * chooses insert or update by first calling exists. The update path leaves has_newer alone, so
 * only insert, setHasNewer and clearHasNewer change that flag. Admins are stored as one
 * comma-joined string that getAdminList splits again. Single-field getters return the last
 * matching row's value or a default, and hasAnyNewer alone queries the SQLite database directly to
 * join tenants with top-level departments.
 */
package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlelia.qixin.service.Tenement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TenementDao {

	private Context context;
	/**
	 * Created once by getInstance with the application context, under a class lock checked twice.
	 */
	private static TenementDao instance;

	private TenementDao(Context context) {
		this.context = context;
	}
	
	public static TenementDao getInstance(Context context) {
		if (instance == null) {
			synchronized (TenementDao.class) {
				if (instance == null) {
					instance = new TenementDao(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public void insertTenement(Tenement tenement) {
		// The 16 is only an initial capacity hint for ContentValues.
		ContentValues values = new ContentValues(16);
		values.put("tid", tenement.getTid());
		values.put("name", tenement.getName());
		values.put("shortname", tenement.getShortName());
		values.put("sipcode", tenement.getSipCode());
		values.put("voice_gateway_enabled", tenement.isVoiceGatewayEnable() ? 1 : 0);
		values.put("has_newer", tenement.hasNewer() ? 1 : 0);
		values.put("createdate", tenement.getCreationDate());
		values.put("usercount", tenement.getUserCount());
		values.put("icon", tenement.getIcon());
		values.put("superadmin", tenement.getSuperAdmin());
		
		// Appends a comma after each admin, then drops the last comma. For example, [a, b] builds
		// "a,b," and becomes "a,b". An empty list stays "", which getAdminList reads back as an
		// empty list.
		StringBuffer adminBuffer = new StringBuffer();
		Iterator<String> it = tenement.getAdminList().iterator();
		while(it.hasNext()) {		
			adminBuffer.append(it.next()).append(',');
		}		
		if(adminBuffer.length() > 1) {
			adminBuffer.deleteCharAt(adminBuffer.lastIndexOf(","));
		}		
		values.put("admin", adminBuffer.toString());	
		values.put("status", tenement.getStatus());
		
		context.getContentResolver().insert(
				TenementColumns.CONTENT_URI, values);
	}

	public void updateTenement(Tenement tenement) {
		ContentValues values = new ContentValues(16);
		// Writes every field except tid, which selects the row, and has_newer, which keeps its
		// stored value.
		values.put("name", tenement.getName());
		values.put("shortname", tenement.getShortName());
		values.put("sipcode", tenement.getSipCode());
		values.put("voice_gateway_enabled", tenement.isVoiceGatewayEnable() ? 1 : 0);
		values.put("createdate", tenement.getCreationDate());
		values.put("usercount", tenement.getUserCount());
		values.put("icon", tenement.getIcon());
		values.put("superadmin", tenement.getSuperAdmin());
		
		StringBuffer adminBuffer = new StringBuffer();
		Iterator<String> it = tenement.getAdminList().iterator();
		while(it.hasNext()) {		
			adminBuffer.append(it.next()).append(',');
		}		
		if(adminBuffer.length() > 1) {
			adminBuffer.deleteCharAt(adminBuffer.lastIndexOf(","));
		}		
		values.put("admin", adminBuffer.toString());
		
		values.put("status", tenement.getStatus());
		context.getContentResolver().update(TenementColumns.CONTENT_URI,
				values, "tid = ?", new String[] {tenement.getTid()} );
	}

	public void saveTenement(Tenement tenement) {
		// exists returns false for a null or empty tid, so such a tenement always goes to insert.
		if (exists(tenement.getTid())) {
			updateTenement(tenement);
		} else {
			insertTenement(tenement);
		}
	}

	public void setHasNewer(String tid, boolean hasNewer) {
		ContentValues values = new ContentValues();
		values.put("has_newer", hasNewer ? 1 : 0);
		context.getContentResolver().update(TenementColumns.CONTENT_URI,
				values, "tid = ?", new String[] { tid });
	}
	
	public void clearHasNewer() {
		ContentValues values = new ContentValues();
		values.put("has_newer", 0);
		// A null selection updates all rows, clearing the flag for every tenant.
		context.getContentResolver().update(TenementColumns.CONTENT_URI,
				values, null, null);
	}

	public String getName(String tid) {
		String name = "";
		Cursor cursor = context.getContentResolver().query(TenementColumns.CONTENT_URI,
				new String[] { "name" }, 
				"tid = ?", new String[] { tid }, null);
		// If several rows share the tid, the last one read wins, and no row leaves the "" default.
		// The single-field getters below follow the same pattern with their own defaults.
		while (cursor.moveToNext()) {
			name = cursor.getString(0);
		}
		cursor.close();
		return name;
	}

	public String getCreationDate(String tid) {
		String creationDate = "";
		Cursor cursor = context.getContentResolver().query(TenementColumns.CONTENT_URI,
				new String[] { "createdate" },
				"tid = ?", new String[] { tid }, null);
		while (cursor.moveToNext()) {
			creationDate = cursor.getString(0);
		}
		cursor.close();
		return creationDate;
	}

	public String getIcon(String tid) {
		String icon = "";
		Cursor cursor = context.getContentResolver().query(TenementColumns.CONTENT_URI,
				new String[] { "icon" },
				"tid = ?", new String[] { tid }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				icon = cursor.getString(0);
			}

			cursor.close();
		}
		return icon;
	}
	
	public void setIcon(String tid, String icon) {
		ContentValues values = new ContentValues();
		values.put("icon", icon);
		context.getContentResolver().update(TenementColumns.CONTENT_URI,
				values, "tid = ?", new String[] { tid });
	}

	public int getUserCount(String tid) {
		int userCount = 0;
		Cursor cursor = context.getContentResolver().query(TenementColumns.CONTENT_URI,
				new String[] { "usercount" },
				"tid = ?", new String[] { tid }, null);
		while (cursor.moveToNext()) {
			userCount = cursor.getInt(0);
		}
		cursor.close();
		return userCount;
	}

	public List<String> getAdminList(String tid) {
		List<String> adminList = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(TenementColumns.CONTENT_URI,
				new String[] { "admin" },
				"tid = ?", new String[] { tid }, null);
		String admins = "";
		while (cursor.moveToNext()) {
			admins = cursor.getString(0);
		}
		cursor.close();
		// Splitting on commas reverses the join done on write: "a,b" gives [a, b]. A null or empty
		// column gives an empty list, and split drops trailing empty pieces.
		if(!TextUtils.isEmpty(admins)) {	
			String[] arry = admins.split(",");
			for(int i = 0; i < arry.length; i ++) {
				adminList.add(arry[i]);	
			}
		}	
		return adminList;
	}

	public String getSuperAdmin(String tid) {
		String superAdmin = "";
		Cursor cursor = context.getContentResolver().query(TenementColumns.CONTENT_URI,
				new String[] { "superadmin" },
				"tid = ?", new String[] { tid }, null);
		while (cursor.moveToNext()) {
			superAdmin = cursor.getString(0);
		}
		cursor.close();
		// A stored null is mapped to "", so callers only see "" when there is no super admin.
		return superAdmin == null ? "" : superAdmin;
	}

	public void deleteTenement(String tid) {
		context.getContentResolver().delete(TenementColumns.CONTENT_URI,
				"tid = ?", new String[] { tid });
	}

	public boolean hasNewer(String tid) {
		boolean hasNewer = false;
		if (!TextUtils.isEmpty(tid)) {
			// has_newer = 1 is part of the selection, so the row count alone answers the question.
			Cursor cursor = context.getContentResolver().query(TenementColumns.CONTENT_URI,
					new String[] { "has_newer" },
					"tid=? AND has_newer = 1", new String[] { tid }, null);
			hasNewer = cursor.getCount() > 0;
			cursor.close();
		}
		return hasNewer;
	}
	
	public boolean hasAnyNewer() {
		// Bypasses the provider to run a join. t1 holds the tid of every department whose parentID
		// is empty, and these are matched to tenements. The WHERE on t2.has_newer keeps only
		// flagged tenants, which also drops departments with no tenement row. Any resulting row
		// makes this true.
		Cursor cursor = UserDataProvider.getHelperInstance(context).getDatabase().rawQuery(
				"SELECT t2.tid FROM (SELECT tid FROM department WHERE parentID = '') t1 "
				+ "LEFT JOIN tenements t2 ON t1.tid = t2.tid "
				+ "WHERE t2.has_newer = 1", null);		
		boolean hasAnyNewer = cursor.getCount() > 0;
		cursor.close();
		return hasAnyNewer;
	}

	public boolean exists(String tid) {
		boolean exist = false;
		if (!TextUtils.isEmpty(tid)) {
			Cursor cursor = context.getContentResolver().query(TenementColumns.CONTENT_URI,
					new String[] { "tid" },
					"tid=?", new String[] { tid }, null);
			exist = cursor.moveToNext();
			cursor.close();
		}		
		return exist;
	}

	public void setStatus(String tid, String status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		context.getContentResolver().update(TenementColumns.CONTENT_URI,
				values, "tid = ?", new String[] {tid});
	}
	
	public String getStatus(String tid) {
		// Defaults to "active" when the cursor is null or no row matches; a matching row whose
		// status is null returns null.
		String status = "active";
		Cursor cursor = context.getContentResolver().query(TenementColumns.CONTENT_URI,
				new String[] { "status" },
				"tid = ?", new String[] { tid }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				status = cursor.getString(0);
			}

			cursor.close();
		}
		return status;
	}
}
