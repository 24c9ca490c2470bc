/*
 * Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), whose native libraries
 * do not load under Robolectric: the members greenDAO 3.2.2's encrypted database path calls, written
 * from those calls. It hands everything on to android.database.sqlite, a plain on-device SQLite
 * database: the passphrase is accepted as given and nothing is encrypted.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;
import android.database.SQLException;

/**
 * An open database: a thin wrapper around an android.database.sqlite.SQLiteDatabase.
 */
public class SQLiteDatabase {

    /** Only the type is used (greenDAO passes null); a plain SQLite cursor is always created. */
    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase delegate;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase delegate) {
        this.delegate = delegate;
    }

    /** Nothing to load: the platform's SQLite library is used. */
    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql) throws SQLException {
        delegate.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        delegate.execSQL(sql, bindArgs);
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new PlainCursor(delegate.rawQuery(sql, selectionArgs));
    }

    public SQLiteStatement compileStatement(String sql) throws SQLException {
        return new SQLiteStatement(delegate.compileStatement(sql));
    }

    public void beginTransaction() {
        delegate.beginTransaction();
    }

    public void endTransaction() {
        delegate.endTransaction();
    }

    public boolean inTransaction() {
        return delegate.inTransaction();
    }

    public void setTransactionSuccessful() {
        delegate.setTransactionSuccessful();
    }

    public boolean isDbLockedByCurrentThread() {
        return delegate.isDbLockedByCurrentThread();
    }

    public void close() {
        delegate.close();
    }

    /** A platform cursor seen as an SQLCipher cursor. */
    private static final class PlainCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        PlainCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
