// Stand-in for sqlcipher's net.sqlcipher.database.SQLiteDatabase (android-database-sqlcipher),
// whose native libsqlcipher can't load on the JVM. Hands every call on to the platform
// android.database.sqlite.SQLiteDatabase: passwords are accepted and not applied (the file is plain
// SQLite). rawExecSQL carries out the two sqlcipher-only statements the app uses with plain SQLite:
// "ATTACH DATABASE '...' AS x KEY '...'" (the KEY clause is dropped) and
// "SELECT sqlcipher_export('x')" (schema and rows of main are copied into the attached database x).
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;
    public static final int NO_LOCALIZED_COLLATORS = android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS;

    public static final int CONFLICT_NONE = android.database.sqlite.SQLiteDatabase.CONFLICT_NONE;
    public static final int CONFLICT_ROLLBACK = android.database.sqlite.SQLiteDatabase.CONFLICT_ROLLBACK;
    public static final int CONFLICT_ABORT = android.database.sqlite.SQLiteDatabase.CONFLICT_ABORT;
    public static final int CONFLICT_FAIL = android.database.sqlite.SQLiteDatabase.CONFLICT_FAIL;
    public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    /** sqlcipher's cursor factory; the stand-in always uses the platform's cursors. */
    public interface CursorFactory {
    }

    /** "ATTACH [DATABASE] <file> AS <name> KEY '<key>'" -> group 1 is the statement without KEY. */
    private static final Pattern ATTACH_KEY = Pattern.compile(
            "(?is)^\\s*(ATTACH\\s+.*?\\s+AS\\s+\\S+?)\\s+KEY\\s+(?:'(?:[^']|'')*'|\"(?:[^\"]|\"\")*\"|\\S+)\\s*;?\\s*$");
    /** "SELECT sqlcipher_export('<name>')" -> group 1 is the target schema name. */
    private static final Pattern EXPORT = Pattern.compile(
            "(?is)^\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'((?:[^']|'')*)'\\s*\\)\\s*;?\\s*$");
    /** "CREATE [UNIQUE|TEMP|VIRTUAL] TABLE|INDEX|VIEW|TRIGGER [IF NOT EXISTS] " (the name follows). */
    private static final Pattern CREATE_HEAD = Pattern.compile(
            "(?is)^\\s*(CREATE\\s+(?:UNIQUE\\s+|VIRTUAL\\s+)?(?:TABLE|INDEX|VIEW|TRIGGER)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)");

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** The platform database behind this one. */
    public android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
        return db;
    }

    /** sqlcipher loads its native library here; plain SQLite needs nothing. */
    public static synchronized void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory) {
        return openDatabase(path, password, factory, CREATE_IF_NECESSARY);
    }

    // ---------------------------------------------------------------- statements

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            db.execSQL(sql, bindArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    /**
     * Runs one statement as sqlcipher does, whatever its kind. ATTACH ... KEY and
     * sqlcipher_export are carried out with plain SQLite; other queries are stepped through.
     */
    public void rawExecSQL(String sql) {
        try {
            Matcher m = EXPORT.matcher(sql);
            if (m.matches()) {
                export(m.group(1).replace("''", "'"));
                return;
            }
            m = ATTACH_KEY.matcher(sql);
            if (m.matches()) {
                db.execSQL(m.group(1));
                return;
            }
            String head = sql.trim().toUpperCase(Locale.US);
            if (head.startsWith("SELECT") || head.startsWith("PRAGMA") || head.startsWith("WITH")) {
                Cursor c = db.rawQuery(sql, null);
                try {
                    while (c.moveToNext()) {
                        // step through every row
                    }
                } finally {
                    c.close();
                }
            } else {
                // Platform execSQL does not support several statements separated by semicolons. A
                // script must therefore reach this stub as one rawExecSQL call per statement.
                db.execSQL(sql);
            }
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    /**
     * sqlcipher_export(target): copies the schema (tables, then indexes, views and triggers),
     * the rows, the AUTOINCREMENT counters and user_version of main into the attached database.
     */
    private void export(String target) {
        String t = "\"" + target.replace("\"", "\"\"") + "\"";
        List<String[]> objects = new ArrayList<String[]>();
        Cursor c = db.rawQuery("SELECT type, name, sql FROM main.sqlite_master"
                + " WHERE sql IS NOT NULL AND name NOT LIKE 'sqlite_%' ORDER BY rowid", null);
        try {
            while (c.moveToNext()) {
                objects.add(new String[] {c.getString(0), c.getString(1), c.getString(2)});
            }
        } finally {
            c.close();
        }
        // tables first, then their rows
        for (String[] o : objects) {
            if ("table".equals(o[0])) {
                db.execSQL(qualify(o[2], t));
            }
        }
        for (String[] o : objects) {
            if ("table".equals(o[0]) && !o[2].trim().toUpperCase(Locale.US).startsWith("CREATE VIRTUAL")) {
                String name = "\"" + o[1].replace("\"", "\"\"") + "\"";
                db.execSQL("INSERT INTO " + t + "." + name + " SELECT * FROM main." + name);
            }
        }
        if (hasTable("main", "sqlite_sequence") && hasTable(target, "sqlite_sequence")) {
            db.execSQL("DELETE FROM " + t + ".sqlite_sequence");
            db.execSQL("INSERT INTO " + t + ".sqlite_sequence SELECT * FROM main.sqlite_sequence");
        }
        // indexes, views and triggers after the rows, so triggers don't fire on the copy
        for (String[] o : objects) {
            if (!"table".equals(o[0])) {
                db.execSQL(qualify(o[2], t));
            }
        }
        long version = android.database.DatabaseUtils.longForQuery(db, "PRAGMA main.user_version", null);
        db.execSQL("PRAGMA " + t + ".user_version = " + version);
    }

    private boolean hasTable(String schema, String table) {
        String s = "\"" + schema.replace("\"", "\"\"") + "\"";
        return android.database.DatabaseUtils.longForQuery(db,
                "SELECT count(*) FROM " + s + ".sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {table}) > 0;
    }

    /** Puts the schema name in front of the object name of a CREATE statement. */
    private static String qualify(String createSql, String schema) {
        Matcher m = CREATE_HEAD.matcher(createSql);
        if (!m.find()) {
            throw new SQLiteException("sqlcipher_export: can't read " + createSql);
        }
        return m.group(1) + schema + "." + createSql.substring(m.end());
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return db.rawQuery(sql, selectionArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        try {
            return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        try {
            return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        try {
            return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public SQLiteStatement compileStatement(String sql) {
        try {
            return new SQLiteStatement(db.compileStatement(sql));
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        try {
            return db.insertOrThrow(table, nullColumnHack, values);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        try {
            return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return db.replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return db.update(table, values, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return db.delete(table, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    // ---------------------------------------------------------------- transactions and state

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        try {
            db.endTransaction();
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    @SuppressWarnings("deprecation")
    public void setLockingEnabled(boolean lockingEnabled) {
        // The platform method has done nothing since API level 16, so on those devices this call
        // does not change locking. In sqlcipher the call still turns locking on or off.
        db.setLockingEnabled(lockingEnabled);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    public String getPath() {
        return db.getPath();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public void close() {
        db.close();
    }
}
