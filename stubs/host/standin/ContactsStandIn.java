package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the device's contacts provider: contacts put in by a test, queried by display
 * name (LIKE '%text%') and, for one contact id, its phone numbers and postal addresses.
 */
public final class ContactsStandIn extends ContentProvider {

    private static final List<String[]> CONTACTS = new CopyOnWriteArrayList<>();

    /** Registers the provider under the contacts authority. */
    public static void install() {
        CONTACTS.clear();
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    public static void addContact(String name, String phone, String address) {
        CONTACTS.add(new String[] {String.valueOf(CONTACTS.size() + 1), name, phone, address});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Ignores selection and sortOrder, which the device's provider applies, and matches on
     * selectionArgs[0] alone: a name fragment under /contacts, else a contact id.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String path = uri.getPath();
        for (String[] contact : CONTACTS) {
            if (path.startsWith("/contacts")) {
                String text = selectionArgs[0].replace("%", "").toLowerCase();
                if (contact[1].toLowerCase().contains(text)) {
                    cursor.addRow(row(projection, contact, null));
                }
            } else if (contact[0].equals(selectionArgs[0])) {
                cursor.addRow(row(projection, contact, path));
            }
        }
        return cursor;
    }

    private static Object[] row(String[] projection, String[] contact, String dataPath) {
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            switch (projection[i]) {
                case ContactsContract.Contacts._ID: row[i] = contact[0]; break;
                case ContactsContract.Contacts.DISPLAY_NAME: row[i] = contact[1]; break;
                case ContactsContract.Contacts.LOOKUP_KEY: row[i] = "lookup-" + contact[0]; break;
                // phone number and postal address share the data1 column
                case ContactsContract.Data.DATA1: row[i] = dataPath.contains("postal") ? contact[3] : contact[2]; break;
                default: row[i] = null;
            }
        }
        return row;
    }

    /**
     * getType gives null and the three writes below throw, where the device's provider returns
     * MIME types and accepts inserts, deletes and updates.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
