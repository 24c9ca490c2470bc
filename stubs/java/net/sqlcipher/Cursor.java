/*
 * Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), whose native libraries
 * do not load under Robolectric: the members greenDAO 3.2.2's encrypted database path calls, written
 * from those calls. It hands everything on to android.database.sqlite, a plain on-device SQLite
 * database: the passphrase is accepted as given and nothing is encrypted.
 */
package net.sqlcipher;

/**
 * The cursor type SQLiteDatabase.rawQuery returns; greenDAO hands it on as an android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
