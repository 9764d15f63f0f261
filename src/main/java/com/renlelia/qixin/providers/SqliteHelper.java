/*
 * Builds and migrates the app's encrypted SQLCipher database. The constructor opens the file once
 * with the caller's password, so the base helper runs onCreate on a new file or onUpgrade when the
 * stored version is older, all before the constructor returns. Later opens go through synchronized
 * methods that use JeApplication.defaultDomain as the key. onCreate builds the tables and then
 * their indexes. onUpgrade either drops and rebuilds the schema for versions below 24, or replays
 * numbered steps that add tables, columns and indexes, with each ALTER guarded by columnExists so
 * a step that is already applied does nothing.
 */
package com.renlelia.qixin.providers;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.service.JeLog;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Extends SQLCipher's open helper, so the schema callbacks receive net.sqlcipher database objects
 * and each open call passes a key.
 */
public class SqliteHelper extends SQLiteOpenHelper {
	private static final String TAG = SqliteHelper.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance and overwritten by each construction.
	 */
	private static Context applicationContext;

	public SqliteHelper(Context context, String name, String password,
			SQLiteDatabase.CursorFactory factory, int version) {
		// The base helper is given the application context rather than the caller's, so a helper
		// built from a short-lived context does not keep that context reachable.
		super(context.getApplicationContext(), name, factory, version);
		// Opening eagerly means onCreate or onUpgrade runs inside this constructor, and an open
		// failure surfaces from the constructor itself.
		super.getWritableDatabase(password);

		// Assigned only after the open above, so while onCreate or onUpgrade run during
		// construction the field still holds the previous instance's value, or null on the first
		// construction.
		applicationContext = context.getApplicationContext();
	}

	/**
	 * Synchronized on the helper, and keyed with JeApplication.defaultDomain rather than the
	 * constructor's password, so callers depend on that value opening the same file.
	 */
	public synchronized SQLiteDatabase openReadableDatabase() {
		return super.getReadableDatabase(JeApplication.defaultDomain);
	}

	/**
	 * Shares the helper's lock with openReadableDatabase, so opens from different threads are
	 * serialized.
	 */
	public synchronized SQLiteDatabase openWritableDatabase() {
		return super.getWritableDatabase(JeApplication.defaultDomain);
	}

	/**
	 * The database that DAOs query and write directly, outside the ContentResolver.
	 */
	public SQLiteDatabase getDatabase() {
		// Always hands back the writable handle, even to callers that only read.
		return openWritableDatabase();
	}

	/**
	 * A no-argument entry point that delegates to the keyed open, so callers never supply the key
	 * themselves.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		return openWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "SQLiteDatabase onCreate called");

		// No table here references another through a foreign key, so the order of these create
		// calls does not matter; each plain CREATE TABLE throws if its table already exists.
		createAvatarsTable(db);
		createContactsTable( db );
		createFriendsTable(db);
		createContactVsGroupTable(db);
		createPositionsTable(db);
		createTenementsTable(db);
		createTenementExtsTable(db);
		createContactExtsTable(db);
		createOrgUpdateListTable(db);

		createGroupsTable(db);
		createVcardsTable(db);
		createMessagesTable(db);
		createValidateMessagesTable(db);
		createConferencesTable(db);
		createConferencePropertyTable(db);
		createSessionsTable(db);

		createNonTextMessagesTable(db);
		createOfflineFilesTable(db);
		createLocalMapTable(db);
		createLocalGroupsTable(db);
		createLocalContactTable(db);
		createLocalGroup2ContactTable(db);
		createBaseMessagesTable(db);
		createCallLogsTable(db);
		createCallLogsGroupTable(db);
		createSystemMessagesTable(db);
		createSyncContactsTable(db);
		createExternalVcardsTable(db);
		createTopContactsTable(db);
		createChatRoomsTable(db);
		createRoomMembersTable(db);
		createPublicAccountsTable(db);
        createUnreadTable(db);
        createTopContactTypeTable(db);
        createDepartmentTable(db);
        createConverseLogsTable(db);
        createAppsTable(db);
        createNewsTable(db);
        createMetasTable(db);

		// Indexes come last because each CREATE INDEX needs its table to exist already.
		createBaseIndexes(db);
		createVcardIndexes(db);
	}

	/**
	 * IF NOT EXISTS makes this safe to call both from onCreate and again from the version-28
	 * upgrade step.
	 */
	public void createBaseIndexes(SQLiteDatabase db) {
		JeLog.d(TAG, "createIndex28");

		db.execSQL("create index if not exists base_participant_index on basemessages( participant )");
		db.execSQL("create index if not exists base_unread_index on basemessages( unread_flag )");
		db.execSQL("create index if not exists session_participant_index on sessions( participant )");
	}

