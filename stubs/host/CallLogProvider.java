/*
 * Stand-in for the phone's call log provider (authority "call_log"), which Robolectric does not have:
 * one SQLite table of date, type, duration, number and name, queried as the app queries it.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CallLogProvider extends ContentProvider {
    protected SQLiteDatabase db;
    protected String table = "calls";
    protected String columns = "date integer, type integer, duration integer, number text, name text";

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table " + table + " (_id integer primary key autoincrement, " + columns + ")");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored here, so a uri for one call or a filter returns the whole table. The
        // platform provider narrows results by uri.
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // The platform provider returns a MIME type for its call URIs; this one always returns
        // null.
        return null;
    }
}
