/*
 * Serves a fake phone-number table to the app under test. A query on the Phone content URI, or on
 * any path under it, returns one row per entry of CONTACTS, in list order. Any other URI returns
 * an empty cursor with the requested columns. CONTACTS is read when each query runs, so entries
 * added before a query show up in its result.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts provider, as the host gives it: the phone numbers of the contacts in
 * {@link #CONTACTS} (name and number each).
 */
public class PhoneContacts extends ContentProvider {
    /**
     * Each entry is {name, number}. The list index plus one becomes the row's contact id. The list
     * is static, so entries stay across tests until they are removed.
     */
    public static final List<String[]> CONTACTS = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // The cursor's columns are exactly the caller's projection. RowBuilder.add(column, value)
        // drops values for columns that are not in it, so a caller gets only the columns it asked
        // for.
        MatrixCursor cursor = new MatrixCursor(projection);
        // A prefix match, so the table URI and any URI under it all get every contact. Selection,
        // args and sort are never applied.
        if (!uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
            return cursor;
        }
        // Ids run from 1 to size. With two entries the rows are (1, first name, first number) and
        // (2, second name, second number). PHOTO_ID is always 0.
        for (int id = 1; id <= CONTACTS.size(); id++) {
            cursor.newRow().add(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id)
                    .add(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, CONTACTS.get(id - 1)[0])
                    .add(ContactsContract.CommonDataKinds.Phone.NUMBER, CONTACTS.get(id - 1)[1])
                    .add(ContactsContract.CommonDataKinds.Phone.PHOTO_ID, 0L);
        }
        return cursor;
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
