package com.vellelia.android.rombird.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.vellelia.android.rombird.database.orm.CountyORM;
import com.vellelia.android.rombird.database.orm.RecordDetailsORM;
import com.vellelia.android.rombird.database.orm.RecordORM;
import com.vellelia.android.rombird.database.orm.SpeciesORM;

/**
 * Owns RomBird.db with four tables: record, recordDetails, species and county.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	/*
	 * The name of the application database file.
	 */
	private static final String DATABASE_NAME = "RomBird.db";
	private static final String TAG = "DatabaseWrapper";
	/**
	 * Raising this number runs onUpgrade on existing installs, which drops every cached row.
	 */
	private static final int DATABASE_VERSION = 1;
	private static DatabaseHelper sInstance;
	
	/**
	 * One shared helper, so all ORM classes use the same database object. It is synchronized so
	 * two threads cannot each create an instance.
	 */
	public static synchronized DatabaseHelper getInstance(Context context)
	{
	    if (sInstance == null)
	    {
	        sInstance = new DatabaseHelper(context);
	    }

	    return sInstance;
	}
	
	/**
	 * Constructor 
	 * @param context
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Called when there is no database and the application connects to it.
	 */
	@Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "Creating database ["+ DATABASE_NAME +" v."+ DATABASE_VERSION +"]...");
		db.execSQL(RecordORM.SQL_CREATE_TABLE);
        db.execSQL(RecordDetailsORM.SQL_CREATE_TABLE);
        db.execSQL(SpeciesORM.SQL_CREATE_TABLE);
        db.execSQL(CountyORM.SQL_CREATE_TABLE);
    }

	/**
     * Called when there is a database version mismatch.
     * Drops all tables and creates them again.
     * @param db: The database.
     * @param oldVersion: The old database version.
     * @param newVersion: The new database version.
     */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "Upgrading database ["+ DATABASE_NAME +" v."+ oldVersion +"] to ["+ DATABASE_NAME +" v."+ newVersion +"]...");
		db.execSQL(RecordORM.SQL_DROP_TABLE);
		db.execSQL(RecordDetailsORM.SQL_DROP_TABLE);
		db.execSQL(SpeciesORM.SQL_DROP_TABLE);
		db.execSQL(CountyORM.SQL_DROP_TABLE);
		// The tables are rebuilt exactly as on a fresh install. No data is migrated, so everything
		// has to be fetched again.
		onCreate(db);
	}
}
