/*
 * Keeps a history of locations in one SQLite table and carries it across schema rebuilds. The
 * schema version is the app's version code, so each new code makes SQLiteOpenHelper call
 * onUpgrade. onUpgrade reads every row, drops and recreates the table, and inserts the rows back
 * oldest first. While that runs, upgradingDb holds the open database, so insertMyLocation and
 * Get_All_Location reuse it and leave it open; at other times each call opens and closes its own
 * connection. Inserts skip a location_id that is already stored.
 */
package com.ixritor.data_storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixritor.places_util.LocationHistoryObject;
import com.ixritor.places_util.ParkingUtils;
import com.ixritor.util.Utility;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Evaluated once when the class initializes, so it needs ParkingUtils.mContext set by then and
     * stays fixed for the life of the process.
     */
    private static int DATABASE_VERSION = Utility.getAppVersionCode(ParkingUtils.mContext);
    private static String DATABASE_NAME = "locationHistory";
    /** The database being upgraded, which the helper may not reopen while onUpgrade runs. */
    private SQLiteDatabase upgradingDb;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
     * .SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        final String CREATE_LOCATION_TABLE = "CREATE TABLE tbl_locationHistoryData(row_id INTEGER PRIMARY KEY AUTOINCREMENT,location_id INTEGER,location_name TEXT,entry_time TEXT,entry_date TEXT,latitude TEXT,longitude TEXT );";
        db.execSQL(CREATE_LOCATION_TABLE);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
     * .SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        if (newVersion != oldVersion) {
            upgradingDb = db;
            // The rows must be read before the DROP below, since afterwards the table is empty.
            final ArrayList<LocationHistoryObject> parkingHistoryList = Get_All_Location();
            db.execSQL("DROP TABLE IF EXISTS " + "tbl_locationHistoryData");
            onCreate(db);
            // The history read can fail and yield null. The list is newest first, so it is put
            // back from its end to keep the oldest row first.
            if (parkingHistoryList != null) {
                for (int i = parkingHistoryList.size() - 1; i >= 0; i--) {
                    insertMyLocation(parkingHistoryList.get(i));
                }
            }
            // Cleared so that later calls go back to opening and closing their own connection.
            upgradingDb = null;
        } else {
            onCreate(db);
        }
    }

    /**
     * Storing location Details
     */
    public void insertMyLocation(LocationHistoryObject locationHistoryObject) {
        // Create a writable database
        SQLiteDatabase db = upgradingDb != null ? upgradingDb : this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // A location_id already in the table makes this a no-op: storing id 7 twice keeps only the
        // first row.
        if (!checkForIDExists(locationHistoryObject.getLID(), db)) {
            values.put("location_id",
                    locationHistoryObject.getLID());
            values.put("location_name",
                    locationHistoryObject.getName());
            values.put("entry_time",
                    locationHistoryObject.getTime());
            values.put("entry_date",
                    locationHistoryObject.getDate());
            values.put("latitude",
                    locationHistoryObject.get_lat());
            values.put("longitude",
                    locationHistoryObject.get_long());
            db.insert("tbl_locationHistoryData", null, values);
            // Only a connection opened in this call is closed; the upgrade connection belongs to
            // onUpgrade.
            if (db != upgradingDb) {
                db.close(); // Closing database connection
            }
        }

    }

    public ArrayList<LocationHistoryObject> Get_All_Location() {
        ArrayList<LocationHistoryObject> contactList;
        try {
            contactList = new ArrayList<LocationHistoryObject>();
            contactList.clear();
            // Highest row_id first, so rows inserted 1, 2, 3 come back as [3, 2, 1]; onUpgrade
            // walks that list from the end to reinsert 1, 2, 3 in their original order.
            String selectQuery = "SELECT * FROM " + "tbl_locationHistoryData" + " ORDER BY " + "row_id" + " DESC ";
            SQLiteDatabase db = upgradingDb != null ? upgradingDb : this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    LocationHistoryObject contact = new LocationHistoryObject();
                    // location_id is read as text and parsed; a null or non-numeric value throws
                    // and is caught below.
                    contact.setLID(Integer.parseInt(cursor.getString(cursor
                            .getColumnIndex("location_id"))));
                    contact.setName(cursor.getString(cursor
                            .getColumnIndex("location_name")));
                    contact.setDate(cursor.getString(cursor
                            .getColumnIndex("entry_date")));
                    contact.setTime(cursor.getString(cursor
                            .getColumnIndex("entry_time")));
                    contact.set_lat(cursor.getString(cursor
                            .getColumnIndex("latitude")));
                    contact.set_long(cursor.getString(cursor
                            .getColumnIndex("longitude")));
                    // Adding contact to list
                    contactList.add(contact);
                } while (cursor.moveToNext());

            }
            cursor.close();
            if (db != upgradingDb) {
                db.close();
            }
        } catch (Exception e) {
            // Any failure, in the query or in parsing a row, yields null rather than a partial
            // list, so callers must check for null.
            contactList = null;
        }
        return contactList;
    }

    /**
     * Removes the single row with the lowest row_id. Returns 1 whenever no exception occurs, even
     * if the table was already empty, and 0 only when one is caught.
     */
    public int deleteOldestRow() {

        int count = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selectQuery = " DELETE FROM "
                    + "tbl_locationHistoryData"
                    + " WHERE "
                    + "row_id"
                    + " IN (SELECT "
                    + "row_id"
                    + " FROM "
                    + "tbl_locationHistoryData"
                    + " ORDER BY "
                    + "row_id"
                    + " ASC LIMIT 1)";

            Cursor cursor = db.rawQuery(selectQuery, null);
            // rawQuery only prepares the statement; stepping the cursor is what runs the DELETE.
            cursor.moveToFirst();
            cursor.close();
            db.close();
            count = 1;

        } catch (Exception e) {
        }
        return count;

    }

    /**
     * Returns true when at least one row has this location_id. The caller owns db, so it is left
     * open here. The id is quoted, and the INTEGER column's affinity lets '7' match 7.
     */
    public boolean checkForIDExists(int id, SQLiteDatabase db) {
        String countQuery = "SELECT * FROM "
                + "tbl_locationHistoryData" + " where "
                + "location_id" + " = '" + id + "';";

        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }
}
