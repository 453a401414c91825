package com.vellelia.android.rombird.database.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.vellelia.android.rombird.database.DatabaseHelper;
import com.vellelia.android.rombird.record.RecordDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Mapping class for {@link RecordDetails}, convenient for storing record details into the RomBird database.
 * @see DatabaseHelper for reference.
 */
public class RecordDetailsORM
{
	private static final String TAG = "RecordORM";

	/**
	 * One row per record id. Dates and the image list are flattened into single columns by
	 * recordToContentValues.
	 */
	private static final String TABLE_NAME = "recordDetails";

	private static final String COLUMN_ID = "id";
	private static final String COLUMN_ID_TYPE = "INTEGER PRIMARY KEY";
	private static final String COLUMN_DATE = "date";
	/**
	 * Declared TEXT, but recordToContentValues stores epoch milliseconds. With TEXT affinity
	 * SQLite keeps the number as its decimal text, and cursorToRecord's getLong converts it back:
	 * 1400000000000 round-trips unchanged.
	 */
	private static final String COLUMN_DATE_TYPE = "TEXT";
	private static final String COLUMN_SPECIES = "species";
	private static final String COLUMN_SPECIES_TYPE = "TEXT";
	private static final String COLUMN_SPECIES_LAT = "specieslat";
	private static final String COLUMN_SPECIES_LAT_TYPE = "TEXT";
	private static final String COLUMN_OBSERVER = "observer";
	private static final String COLUMN_OBSERVER_TYPE = "TEXT";
	private static final String COLUMN_LOCATION_TOWN = "location_town";
	private static final String COLUMN_LOCATION_TOWN_TYPE = "TEXT";
	private static final String COLUMN_LOCATION_REGION = "location_region";
	private static final String COLUMN_LOCATION_REGION_TYPE = "TEXT";
	private static final String COLUMN_UPLOAD_DATE = "upload_date";
	private static final String COLUMN_UPLOAD_DATE_TYPE = "TEXT";
	private static final String COLUMN_NO_OF_SPECIMENS = "no_of_specimens";
	private static final String COLUMN_NO_OF_SPECIMENS_TYPE = "INTEGER";
	private static final String COLUMN_UPLOADER_NAME = "uploader_name";
	private static final String COLUMN_UPLOADER_NAME_TYPE = "TEXT";
	private static final String COLUMN_UPLOADER_ID = "uploader_id";
	private static final String COLUMN_UPLOADER_ID_TYPE = "INTEGER";
	private static final String COLUMN_FOUNDER = "founder";
	private static final String COLUMN_FOUNDER_TYPE = "TEXT";
	private static final String COLUMN_PHOTOGRAPHER = "photographer";
	private static final String COLUMN_PHOTOGRAPHER_TYPE = "TEXT";
	private static final String COLUMN_GENRE = "genre";
	private static final String COLUMN_GENRE_TYPE = "TEXT";
	private static final String COLUMN_AGE = "age";
	private static final String COLUMN_AGE_TYPE = "TEXT";
	private static final String COLUMN_DESCRIPTION = "description";
	private static final String COLUMN_DESCRIPTION_TYPE = "TEXT";
	private static final String COLUMN_IMAGES = "images";
	/**
	 * Holds every image URL joined by commas, each followed by a comma, e.g. "a.jpg,b.jpg,".
	 */
	private static final String COLUMN_IMAGES_TYPE = "TEXT";

	private static final String COMMA_SEP = ", ";

