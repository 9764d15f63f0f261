// Stand-in for sqlcipher's net.sqlcipher.database.SQLiteException. The stand-in database classes
// turn every android.database.sqlite.SQLiteException into this one, so callers' catches still work.
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException() {
        super();
    }

    public SQLiteException(String error) {
        super(error);
    }

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }

    /** Wraps an error of the platform SQLite classes. */
    static SQLiteException from(android.database.sqlite.SQLiteException e) {
        return new SQLiteException(e.getMessage(), e);
    }
}
