/*
 * Stores call records and contact name/number pairs in the SQLite file "contacts.db" through one
 * shared helper instance, with a table layout and name chosen by the caller for each call. The
 * schema hooks do nothing, so no table exists until createCallTable or createContactTable runs;
 * callers must create a table before inserting into or querying it. Every data method takes an
 * open SQLiteDatabase from the caller and splices the table name into the SQL text, while row
 * values go in as bound arguments. Queries, deletes and lookups catch and print exceptions,
 * returning an empty list or false; inserts report failure as false.
 */
package com.norvomex.call.record.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.norvomex.call.record.model.CallRecord;
import com.norvomex.call.record.model.StringPair;

import java.util.ArrayList;

public class CallRecordDatabase extends SQLiteOpenHelper {
    /**
     * The single helper, built on the first getInstance call and then returned to every later
     * caller.
     */
    private static CallRecordDatabase mCallRecordDatabase = null;

    /**
     * Returns the shared CallRecordDatabase instance, creating it on first use.
     */
    public static synchronized CallRecordDatabase getInstance(Context context) {
        // The method is synchronized, so two threads cannot both see null here and build two
        // helpers over the same file.
        if (mCallRecordDatabase == null) {
            mCallRecordDatabase = new CallRecordDatabase(context);
        }
        return mCallRecordDatabase;
    }

    private CallRecordDatabase(Context context) {
        // Version 1 with a null cursor factory; the lifecycle hooks below are empty, so the
        // version number never triggers schema work.
        super(context, "contacts.db", null, 1);
    }

    /**
     * Left empty on purpose: a new database file starts with no tables, and callers add them by
     * name later.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * Counts sqlite_master rows of type table with the trimmed name, so " calls " looks up calls;
     * a null name, a count of zero or any exception gives false.
     */
    public boolean tableExists(SQLiteDatabase db, String tableName) {
        boolean result = false;

        if (null == tableName) {
            return false;
        }

        try {
            Cursor cursor = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =? ", new String[]{tableName.trim()});
            if (null != cursor && cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }

                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * An empty override replaces SQLiteOpenHelper's default, which throws when the file's version
     * is newer than 1, so such a file opens without error.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * IF NOT EXISTS makes repeat calls harmless; every column is TEXT, so dates and durations are
     * compared as strings.
     */
    public void createCallTable(SQLiteDatabase db, String tableName) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName +
                " (call_name TEXT, call_number TEXT, call_direction TEXT, call_date TEXT, call_duration TEXT, call_record_path TEXT );");
    }

    /**
     * The six fields bind in the same order as the column list; binding runs outside the try, so
     * an exception there reaches the caller instead of becoming false.
     */
    public boolean insertCallRecord(SQLiteDatabase db, String tableName, CallRecord callRecord) {
        boolean result = true;
        SQLiteStatement statement = db.compileStatement("insert into " + tableName +
                "(call_name,call_number,call_direction,call_date,call_duration,call_record_path)" +
                "values(?,?,?,?,?,?)");
        statement.bindString(1, callRecord.contactName);
        statement.bindString(2, callRecord.phoneNumber);
        statement.bindString(3, callRecord.direction);
        statement.bindString(4, callRecord.date);
        statement.bindString(5, callRecord.duration);
        statement.bindString(6, callRecord.filePath);

        // Only a failed execute, such as a missing table, turns the result into false; finally
        // closes the statement on both paths.
        try {
            statement.executeInsert();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            statement.close();
        }

        return result;
    }

    public ArrayList<CallRecord> queryCallRecords(SQLiteDatabase db, String tableName) {
        ArrayList<CallRecord> records = new ArrayList<>();
        try {
            // call_date is TEXT, so the DESC order is string order: "9" comes before "10".
            Cursor cursor = db.rawQuery("select call_name,call_number,call_direction,call_date,call_duration,call_record_path from " + tableName + " order by call_date DESC", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Cursor indexes 0 to 5 follow the select list and are passed in the
                    // constructor's argument order.
                    CallRecord record = new CallRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5));
                    records.add(record);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Removes every row with that path, duplicates included; unlike deleteContact it does not
     * check tableExists, so a missing table is caught and printed here.
     */
    public void deleteCallRecord(SQLiteDatabase db, String tableName, String path) {
        try {
            db.execSQL("delete from " + tableName + " where call_record_path=?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void createContactTable(SQLiteDatabase db, String tableName) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName +
                " (name TEXT, phoneNum TEXT );");
    }

    /**
     * No try here, so SQL errors propagate to the caller.
     */
    public void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * There is no unique constraint, so inserting the same pair twice stores two rows.
     */
    public boolean insertContact(SQLiteDatabase db, String tableName, StringPair stringPair) {
        boolean result = true;
        SQLiteStatement statement = db.compileStatement("insert into " + tableName +
                "(name,phoneNum)values(?,?)");
        statement.bindString(1, stringPair.first);
        statement.bindString(2, stringPair.second);
        try {
            statement.executeInsert();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            statement.close();
        }

        return result;
    }

    /**
     * Both name and number must match exactly, and all matching rows go at once.
     */
    public void deleteContact(SQLiteDatabase db, String tableName, StringPair stringPair) {
        try {
            if (tableExists(db, tableName)) {
                db.execSQL("delete from " + tableName + " where name=? and phoneNum=?", new String[]{stringPair.first, stringPair.second});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sorted by name in text order; failures print and return what was collected so far.
     */
    public ArrayList<StringPair> queryContacts(SQLiteDatabase db, String tableName) {
        ArrayList<StringPair> contactList = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("select name,phoneNum from " + tableName + " order by name", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String num = cursor.getString(1);
                    StringPair pair = new StringPair(name, num);
                    contactList.add(pair);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contactList;
    }

    /**
     * Exact text match on phoneNum; getCount runs the query, and one or more rows give true, while
     * a missing table raises an exception and gives false.
     */
    public boolean hasPhoneNumber(SQLiteDatabase db, String tableName, String number) {
        boolean result = false;
        try {
            Cursor cursor = db.rawQuery("select * from " + tableName + " where phoneNum=?", new String[]{number});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    result = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
