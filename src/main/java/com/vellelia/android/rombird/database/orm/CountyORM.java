package com.vellelia.android.rombird.database.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.vellelia.android.rombird.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapping class for counties, convenient for storing a county into the RomBird database.
 * @see DatabaseHelper for reference.
 */
public class CountyORM
{
	/**
	 * Shares its tag with RecordDetailsORM, so county and record messages appear under the same
	 * log tag.
	 */
	private static final String TAG = "RecordORM";

	private static final String TABLE_NAME = "county";

	private static final String COLUMN_ID = "id";
	/**
	 * insertCounty never sets id, so SQLite assigns it. The replace-on-conflict insert therefore
	 * never replaces, and inserting the same county twice stores two rows.
	 */
	private static final String COLUMN_ID_TYPE = "INTEGER PRIMARY KEY";
	private static final String COLUMN_COUNTY = "county";
	private static final String COLUMN_COUNTY_TYPE = "TEXT";

	private static final String COMMA_SEP = ", ";

	/**
	 * SQL query for reference.
	 */
	public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ COLUMN_ID + 		" " + COLUMN_ID_TYPE + 		COMMA_SEP
			+ COLUMN_COUNTY + 	" " + COLUMN_COUNTY_TYPE	+ 	")";
	
	public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	// -------------------------------------------------------------------------
	// Static methods

	/**
	 * The method queries the database and loads from it all the counties.
	 * @param context: The context, required for obtaining the database.
	 * @return A list of counties upon success, null if no county could be found.
	 */
	public static List<String> getCounties(Context context)
	{
		// Stays null when the table is empty or the database is not open. Callers must treat null
		// as "no counties" instead of expecting an empty list.
		List<String> data = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		// Ids are assigned by SQLite on insert, so ordering by id returns counties in the order
		// they were inserted.
		String sql = "SELECT * FROM " + TABLE_NAME + " ORDER by " + COLUMN_ID;

		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

		db = dbHelper.getReadableDatabase();
		if (db != null && db.isOpen())
		{
			cursor = db.rawQuery(sql, null);

			if (cursor.getCount() > 0)
			{
				data = new ArrayList<String>();
				cursor.moveToFirst();

				while (!cursor.isAfterLast())
				{
					String county = cursorToString(cursor);
					data.add(county);
					cursor.moveToNext();
				}

				Log.i(TAG, "Counties loaded successfully.");
			}
			cursor.close();
		}
		return data;

	}
	

	/**
	 * The method inserts a County into the database.
	 * @param context: The context, required for obtaining the database.
	 * @param county: The County to be inserted into the database.
	 * @return True upon success, false otherwise.
	 */
	public static boolean insertCounty(Context context, String county)
	{
		boolean hasSucceeded = false;

		ContentValues values = stringToContentValues(county);

		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try
		{
			if (db != null)
			{
				long id = db.insertWithOnConflict(TABLE_NAME, COLUMN_ID, values, SQLiteDatabase.CONFLICT_REPLACE);
				Log.i(TAG, "Inserted new Species with ID: " + id);

				hasSucceeded = true;
			}
		}
		catch (NullPointerException ex)
		{
			Log.e(TAG, "Failed to insert Species["+ county +"] due to: "+ ex);
		}
		return hasSucceeded;
	}
	// -------------------------------------------------------------------------
	// Private methods

	/**
	 * Utility method for converting a String object to a {@link ContentValues}
	 * object, for more convenient database manipulations.
	 * This method does not insert the county into the database directly.
	 * @param county : The object to convert.
	 * @return The corresponding ContentValues object.
	 */
	private static ContentValues stringToContentValues(String county)
	{
		ContentValues values = new ContentValues();

		values.put(COLUMN_COUNTY, county);

		return values;
	}
	
	/**
	 * Utility method for reading the county name from the current database row
	 * of a cursor.
	 * @param cursor : The cursor to convert.
	 * @return The corresponding county name.
	 */
	private static String cursorToString(Cursor cursor){
		// The column is found by name, so this keeps working with SELECT * whatever the column
		// order.
		return cursor.getString(cursor.getColumnIndex(COLUMN_COUNTY));	
	}
}
