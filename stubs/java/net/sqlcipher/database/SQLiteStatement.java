// Stand-in for sqlcipher's net.sqlcipher.database.SQLiteStatement: a compiled statement that hands
// on to android.database.sqlite.SQLiteStatement (no encryption).
package net.sqlcipher.database;

public class SQLiteStatement extends SQLiteProgram {

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        super(statement);
    }

    public void execute() {
        try {
            statement.execute();
        } catch (android.database.sqlite.SQLiteException e) {
            // Every platform error, including a constraint failure or a query with no row, arrives
            // here as a plain SQLiteException, whereas sqlcipher throws its own subclasses such as
            // SQLiteConstraintException or SQLiteDoneException.
            throw SQLiteException.from(e);
        }
    }

    public long executeInsert() {
        try {
            return statement.executeInsert();
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public int executeUpdateDelete() {
        try {
            return statement.executeUpdateDelete();
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public long simpleQueryForLong() {
        try {
            return statement.simpleQueryForLong();
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public String simpleQueryForString() {
        try {
            return statement.simpleQueryForString();
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }
}