	/**
	 * Also reused by the version-36 upgrade step, where IF NOT EXISTS skips indexes that a fresh
	 * onCreate already built.
	 */
	public void createVcardIndexes(SQLiteDatabase db) {
		JeLog.d(TAG, "createIndex36");

		db.execSQL("create index if not exists vcard_jid_index on vcards( jid )");
		db.execSQL("create index if not exists vcard_workpager_index on vcards( workPager )");
		db.execSQL("create index if not exists vcard_name_index on vcards( nickname )");
		db.execSQL("create index if not exists vcard_pinyin_index on vcards( pinyin )");
		db.execSQL("create index if not exists vcard_short_pinyin_index on vcards( short_pinyin )");
		db.execSQL("create index if not exists vcard_workcell_index on vcards( workCell )");
		db.execSQL("create index if not exists vcard_t9key_index on vcards( t9key )");

		// The table's UNIQUE(gid,jid) already yields an index that leads with gid; this one leads
		// with jid, so lookups by jid alone can use an index.
		db.execSQL("CREATE INDEX IF NOT EXISTS contactvsgroup_index ON contactvsgroup (jid, gid)");
	}

    private void createTopContactTypeTable(SQLiteDatabase db) {
        // At most one row per type: inserting type 1 while a type-1 row exists deletes the old row
        // and stores the new one under a fresh _id.
        db.execSQL("create table topContactType(_id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER DEFAULT 0,jid TEXT, UNIQUE(type) ON CONFLICT REPLACE);");
    }

    private void createUnreadTable(SQLiteDatabase db) {
        // One row per participant; writing a participant again replaces its count rather than
        // adding to it.
        db.execSQL("create table unread(_id INTEGER PRIMARY KEY AUTOINCREMENT,participant TEXT,unread INTEGER DEFAULT 0, UNIQUE(participant) ON CONFLICT REPLACE);");
    }

	private void createPublicAccountsTable(SQLiteDatabase db) {
		// Keyed by jid; a later write for the same jid replaces the whole row, so any column left
		// out of that write reverts to its default.
		db.execSQL("create table publicAccounts(_id INTEGER PRIMARY KEY AUTOINCREMENT,jid TEXT,name TEXT,description TEXT,icon_small_url TEXT,icon_big_url TEXT,creation_date TEXT,modification_date TEXT,type TEXT,pinyin TEXT,short_pinyin TEXT,isInteractive INTEGER DEFAULT 0,isPresenceEnabled INTEGER DEFAULT 0,isCompeleted INTEGER DEFAULT 0,admins TEXT,status TEXT,status_update_time TEXT,icon_path TEXT,tenement_id TEXT, UNIQUE(jid) ON CONFLICT REPLACE);");
	}

	private void createRoomMembersTable(SQLiteDatabase db) {
		// Uniqueness is on jid alone, not on the pair of chatroom_jid and member_jid.
		db.execSQL("create table roomMembers(_id INTEGER PRIMARY KEY AUTOINCREMENT,jid TEXT,chatroom_jid TEXT,member_jid TEXT,role INTEGER DEFAULT 0,pinyin TEXT,member_name TEXT, UNIQUE(jid) ON CONFLICT REPLACE);");
	}

	private void createChatRoomsTable(SQLiteDatabase db) {
		// Contains conf_enable_flag, so a chatRooms table built here passes the columnExists check
		// in the version-29 step.
		db.execSQL("create table chatRooms(_id INTEGER PRIMARY KEY AUTOINCREMENT,jid TEXT,need_to_change_avatar INTEGER DEFAULT 0,subject TEXT,description TEXT,members TEXT,admin TEXT,creator TEXT,pinyin TEXT,short_pinyin TEXT,member_invite_flag INTEGER DEFAULT 0,member_exit_flag INTEGER DEFAULT 0,conf_enable_flag INTEGER DEFAULT 0,creation_date TEXT,modification_date TEXT,avatar_url TEXT,apply_admin INTEGER DEFAULT 0, UNIQUE(jid) ON CONFLICT REPLACE);");
	}

	private void createTopContactsTable(SQLiteDatabase db) {
		db.execSQL("create table topContacts(_id INTEGER PRIMARY KEY AUTOINCREMENT,jid TEXT UNIQUE,type INTEGER DEFAULT 0,name TEXT,modify_date TEXT, UNIQUE(jid) ON CONFLICT REPLACE);");
	}

	private void createExternalVcardsTable(SQLiteDatabase db) {
		// SQLite identifiers are case-insensitive, so UNIQUE(JID) refers to the jid column.
		db.execSQL("create table externalvcards(_id INTEGER PRIMARY KEY AUTOINCREMENT,jid TEXT UNIQUE,orgname TEXT,orgunit TEXT,title TEXT,nickname TEXT,sex TEXT,signatrue TEXT,companyEmail TEXT,homeEmail TEXT,workCell TEXT,workVoice TEXT,workPager TEXT,workFax TEXT,homeVoice TEXT,homeCell TEXT, UNIQUE(JID) ON CONFLICT REPLACE);");
	}

	private void createSyncContactsTable(SQLiteDatabase db) {
		// Rows are replaced by server_id; sys_id carries no constraint and may repeat.
		db.execSQL("create table syncContacts(_id INTEGER PRIMARY KEY AUTOINCREMENT,sys_id TEXT,server_id TEXT,group_id TEXT,group_name TEXT,version INTEGER,date_stamp TEXT, UNIQUE(server_id) ON CONFLICT REPLACE);");
	}