	/**
	 * SQL query for reference.
	 */
	public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ COLUMN_ID + 				 " " + COLUMN_ID_TYPE 				+ 	COMMA_SEP 
			+ COLUMN_DATE + 			 " " + COLUMN_DATE_TYPE 			+ 	COMMA_SEP
			+ COLUMN_SPECIES + 			 " " + COLUMN_SPECIES_TYPE 			+ 	COMMA_SEP
			+ COLUMN_SPECIES_LAT + 		 " " + COLUMN_SPECIES_LAT_TYPE 		+	COMMA_SEP
			+ COLUMN_OBSERVER + 		 " " + COLUMN_OBSERVER_TYPE			+	COMMA_SEP
			+ COLUMN_LOCATION_TOWN +     " " + COLUMN_LOCATION_TOWN_TYPE	+ 	COMMA_SEP
			+ COLUMN_LOCATION_REGION +   " " + COLUMN_LOCATION_REGION_TYPE 	+ 	COMMA_SEP
			+ COLUMN_UPLOAD_DATE + 		 " " + COLUMN_UPLOAD_DATE_TYPE 		+	COMMA_SEP
			+ COLUMN_NO_OF_SPECIMENS + 	 " " + COLUMN_NO_OF_SPECIMENS_TYPE 	+	COMMA_SEP
			+ COLUMN_UPLOADER_NAME + 	 " " + COLUMN_UPLOADER_NAME_TYPE	+ 	COMMA_SEP
			+ COLUMN_UPLOADER_ID + 	 	 " " + COLUMN_UPLOADER_ID_TYPE		+ 	COMMA_SEP
			+ COLUMN_FOUNDER + 			 " " + COLUMN_FOUNDER_TYPE 			+ 	COMMA_SEP
			+ COLUMN_PHOTOGRAPHER + 	 " " + COLUMN_PHOTOGRAPHER_TYPE 	+	COMMA_SEP
			+ COLUMN_GENRE + 		 	 " " + COLUMN_GENRE_TYPE		 	+	COMMA_SEP
			+ COLUMN_AGE + 				 " " + COLUMN_AGE_TYPE 				+ 	COMMA_SEP
			+ COLUMN_DESCRIPTION + 		 " " + COLUMN_DESCRIPTION_TYPE 		+	COMMA_SEP
			+ COLUMN_IMAGES + 			 " " + COLUMN_IMAGES_TYPE 			+	")";

	public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	// -------------------------------------------------------------------------
	// Static methods

