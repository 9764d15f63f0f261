/*
 * Downloads a gzip-compressed tar of organization JSON, unpacks it and streams its departments and
 * users into an SQLCipher database, then brings dependent tables into line. downloadOrgFile saves
 * the archive and reports whole-percent progress. decodeContactFile(Context, String) compiles
 * three shared statements, applies pending department changes, untars the archive and decodes each
 * JSON file in its own transaction. It then prunes stale positions, fills tenementexts from ext
 * attributes gathered while parsing, and copies vcards into contacts. All of this passes through
 * static fields (database handle, statements, run timestamp, jid list, ext cache), so only one
 * decode run can be in progress at a time; the remaining methods are standalone sync and removal
 * helpers.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONReader;
import com.renlelia.qixin.fastjson.JSONDepartment;
import com.renlelia.qixin.fastjson.JSONExtAttr;
import com.renlelia.qixin.fastjson.JSONMeta;
import com.renlelia.qixin.fastjson.JSONTenement;
import com.renlelia.qixin.fastjson.JSONUser;
import com.renlelia.qixin.providers.AppAgentDao;
import com.renlelia.qixin.providers.ContactGroupDao;
import com.renlelia.qixin.providers.DepartmentDao;
import com.renlelia.qixin.providers.DepartmentDao2;
import com.renlelia.qixin.providers.ExtAttrStore;
import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.providers.TenementMemberDao;
import com.renlelia.qixin.providers.UserDataProvider;
import com.renlelia.qixin.utils.PinyinUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

public class DepartOrganization {

	/**
	 * Receives download progress as a whole percentage from downloadOrgFile.
	 */
	public interface DownloadProcessListener {
		/**
		 * Called only when the integer percentage rises, so values run upward toward 100 and none
		 * repeats.
		 */
		public void onProcess(int process);
	}

	private static final String TAG = DepartOrganization.class.getSimpleName();
	/**
	 * Tag for the timing logs written after each stage of download and decode.
	 */
	private static final String ORGANALY_TAG = "OrgAnaly_" + TAG;

	/**
	 * Prepared statements compiled at the start of decodeContactFile(Context, String) and closed
	 * once every file is decoded. insertUserIntoDataBase and insertDepartmentIntoDataBase use
	 * them, so they work only inside that window.
	 */
	private static SQLiteStatement mInsertVcardStmt = null;
	private static SQLiteStatement mInsertPositionStmt = null;
	private static SQLiteStatement mUpdateDepartmentStmt = null;

	/**
	 * Shared handle reassigned by most entry points; decodeContactFile(Context, File) and the
	 * insert helpers rely on it having been set before they run.
	 */
	private static SQLiteDatabase db;
	/**
	 * Run marker written into positions.data_status for every row inserted in this run;
	 * updatePositionTable uses it to tell this run's rows from older ones.
	 */
	private static long mTimeStamp;
	/**
	 * Jids of users from files whose transaction committed; updatePositionTable limits its delete
	 * to these users.
	 */
	private static ArrayList<String> mUserList = new ArrayList<String>();
	/**
	 * Ext attributes keyed "tenementId_extId", gathered during parsing and written to tenementexts
	 * afterwards. A repeated key keeps only the last attribute seen.
	 */
	private static HashMap<String, JSONExtAttr> mTenementExtCache = new HashMap<String, JSONExtAttr>();

	/**
	 * One static listener serves every download; setting a new one replaces the old.
	 */
	private static DownloadProcessListener mDownloadProcessListener;

	public static void setDownloadProcessListener(DownloadProcessListener listener) {
		mDownloadProcessListener = listener;
	}

	/**
	 * Returns 1 on success, -2 for a malformed URL, -3 for a socket timeout, -4 for other I/O
	 * errors and -10 for anything else. A partly written file can be left at savePath when a
	 * failure code is returned.
	 */
	public static int downloadOrgFile(Context context, String orgURL, String savePath) {

		long startTime = System.currentTimeMillis();

		long fileSize = 0;
		long readBytes = 0;
		long prog = 0;

		InputStream inputStream = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		int retCode = 1;
		try {
			URL url = new URL(orgURL);
			URLConnection urlConnection = url.openConnection();
			// Both timeouts are 15 seconds; a read stall past that surfaces as
			// SocketTimeoutException and maps to -3.
			urlConnection.setReadTimeout(1000 * 15);
			urlConnection.setConnectTimeout(1000 * 15);
			inputStream = urlConnection.getInputStream();
			fos = new FileOutputStream(new File(savePath));
			bis = new BufferedInputStream(inputStream);

			// getContentLength gives -1 when the server sends no length, and the fileSize > 0
			// guard then suppresses all progress callbacks.
			fileSize = urlConnection.getContentLength();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = bis.read(buffer, 0, buffer.length)) != -1) {
				fos.write(buffer, 0, count);
				readBytes += count;

				// Reports only when the integer percentage grows. Example: a 2048-byte file
				// reaches 50 after the first 1024-byte read and 100 after the second, giving two
				// callbacks.
				if (mDownloadProcessListener != null && fileSize > 0 && prog < readBytes * 100 / fileSize) {
					mDownloadProcessListener.onProcess((int) (readBytes * 100 / fileSize));
					prog = readBytes * 100 / fileSize;
				}
			}

			long endTime = System.currentTimeMillis();
			JeLog.d(ORGANALY_TAG, "ORG download, time exhaust: " + (endTime - startTime) + "ms");
		} catch (MalformedURLException e) {
			JeLog.stackTrace(TAG, e);
			retCode = -2;
		} catch (SocketTimeoutException e) {
			JeLog.stackTrace(TAG, e);
			retCode = -3;
		} catch (IOException e) {
			JeLog.stackTrace(TAG, e);
			retCode = -4;
		} catch (Exception e) {
			JeLog.d(TAG, "ORG_LOAD_UNKNOWN_ERROR, Exception:" + e.getMessage());
			JeLog.stackTrace(TAG, e);
			retCode = -10;
		} finally {
			// Closes the buffered wrapper before the raw stream and the file; a failure in any
			// close is printed and not reflected in the return code.
			try {
				if (bis != null) {
					bis.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ec) {
				ec.printStackTrace();
			}
		}
		return retCode;
	}

	/**
	 * Returns 3 when every extracted file decodes and 1 if any file fails. Exceptions from
	 * departmentPrepare are not caught and propagate to the caller.
	 */
	public static int decodeContactFile(Context context, String filePath) {
		long rawTime = System.currentTimeMillis();
		String vcardSql = new StringBuilder().append("insert into ").append("vcards").append("(")
				.append("jid").append(",").append("nickname").append(",")
				.append("sex").append(",").append("signatrue").append(",")
				.append("companyEmail").append(",")
				.append("workCell").append(",").append("workPager").append(",")
				.append("pinyin").append(",").append("short_pinyin").append(",")
				.append("t9key").append(",")
				.append("english_name").append(",").append("avatar_url").append(",")
				.append("version").append(",")
				.append("main_version").append(") ").append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
				.toString();
		String positionSql = new StringBuilder().append("insert into ").append("positions").append("(")
				.append("tid").append(",").append("jid").append(",")
				.append("org").append(",").append("orgunit").append(",")
				.append("position").append(",")
				.append("telephone").append(",")
				.append("extphone").append(",")
				.append("workemail").append(",")
				.append("jobnumber").append(",").append("status").append(",")
				.append("data_status").append(") ").append("values(?,?,?,?,?,?,?,?,?,?,?)").toString();
		String departmentSql = new StringBuilder().append("update ").append("department").append(" set ")
				.append("name").append(" = ?, ").append("count").append(" = ?, ")
				.append("version").append(" = ? where ").append("id").append(" = ?").toString();
		// All three statements must be compiled on the shared handle before any file is parsed,
		// because the per-record insert helpers bind into them.
		db = UserDataProvider.getHelperInstance(context).getDatabase();
		mInsertVcardStmt = db.compileStatement(vcardSql);
		mInsertPositionStmt = db.compileStatement(positionSql);
		mUpdateDepartmentStmt = db.compileStatement(departmentSql);

		// Clears leftovers from an earlier run so the later position prune and tenementexts fill
		// see only this run's data.
		mUserList.clear();
		mTenementExtCache.clear();

		// Runs before parsing so department rows created from pending changes exist when
		// insertDepartmentIntoDataBase updates them by id.
		departmentPrepare(context);

		int retCode = 3;
		// Taken once, so every positions row inserted in this run carries the same data_status.
		mTimeStamp = new Date().getTime();

		long startTime = System.currentTimeMillis();
		File file = new File(filePath);
		// Replaces the archive path with the extraction directory, filePath plus "_dir".
		file = untarFile(file);
		if (file.exists() && file.listFiles() != null) {
			for (File f : file.listFiles()) {
				if (f.isFile()) {
					// Each file gets its own transaction, so one bad file rolls back only its own
					// rows and the rest still commit.
					if (!decodeContactFile(context, f)) {
						retCode = 1;
					}
				}
			}
			// Each decoded file deletes itself, so this directory delete succeeds only when
			// nothing else, such as a subdirectory, remains in it.
			file.delete();
		}

		if (mInsertVcardStmt != null) {
			mInsertVcardStmt.close();
		}

		if (mInsertPositionStmt != null) {
			mInsertPositionStmt.close();
		}

		if (mUpdateDepartmentStmt != null) {
			mUpdateDepartmentStmt.close();
		}
		long stepTime1 = System.currentTimeMillis();
		JeLog.d(ORGANALY_TAG, "parse json and insert into DB, time exhaust: " + (stepTime1 - startTime) + "ms");

		// Must run after all files are decoded, because mUserList fills only as each file commits.
		updatePositionTable(context);
		mUserList.clear();

		long stepTime2 = System.currentTimeMillis();
		JeLog.d(ORGANALY_TAG, "[1] Sync table [positions], time exhaust: " + (stepTime2 - stepTime1) + "ms");

		updateTenementExtTable(context);
		mTenementExtCache.clear();

		long stepTime3 = System.currentTimeMillis();
		JeLog.d(ORGANALY_TAG, "[2] Sync table [tenementexts], time exhaust: " + (stepTime3 - stepTime2) + "ms");

		// Runs last so contacts receive every vcards row inserted in this run.
		copyFromVcard2Contacts(context);
		
		long stepTime4 = System.currentTimeMillis();
		JeLog.d(ORGANALY_TAG, "[3] copy from table [vcards] to [contacts], time exhaust: " + (stepTime4 - stepTime3) + "ms");

		long endTime = System.currentTimeMillis();
		JeLog.d(ORGANALY_TAG, "decode org file , total time exhaust: " + (endTime - rawTime) + "ms");
		return retCode;
	}

	/**
	 * Streams one JSON object whose top-level keys are "departments" and "users", each an array.
	 * Departments update existing rows and users insert new ones, all in a single transaction.
	 * Returns false on any failure, which rolls back the whole file. The file is deleted in every
	 * case.
	 */
	public static boolean decodeContactFile(Context context, File file) {

		JSONReader jsonstreamreader = null;
		db.beginTransaction();
		try {
			// Locking is turned off for the bulk inserts and turned back on in the finally block
			// before the transaction ends.
			db.setLockingEnabled(false);
			jsonstreamreader = new JSONReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			List<String> jids = new ArrayList<String>();

			jsonstreamreader.startObject();
			while (jsonstreamreader.hasNext()) {
				String name = (String) jsonstreamreader.readObject();
				Log.d(TAG, "key: " + name);
				if (name.equals("departments")) {
					jsonstreamreader.startArray();
					while (jsonstreamreader.hasNext()) {
						JSONDepartment department = jsonstreamreader.readObject(JSONDepartment.class);
						insertDepartmentIntoDataBase(context, department);
					}
					jsonstreamreader.endArray();
				} else if (name.equals("users")) {
					jsonstreamreader.startArray();
					while (jsonstreamreader.hasNext()) {
						JSONUser user = jsonstreamreader.readObject(JSONUser.class);
						insertUserIntoDataBase(context, user);
						// Jids are held back locally and published to mUserList only after the
						// transaction is marked successful, so a failed file leaves its users out
						// of the position prune.
						jids.add(user.getJid());
					}
					jsonstreamreader.endArray();
				} else {
					// Any other key stops the key scan for this file; keys that come after it are
					// never read.
					JeLog.e(TAG, "unknow key: " + name);
					break;
				}
			}
			jsonstreamreader.endObject();
			db.setTransactionSuccessful();
			mUserList.addAll(jids);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			JeLog.e(TAG, "catch an unknow Exception :\n" + e.getMessage());
			JeLog.stackTrace(TAG, e);
			return false;
		} finally {
			db.setLockingEnabled(true);
			if (jsonstreamreader != null) {
				jsonstreamreader.close();
			}
			if (file != null) {
				file.delete();
			}
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Gunzips and reads the tar, recreating each entry under filePath plus "_dir". I/O and archive
	 * errors are only printed, and the directory is still returned with whatever was extracted up
	 * to that point.
	 */
	private static File untarFile(File filePath) {
		long satrtTime = System.currentTimeMillis();
		String path = "";
		BufferedInputStream is = null;
		try {
			GZIPInputStream gunzip = new GZIPInputStream(new BufferedInputStream(new FileInputStream(filePath)));
			ArchiveInputStream ais = new ArchiveStreamFactory().createArchiveInputStream(ArchiveStreamFactory.TAR, gunzip);
			is = new BufferedInputStream(ais);
			TarArchiveEntry entry = (TarArchiveEntry) ais.getNextEntry();
			path = filePath.getPath() + "_dir";

			while (entry != null) {
				String name = entry.getName();
				String[] names = name.split("/");

				String folderName = path;
				// Rebuilds the entry path from its '/'-separated parts using the platform
				// separator. Example: "a/b.json" under "/x/org_dir" becomes "/x/org_dir/a/b.json".
				for (int i = 0; i < names.length; i++) {
					String fileName = names[i];
					folderName = folderName + File.separator + fileName;
				}
				// Entries whose canonical path falls outside the extraction directory, such as
				// "../y.json", are skipped and not written.
				if (!isInsideDir(new File(path), new File(folderName))) {
					entry = (TarArchiveEntry) ais.getNextEntry();
					continue;
				}
				// Tar directory entries end with '/'; they only create folders.
				if (name.endsWith("/")) {
					File fout = new File(folderName);
					if (!fout.exists()) {
						fout.mkdirs();
					}
				} else {
					File fout = new File(folderName);
					if (!fout.getParentFile().exists()) {
						fout.getParentFile().mkdirs();
					}
					fout.createNewFile();
					BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(folderName));
					try {
						int b = -1;
						// Copies one byte at a time until the archive stream reports the end of
						// this entry.
						while ((b = is.read()) != -1) {
							os.write(b);
						}
						os.flush();
					} finally {
						os.close();
					}
				}
				entry = (TarArchiveEntry) ais.getNextEntry();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ArchiveException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		long endTime = System.currentTimeMillis();
		JeLog.d(ORGANALY_TAG, "untar file, time exhaust: " + (endTime - satrtTime) + "ms");
		return new File(path);
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * separator suffix keeps a sibling such as "/x/org_dir2" from matching the base "/x/org_dir".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(Object value) {
		return value == null ? null : value.toString().replace("'", "''");
	}

	/**
	 * Updates the department's name, version and member count by id, then rewrites its
	 * contactvsgroup rows. Nothing is inserted when no row has that id. A null member list counts
	 * as 0 and still clears the old rows.
	 */
	public static void insertDepartmentIntoDataBase(Context context, JSONDepartment department) {
		List<String> members = department.getMembers();
		mUpdateDepartmentStmt.clearBindings();
		mUpdateDepartmentStmt.bindString(1, department.getName());
		mUpdateDepartmentStmt.bindLong(2, members == null ? 0 : members.size());
		mUpdateDepartmentStmt.bindString(3, department.getVersion());
		mUpdateDepartmentStmt.bindString(4, department.getId());
		mUpdateDepartmentStmt.executeUpdateDelete();

		String departmentId = department.getId();
		// Old membership is deleted first, so after the inserts the stored rows match the incoming
		// member list exactly.
		db.execSQL(new StringBuilder().append("delete from ").append("contactvsgroup").append(" where ")
				.append("gid").append(" = ?").toString(), new Object[] { departmentId });

		if (members != null && !members.isEmpty()) {
			String sql = new StringBuilder().append("insert into ").append("contactvsgroup").append("(")
					.append("gid").append(",").append("jid").append(",")
					.append("sortnum").append(") values ").toString();
			StringBuilder sb = new StringBuilder(sql);
			int nums = 0;
			int count = 0;
			// members are inserted in batches of at most 500 rows per statement
			for (String member : members) {
				// When a batch is full, the next member flushes it and starts a new one. sortnum
				// keeps counting across batches. Example: 1201 members run as inserts of 500, 500
				// and 201 rows, with sortnum 0 through 1200.
				if (nums < 500) {
					sb.append("('").append(escapeSql(department.getId())).append("','").append(escapeSql(member)).append("','").append(count++).append("'),");
					nums++;
				} else {
					// Each tuple ends with "),", so the last comma is the trailing one; removing
					// it makes the VALUES list valid.
					int lastIndex = sb.lastIndexOf(",");
					sb.deleteCharAt(lastIndex);
					db.execSQL(sb.toString());
					sb = new StringBuilder(sql);
					sb.append("('").append(escapeSql(department.getId())).append("','").append(escapeSql(member)).append("','").append(count++).append("'),");
					nums = 1;
				}
			}
			// Flushes the last, partial batch; nums is at least 1 here whenever members was not
			// empty.
			if (nums > 0) {
				int lastIndex = sb.lastIndexOf(",");
				sb.deleteCharAt(lastIndex);
				db.execSQL(sb.toString());
			}
		}
	}

	/**
	 * Inserts one vcards row per user, then the user's global metas and, for each tenement, a
	 * positions row, that tenement's metas and its contactexts rows. A null user is ignored.
	 */
	public static void insertUserIntoDataBase(Context context, JSONUser user) {
		if (user != null) {
			String jid = user.getJid();
			mInsertVcardStmt.clearBindings();
			mInsertVcardStmt.bindString(1, user.getJid());
			mInsertVcardStmt.bindString(2, user.getName());
			mInsertVcardStmt.bindString(3, user.getGender());
			mInsertVcardStmt.bindString(4, user.getSignature());
			mInsertVcardStmt.bindString(5, user.getEmail());
			mInsertVcardStmt.bindString(6, user.getMobile());
			mInsertVcardStmt.bindString(7, user.getSipAccount());
			mInsertVcardStmt.bindString(8, user.getFull_py());
			mInsertVcardStmt.bindString(9, user.getShort_py());
			// Stores both T9 keys in one column, the short-pinyin key then the full-pinyin key,
			// joined by a comma.
			mInsertVcardStmt.bindString(10, new StringBuilder().append(PinyinUtils.toT9Key(user.getShort_py())).append(",")
					.append(PinyinUtils.toT9Key(user.getFull_py())).toString());
			mInsertVcardStmt.bindString(11, user.getEnglishName());
			mInsertVcardStmt.bindString(12, user.getAvatar());
			mInsertVcardStmt.bindString(13, user.getVersion());
			mInsertVcardStmt.bindString(14, user.getMainVersion());
			mInsertVcardStmt.executeInsert();

			List<JSONMeta> globalMetas = user.getMetas();
			if (globalMetas != null && !globalMetas.isEmpty()) {
				String sql = new StringBuilder().append("insert into ").append("metas").append("(")
						.append("tid").append(",").append("jid").append(",")
						.append("id").append(",").append("dn").append(",")
						.append("showmode").append(",").append("category").append(",")
						.append("sort").append(") ").append("values ").toString();
				StringBuilder sb = new StringBuilder(sql);
				for (JSONMeta m : globalMetas) {
					// Global metas are written with an empty tid; tenement metas further down use
					// the tenement id instead.
					sb.append("('").append("").append("','").append(escapeSql(jid)).append("','").append(escapeSql(m.getId())).append("','")
							.append(escapeSql(m.getDn())).append("','").append(escapeSql(m.getShowMode())).append("','").append(escapeSql(m.getCategory())).append("','")
							.append(escapeSql(m.getOrder())).append("'),");
				}
				int lastIndex = sb.lastIndexOf(",");
				sb.deleteCharAt(lastIndex);
				db.execSQL(sb.toString());
			}

			List<JSONTenement> telist = user.getTenements();
			if (telist != null && !telist.isEmpty()) {
				for (JSONTenement tenement : telist) {
					String tenementId = tenement.getTenementId();
					mInsertPositionStmt.clearBindings();
					mInsertPositionStmt.bindString(1, tenementId);
					mInsertPositionStmt.bindString(2, jid);
					mInsertPositionStmt.bindString(3, tenement.getOrg());
					mInsertPositionStmt.bindString(4, tenement.getOrgunit());
					mInsertPositionStmt.bindString(5, tenement.getPosition());
					mInsertPositionStmt.bindString(6, tenement.getTelephone());
					mInsertPositionStmt.bindString(7, tenement.getExtTelephone());
					mInsertPositionStmt.bindString(8, tenement.getWorkEmail());
					mInsertPositionStmt.bindString(9, tenement.getJobNumber());
					mInsertPositionStmt.bindString(10, tenement.getMemberStatus());
					// Tags the row with this run's timestamp so updatePositionTable keeps it and
					// removes the user's older rows.
					mInsertPositionStmt.bindLong(11, mTimeStamp);
					mInsertPositionStmt.executeInsert();

					List<JSONMeta> metas = tenement.getMetas();
					if (metas != null && !metas.isEmpty()) {
						String sql = new StringBuilder().append("insert into ").append("metas").append("(")
								.append("tid").append(",").append("jid").append(",")
								.append("id").append(",").append("dn").append(",")
								.append("showmode").append(",").append("category").append(",")
								.append("sort").append(") ").append("values ").toString();
						StringBuilder sb = new StringBuilder(sql);
						for (JSONMeta m : metas) {
							sb.append("('").append(escapeSql(tenementId)).append("','").append(escapeSql(jid)).append("','").append(escapeSql(m.getId())).append("','")
									.append(escapeSql(m.getDn())).append("','").append(escapeSql(m.getShowMode())).append("','").append(escapeSql(m.getCategory()))
									.append("','").append(escapeSql(m.getOrder())).append("'),");
						}
						int lastIndex = sb.lastIndexOf(",");
						sb.deleteCharAt(lastIndex);
						db.execSQL(sb.toString());
					}
					List<JSONExtAttr> tenementExts = tenement.getExts();
					if (tenementExts != null && !tenementExts.isEmpty()) {
						String sql = new StringBuilder().append("insert into ").append("contactexts").append("(")
								.append("tid").append(",").append("jid").append(",")
								.append("extid").append(",").append("value").append(",")
								.append("showmode").append(") values ").toString();
						StringBuilder sb = new StringBuilder(sql);
						for (JSONExtAttr exts : tenementExts) {
							// Also records the attribute for tenementexts, keyed by tenement and
							// ext id, so each tenement+ext pair gets one row however many users
							// carry it.
							mTenementExtCache.put(new StringBuilder(tenementId).append("_").append(exts.getId()).toString(), exts);
							sb.append("('").append(escapeSql(tenementId)).append("','").append(escapeSql(jid)).append("','").append(escapeSql(exts.getId())).append("','")
									.append(escapeSql(exts.getValue())).append("','").append(escapeSql(exts.getShowMode())).append("'),");
						}
						int lastIndex = sb.lastIndexOf(",");
						sb.deleteCharAt(lastIndex);
						db.execSQL(sb.toString());
					}
				}
			}
		}
	}

	/**
	 * Deletes department rows whose id is listed in OrgUpdateList with status 2.
	 */
	public static void deleteDepartments(Context context) {
		db = UserDataProvider.getHelperInstance(context).getDatabase();
		String sql = new StringBuilder("DELETE FROM ").append("department").append(" WHERE ")
				.append("id").append(" IN (SELECT ").append("gid").append(" FROM ")
				.append("OrgUpdateList").append(" WHERE ").append("status")
				.append(" = ?);").toString();
		db.execSQL(sql, new String[] { String.valueOf(2) });
	}

	/**
	 * Writes each department's index in the given list as its OrgUpdateList sortnum, in one
	 * transaction. Example: the third department gets sortnum 2. An exception rolls back every
	 * update.
	 */
	public static void updateDepartmentSort(Context context, List<Department> departmentList) {
		db = UserDataProvider.getHelperInstance(context).getDatabase();
		db.beginTransaction();
		int nums = 0;
		try {
			for (Department department : departmentList) {
				db.execSQL(new StringBuilder().append("update ").append("OrgUpdateList").append(" set ")
						.append("sortnum").append(" = ? where ").append("gid")
						.append(" = ?").toString(), new String[] { String.valueOf(nums++), department.getID() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Applies pending department changes grouped by status: status 1 rows are inserted, status 3
	 * and 0 rows are updated through the same statement, and status 2 ids are deleted. Everything
	 * runs in one transaction, so an exception undoes all of it and propagates. The statements are
	 * closed only after the transaction ends.
	 */
	public static void departmentPrepare(Context context) {
		long startTime = System.currentTimeMillis();
		String insertSql = new StringBuilder().append("insert into ").append("department").append(" (")
				.append("id").append(", ").append("tid").append(", ")
				.append("parentID").append(", ").append("name").append(", ")
				.append("sortnum").append(") ").append("values (?,?,?,?,?)").toString();
		String updateSql = new StringBuilder().append("update ").append("department").append(" set ")
				.append("tid").append(" = ?, ").append("parentID").append(" = ?, ")
				.append("name").append(" = ?, ").append("sortnum").append(" = ? where ")
				.append("id").append(" = ?").toString();
		db = UserDataProvider.getHelperInstance(context).getDatabase();
		SQLiteStatement insertStmt = db.compileStatement(insertSql);
		SQLiteStatement updateStmt = db.compileStatement(updateSql);
		db.beginTransaction();
		try {
			Log.d(TAG, "update table [department] from [OrgUpdateList]");

			// 由于新建部门
			HashMap<String, Department> insertDepartments = DepartmentDao2.getInstance(context).getDepartmentsByStatus(1);
			for (String key : insertDepartments.keySet()) {
				Department depart = insertDepartments.get(key);
				insertStmt.clearBindings();
				insertStmt.bindString(1, depart.getID());
				insertStmt.bindString(2, depart.getTid());
				insertStmt.bindString(3, depart.getParentID());
				insertStmt.bindString(4, depart.getName());
				insertStmt.bindLong(5, depart.getSortnum());
				insertStmt.executeInsert();
			}

			HashMap<String, Department> renewDepartments = DepartmentDao2.getInstance(context).getDepartmentsByStatus(3);
			for (String key : renewDepartments.keySet()) {
				Department depart = renewDepartments.get(key);
				updateStmt.clearBindings();
				updateStmt.bindString(1, depart.getTid());
				updateStmt.bindString(2, depart.getParentID());
				updateStmt.bindString(3, depart.getName());
				updateStmt.bindLong(4, depart.getSortnum());
				updateStmt.bindString(5, depart.getID());
				updateStmt.executeUpdateDelete();
			}

			// 由于修改部门信息
			HashMap<String, Department> updateDepartments = DepartmentDao2.getInstance(context).getDepartmentsByStatus(0);
			for (String key : updateDepartments.keySet()) {
				Department depart = updateDepartments.get(key);
				updateStmt.clearBindings();
				updateStmt.bindString(1, depart.getTid());
				updateStmt.bindString(2, depart.getParentID());
				updateStmt.bindString(3, depart.getName());
				updateStmt.bindLong(4, depart.getSortnum());
				updateStmt.bindString(5, depart.getID());
				updateStmt.executeUpdateDelete();
			}

			// 删除的部门 ID
			HashMap<String, Department> deleteDepartments = DepartmentDao2.getInstance(context).getDepartmentsByStatus(2);
			List<String> deleteIDs = new ArrayList<String>();
			deleteIDs.addAll(deleteDepartments.keySet());
			DepartmentDao.getInstance(context).deleteDepartments(deleteIDs);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			insertStmt.close();
			updateStmt.close();
		}
		long endTime = System.currentTimeMillis();
		JeLog.d(ORGANALY_TAG, "departmentPrepare, time exhaust: " + (endTime - startTime) + "ms");

	}

	/**
	 * Three sync steps whose order matters: the contacts sweep in updateContactTable reads
	 * contactvsgroup as left by the group-member cleanup before it.
	 */
	public static void dataBaseSync(Context context) {

		long time1 = System.currentTimeMillis();
		DepartmentDao.getInstance(context).updateRootDepartmentNames();
		long time2 = System.currentTimeMillis();
		JeLog.d(ORGANALY_TAG, "[1] Sync table [department], time exhaust: " + (time2 - time1) + "ms");

		ContactGroupDao.getInstance(context).deleteOrphanGroupMembers();
		long time3 = System.currentTimeMillis();
		JeLog.d(ORGANALY_TAG, "[2] Sync table [contactvsgroup], time exhaust: " + (time3 - time2) + "ms");

		updateContactTable(context);
		long time4 = System.currentTimeMillis();
		JeLog.d(ORGANALY_TAG, "[3] Sync table [contacts](1), time exhaust: " + (time4 - time3) + "ms");
	}

	/**
	 * Deletes every contact whose jid appears in no contactvsgroup row.
	 */
	public static void updateContactTable(Context context) {
		db = UserDataProvider.getHelperInstance(context).getDatabase();
		db.beginTransaction();
		String sql = new StringBuilder().append("DELETE FROM ").append("contacts").append(" WHERE ")
				.append("jid").append(" NOT IN (SELECT ").append("jid")
				.append(" FROM ").append("contactvsgroup").append(") ").toString();

		Log.d(TAG, sql);
		db.execSQL(sql);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Deletes positions rows for this run's users whose data_status is not the current timestamp.
	 * Example: a user with old rows tagged 500 and new rows tagged 900 keeps only the 900 rows.
	 * Users absent from the files are left alone. The early return also avoids building an empty
	 * IN list.
	 */
	private static void updatePositionTable(Context context) {
		if (mUserList == null || mUserList.isEmpty()) {
			return;
		}
		db = UserDataProvider.getHelperInstance(context).getDatabase();
		StringBuilder sb = new StringBuilder();
		sb.append("delete from ").append("positions").append(" where ")
				.append("jid").append(" in (");
		for (String jid : mUserList) {
			sb.append("'").append(escapeSql(jid)).append("',");
		}
		// Removes the comma after the last quoted jid before the list is closed.
		sb.deleteCharAt(sb.lastIndexOf(","));
		sb.append(") and ").append("data_status").append(" != ").append(mTimeStamp);
		db.beginTransaction();
		db.execSQL(sb.toString());
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Inserts one tenementexts row per cached tenement+ext pair, all in one transaction; nothing
	 * happens when the cache is empty.
	 */
	private static void updateTenementExtTable(Context context) {
		if (mTenementExtCache == null || mTenementExtCache.isEmpty()) {
			return;
		}
		String tenementExtSql = new StringBuilder().append("insert into ").append("tenementexts").append("(")
				.append("tid").append(",").append("extid").append(",")
				.append("dn").append(",").append("category").append(",")
				.append("sort").append(") ").append("values(?,?,?,?,?)").toString();
		db = UserDataProvider.getHelperInstance(context).getDatabase();
		SQLiteStatement stmt = db.compileStatement(tenementExtSql);
		db.beginTransaction();
		try {
			for (String key : mTenementExtCache.keySet()) {
				// Takes the tenement id as the text before the first '_'. Example: key "t1_e9"
				// gives "t1".
				String id = key.substring(0, key.indexOf('_'));
				JSONExtAttr ext = mTenementExtCache.get(key);
				stmt.clearBindings();
				stmt.bindString(1, id);
				stmt.bindString(2, ext.getId());
				stmt.bindString(3, ext.getDn());
				stmt.bindString(4, ext.getCategory());
				stmt.bindLong(5, ext.getOrder());
				stmt.executeInsert();
			}
			db.setTransactionSuccessful();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			db.endTransaction();
		}
	}

	/**
	 * Copies jid, nickname (as name), pinyin and sex from every vcards row into contacts in a
	 * single INSERT ... SELECT.
	 */
	private static void copyFromVcard2Contacts(Context context) {
		StringBuilder sb = new StringBuilder().append("insert into ").append("contacts").append("(")
				.append("jid").append(", ").append("name").append(", ")
				.append("pinyin").append(", ").append("sex").append(") ")
				.append("select ").append("jid").append(", ").append("nickname").append(", ")
				.append("pinyin").append(", ").append("sex").append(" from ")
				.append("vcards");
		db = UserDataProvider.getHelperInstance(context).getDatabase();
		db.beginTransaction();
		try {
			db.execSQL(sb.toString());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes one user's membership, ext attributes and group membership for a single tenant.
	 */
	public static void removeUserFromTenement(Context context, String tenantId, String jid) {
		TenementMemberDao.getInstance(context).deleteMember(tenantId, jid);
		ExtAttrStore.getInstance(context).deleteContactExts(tenantId, jid);
		ContactGroupDao.getInstance(context).deleteGroupMember(tenantId, jid);
	}

	/**
	 * Deletes the tenant's departments first, then clears group members and contacts, and only
	 * then drops the tenement and its app agents. The contacts sweep depends on contactvsgroup as
	 * left by the preceding calls, so keep this order.
	 */
	public static void removeTenement(Context context, String tenantId) {
		DepartmentDao.getInstance(context).deleteDepartmentsByTenant(tenantId);
		ContactGroupDao.getInstance(context).deleteOrphanGroupMembers();
		updateContactTable(context);
		TenementDao.getInstance(context).deleteTenement(tenantId);
		AppAgentDao.getInstance(context).deleteByTid(tenantId);
	}
}
