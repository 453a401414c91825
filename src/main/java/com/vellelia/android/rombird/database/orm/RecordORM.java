package com.vellelia.android.rombird.database.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.vellelia.android.rombird.database.DatabaseHelper;
import com.vellelia.android.rombird.record.Record;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * RecordORM is an ORM class that performs queries for the Record table
 *
 * @see com.vellelia.android.rombird.record.Record
 */
public class RecordORM {
    /**
     * Names are qualified with RecordORM because a plain reference to a field declared further
     * down would be an illegal forward reference. As compile-time constants, their values are
     * already known here.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + RecordORM.TABLE_NAME + " (" +
            RecordORM.COLUMN_ID + " " + RecordORM.COLUMN_ID_TYPE +
            RecordORM.COMMA_SEP + RecordORM.COLUMN_DATE + " " + RecordORM.COLUMN_DATE_TYPE +
            RecordORM.COMMA_SEP + RecordORM.COLUMN_SPECIES + " " + RecordORM.COLUMN_SPECIES_TYPE +
            RecordORM.COMMA_SEP + RecordORM.COLUMN_SPECIES_LAT + " " + RecordORM.COLUMN_SPECIES_LAT_TYPE +
            RecordORM.COMMA_SEP + RecordORM.COLUMN_OBSERVER + " " + RecordORM.COLUMN_OBSERVER_TYPE +
            RecordORM.COMMA_SEP + RecordORM.COLUMN_LOCATION + " " + RecordORM.COLUMN_LOCATION_TYPE +
            ")";

    /**
     * IF EXISTS keeps the drop from failing when the table was never created.
     */
    public static final String SQL_DROP_TABLE =
            "DROP TABLE IF EXISTS " + RecordORM.TABLE_NAME;

    private static final String TAG = "RecordORM";
    private static final String TABLE_NAME = "record";

    private static final String COLUMN_ID = "id";
    /**
     * INTEGER PRIMARY KEY makes id SQLite's rowid alias, so each id is unique and lookups by id
     * return at most one row.
     */
    private static final String COLUMN_ID_TYPE = "INTEGER PRIMARY KEY";

    private static final String COLUMN_SPECIES = "species";
    private static final String COLUMN_SPECIES_TYPE = "TEXT";

    private static final String COLUMN_SPECIES_LAT = "specieslat";
    private static final String COLUMN_SPECIES_LAT_TYPE = "TEXT";

    private static final String COLUMN_OBSERVER = "observer";
    private static final String COLUMN_OBSERVER_TYPE = "TEXT";

    private static final String COLUMN_DATE = "date";
    /**
     * Holds the date as milliseconds since the epoch, written from Date.getTime() and read back
     * with new Date(long).
     */
    private static final String COLUMN_DATE_TYPE = "INTEGER";

    private static final String COLUMN_LOCATION = "location";
    private static final String COLUMN_LOCATION_TYPE = "TEXT";

    private static final String COMMA_SEP = ", ";

    /**
     * Returns a page of Records with a page size of 50 per query
     *
     * @param context
     * @param page
     * @return If the query is successful, returns a List of Records
     */
    public static List<Record> getRecords(Context context, int page) {
        // The default page size is 50, and pages start at 0.
        return getRecords(context, page, 50);
    }

    /**
     * Method that is responsible for fetching a list of records from the Database and returns them
     *
     * @param context
     * @param page
     * @param count
     * @return If the query is successful, returns a List of Records
     */
    public static List<Record> getRecords(Context context, int page, int count) {
        // Stays null when the database is not open or the page has no rows, so callers get null
        // rather than an empty list.
        List<Record> recordList = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        if(database != null && database.isOpen()) {
            // SQLite reads "LIMIT a, b" as skip a rows and return b. For example, page 2 with
            // count 50 gives LIMIT 100, 50, which is the 101st to 150th rows in ascending date
            // order.
            String query = "SELECT * FROM " + TABLE_NAME + " ORDER by " + COLUMN_DATE +
                    " LIMIT " + (page * count) + COMMA_SEP + count;

            Cursor cursor = database.rawQuery(query, null);

            Log.i(TAG, "Loaded " + cursor.getCount() + " records...");

            if(cursor.getCount() > 0) {
                recordList = new ArrayList<>();

                // The cursor starts before the first row. The loop ends once it moves past the
                // last one.
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    Record record = cursorToRecord(cursor);

                    recordList.add(record);
                    cursor.moveToNext();
                }

                Log.i(TAG, "Records loaded successfully.");
            }
            cursor.close();
        }

