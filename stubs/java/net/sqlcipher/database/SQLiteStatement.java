/*
 * Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), whose native libraries
 * do not load under Robolectric: the members greenDAO 3.2.2's encrypted database path calls, written
 * from those calls. It hands everything on to android.database.sqlite, a plain on-device SQLite
 * database: the passphrase is accepted as given and nothing is encrypted.
 */
package net.sqlcipher.database;

/**
 * A compiled statement: a thin wrapper around an android.database.sqlite.SQLiteStatement.
 */
public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement delegate;

    SQLiteStatement(android.database.sqlite.SQLiteStatement delegate) {
        this.delegate = delegate;
    }

    public void bindNull(int index) {
        delegate.bindNull(index);
    }

    public void bindLong(int index, long value) {
        delegate.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        delegate.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        delegate.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        delegate.bindBlob(index, value);
    }

    public void clearBindings() {
        delegate.clearBindings();
    }

    public void execute() {
        delegate.execute();
    }

    public long executeInsert() {
        return delegate.executeInsert();
    }

    public long simpleQueryForLong() {
        return delegate.simpleQueryForLong();
    }

    public void close() {
        delegate.close();
    }
}
