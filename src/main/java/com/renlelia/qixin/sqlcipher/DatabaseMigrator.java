/*
 * Moves data between the app's SQLCipher databases and files in the databases directory.
 * exportPlaintext attaches a target file to the database held by UserDataProvider's helper, runs
 * sqlcipher_export into it, then detaches. importPresetContacts, run only on first launch, unpacks
 * a bundled gzip-compressed tar resource into StoragePaths.databasesDir. It then has copyTables
 * open the unpacked file, attach the encrypted database under the given key and replace the rows
 * of nine fixed tables, and finally deletes the unpacked file. SQLite and unpacking failures are
 * logged here and are not thrown to the callers of the public methods.
 */
package com.renlelia.qixin.sqlcipher;

import android.content.Context;

import com.renlelia.qixin.exception.UntarFileFailedException;
import com.renlelia.qixin.providers.UserDataProvider;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.StoragePaths;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

/**
 * <strong>数据库数据迁移器</strong>
 * 
 * @description 
 * 把加密数据库导出为明文数据库，以及把预置的明文联系人数据导入到加密数据库中。<br>
 * 每条SQL语句都单独执行。
 */
public class DatabaseMigrator {
	
	/**
	 * Shared tag for every JeLog call in this class.
	 */
	private static final String TAG = "SqlCipher";
	
	/**
	 * 导出为明文
	 * 
	 *        <code>attach database '/path/to/plaintext.db' as plaintext key '';</code>
	 * @param context
	 * 					上下文
	 * @param path					导出路径
	 * @return
	 *        <code>true</code> 		表示导出成功；<code>false</code> 表示导出失败。	
	 */
	public static boolean exportPlaintext(Context context, String path) {
		// Stays false unless attach, export and detach all finish, so false covers both a missing
		// or closed database and any SQLiteException.
		boolean result = false;
		// The finally block below closes this helper-owned database on success and on failure
		// alike.
		SQLiteDatabase db = UserDataProvider.getHelperInstance(context).getDatabase();
		// Returns before the try, so an unopened database is not closed here.
		if(db == null || !db.isOpen()) {
			return result;
		}
		
		try {
			JeLog.d(TAG, "attach database");
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("ATTACH DATABASE '")
			          .append(path)
			          .append("' AS plaintext KEY '")
			          .append("");
			strBuilder.append("';");
			
			// The attach must come first, because sqlcipher_export names the schema 'plaintext'
			// that this statement creates.
			db.rawExecSQL(strBuilder.toString());
			
			JeLog.d(TAG, "export");
			// NO key is specefied: exports db into plaintext
	        db.rawExecSQL("SELECT sqlcipher_export('plaintext');");
	        JeLog.d(TAG, "detach database");
	        // Detaching before the close in finally leaves the exported file complete and no
	        // longer attached; result is set true only after this.
	        db.rawExecSQL("DETACH DATABASE plaintext;");
	        result = true;
		}  catch (SQLiteException e) {
			JeLog.stackTrace(TAG, e);
		} finally {
			db.close();
		}
		
		return result;
	}
	
	// ===================== 数据库初始数据导入/拷贝 ====================
	
	/**
	 * 导入预置的Contacts数据
	 * 
	 *         仅在新安装时执行：把预置的明文Contacts数据库文件解压到数据库目录下，
	 *         把其中各表的数据拷贝到加密数据库中，最后删除该明文数据库文件。
	 * @param context
	 * 					上下文
	 * @param dbName
	 * 					加密数据库文件名
	 * @param key
	 * 					加密数据库的密钥
	 */
	public static void importPresetContacts(Context context, String dbName, String key) {
		// Start time for the total duration logged at the end of the first-launch branch.
		long b = System.currentTimeMillis();
		
		// On any later launch nothing is unpacked or copied and only a log line is written.
		boolean copyFromPresetDB = ConfigUtils.isFirstLaunch(context);
		if(copyFromPresetDB) {
			File srcDbFile = null;
			try {
				// If unpacking throws, srcDbFile is still null, so the finally block deletes
				// nothing.
				untarPresetContacts(context);
				// The archive must contain a file with exactly this name at its top level, since
				// entry paths are rebuilt under databasesDir.
				srcDbFile = new File(StoragePaths.databasesDir, "xyjt_contacts.db");
				// Returning here still runs the finally block, but skips the duration log.
				if(srcDbFile.exists() == false) {
					JeLog.e(TAG, "preset db file [xyjt_contacts.db] not exists, please check filename !!!");
					return;
				}
				// copyTables logs its own SQLiteException, so a failed copy still reaches the
				// deletion and the duration log.
				copyTables(srcDbFile.getPath(), dbName, key);
			} catch (UntarFileFailedException e) {
				JeLog.e(TAG, "untar file failed !");
				e.printStackTrace();
			} finally{
				// Removes the unpacked copy whether the table copy succeeded or not.
				if(srcDbFile != null && srcDbFile.exists()) {
					srcDbFile.delete();
				}
			}
			
			long e = System.currentTimeMillis();
			// Also reached after an unpacking failure, because that catch does not return.
			JeLog.i(TAG, "copy database succeed, total expand time: " + (e - b) + " ms.");
		} else {
			JeLog.i(TAG, "It is not new installed, not need to copy database");
		}
	}
	