        return recordList;
    }

    /**
     * Method that searches in the database for a record with the given ID and returns the record
     *
     * @param context
     * @param id
     * @return If the record is found returns it, or NULL otherwise.
     */
    public static Record findRecordById(Context context, long id) {
        Record record = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        if(database != null && database.isOpen()) {
            Log.i(TAG, "Loading Record[" + id + "]...");

            // id is the primary key, so at most one row matches and only the first is read.
            String query = "SELECT * FROM " + TABLE_NAME +
                    " WHERE " + COLUMN_ID + " = " + id;
            Cursor cursor = database.rawQuery(query, null);

            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                record = cursorToRecord(cursor);

                Log.i(TAG, "Record loaded successfully!");
            }
            cursor.close();
        }

        return record;
    }

    /**
     * Method that responsible for inserting a new row into the database from the given Record.
     *
     * @param context
     * @param record Contains details about a Record
     * @return If the row was successfully added to the database returns TRUE, FALSE otherwise.
     */
    public static boolean insertRecord(Context context, Record record) {
        // The record's date must be non-null. It is dereferenced here, outside the try below, so a
        // null date throws from this method instead of returning false.
        ContentValues values = recordToContentValues(record);
        boolean result = false;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        if(database != null) {
            try {
                // CONFLICT_REPLACE makes a record whose id already exists overwrite that row
                // instead of failing, so this works as insert-or-replace.
                long id = database.insertWithOnConflict(TABLE_NAME, COLUMN_ID, values,
                        SQLiteDatabase.CONFLICT_REPLACE);

                Log.i(TAG, "Inserted new Record with ID: " + id);
                result = true;

            } catch(NullPointerException ex) {
                Log.e(TAG, "Failed to insert Record[" + record.getId() +
                        "] due to: " + ex);
            }
        }

        return result;
    }

    /**
     * Takes a list of Records and perform batch query
     *
     * @param context
     * @param recordList Contains a list of Records
     * @return If the rows were successfully added to the database returns TRUE, FALSE otherwise.
     */
    public static boolean insertRecords(Context context, List<Record> recordList) {
        // Every record is converted before the database is touched, so a record with a null date
        // stops the batch before any row is written.
        List<ContentValues> contentValuesList = new ArrayList<>();
        boolean result = false;

        // Lista de ContentValues proprios do Android
        for(Record record : recordList) {
            contentValuesList.add(recordToContentValues(record));
        }

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        if(database != null) {
            try {
                // The inserts run in one transaction, so they are committed together.
                database.beginTransaction();

                for (ContentValues values : contentValuesList) {
                    long id = database.insertWithOnConflict(TABLE_NAME, COLUMN_ID, values,
                            SQLiteDatabase.CONFLICT_REPLACE);

                    Log.i(TAG, "Inserted new Record with ID: " + id);
                }

                // Must come before endTransaction. Without it, endTransaction rolls back every
                // insert in the batch.
                database.setTransactionSuccessful();
                result = true;

            } catch(NullPointerException ex) {
                Log.e(TAG, "Failed to insert RecordList[" + recordList.size() +
                        "] due to: " + ex);
            } finally {
                // Also when an insert throws, so that the database is not left locked.
                database.endTransaction();
            }
        }

        return result;
    }

    /**
     * Takes a Record and updated the database.
     *
     * @param context
     * @param record
     * @return If row was successfully updated in the database returns TRUE, FALSE otherwise.
     */
    public static boolean updateRecord(Context context, Record record) {
        ContentValues values = recordToContentValues(record);
        boolean result = false;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        if(database != null) {
            try {
                Log.i(TAG, "Updating Record[" + record.getId() + "]...");

                // If no row has this id, nothing is written and the method returns false.
                result = database.update(TABLE_NAME, values, COLUMN_ID + " = " + record.getId(), null) > 0;
            } catch(NullPointerException ex) {
                Log.e(TAG, "Failed to update Record[" + record.getId() +
                        "] due to: " + ex);
            }
        }

        return result;
    }

    /**
     * Method that converts a Record into a ContentValues
     *
     * @param record
     * @return Returns a ContentValues
     */
    private static ContentValues recordToContentValues(Record record) {
        ContentValues values = new ContentValues();

        // The id is put explicitly, so an insert keeps the caller's id rather than letting SQLite
        // assign one.
        values.put(COLUMN_ID, record.getId());
        values.put(COLUMN_DATE, record.getDate().getTime());
        values.put(COLUMN_SPECIES, record.getSpecies());
        values.put(COLUMN_SPECIES_LAT, record.getSpecies_lat());
        values.put(COLUMN_OBSERVER, record.getObserver());
        values.put(COLUMN_LOCATION, record.getLocation());

        return values;
    }

    /**
     * Converts a Cursor into a Record
     *
     * @param cursor
     * @return Returns a populated record
     */
    private static Record cursorToRecord(Cursor cursor) {
        Record record = new Record();

        // Columns are looked up by name, so their order in the SELECT * result does not matter.
        record.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
        // Reverses getTime(): the stored epoch milliseconds become a Date again.
        record.setDate(new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE))));
        record.setSpecies(cursor.getString(cursor.getColumnIndex(COLUMN_SPECIES)));
        record.setSpecies_lat(cursor.getString(cursor.getColumnIndex(COLUMN_SPECIES_LAT)));
        record.setObserver(cursor.getString(cursor.getColumnIndex(COLUMN_OBSERVER)));
        record.setLocation(cursor.getString(cursor.getColumnIndex(COLUMN_LOCATION)));

        return record;
    }
}