	private void createSystemMessagesTable(SQLiteDatabase db) {
		db.execSQL("create table systemMessages(_id INTEGER PRIMARY KEY AUTOINCREMENT,sysmsg_id TEXT,group_id TEXT,operator_jid TEXT,sender TEXT,receiver TEXT,timestamp TEXT,body TEXT, UNIQUE(sysmsg_id) ON CONFLICT REPLACE);");
	}

	private void createCallLogsGroupTable(SQLiteDatabase db) {
		db.execSQL("create table callLogsgroup(_id INTEGER PRIMARY KEY AUTOINCREMENT,call_name TEXT,call_num TEXT,call_type TEXT,last_call_date TEXT,call_count INTEGER,call_avatarId TEXT,call_jid TEXT,num_type TEXT,prefix_num TEXT, UNIQUE(_id) ON CONFLICT REPLACE);");
	}

	private void createCallLogsTable(SQLiteDatabase db) {
		db.execSQL("create table callLogs(_id INTEGER PRIMARY KEY AUTOINCREMENT,group_id INTEGER,call_name TEXT,call_num TEXT,call_type TEXT,call_date TEXT,call_avatarId TEXT,call_jid TEXT,call_duration TEXT,num_type TEXT,prefix_num TEXT, UNIQUE(_id) ON CONFLICT REPLACE);");
	}

	private void createBaseMessagesTable(SQLiteDatabase db) {
		// unread_flag defaults to 0 and is indexed by createBaseIndexes alongside participant.
		db.execSQL("create table basemessages(_id INTEGER PRIMARY KEY AUTOINCREMENT,bid TEXT,participant TEXT,msgtype TEXT,timestamp TEXT,isshowtimestamp INTEGER,direction INTEGER,isprocessed INTEGER,unread_flag INTEGER DEFAULT 0, UNIQUE(bid) ON CONFLICT REPLACE);");
	}

	private void createLocalGroup2ContactTable(SQLiteDatabase db) {
		// ON CONFLICT ROLLBACK undoes the whole surrounding transaction on a conflict, not just
		// the failing statement.
		db.execSQL("create table localGroup2Contact(_id INTEGER PRIMARY KEY AUTOINCREMENT,localGroup_id TEXT,localContact_id TEXT, UNIQUE(_id) ON CONFLICT ROLLBACK);");
	}

	// 创建本地通讯录
	private void createLocalContactTable(SQLiteDatabase db) {
		// Unique on the pair: a contact with two phone numbers gets two rows, while reinserting
		// the same contact_id and phonenum replaces that row.
		db.execSQL("create table localContact(_id INTEGER PRIMARY KEY AUTOINCREMENT,contact_id TEXT,jid TEXT,group_name TEXT,name TEXT,pinyin TEXT,short_pinyin TEXT,t9key TEXT,phonenum TEXT,isCheck INTEGER,selection_option INTEGER,isNew INTEGER,relationship INTEGER DEFAULT 0, UNIQUE(contact_id,phonenum) ON CONFLICT REPLACE);");
	}

	// 创建本地组表
	private void createLocalGroupsTable(SQLiteDatabase db) {
		// A duplicate local_id rolls back the enclosing transaction instead of replacing the row.
		db.execSQL("create table localgroups(_id INTEGER PRIMARY KEY AUTOINCREMENT,local_id TEXT UNIQUE,title TEXT, UNIQUE(local_id) ON CONFLICT ROLLBACK);");
	}

	// 联系人本地ID对应表
	private void createLocalMapTable(SQLiteDatabase db) {
		db.execSQL("create table localMapTable(_id INTEGER PRIMARY KEY AUTOINCREMENT,local_id TEXT UNIQUE,jid TEXT,version TEXT,time TEXT, UNIQUE(local_id) ON CONFLICT ROLLBACK);");
	}

	// 离线文件
	private void createOfflineFilesTable(SQLiteDatabase db) {
		// transfer_size and download_count start at 0 for rows inserted without them.
		db.execSQL("create table offlineFiles(_id INTEGER PRIMARY KEY AUTOINCREMENT,oid TEXT,peer TEXT,senderId TEXT,senderName TEXT,fileid TEXT,filename TEXT,filepath TEXT,fileaddr TEXT,filesize INTEGER,progress REAL,timestamp TEXT,status INTEGER,file_status TEXT,iserror INTEGER,islocal INTEGER,direction INTEGER,transfer_size INTEGER DEFAULT 0,download_url TEXT,download_count INTEGER DEFAULT 0, UNIQUE(oid) ON CONFLICT REPLACE);");
	}

	// 富媒体
	private void createNonTextMessagesTable(SQLiteDatabase db) {
		// Already includes isunread, image_width and image_height, so on a table built here the
		// version-34 and version-42 steps find those columns and skip their ALTERs.
		String create_nontextmessages_table_statement = "create table nonTextMessages(_id INTEGER PRIMARY KEY AUTOINCREMENT,nid TEXT,packet_id TEXT,participant TEXT,senderId TEXT,senderName TEXT,mimetype TEXT,filepath TEXT,fileaddr TEXT,filename TEXT,progress REAL,timestamp TEXT,status INTEGER,islocal INTEGER,iserror INTEGER,isunread INTEGER,voicelength INTEGER,fileLength INTEGER,direction INTEGER,fileid TEXT,download_url_small TEXT,download_url_src TEXT,transfer_size INTEGER DEFAULT 0,is_highQuality INTEGER DEFAULT 0,filepath_large TEXT,filepath_middle TEXT,image_width INTEGER,image_height INTEGER, UNIQUE(nid) ON CONFLICT REPLACE);";
		db.execSQL(create_nontextmessages_table_statement);
	}