	/**
	 * 解压安装包中的 raw/contacts (tar.gz) 资源到数据库目录下
	 * 
	 * @param context
	 */
	private static void untarPresetContacts(Context context) throws UntarFileFailedException {
		long b = System.currentTimeMillis();
		//定义输入流
		BufferedInputStream buffIn = null;
		try {
			// Chain: raw resource, buffer, gzip decoder, tar reader, buffer; the outer buffIn is
			// the only stream closed in finally, and closing it closes the ones it wraps.
			GZIPInputStream gzIn = new GZIPInputStream(
					new BufferedInputStream(context.getResources().openRawResource(R.raw.contacts)));
			ArchiveInputStream in = new ArchiveStreamFactory()
			              .createArchiveInputStream(ArchiveStreamFactory.TAR, gzIn);
			// buffIn only yields the current entry's bytes, because the tar stream reports end of
			// data at each entry boundary until getNextEntry moves it on.
			buffIn = new BufferedInputStream(in);
			// getNextEntry returns null after the last entry, which ends the loop.
			TarArchiveEntry entry = (TarArchiveEntry)in.getNextEntry();
			while(entry != null){
				String name = entry.getName();
				// Example: entry "a/b.db" becomes databasesDir + "/a" + "/b.db"; for a directory
				// entry "a/", split drops the trailing empty piece, giving databasesDir + "/a".
				String[] names = name.split("/");
				String fileName = StoragePaths.databasesDir;
				for(int i = 0; i < names.length; i++){
					String segment = names[i];
					fileName = fileName + File.separator + segment;
				}
				// Tar directory entries end in "/"; any other name is written as a file.
				if(name.endsWith("/")){
					//文件夹
					File dir = new File(fileName);
					if(!dir.exists()){
						dir.mkdirs();
					}
				}
				else{
					//文件
					File file = new File(fileName);
					// Creates missing parent directories for files whose directory entry was
					// absent or not yet seen.
					if(!file.getParentFile().exists()){
						file.getParentFile().mkdirs();
					}
					file.createNewFile();
					BufferedOutputStream btos = new BufferedOutputStream(new FileOutputStream(file));
		            int count;
		            // Copies one byte per call until read returns -1 at the end of the entry; both
		            // sides are buffered.
		            while((count = buffIn.read()) != -1){
		            	btos.write(count);
		            }
		            btos.flush();
		            btos.close();
				} 
				entry = (TarArchiveEntry) in.getNextEntry();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new UntarFileFailedException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new UntarFileFailedException(e.getMessage());
		} catch (ArchiveException e) {
			e.printStackTrace();
			throw new UntarFileFailedException(e.getMessage());
		} finally{
			if(buffIn != null) {
				try {
					buffIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Logged only when unpacking completes, since every catch above rethrows.
		long e = System.currentTimeMillis();
		JeLog.i(TAG, "untar file expand time: " + (e - b) + " ms.");
	}
	
	/**
	 * 把源（明文）数据库中各表的数据拷贝到加密数据库文件中
	 * @description
	 *              把数据库目录下的加密数据库 dbName 用 key attach 为 dstDB，
	 *              清空目标表及其 sqlite_sequence 记录后，按表执行 INSERT ... SELECT 拷贝数据。
	 * @param srcDbFilePath
	 * @param dbName
	 * @param key
	 */
	private static void copyTables(String srcDbFilePath, String dbName, String key) {
		// The unpacked file becomes the main schema, so the unqualified table names in the SELECTs
		// below read from it.
		SQLiteDatabase srcDB = SQLiteDatabase.openDatabase(srcDbFilePath, "", null, SQLiteDatabase.OPEN_READWRITE);
		// Nothing has been attached yet, so returning here leaves no work undone.
		if(srcDB == null || !srcDB.isOpen()) {
			return;
		}
		
		try {
			JeLog.d(TAG, "attach database");
			StringBuilder strBuilder = new StringBuilder();
			// databasesDir and dbName are joined with no separator added, unlike the untar paths,
			// so this relies on databasesDir's own trailing separator.
			strBuilder.append("ATTACH DATABASE '")
			          .append(StoragePaths.databasesDir).append(dbName)
			          .append("' AS dstDB KEY '").append(key).append("';");
			// Once attached as dstDB, the encrypted tables are reached with the dstDB. prefix from
			// this one connection.
			srcDB.rawExecSQL(strBuilder.toString());
			
			// copy table tenements
			// <><><><><><><><><><><><><><><><><><><><><><><><><><><><><>
			long t1 = System.currentTimeMillis();
			JeLog.d(TAG, "copy table [tenements]");
			// Each table follows the same three steps: clear target rows, clear its
			// sqlite_sequence row so an AUTOINCREMENT counter is rebuilt from the copied ids, then
			// INSERT ... SELECT. There is no transaction, so a failure midway leaves earlier
			// tables replaced and later ones untouched.
			srcDB.rawExecSQL("DELETE FROM dstDB.tenements;");
			srcDB.rawExecSQL("DELETE FROM dstDB.sqlite_sequence WHERE name = 'tenements';");
			// Columns are listed on both sides, so target columns not named here get their
			// defaults.
			srcDB.rawExecSQL("INSERT INTO dstDB.tenements(tid, name, shortname, sipcode, voice_gateway_enabled, createdate, usercount, icon, superadmin, admin, has_newer, status) "
					    + "SELECT tid, name, shortname, sipcode, voice_gateway_enabled, createdate, usercount, icon, superadmin, admin, has_newer, status FROM tenements;");
			
			// Each t value ends one table's timing and starts the next; for example, t3 - t2
			// measures department.
			long t2 = System.currentTimeMillis();
			JeLog.i(TAG, "copy [tenements] expand time: " + (t2 - t1) + " ms.");
			
			// copy table department
			// <><><><><><><><><><><><><><><><><><><><><><><><><><><><><>
			JeLog.d(TAG, "copy table [department]");
			srcDB.rawExecSQL("DELETE FROM dstDB.department;");
			srcDB.rawExecSQL("DELETE FROM dstDB.sqlite_sequence WHERE name = 'department';");
			srcDB.rawExecSQL("INSERT INTO dstDB.department(id, tid, parentID, name, version, sortnum, count) "
						    + "SELECT id, tid, parentID, name, version, sortnum, count FROM department;");
			
			long t3 = System.currentTimeMillis();
			JeLog.i(TAG, "copy [department] expand time: " + (t3 - t2) + " ms.");
			
			// copy table contactvsgroup
			// <><><><><><><><><><><><><><><><><><><><><><><><><><><><><>
			JeLog.d(TAG, "copy table [contactvsgroup]");
			srcDB.rawExecSQL("DELETE FROM dstDB.contactvsgroup;");
			srcDB.rawExecSQL("DELETE FROM dstDB.sqlite_sequence WHERE name = 'contactvsgroup';");
			// Holds jid, gid and sortnum per row; copied after department, in the same fixed order
			// as the rest.
			srcDB.rawExecSQL("INSERT INTO dstDB.contactvsgroup(jid, gid, sortnum) "
						    + "SELECT jid, gid, sortnum FROM contactvsgroup;");
			
			long t4 = System.currentTimeMillis();
			JeLog.i(TAG, "copy [contactvsgroup] expand time: " + (t4 - t3) + " ms.");
			
			// copy table contacts
			// <><><><><><><><><><><><><><><><><><><><><><><><><><><><><>
			JeLog.d(TAG, "copy table [contacts]");
			srcDB.rawExecSQL("DELETE FROM dstDB.contacts;");
			srcDB.rawExecSQL("DELETE FROM dstDB.sqlite_sequence WHERE name = 'contacts';");
			// Only these six contact columns are copied; any other contact columns in the target
			// get defaults.
			srcDB.rawExecSQL("INSERT INTO dstDB.contacts(jid, name, pinyin, status, status_update_time, sex) "
				   	+ "SELECT jid, name, pinyin, status, status_update_time, sex FROM contacts;");			
			long t5 = System.currentTimeMillis();
			JeLog.i(TAG, "copy [contacts] expand time: " + (t5 - t4) + " ms.");
			
			// copy table vcards
			// <><><><><><><><><><><><><><><><><><><><><><><><><><><><><>
			JeLog.d(TAG, "copy table [vcards]");
			srcDB.rawExecSQL("DELETE FROM dstDB.vcards;");
			srcDB.rawExecSQL("DELETE FROM dstDB.sqlite_sequence WHERE name = 'vcards';");
			// Column names are used exactly as both schemas spell them; a rename in either schema
			// makes this statement fail.
			srcDB.rawExecSQL("INSERT INTO dstDB.vcards(jid, nickname, sex, signatrue, companyEmail, workCell, workPager, pinyin, short_pinyin, t9key, english_name, avatar_url, version, main_version) "
					+ "SELECT jid, nickname, sex, signatrue, companyEmail, workCell, workPager, pinyin, short_pinyin, t9key, english_name, avatar_url, version, main_version FROM vcards;");			
			long t6 = System.currentTimeMillis();
			JeLog.i(TAG, "copy [vcards] expand time: " + (t6 - t5) + " ms.");
					
			// copy table tenementexts
			// <><><><><><><><><><><><><><><><><><><><><><><><><><><><><>
			JeLog.d(TAG, "copy table [tenementexts]");
			srcDB.rawExecSQL("DELETE FROM dstDB.tenementexts;");
			srcDB.rawExecSQL("DELETE FROM dstDB.sqlite_sequence WHERE name = 'tenementexts';");
			srcDB.rawExecSQL("INSERT INTO dstDB.tenementexts(tid, extid, dn, category, sort) "
						    + "SELECT tid, extid, dn, category, sort FROM tenementexts;");
			
			long t7 = System.currentTimeMillis();
			JeLog.i(TAG, "copy [tenementexts] expand time: " + (t7 - t6) + " ms.");
			
			// copy table contactexts
			// <><><><><><><><><><><><><><><><><><><><><><><><><><><><><>
			JeLog.d(TAG, "copy table [contactexts]");
			srcDB.rawExecSQL("DELETE FROM dstDB.contactexts;");
			srcDB.rawExecSQL("DELETE FROM dstDB.sqlite_sequence WHERE name = 'contactexts';");
			// The target table was cleared two steps above, so only preset contactexts rows remain
			// after this.
			srcDB.rawExecSQL("INSERT INTO dstDB.contactexts(tid, jid, extid, value, showmode) "
						    + "SELECT tid, jid, extid, value, showmode FROM contactexts;");			
			
			long t8 = System.currentTimeMillis();
			JeLog.i(TAG, "copy [contactexts] expand time: " + (t8 - t7) + " ms.");
			
			// copy table positions
			// <><><><><><><><><><><><><><><><><><><><><><><><><><><><><>
			JeLog.d(TAG, "copy table [positions]");
			srcDB.rawExecSQL("DELETE FROM dstDB.positions;");
			srcDB.rawExecSQL("DELETE FROM dstDB.sqlite_sequence WHERE name = 'positions';");
			srcDB.rawExecSQL("INSERT INTO dstDB.positions(tid, jid, org, orgunit, position, telephone, extphone, workemail, jobnumber, status, data_status) "
						    + "SELECT tid, jid, org, orgunit, position, telephone, extphone, workemail, jobnumber, status, data_status FROM positions;");
			
			long t9 = System.currentTimeMillis();
			JeLog.i(TAG, "copy [positions] expand time: " + (t9 - t8) + " ms.");
			
			// copy table metas
			// <><><><><><><><><><><><><><><><><><><><><><><><><><><><><>
			JeLog.d(TAG, "copy table [metas]");
			srcDB.rawExecSQL("DELETE FROM dstDB.metas;");
			srcDB.rawExecSQL("DELETE FROM dstDB.sqlite_sequence WHERE name = 'metas';");
			// metas is the last of the nine tables copied before the detach.
			srcDB.rawExecSQL("INSERT INTO dstDB.metas(tid, jid, id, dn, showmode, category, sort) "
						    + "SELECT tid, jid, id, dn, showmode, category, sort FROM metas;");
			
	        long t10 = System.currentTimeMillis();
			JeLog.i(TAG, "copy [metas] expand time: " + (t10 - t9) + " ms.");
			
			JeLog.d(TAG, "detach database");
			// Reached only when every copy succeeds; otherwise closing srcDB in finally still ends
			// the attachment.
			srcDB.rawExecSQL("DETACH DATABASE dstDB;");
		} catch (SQLiteException e) {
			// The exception stops here, so importPresetContacts cannot tell a failed copy from a
			// successful one.
			JeLog.stackTrace(TAG, e);
		} finally {
			srcDB.close();
		}
	}
}
