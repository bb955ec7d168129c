package com.norvomex.call.record.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;

import com.norvomex.call.record.db.CallRecordDatabase;
import com.norvomex.call.record.model.StringPair;

/**
 * Copies phone numbers from the system contacts into the local contacts table, one row per phone
 * data row, paired with the contact's display name.
 */
public class ContactSyncer {

    /**
     * Rebuilds the contacts table from the phone numbers in the system contacts.
     */
    public void syncContacts(Context context) {
        if (context == null) {
            return;
        }
        CallRecordDatabase database = CallRecordDatabase.getInstance(context);
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        try {
            // Each sync is a full rebuild. A failed drop is logged and ignored, and the create
            // below still runs.
            database.dropTable(writableDatabase, "contacts_table_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // CallUtils checks numbers against a table with this same name, so the two names must stay
        // identical.
        database.createContactTable(writableDatabase, "contacts_table_name");
        ContentResolver contentResolver = context.getContentResolver();
        // The column indexes read below (0 to 3) follow this order.
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID
        };
        // If the cursor is null, the sync ends after the table has already been recreated.
        Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
        if (phones == null) {
            return;
        }
        int count = phones.getCount();
        if (count > 0) {
            while (phones.moveToNext()) {
                String contactId = phones.getString(0);
                String phoneNumber = phones.getString(1);
                String contactName = phones.getString(2);
                long photoId = phones.getLong(3);
                if (photoId > 0) {
                    String[] projections = new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO};
                    Cursor c = contentResolver.query(ContactsContract.RawContactsEntity.CONTENT_URI, projections, ContactsContract.RawContactsEntity.CONTACT_ID + " = ? and " + ContactsContract.RawContactsEntity.MIMETYPE + " = ? and " + ContactsContract.RawContactsEntity.DELETED + " = ?",
                            new String[]{contactId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, "0"}, null);
                    if (c.moveToNext()) {
                        c.getBlob(0);
                    }
                    c.close();
                }
                phoneNumber = cleanNumber(phoneNumber);
                // Only the normalized number is stored: cleanNumber strips the prefixes in its
                // order, each applied to the previous result, and then dashes and spaces. For
                // example, "+86 138-1234-5678" becomes "13812345678".
                StringPair stringPair = new StringPair(contactName, phoneNumber);
                database.insertContact(writableDatabase, "contacts_table_name", stringPair);
            }
        }
        phones.close();
        writableDatabase.close();
    }

    /**
     * Strips country prefixes, dashes and spaces from a number, as the contacts table stores it. A
     * code without "+" or "00" counts only as a group of its own ("86 138..."), so that a local
     * number that merely begins with those digits keeps them.
     */
    public static String cleanNumber(String phoneNumber) {
        return phoneNumber.replaceAll("^(\\+86)", "")
                .replaceAll("^(86)(?=[ -])", "")
                .replaceAll("^(0086)", "")
                .replaceAll("^(\\+01)", "")
                .replaceAll("^(01)(?=[ -])", "")
                .replaceAll("^(0001)", "")
                .replaceAll("^(\\+66)", "")
                .replaceAll("^(66)(?=[ -])", "")
                .replaceAll("^(0066)", "")
                .replaceAll("^(\\+55)", "")
                .replaceAll("^(55)(?=[ -])", "")
                .replaceAll("^(0055)", "")
                .replaceAll("^(\\+52)", "")
                .replaceAll("^(52)(?=[ -])", "")
                .replaceAll("^(0052)", "")
                .replaceAll("-", "").replaceAll(" ", "")
                .trim();
    }
}