	private void createNewsTable(SQLiteDatabase db) {
		// Unique on the pair, so one packet_id can hold several rows that differ by article_id.
		String create_news_table_statement = "create table news(_id INTEGER PRIMARY KEY AUTOINCREMENT,packet_id TEXT,participant TEXT,senderId TEXT,senderName TEXT,article_id TEXT,title TEXT,description TEXT,url TEXT,pic_url TEXT,timestamp TEXT,status INTEGER,islocal INTEGER,iserror INTEGER,direction INTEGER, UNIQUE(packet_id,article_id) ON CONFLICT REPLACE);";
		db.execSQL(create_news_table_statement);
	}

	// 会话列表
	private void createSessionsTable(SQLiteDatabase db) {
		// One session row per participant; a new write for the same participant replaces the
		// earlier row.
		String create_sessions_table_statement = "create table sessions(_id INTEGER PRIMARY KEY AUTOINCREMENT,session_id TEXT,participant TEXT,participant_name TEXT,mimetype INTEGER,lastmessage TEXT,timestamp TEXT,unread INTEGER,lastmessage_owner TEXT,send_state INTEGER,sender_id TEXT,_priority INTEGER,member_count INTEGER,remind_me_flag INTEGER,show_session_flag INTEGER DEFAULT 0,top_timestamp TEXT,top_timestamp_flag TEXT, UNIQUE(participant) ON CONFLICT REPLACE);";
		db.execSQL(create_sessions_table_statement);
	}

	private void createConferencePropertyTable(SQLiteDatabase db) {
		String create_conferenceProperty_table_statement = "create table conferenceProperty(_id INTEGER PRIMARY KEY AUTOINCREMENT,confserial INTEGER,is_chair_man INTEGER,jid TEXT,phone_nums TEXT,property_id TEXT,name TEXT, UNIQUE(property_id) ON CONFLICT REPLACE);";
		db.execSQL(create_conferenceProperty_table_statement);
	}

	private void createConferencesTable(SQLiteDatabase db) {
		// Replacement is keyed on server_confserial, not on the local confserial.
		String create_conferences_table_statement = "create table conferences(_id INTEGER PRIMARY KEY AUTOINCREMENT,confserial INTEGER,server_confserial INTEGER,conftitle TEXT,starttime TEXT,endtime TEXT,chairman TEXT,conf_avatar TEXT,conf_status INTEGER DEFAULT 0,conf_duration TEXT,conf_id TEXT, UNIQUE(server_confserial) ON CONFLICT REPLACE);";
		db.execSQL(create_conferences_table_statement);
	}

	private void createValidateMessagesTable(SQLiteDatabase db) {
		// Keyed by participant, so a newer validation message from the same participant replaces
		// the stored one.
		db.execSQL("create table validateMessages(_id INTEGER PRIMARY KEY AUTOINCREMENT,validate_id TEXT,participant TEXT,operator_jid TEXT,name TEXT,direction INTEGER DEFAULT 0,body TEXT,timestamp TEXT,validateState INTEGER DEFAULT 0,unread INTEGER DEFAULT 0,validateType INTEGER DEFAULT 0, UNIQUE(participant) ON CONFLICT REPLACE);");
	}