	/**
	 * The method queries the database and loads from it a record with a specific ID.
	 * @param context: The context, required for obtaining the database.
	 * @param id: The ID of the Record to find.
	 * @return The Record if found in the database, null otherwise.
	 */
	public static RecordDetails findRecordById(Context context, long id)
	{
		// Stays null when no row has this id or the database is not open.
		RecordDetails entity = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

		db = dbHelper.getReadableDatabase();
		if (db != null && db.isOpen())
		{
			Log.i(TAG, "Loading Record["+ id +"]...");
			// id is the primary key, so at most one row matches, and only the first row is read.
			cursor = db.rawQuery("SELECT * FROM "+ TABLE_NAME +" WHERE "+
					COLUMN_ID +" = "+ id, null);

			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				entity = cursorToRecord(cursor);

				Log.i(TAG, "Record loaded successfully!");
			}
			cursor.close();
		}
		return entity;
	}

	/**
	 * The method inserts a Record into the database.
	 * @param context: The context, required for obtaining the database.
	 * @param record: The Record to be inserted into the database.
	 * @return True upon success, false otherwise.
	 */
	public static boolean insertRecord(Context context, RecordDetails record)
	{
		boolean hasSucceeded = false;

		ContentValues values = recordToContentValues(record);

		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try
		{
			if (db != null)
			{
				// An existing row with the same id is replaced entirely, so calling this again
				// with a changed record overwrites the cached copy.
				long id = db.insertWithOnConflict(TABLE_NAME, COLUMN_ID, values, SQLiteDatabase.CONFLICT_REPLACE);
				Log.i(TAG, "Inserted new Record with ID: " + id);

				hasSucceeded = true;
			}
		}
		catch (NullPointerException ex)
		{
			Log.e(TAG, "Failed to insert Record["+ record.getId() +"] due to: "+ ex);
		}
		return hasSucceeded;
	}

	/**
	 * The method updates the row that has the ID of the given Record.
	 * @param context: The context, required for obtaining the database.
	 * @param record: The Record to be updated into the database.
	 * @return True upon success, false otherwise.
	 */
	public static boolean updateRecord(Context context, RecordDetails record)
	{
		boolean hasSucceeded = false;

		ContentValues values = recordToContentValues(record);

		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try
		{
			if (db != null)
			{
				Log.i(TAG, "Updating Record["+ record.getId() +"]...");
				String where = COLUMN_ID +" = "+ record.getId();
				// This only changes an existing row. If no row has this id, nothing is written and
				// the method returns false; unlike insertRecord, it never creates one.
				hasSucceeded = db.update(TABLE_NAME, values, where, null) > 0;
			}
		}
		catch (NullPointerException ex)
		{
			Log.e(TAG, "Failed to update Record["+ record.getId() +"] due to: "+ ex);
		}
		return hasSucceeded;
	}



	// -------------------------------------------------------------------------
	// Private methods

	/**
	 * Utility method for converting a Record object to a {@link ContentValues}
	 * object, for more convenient database manipulations.
	 * This method does not insert the record into the database directly.
	 * @param record : The object to convert.
	 * @return The corresponding ContentValues object.
	 */
	private static ContentValues recordToContentValues(RecordDetails record)
	{
		ContentValues values = new ContentValues();

		// The server's id is stored explicitly, so findRecordById can later look the record up by
		// that same id.
		values.put(COLUMN_ID, record.getId());

		// record.getDate() must not be null. The value saved is milliseconds since the epoch.
		values.put(COLUMN_DATE, record.getDate().getTime());
		values.put(COLUMN_SPECIES, record.getSpecies());
		values.put(COLUMN_SPECIES_LAT, record.getSpecies_lat());
		values.put(COLUMN_OBSERVER, record.getObserver());
		values.put(COLUMN_LOCATION_TOWN, record.getLocation_localitate());
		values.put(COLUMN_LOCATION_REGION, record.getLocation_judetul());
		values.put(COLUMN_UPLOAD_DATE, record.getDate_incarcare());
		values.put(COLUMN_NO_OF_SPECIMENS, record.getNr_exemplar());
		values.put(COLUMN_UPLOADER_NAME, record.getIncarcator());
		values.put(COLUMN_UPLOADER_ID, record.getIncarcator_id());
		values.put(COLUMN_FOUNDER, record.getGasit());
		values.put(COLUMN_PHOTOGRAPHER, record.getFotografiat());
		values.put(COLUMN_GENRE, record.getGenre());
		values.put(COLUMN_AGE, record.getVarsta());
		values.put(COLUMN_DESCRIPTION, record.getDescriere());
		// Image URLs are stored as one comma-separated string
		StringBuilder sb = new StringBuilder();
		for (String s : record.getImages()) {
		    sb.append(s);
		    sb.append(",");
		}
		values.put(COLUMN_IMAGES, sb.toString());

		return values;
	}

	/**
	 * Utility method for converting the current database row of a cursor into a
	 * Record object, for more convenient data manipulations.
	 * @param cursor : The cursor to convert.
	 * @return The corresponding Record object.
	 */
	private static RecordDetails cursorToRecord(Cursor cursor)
	{
		RecordDetails record = new RecordDetails();
		record.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
		record.setDate(new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE))));
		record.setSpecies(cursor.getString(cursor.getColumnIndex(COLUMN_SPECIES)));
		record.setSpecies_lat(cursor.getString(cursor.getColumnIndex(COLUMN_SPECIES_LAT)));
		record.setObserver(cursor.getString(cursor.getColumnIndex(COLUMN_OBSERVER)));
		record.setLocation_localitate(cursor.getString(cursor.getColumnIndex(COLUMN_LOCATION_TOWN)));
		record.setLocation_judetul(cursor.getString(cursor.getColumnIndex(COLUMN_LOCATION_REGION)));
		record.setDate_incarcare(cursor.getString(cursor.getColumnIndex(COLUMN_UPLOAD_DATE)));
		record.setNr_exemplar(cursor.getInt(cursor.getColumnIndex(COLUMN_NO_OF_SPECIMENS)));
		record.setIncarcator(cursor.getString(cursor.getColumnIndex(COLUMN_UPLOADER_NAME)));
		record.setIncarcator_id(cursor.getInt(cursor.getColumnIndex(COLUMN_UPLOADER_ID)));
		record.setGasit(cursor.getString(cursor.getColumnIndex(COLUMN_FOUNDER)));
		record.setFotografiat(cursor.getString(cursor.getColumnIndex(COLUMN_PHOTOGRAPHER)));
		record.setGenre(cursor.getString(cursor.getColumnIndex(COLUMN_GENRE)));
		record.setVarsta(cursor.getString(cursor.getColumnIndex(COLUMN_AGE)));
		record.setDescriere(cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION)));
		String images = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGES));
		// split drops trailing empty strings, so "a.jpg,b.jpg," reads back as [a.jpg, b.jpg]. An
		// empty column reads back as an empty list.
		record.setImages(images.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(images.split(","))));
		
		return record;
	}

}
