// Stand-in for sqlcipher's net.sqlcipher.SQLException (android-database-sqlcipher); the real one
// needs the native libsqlcipher. Plain unchecked SQL error.
package net.sqlcipher;

public class SQLException extends android.database.SQLException {

    public SQLException() {
        super();
    }

    public SQLException(String error) {
        super(error);
    }

    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
