package com.vellelia.android.rombird.database.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.vellelia.android.rombird.database.DatabaseHelper;
import com.vellelia.android.rombird.record.Species;

import java.util.ArrayList;
import java.util.List;

/**
 * SpeciesORM is an ORM class that performs queries for the Species table
 *
 * @see com.vellelia.android.rombird.record.Species
 */
public class SpeciesORM {
    /**
     * Names are qualified with SpeciesORM because a plain reference to a field declared further
     * down would be an illegal forward reference. As compile-time constants, their values are
     * already known here.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + SpeciesORM.TABLE_NAME + " (" +
                    SpeciesORM.COLUMN_ID + " " + SpeciesORM.COLUMN_ID_TYPE +
                    SpeciesORM.COMMA_SEP + SpeciesORM.COLUMN_SPECIES + " " + SpeciesORM.COLUMN_SPECIES_TYPE +
                    SpeciesORM.COMMA_SEP + SpeciesORM.COLUMN_SPECIES_LAT + " " + SpeciesORM.COLUMN_SPECIES_LAT_TYPE +
                    ")";

    public static final String SQL_DROP_TABLE =
            "DROP TABLE IF EXISTS " + SpeciesORM.TABLE_NAME;

    private static final String TAG = "RecordORM";
    private static final String TABLE_NAME = "species";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_ID_TYPE = "INTEGER PRIMARY KEY";

    private static final String COLUMN_SPECIES = "species";
    private static final String COLUMN_SPECIES_TYPE = "TEXT";

    /**
     * This table spells the column species_lat, while the record table uses specieslat. The two
     * constants are separate.
     */
    private static final String COLUMN_SPECIES_LAT = "species_lat";
    private static final String COLUMN_SPECIES_LAT_TYPE = "TEXT";

    private static final String COMMA_SEP = ", ";

    /**
     * Returns all records from the Species table
     *
     * @param context
     * @return If the query was successful returns a List of Species
     */
    public static List<Species> getSpecies(Context context) {
        // Stays null when the database is not open or the table is empty, never an empty list.
        List<Species> speciesList = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        if(database != null && database.isOpen()) {
            // Returns the whole table in ascending id order, with no paging.
            String query = "SELECT * FROM " + TABLE_NAME + " ORDER by " + COLUMN_ID;

            Cursor cursor = database.rawQuery(query, null);

            if(cursor.getCount() > 0) {
                speciesList = new ArrayList<>();

                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    Species species = cursorToSpecies(cursor);

                    speciesList.add(species);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return speciesList;
    }

    /**
     * Returns the Species whose common or Latin name contains the given filter
     *
     * @param context
     * @param filter
     * @return If the query was successful returns a List of Species
     */
    public static List<Species> getSpeciesByName(Context context, String filter) {
        List<Species> speciesList = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        if(database != null && database.isOpen()) {
            String query = "SELECT * FROM " + TABLE_NAME +
                    " WHERE " + COLUMN_SPECIES + " LIKE ?" +
                    " or " + COLUMN_SPECIES_LAT + " LIKE ?" +
                    " ORDER by " + COLUMN_ID;
            // The % on both sides matches the filter anywhere in the name. An empty filter gives
            // "%%", which matches every row whose name is not null. Any % or _ inside the filter
            // still acts as a wildcard.
            String pattern = "%" + filter + "%";

            // The same pattern fills both placeholders, one for the common name and one for the
            // Latin name. Binding it as an argument keeps quotes in the filter from changing the
            // SQL. SQLite's LIKE ignores case for ASCII letters by default.
            Cursor cursor = database.rawQuery(query, new String[] { pattern, pattern });

            if(cursor.getCount() > 0) {
                speciesList = new ArrayList<>();

                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    Species species = cursorToSpecies(cursor);

                    speciesList.add(species);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return speciesList;
    }

    /**
     * Queries the database and returns a Species with the given id
     *
     * @param context
     * @param id
     * @return If a species with that id is found returns a Species, otherwise returns NULL
     */
    public static Species findSpeciesById(Context context, long id) {
        Species species = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        if(database != null && database.isOpen()) {
            // id is the primary key, so at most one row matches and only the first is read.
            String query = "SELECT * FROM " + TABLE_NAME +
                    " WHERE " + COLUMN_ID + " = " + id;
            Cursor cursor = database.rawQuery(query, null);

            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                species = cursorToSpecies(cursor);
            }
            cursor.close();
        }

        return species;
    }

    /**
     * Inserts a new row into the Species table from the given Species.
     *
     * @param context
     * @param species Contains information about a Species
     * @return If the row was successfully added to the database returns TRUE, FALSE otherwise.
     */
    public static boolean insertSpecies(Context context, Species species) {
        ContentValues values = speciesToContentValues(species);
        boolean result = false;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        if(database != null) {
            try {
                // CONFLICT_REPLACE overwrites a species whose id already exists. The returned row
                // id is not checked, and result becomes true once the call returns without
                // throwing.
                database.insertWithOnConflict(TABLE_NAME, COLUMN_ID, values,
                        SQLiteDatabase.CONFLICT_REPLACE);

                result = true;

            } catch(NullPointerException ex) {
                Log.e(TAG, "Failed to insert Species[" + species.getId() +
                        "] due to: " + ex);
            }
        }

        return result;
    }

    /**
     * Modifies an existing row of the table
     *
     * @param context
     * @param species
     * @return If the row is successfully updated on the database returns TRUE, FALSE otherwise.
     */
    public static boolean updateSpecies(Context context, Species species) {
        ContentValues values = speciesToContentValues(species);
        boolean result = false;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        if(database != null) {
            try {
                Log.i(TAG, "Updating Species[" + species.getId() + "]...");

                // If no row has this id, nothing is written and the method returns false.
                result = database.update(TABLE_NAME, values, COLUMN_ID + " = " + species.getId(), null) > 0;
            } catch(NullPointerException ex) {
                Log.e(TAG, "Failed to update Species[" + species.getId() +
                        "] due to: " + ex);
            }
        }

        return result;
    }

    /**
     * Converts a Species into a ContentValues
     *
     * @param species
     * @return Returns the ContentValues
     */
    private static ContentValues speciesToContentValues(Species species) {
        ContentValues values = new ContentValues();

        // The id is put explicitly, so an insert keeps the caller's id instead of a generated one.
        values.put(COLUMN_ID, species.getId());
        values.put(COLUMN_SPECIES, species.getSpecies());
        values.put(COLUMN_SPECIES_LAT, species.getSpecies_lat());

        return values;
    }

    /**
     * Converts a Cursor into a Species
     *
     * @param cursor
     * @return Returns the populated Species
     */
    private static Species cursorToSpecies(Cursor cursor) {
        Species species = new Species();

        // Columns are looked up by name, so their order in the SELECT * result does not matter.
        species.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
        species.setSpecies(cursor.getString(cursor.getColumnIndex(COLUMN_SPECIES)));
        species.setSpecies_lat(cursor.getString(cursor.getColumnIndex(COLUMN_SPECIES_LAT)));

        return species;
    }
}