	private void createConverseLogsTable(SQLiteDatabase db) {
		String create_all_converse_table_statement = "create table converseLogs(_id INTEGER PRIMARY KEY AUTOINCREMENT,call_id TEXT,call_name TEXT,call_type TEXT,call_avatarId TEXT,call_user TEXT,call_count INTEGER DEFAULT 0,call_state TEXT,call_duration TEXT,data_type INTEGER DEFAULT 0,serial_num TEXT,starttime TEXT,endtime TEXT,call_num TEXT, UNIQUE(call_id) ON CONFLICT REPLACE);";
		db.execSQL(create_all_converse_table_statement);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String message = "onUpgrade oldVersion " + oldVersion + " newVersion "
				+ newVersion;
		JeLog.d(TAG, message);

		// Versions below 24 are not migrated; for example oldVersion 20 drops the tables in the
		// list and rebuilds through onCreate, losing their rows, and the numbered steps below
		// never run.
		if (oldVersion < 24) {
			upgradeFromOldVersion(db);
			return;
		}

		// each step falls through to the following ones
		switch(oldVersion) {
		// Entry point chosen by oldVersion; with no break until the end, oldVersion 40 runs cases
		// 40, 41, 42 and 43, while oldVersion 24 runs every step. An oldVersion above 43 matches
		// no case, so nothing runs.
		case 24:
			// tenementexts category
			addTenementExtsCategoryColumn(db);
		case 25:
			// tenements has_newer
			addTenementsHasNewerColumn(db);
		// The friends table is created as part of this step, before positions gains data_status.
		case 26:
			// create friends table
			// positions add data_status
			upgradePositionsDataStatus(db);
		case 27:
			// vcards main_version
			addVcardsMainVersionColumn(db);
		// createBaseIndexes is idempotent, so running it here on a database that already has the
		// indexes changes nothing.
		case 28:
			// create indexes
			createBaseIndexes(db);
		case 29:
			// publicAccounts admins
			// chatRooms conf_enable_flag
			addAdminsAndConfFlagColumns(db);
		case 30:
			// create apps table
			upgradeCreateAppsTable(db);
		case 31:
			// create news table
			upgradeCreateNewsTable(db);
		// Versions 32 and 33 share one step, which changes no schema and only sets a static flag
		// in JeApplication.
		case 32:
		case 33:
			markUpgradeFrom33(db);
		case 34:
			// nonTextMessages isunread
			addNonTextIsUnreadColumn(db);
		case 35:
			// create metas table
			// contactexts showmode
			addMetasAndContactExtShowmode(db);
		case 36:
			// create indexes
			createVcardIndexes(db);
		// Empties the conference, call log and converse log tables but keeps their structure.
		case 37:
			// clear old conference, callLog and converseLog
			clearConferenceAndCallData(db);
		case 38:
			// apps color
			addAppsColorColumn(db);
		case 39:
			// localContact t9key
			addLocalContactT9keyColumn(db);
		case 40:
			// tenements status
			addTenementsStatusColumn(db);
		case 41:
			// tenementexts sort
			// metas sort
			addMetasAndTenementExtsSortColumns(db);
		case 42:
			// nonTextMessages image_width
			// nonTextMessages image_height
			addNonTextImageSizeColumns(db);
		case 43:
			// apps showmode
			addAppsShowmodeColumn(db); // 如果有新的升级需要在这个后面继续添加
			// The single break ends the fall-through chain after the last step.
			break;
		}
	}

	private void addTenementExtsCategoryColumn(SQLiteDatabase db) {
		String table_name = "tenementexts";

		// SQLite rejects ADD COLUMN for a column that already exists, so the check lets a step run
		// against a schema that already contains it.
		if (!columnExists(db, table_name, "category")) {
			String sql = "alter table " + table_name
					+ " add column category TEXT;";
			db.execSQL(sql);
		}
	}

	private void addTenementsHasNewerColumn(SQLiteDatabase db) {
		String table_name = "tenements";

		if (!columnExists(db, table_name, "has_newer")) {
			String sql = "alter table " + table_name
					+ " add column has_newer INTEGER DEFAULT 0;";
			db.execSQL(sql);
		}
	}

	private void upgradePositionsDataStatus(SQLiteDatabase db) {
		// Called from the version-26 step with a plain CREATE TABLE, before positions is altered.
		createFriendsTable(db);

		String table_name = "positions";

		if (!columnExists(db, table_name, "data_status")) {
			String sql = "alter table " + table_name
					+ " add column data_status INTEGER DEFAULT 0;";
			db.execSQL(sql);
		}
	}

	private void addVcardsMainVersionColumn(SQLiteDatabase db) {
		String table_name = "vcards";

		if (!columnExists(db, table_name, "main_version")) {
			String sql = "alter table " + table_name
					+ " add column main_version TEXT DEFAULT 0;";
			db.execSQL(sql);
		}
	}

	private void addAdminsAndConfFlagColumns(SQLiteDatabase db) {
		String sql;

		// The two tables are checked independently, so one column can be added while the other is
		// already present.
		String table_name = "publicAccounts";
		if (!columnExists(db, table_name, "admins")) {
			sql = "alter table " + table_name + " add column admins TEXT;";
			db.execSQL(sql);
		}

		table_name = "chatRooms";
		if (!columnExists(db, table_name, "conf_enable_flag")) {
			sql = "alter table " + table_name
					+ " add column conf_enable_flag INTEGER DEFAULT 0;";
			db.execSQL(sql);
		}
	}

	private void upgradeCreateAppsTable(SQLiteDatabase db) {
		createAppsTable(db);
	}

	private void upgradeCreateNewsTable(SQLiteDatabase db) {
		JeLog.d(TAG, "upGradeDBFrom31 createNewsTable");
		createNewsTable(db);
	}

	private void markUpgradeFrom33(SQLiteDatabase db) {
		JeLog.d(TAG, "upGradeDBFrom33 called");
		// Only sets the static JeApplication.isCoreServiceStarted flag; the schema is untouched.
		JeApplication.isCoreServiceStarted = true;
	}

	private void addNonTextIsUnreadColumn(SQLiteDatabase db) {
		String table_name = "nonTextMessages";

		if (!columnExists(db, table_name, "isunread")) {
			String sql = "alter table " + table_name
					+ " add column isunread INTEGER;";
			db.execSQL(sql);
		}
	}

