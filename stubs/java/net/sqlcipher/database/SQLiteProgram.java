// Stand-in for sqlcipher's net.sqlcipher.database.SQLiteProgram: hands on to the platform
// android.database.sqlite.SQLiteStatement it wraps.
package net.sqlcipher.database;

public abstract class SQLiteProgram {

    final android.database.sqlite.SQLiteStatement statement;

    SQLiteProgram(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        statement.bindBlob(index, value);
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    public void close() {
        statement.close();
    }
}
