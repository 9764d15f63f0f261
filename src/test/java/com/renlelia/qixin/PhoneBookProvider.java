/*
 * Stands in for the phone's contacts provider under the contacts authority. It answers every query
 * from the static ROWS list, shaped to the requested columns. install clears and refills ROWS and
 * then registers the provider, so a test calls it before the app reads contacts. Inserts, deletes
 * and updates change nothing.
 */
package com.renlelia.qixin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/** Test helper: the phone's contacts (com.android.contacts) as the test fills them: phone rows only. */
public class PhoneBookProvider extends ContentProvider {

    /** rows: {contact id, display name, number} */
    public static final List<String[]> ROWS = new ArrayList<String[]>();

    public static void install(String[]... rows) {
        ROWS.clear();
        for (String[] r : rows) {
            ROWS.add(r);
        }
        // Registering under the contacts authority makes resolver queries from the app reach this
        // class.
        org.robolectric.Robolectric.setupContentProvider(PhoneBookProvider.class, android.provider.ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // With no projection, the cursor has contact id, display name and number, in that order.
        String[] cols = projection != null ? projection : new String[] {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER};
        MatrixCursor c = new MatrixCursor(cols);
        for (String[] r : ROWS) {
            // With a selection and exactly two args, a row is skipped only when both its number
            // differs from args[0] and its name differs from args[1]. The selection text itself is
            // not read, and any other query returns every row. For example, args {"13900000009",
            // "x"} keeps only the second installed row.
            if (selection != null && args != null && args.length == 2 && !r[2].equals(args[0]) && !r[1].equals(args[1])) {
                continue;
            }
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                // Any requested column other than those three is filled with null.
                row[i] = cols[i].equals(Phone.CONTACT_ID) ? r[0] : cols[i].equals(Phone.DISPLAY_NAME) ? r[1]
                        : cols[i].equals(Phone.NUMBER) ? r[2] : null;
            }
            c.addRow(row);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
