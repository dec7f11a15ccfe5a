/*
 * Stand-in for the phone's contacts provider (authority "com.android.contacts"), which Robolectric
 * does not have: the Data rows (_id, contact_id, lookup, display_name, data1, mimetype) in SQLite,
 * and phone_lookup/NUMBER answering the display_name of that phone number.
 */
package host;

import android.database.Cursor;
import android.net.Uri;

public class ContactsProvider extends CallLogProvider {
    public static final String PHONE = "vnd.android.cursor.item/phone_v2";
    public static final String NAME = "vnd.android.cursor.item/name";

    public ContactsProvider() {
        table = "data";
        columns = "contact_id integer, lookup text, display_name text, data1 text, mimetype text";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("phone_lookup".equals(uri.getPathSegments().get(0))) {
            return db.query(table, projection, "mimetype=? and data1=?",
                    new String[]{PHONE, uri.getLastPathSegment()}, null, null, null, "1");
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