	private void addMetasAndContactExtShowmode(SQLiteDatabase db) {
		// Checked first because createMetasTable uses CREATE TABLE without IF NOT EXISTS.
		if (!tableExists(db, "metas")) {
			createMetasTable(db);
		}

		// A contactexts table built by the current onCreate already contains showmode, so this
		// ALTER is skipped there.
		if (!columnExists(db, "contactexts", "showmode")) {
			String sql = "alter table contactexts add column showmode TEXT;";

			db.execSQL(sql);
		}
	}

	private void clearConferenceAndCallData(SQLiteDatabase db) {
		Log.d(TAG, "upGradeDBFrom37 called");

		// One try covers all five deletes: if one throws, the remaining deletes in this block are
		// skipped, the exception is printed, and the upgrade carries on with the next step.
		try {
			db.execSQL("delete from conferences");
			db.execSQL("delete from conferenceProperty");
			db.execSQL("delete from callLogs");
			db.execSQL("delete from callLogsgroup");
			db.execSQL("delete from converseLogs");
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	private void addAppsColorColumn(SQLiteDatabase db) {
		Log.d(TAG, "upGradeDBFrom38 called");

		String table_name = "apps";

		// An apps table created by the version-30 step uses the current CREATE statement, which
		// already has color, so this check is false there.
		if (!columnExists(db, table_name, "color")) {
			String sql = "alter table " + table_name
					+ " add column color TEXT;";
			db.execSQL(sql);
		}
	}

	private void addLocalContactT9keyColumn(SQLiteDatabase db) {
		Log.d(TAG, "upGradeDBFrom39 called");

		String table_name = "localContact";

		// columnExists searches localContact's stored CREATE SQL, which already names t9key when
		// the table was built by the current onCreate.
		if (!columnExists(db, table_name, "t9key")) {
			String sql = "alter table " + table_name
					+ " add column t9key TEXT;";
			db.execSQL(sql);
		}
	}

	private void addTenementsStatusColumn(SQLiteDatabase db) {
		Log.d(TAG, "upGradeDBFrom40 called");

		String table_name = "tenements";

		if (!columnExists(db, table_name, "status")) {
			String sql = "alter table " + table_name + " add column status TEXT;";
			db.execSQL(sql);
		}
	}

	private void addMetasAndTenementExtsSortColumns(SQLiteDatabase db) {
		Log.d(TAG, "upGradeDBFrom41 called");

		// metas exists by this point because the version-35 step created it when it was missing.
		String table_name = "metas";
		if (!columnExists(db, table_name, "sort")) {
			String sql = "alter table " + table_name
					+ " add column sort INTEGER;";
			db.execSQL(sql);
		}

		table_name = "tenementexts";
		if (!columnExists(db, table_name, "sort")) {
			String sql = "alter table " + table_name
					+ " add column sort INTEGER;";
			db.execSQL(sql);
		}
	}

	private void addNonTextImageSizeColumns(SQLiteDatabase db) {
		String table_name = "nonTextMessages";
		// Each column is checked and added separately before the backfill below, which needs both
		// to exist.
		if (!columnExists(db, table_name, "image_width")) {
			String sql = "alter table " + table_name
					+ " add column image_width INTEGER;";
			db.execSQL(sql);
		}

		table_name = "nonTextMessages";
		if (!columnExists(db, table_name, "image_height")) {
			String sql = "alter table " + table_name
					+ " add column image_height INTEGER;";
			db.execSQL(sql);
		}

		// Builds "update nonTextMessages set image_width=-1 where image_width is NULL", so rows
		// that predate the column get -1 while rows that already hold a width stay unchanged.
		String sql = com.joanzapata.utils.Strings
				.format("update {table_name}" + " set {column_name}={column_value}"
						+ " where {column_name} is NULL")
				.with("table_name", "nonTextMessages")
				.with("column_name", "image_width")
				.with("column_value", Integer.valueOf(-1)).build();

		db.execSQL(sql);

		// The same template with image_height yields "update nonTextMessages set image_height=-1
		// where image_height is NULL".
		sql = com.joanzapata.utils.Strings
				.format("update {table_name}" + " set {column_name}={column_value}"
						+ " where {column_name} is NULL")
				.with("table_name", "nonTextMessages")
				.with("column_name", "image_height")
				.with("column_value", Integer.valueOf(-1)).build();

		db.execSQL(sql);
	}

	private void addAppsShowmodeColumn(SQLiteDatabase db) {
		Log.d(TAG, "upGradeDBFrom43 called");

		String table_name = "apps";

		// The version-43 step is the last case before the break, so this runs for every oldVersion
		// from 24 to 43.
		if (!columnExists(db, table_name, "showmode")) {
			String sql = "alter table " + table_name
					+ " add column showmode INTEGER;";
			db.execSQL(sql);
		}
	}

	private void upgradeFromOldVersion(SQLiteDatabase db) {
		Log.d(TAG, "upGradeDBFromOldVersion called");

		// Drops the listed tables, with IF EXISTS letting a missing one pass silently, so that
		// onCreate can rebuild them with the current definitions.
		db.execSQL("drop table if exists avatars");
		db.execSQL("drop table if exists contacts");
		db.execSQL("drop table if exists contactvsgroup");
		db.execSQL("drop table if exists positions");
		db.execSQL("drop table if exists tenements");
		db.execSQL("drop table if exists tenementexts");
		db.execSQL("drop table if exists contactexts");
		db.execSQL("drop table if exists OrgUpdateList");
		db.execSQL("drop table if exists groups");
		db.execSQL("drop table if exists vcards");
		db.execSQL("drop table if exists messages");
		db.execSQL("drop table if exists validateMessages");
		db.execSQL("drop table if exists conferences");
		db.execSQL("drop table if exists conferenceProperty");
		db.execSQL("drop table if exists sessions");
		db.execSQL("drop table if exists nonTextMessages");
		db.execSQL("drop table if exists offlineFiles");
		db.execSQL("drop table if exists localMapTable");
		db.execSQL("drop table if exists localgroups");
		db.execSQL("drop table if exists localContact");
		db.execSQL("drop table if exists localGroup2Contact");
		db.execSQL("drop table if exists basemessages");
		db.execSQL("drop table if exists callLogs");
		db.execSQL("drop table if exists callLogsgroup");
		db.execSQL("drop table if exists systemMessages");
		db.execSQL("drop table if exists syncContacts");
		db.execSQL("drop table if exists externalvcards");
		db.execSQL("drop table if exists topContacts");
		db.execSQL("drop table if exists chatRooms");
		db.execSQL("drop table if exists roomMembers");
		db.execSQL("drop table if exists publicAccounts");
		db.execSQL("drop table if exists unread");
		db.execSQL("drop table if exists topContactType");
		db.execSQL("drop table if exists department");
		db.execSQL("drop table if exists converseLogs");

		// Rebuilds through the same path as a fresh install, including the indexes.
		onCreate(db);
	}

    private void createDepartmentTable(SQLiteDatabase db) {
        // id is unique both as a column constraint and through the table-level REPLACE clause.
        db.execSQL("create table department(_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT UNIQUE,tid TEXT,parentID TEXT,name TEXT,version TEXT DEFAULT 0,sortnum INTEGER DEFAULT 0,count INTEGER DEFAULT 0, UNIQUE(id) ON CONFLICT REPLACE);");
    }

	// 头像
	private void createAvatarsTable(SQLiteDatabase db) {
		db.execSQL("create table avatars(_id INTEGER PRIMARY KEY AUTOINCREMENT,jid TEXT,avatarid TEXT,name TEXT,avatarid_large TEXT,url TEXT, UNIQUE(jid) ON CONFLICT REPLACE);");
	}

	private void createContactsTable(SQLiteDatabase db) {
		// jid is NOT NULL, so an insert without a jid fails instead of storing a row.
		db.execSQL("create table contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT,jid TEXT NOT NULL,name TEXT,pinyin TEXT,status INTEGER,status_update_time TEXT,sex TEXT, UNIQUE(jid) ON CONFLICT REPLACE);");
	}

	// 好友信息
	private void createFriendsTable(SQLiteDatabase db) {
		// Same layout as contacts, and created both by onCreate and by the version-26 upgrade
		// step.
		db.execSQL("create table friends(_id INTEGER PRIMARY KEY AUTOINCREMENT,jid TEXT NOT NULL,name TEXT,pinyin TEXT,status INTEGER,status_update_time TEXT,sex TEXT, UNIQUE(jid) ON CONFLICT REPLACE);");
	}

	private void createContactVsGroupTable(SQLiteDatabase db) {
		// One row per group-contact pair, so the same jid can sit in several groups.
		db.execSQL("create table contactvsgroup(_id INTEGER PRIMARY KEY AUTOINCREMENT,jid TEXT NOT NULL,gid TEXT NOT NULL,sortnum INTEGER DEFAULT 0, UNIQUE(gid,jid) ON CONFLICT REPLACE);");
	}

	// 职位信息
	private void createPositionsTable(SQLiteDatabase db) {
		// One position row per pair of tid and jid; data_status is already present, so the
		// version-26 ALTER is skipped on tables built here.
		db.execSQL("create table positions(_id INTEGER PRIMARY KEY AUTOINCREMENT,tid TEXT NOT NULL,jid TEXT NOT NULL,org TEXT,orgunit TEXT,position TEXT,telephone TEXT,extphone TEXT,workemail TEXT,jobnumber TEXT,status TEXT,data_status INTEGER DEFAULT 0, UNIQUE(tid,jid) ON CONFLICT REPLACE);");
	}

	// 商户信息
	private void createTenementsTable(SQLiteDatabase db) {
		// Already has has_newer and status, matching what the version-25 and version-40 steps add.
		db.execSQL("create table tenements(_id INTEGER PRIMARY KEY AUTOINCREMENT,tid TEXT NOT NULL,name TEXT,shortname TEXT,sipcode TEXT,voice_gateway_enabled INTEGER DEFAULT 0,createdate TEXT,usercount INTEGER DEFAULT 0,icon TEXT,superadmin TEXT,admin TEXT,has_newer INTEGER DEFAULT 0,status TEXT, UNIQUE(tid) ON CONFLICT REPLACE);");
	}

	// 扩展商户信息
	private void createTenementExtsTable(SQLiteDatabase db) {
		// Includes category and sort, so tables built here pass the version-24 and version-41
		// checks.
		db.execSQL("create table tenementexts(_id INTEGER PRIMARY KEY AUTOINCREMENT,tid TEXT NOT NULL,extid TEXT NOT NULL,dn TEXT,category TEXT,sort INTEGER, UNIQUE(tid,extid) ON CONFLICT REPLACE);");
	}

	// 用户扩展信息
	private void createContactExtsTable(SQLiteDatabase db) {
		// Unique on the triple tid, jid and extid, so one contact can hold several ext values per
		// tid.
		db.execSQL("create table contactexts(_id INTEGER PRIMARY KEY AUTOINCREMENT,tid TEXT NOT NULL,jid TEXT NOT NULL,extid TEXT NOT NULL,value TEXT,showmode TEXT, UNIQUE(tid,jid,extid) ON CONFLICT REPLACE);");
	}

	private void createMetasTable(SQLiteDatabase db) {
		// Used both by onCreate and by the version-35 step when metas is missing; sort is already
		// present here.
		db.execSQL("create table metas(_id INTEGER PRIMARY KEY AUTOINCREMENT,tid TEXT NOT NULL,jid TEXT NOT NULL,id TEXT NOT NULL,dn TEXT,showmode TEXT,category TEXT,sort INTEGER, UNIQUE(tid,jid,id) ON CONFLICT REPLACE);");
	}

	// 需要更新的tid
	private void createOrgUpdateListTable(SQLiteDatabase db) {
		// gid is required and unique; version defaults to 0.
		db.execSQL("create table OrgUpdateList(_id INTEGER PRIMARY KEY AUTOINCREMENT,gid TEXT NOT NULL,tid TEXT,pid TEXT,name TEXT,status INTEGER DEFAULT 0,sortnum INTEGER DEFAULT 0,version TEXT DEFAULT 0, UNIQUE(gid) ON CONFLICT REPLACE);");
	}

	// 系统群组
	private void createGroupsTable(SQLiteDatabase db) {
		db.execSQL("create table groups(_id INTEGER PRIMARY KEY AUTOINCREMENT,gid TEXT UNIQUE,name TEXT, UNIQUE(gid) ON CONFLICT REPLACE);");
	}

	// 系统用户
	private void createVcardsTable(SQLiteDatabase db) {
		// Already includes main_version, so the version-27 ALTER is skipped on tables built here.
		db.execSQL("create table vcards(_id INTEGER PRIMARY KEY AUTOINCREMENT,jid TEXT UNIQUE,nickname TEXT,sex TEXT,signatrue TEXT,companyEmail TEXT,workCell TEXT,workPager TEXT,pinyin TEXT,short_pinyin TEXT,t9key TEXT,english_name TEXT,avatar_url TEXT,version TEXT DEFAULT 0,main_version TEXT DEFAULT 0, UNIQUE(jid) ON CONFLICT REPLACE);");
	}

	// 系统用户聊天信息
	private void createMessagesTable(SQLiteDatabase db) {
		// Keyed by packetid, so a packet written twice is stored once.
		db.execSQL("create table messages(_id INTEGER PRIMARY KEY AUTOINCREMENT,packetid TEXT,participant TEXT,senderId TEXT,senderName TEXT,timestamp TEXT,body TEXT,islocal INTEGER,iserror INTEGER,sendState INTEGER,direction INTEGER, UNIQUE(packetid) ON CONFLICT REPLACE);");
	}

	// 创建APP应用
	private void createAppsTable(SQLiteDatabase db) {
		// Reused by the version-30 step; because it already has color and showmode, the version-38
		// and version-43 steps find those columns and skip their ALTERs.
		String sql = "CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT,agentid TEXT NOT NULL,tid TEXT NOT NULL DEFAULT 0,name TEXT,desc TEXT,icon TEXT,url TEXT,modification TEXT,client_type INTEGER DEFAULT 0,is_notify INTEGER DEFAULT 0,msg_count TEXT,is_new INTEGER DEFAULT 0,sort INTEGER DEFAULT 0,color TEXT,showmode INTEGER DEFAULT 0, UNIQUE (agentid) ON CONFLICT REPLACE);";

		db.execSQL(sql);
	}

	// looks for the column name inside the table's CREATE statement
	private boolean columnExists(SQLiteDatabase db, String table_name, String column_name) {
		boolean exist = false;

		Cursor c = null;
		try {
			c = db.rawQuery("select * from sqlite_master where name = ? "
					+ "and sql like ?", new String[] { table_name,
							"%" + column_name + "%" });
			if (c != null && c.moveToFirst()) {
				exist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor on both the success and the exception paths.
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		
		return exist;
	}

	/**
	 * count(*) always returns one row; only entries of type table count, and a count of 0 or an
	 * exception gives false.
	 */
	private boolean tableExists(SQLiteDatabase db, String table_name) {
		Cursor c = null;
		boolean exist = false;

		try {
			c = db.rawQuery("SELECT count(*) AS 'cnt' FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { table_name });
			if (c != null && c.moveToNext()) {
				int cnt = c.getInt(0);
				if (0 != cnt) {
					exist = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		return exist;
	}
}
