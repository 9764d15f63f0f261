/*
 * Reads rows of the OrgUpdateList content provider through the application's ContentResolver and
 * turns them into gid lists, a yes/no check, or a gid-keyed map of Department objects. One lazily
 * built instance holds the application context. Each method runs its own query, drains the cursor
 * and closes it before returning. In the three methods that take a tid, an empty or null tid
 * removes the tid clause, so they look at rows for every tid.
 */
package com.renlelia.qixin.providers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlelia.qixin.service.Department;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DepartmentDao2 {

	private Context context;
	private static DepartmentDao2 instance;

	private DepartmentDao2(Context context) {
		this.context = context;
	}

	/**
	 * Double-checked locking builds the single instance once. It keeps the application context
	 * rather than the caller's, so an Activity or Service passed in is not held for the life of
	 * the process.
	 */
	public static DepartmentDao2 getInstance(Context context) {
		if (instance == null) {
			synchronized (DepartmentDao2.class) {
				if (instance == null) {
					instance = new DepartmentDao2(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public List<String> getActiveGroupIds(String tid) {

		List<String> groupIds = new ArrayList<String>();
		String[] projection = new String[] { "gid" };
		String selection;
		String[] selectionArgs;
		// An empty or null tid drops the tid clause. Otherwise three arguments fill the three
		// placeholders in order, tid first, then statuses 1 and 3.
		if (TextUtils.isEmpty(tid)) {
			selection = "status IN (?,?)";
			selectionArgs = new String[] { String.valueOf(1),
					String.valueOf(3) };
		} else {
			selection = "tid = ? AND status IN (?,?)";
			selectionArgs = new String[] { tid, String.valueOf(1),
					String.valueOf(3) };
		}
		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(OrgUpdateList.CONTENT_URI, projection, selection, selectionArgs, null);
		while (cursor.moveToNext()) {
			groupIds.add(cursor.getString(0));
		}
		cursor.close();
		return groupIds;
	}

	public List<String> getGroupIds(String tid) {

		List<String> groupIds = new ArrayList<String>();
		String[] projection = new String[] { "gid" };
		String selection;
		String[] selectionArgs;
		// With no tid, both selection and args are null, which the query treats as every row of
		// the table.
		if (TextUtils.isEmpty(tid)) {
			selection = null;
			selectionArgs = null;
		} else {
			selection = "tid = ? ";
			selectionArgs = new String[] { tid };
		}
		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(OrgUpdateList.CONTENT_URI, projection, selection, selectionArgs, null);
		while (cursor.moveToNext()) {
			groupIds.add(cursor.getString(0));
		}
		cursor.close();
		return groupIds;
	}

	public boolean hasPendingGroups(String tid) {

		String[] projection = new String[] { "gid" };
		String selection;
		String[] selectionArgs;
		if (TextUtils.isEmpty(tid)) {
			selection = "status = ?";
			selectionArgs = new String[] { String.valueOf(2) };
		} else {
			selection = "tid = ? AND status = ?";
			selectionArgs = new String[] { tid, String.valueOf(2) };
		}
		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(OrgUpdateList.CONTENT_URI, projection, selection, selectionArgs, null);
		// Only the row count matters: any row with status 2 for the given tid (or for any tid when
		// it is empty) makes this true.
		boolean hasPendingGroups = cursor.getCount() > 0;

		cursor.close();
		return hasPendingGroups;
	}

	public HashMap<String, Department> getDepartmentsByStatus(int status) {

		HashMap<String, Department> departments = new HashMap<String, Department>();
		String[] projection = new String[] { "gid", "tid",
				"pid", "name", "sortnum", "version" };
		String selection = "status = ?";
		String[] selectionArgs = new String[] { String.valueOf(status) };

		ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(OrgUpdateList.CONTENT_URI, projection, selection, selectionArgs, null);
		String deptId;
		while (cursor.moveToNext()) {
			deptId = cursor.getString(cursor.getColumnIndex("gid"));
			Department department = new Department(deptId);
			String tid = cursor.getString(cursor.getColumnIndex("tid"));
			department.setTid(tid);

			String pid = cursor.getString(cursor.getColumnIndex("pid"));
			department.setParentID(pid);

			String name = cursor.getString(cursor.getColumnIndex("name"));
			department.setName(name);

			int sortnum = cursor.getInt(cursor.getColumnIndex("sortnum"));
			department.setSortnum(sortnum);

			String version = cursor.getString(cursor.getColumnIndex("version"));
			department.setVersion(version);

			// Rows sharing a gid overwrite one another in the map, so the last one the cursor
			// returns wins.
			departments.put(deptId, department);
		}

		cursor.close();
		return departments;
	}

}
