/*
 * Keeps a list of favorite transit stops in one local SQLite table and maps its rows to and from
 * Favorite objects. DatabaseHelper creates the table on first use, migrates older schemas in
 * onUpgrade, and offers insert, lookup, listing, update and delete calls. The
 * transactionInProgress flag is shared by the read and write paths: each of them sets it while
 * working and clears it before calling closeDB, which closes the connection only when the flag is
 * false. createFavorite passes its open handle into getAllFavorites, so the listing does not close
 * the database before the insert runs.
 */
package com.elsarel.transitapis.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.elsarel.transitapis.model.Favorite
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * Keeps the Context so that onUpgrade can read the package name and pick which agency backfill
 * statements to run.
 */
class DatabaseHelper(private val context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * True while a method is using the open database; closeDB does nothing while it is set. Five
     * methods change it: createFavorite, getFavorite, getFavoriteByStopId, getAllFavorites and
     * updateFavorite. The two delete methods leave it alone.
     */
    private var transactionInProgress = false

    /**
     * Runs only when no database file exists yet. The statement already holds every column the
     * upgrades add, so a fresh install at DATABASE_VERSION never goes through onUpgrade.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_TABLE_FAVORITE)
    }

    /**
     * The steps are cumulative. A database at version 1 runs both blocks, and one at any version
     * from 2 to 19 runs only the second.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Marks rows with no type as BUS and adds the routes column. These two statements are not
        // wrapped in try, so an SQLException here leaves onUpgrade.
        if (oldVersion < 2) {
            db.execSQL(UPGRADE2_1)
            db.execSQL(UPGRADE2_2)
        }
        if (oldVersion < 20) {
            // Each ALTER sits in its own try, so a column that already exists fails alone and the
            // later columns are still added. An example is routes, which UPGRADE2_2 adds on a
            // version 1 database.
            try {
                db.execSQL(UPGRADE16_1)
            } catch (e: SQLException) {
                e.printStackTrace()
            }

            try {
                db.execSQL(UPGRADE16_2)
            } catch (e: SQLException) {
                e.printStackTrace()
            }

            try {
                db.execSQL(UPGRADE16_3)
            } catch (e: SQLException) {
                e.printStackTrace()
            }

            try {
                db.execSQL(UPGRADE16_4)
            } catch (e: SQLException) {
                e.printStackTrace()
            }

            try {
                db.execSQL(UPGRADE16_5)
            } catch (e: SQLException) {
                e.printStackTrace()
            }

            // The backfill of the agency column depends on the app's package name. Only two names
            // match, ignoring case, and any other package gets no backfill. These statements must
            // run after UPGRADE16_3 and UPGRADE16_4 have added agency and agency_id. Where
            // agency_id was just added, every row holds null in it. In this first branch the tests
            // against 0, 1 and 2 then match nothing, and among bus rows only UPGRADE16_5_WMATABUS2
            // can apply.
            if (context.applicationContext.packageName.equals("com.obmevo.android.dcmetro", ignoreCase = true)) {
                Log.d(TAG, "Running upgrade scripts for " + context.applicationContext.packageName)
                try {
                    db.execSQL(UPGRADE16_5_WMATARAIL)
                } catch (e: SQLException) {
                    e.printStackTrace()
                }

                try {
                    db.execSQL(UPGRADE16_5_WMATABUS)
                } catch (e: SQLException) {
                    e.printStackTrace()
                }

                try {
                    db.execSQL(UPGRADE16_5_WMATABUS2)
                } catch (e: SQLException) {
                    e.printStackTrace()
                }

                try {
                    db.execSQL(UPGRADE16_5_ARTBUS)
                } catch (e: SQLException) {
                    e.printStackTrace()
                }

                try {
                    db.execSQL(UPGRADE16_5_DCCIRC)
                } catch (e: SQLException) {
                    e.printStackTrace()
                }

            } else if (context.applicationContext.packageName.equals("com.obmevo.android.lametro", ignoreCase = true)) {
                Log.d(TAG, "Running upgrade scripts for " + context.applicationContext.packageName)
                try {
                    db.execSQL(UPGRADE16_5_LAMETRO)
                } catch (e: SQLException) {
                    e.printStackTrace()
                }

                try {
                    db.execSQL(UPGRADE16_5_LAMETRORAIL)
                } catch (e: SQLException) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * CRUD operations (create "add", read "get", update, delete) on tables
     */

    fun createFavorite(favorite: Favorite): Long {
        // Set to true so operations that span functions won't be closed in between
        transactionInProgress = true

        // Opening the writable handle first lets getAllFavorites reuse it instead of opening and
        // closing its own.
        val db = this.writableDatabase

        val values = ContentValues()
        values.put(KEY_FAVORITE_NAME, favorite.providerName)
        values.put(KEY_FAVORITE_CUSTOM_NAME, favorite.customName)
        values.put(KEY_FAVORITE_PROVIDER_ID, favorite.providerId)
        values.put(KEY_FAVORITE_LATITUDE, favorite.latitude)
        values.put(KEY_FAVORITE_LONGITUDE, favorite.longitude)
        // The new row's sort_order is the number of favorites already stored, so with three rows
        // present the new one gets 3. When the existing orders run from 0 upward, this places it
        // last in the ascending list.
        values.put(KEY_FAVORITE_SORT_ORDER, this.getAllFavorites(db).size)
        values.put(KEY_FAVORITE_TAPS, favorite.taps)
        values.put(KEY_FAVORITE_TYPE, favorite.type)
        values.put(KEY_FAVORITE_ROUTES, favorite.routeList)
        values.put(KEY_CREATED_AT, getNowDateTime())
        values.put(KEY_FAVORITE_AGENCY, favorite.agency)
        values.put(KEY_FAVORITE_DISPLAY_STOP_NUMBER, favorite.displayStopNumber)

        // Returns the new row id, or -1 when the insert fails. One such failure is another row
        // already holding the same provider_id under the UNIQUE constraint.
        val favoriteId = db.insert(TABLE_FAVORITE, null, values)

        // Cleared before closeDB, which would otherwise skip closing. This also clears the flag
        // that getAllFavorites left set when it was handed this handle.
        transactionInProgress = false

        closeDB()

        return favoriteId
    }

    /**
     * Loads one favorite by primary key. The cursor is read at its first row without checking the
     * row count, so the id is expected to exist; getFavoriteByStopId is the lookup that returns
     * null when nothing matches.
     */
    fun getFavorite(id: Long): Favorite {
        // Set to true so operations that span functions won't be closed in between
        transactionInProgress = true
        val db = this.readableDatabase

        val selectQuery = "SELECT  * FROM $TABLE_FAVORITE WHERE $KEY_ID = $id"

        val c = db.rawQuery(selectQuery, null)
        c?.moveToFirst()

        // Each column is read by name through getColumnIndex, so the mapping stays right whatever
        // position ALTER TABLE gave the appended columns.
        val favorite = Favorite()
        c!!.let {
            favorite.id = it.getInt(it.getColumnIndex(KEY_ID))
            favorite.providerName = it.getString(it.getColumnIndex(KEY_FAVORITE_NAME))
            favorite.customName = it.getString(it.getColumnIndex(KEY_FAVORITE_CUSTOM_NAME))
            favorite.providerId = it.getString(it.getColumnIndex(KEY_FAVORITE_PROVIDER_ID))
            favorite.latitude = it.getDouble(it.getColumnIndex(KEY_FAVORITE_LATITUDE))
            favorite.longitude = it.getDouble(it.getColumnIndex(KEY_FAVORITE_LONGITUDE))
            favorite.sortOrder = it.getInt(it.getColumnIndex(KEY_FAVORITE_SORT_ORDER))
            favorite.taps = it.getInt(it.getColumnIndex(KEY_FAVORITE_TAPS))
            favorite.type = it.getString(it.getColumnIndex(KEY_FAVORITE_TYPE))
            favorite.routeList = it.getString(it.getColumnIndex(KEY_FAVORITE_ROUTES))
            favorite.agency = it.getString(it.getColumnIndex(KEY_FAVORITE_AGENCY))
            favorite.displayStopNumber = it.getString(it.getColumnIndex(KEY_FAVORITE_DISPLAY_STOP_NUMBER))
        }
        c.close()

        transactionInProgress = false
        closeDB()

        return favorite
    }

    /**
     * Looks up a favorite by provider_id, bound as a parameter, and returns null when no row
     * matches. A table built by CREATE_TABLE_FAVORITE declares provider_id UNIQUE, so it holds at
     * most one match.
     */
    fun getFavoriteByStopId(id: String?): Favorite? {
        // Set to true so operations that span functions won't be closed in between
        transactionInProgress = true
        val db = this.readableDatabase

        val selectQuery = "SELECT  * FROM $TABLE_FAVORITE WHERE $KEY_FAVORITE_PROVIDER_ID = ?"

        // A null id is bound as the text "null"
        val c = db.rawQuery(selectQuery, arrayOf(id.toString()))

        // favorite stays null unless the cursor has a row; fav is filled and handed over only in
        // that case.
        var favorite: Favorite? = null
        val fav = Favorite()
        // With a null cursor the count falls back to 0, so nothing is read.
        if (c?.count ?: 0 > 0) {
            c?.moveToFirst()
            fav.id = c.getInt(c.getColumnIndex(KEY_ID))
            fav.providerName = c.getString(c.getColumnIndex(KEY_FAVORITE_NAME))
            fav.customName = c.getString(c.getColumnIndex(KEY_FAVORITE_CUSTOM_NAME))
            fav.providerId = c.getString(c.getColumnIndex(KEY_FAVORITE_PROVIDER_ID))
            fav.latitude = c.getDouble(c.getColumnIndex(KEY_FAVORITE_LATITUDE))
            fav.longitude = c.getDouble(c.getColumnIndex(KEY_FAVORITE_LONGITUDE))
            fav.sortOrder = c.getInt(c.getColumnIndex(KEY_FAVORITE_SORT_ORDER))
            fav.taps = c.getInt(c.getColumnIndex(KEY_FAVORITE_TAPS))
            fav.type = c.getString(c.getColumnIndex(KEY_FAVORITE_TYPE))
            fav.routeList = c.getString(c.getColumnIndex(KEY_FAVORITE_ROUTES))
            fav.agency = c.getString(c.getColumnIndex(KEY_FAVORITE_AGENCY))
            fav.displayStopNumber = c.getString(c.getColumnIndex(KEY_FAVORITE_DISPLAY_STOP_NUMBER))
            favorite = fav
        }
        c?.close()

        transactionInProgress = false
        closeDB()

        return favorite
    }

    /**
     * Lists every favorite, using either the caller's open handle or one of its own. When
     * existingDb is non-null, the flag stays set and the database stays open. The caller must then
     * clear transactionInProgress and call closeDB itself, as createFavorite does.
     */
    fun getAllFavorites(existingDb: SQLiteDatabase?): List<Favorite> {
        // Set to true so operations that span functions won't be closed in between
        transactionInProgress = true
        val favorites = ArrayList<Favorite>()
        // A passed handle that is already closed is replaced by a fresh readable one.
        val db: SQLiteDatabase = if (existingDb != null && existingDb.isOpen) {
            existingDb
        } else {
            this.readableDatabase
        }

        // Rows come ordered by sort_order ascending, and rows that share a sort_order come by taps
        // descending. So of two rows with order 2, the one with 9 taps comes before the one with
        // 4.
        val selectQuery = "SELECT  * FROM $TABLE_FAVORITE ORDER BY $KEY_FAVORITE_SORT_ORDER ASC, $KEY_FAVORITE_TAPS DESC"

        val c = db.rawQuery(selectQuery, null)
        Log.d(TAG, c.toString())
        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (c.moveToFirst()) {
            do {
                val favorite = Favorite()
                favorite.id = c.getInt(c.getColumnIndex(KEY_ID))
                favorite.providerName = c.getString(c.getColumnIndex(KEY_FAVORITE_NAME))
                favorite.customName = c.getString(c.getColumnIndex(KEY_FAVORITE_CUSTOM_NAME))
                favorite.providerId = c.getString(c.getColumnIndex(KEY_FAVORITE_PROVIDER_ID))
                favorite.latitude = c.getDouble(c.getColumnIndex(KEY_FAVORITE_LATITUDE))
                favorite.longitude = c.getDouble(c.getColumnIndex(KEY_FAVORITE_LONGITUDE))
                favorite.sortOrder = c.getInt(c.getColumnIndex(KEY_FAVORITE_SORT_ORDER))
                favorite.taps = c.getInt(c.getColumnIndex(KEY_FAVORITE_TAPS))
                favorite.type = c.getString(c.getColumnIndex(KEY_FAVORITE_TYPE))
                favorite.routeList = c.getString(c.getColumnIndex(KEY_FAVORITE_ROUTES))
                favorite.agency = c.getString(c.getColumnIndex(KEY_FAVORITE_AGENCY))
                favorite.displayStopNumber = c.getString(c.getColumnIndex(KEY_FAVORITE_DISPLAY_STOP_NUMBER))
                favorites.add(favorite)
            } while (c.moveToNext())
        }
        c.close()

        // Closes only when no handle was passed in. With a passed handle, open or closed, the flag
        // stays set and the connection stays open.
        if (existingDb == null) {
            transactionInProgress = false
            closeDB()
        }
        return favorites
    }

    /**
     * Overwrites every stored field of the row whose id equals favorite.id, taking sort_order and
     * taps as given. Returns the number of rows changed: 1 when the id exists, 0 when it does not.
     */
    fun updateFavorite(favorite: Favorite): Int {
        // Set to true so operations that span functions won't be closed in between
        transactionInProgress = true

        val db = this.writableDatabase

        val values = ContentValues()
        values.put(KEY_FAVORITE_NAME, favorite.providerName)
        values.put(KEY_FAVORITE_CUSTOM_NAME, favorite.customName)
        values.put(KEY_FAVORITE_PROVIDER_ID, favorite.providerId)
        values.put(KEY_FAVORITE_LATITUDE, favorite.latitude)
        values.put(KEY_FAVORITE_LONGITUDE, favorite.longitude)
        values.put(KEY_FAVORITE_SORT_ORDER, favorite.sortOrder)
        values.put(KEY_FAVORITE_TAPS, favorite.taps)
        values.put(KEY_FAVORITE_TYPE, favorite.type)
        values.put(KEY_FAVORITE_ROUTES, favorite.routeList)
        // created_at is reset to the current time on each update, so afterwards it holds the time
        // of the latest change rather than the time of insertion.
        values.put(KEY_CREATED_AT, getNowDateTime())
        values.put(KEY_FAVORITE_AGENCY, favorite.agency)
        values.put(KEY_FAVORITE_DISPLAY_STOP_NUMBER, favorite.displayStopNumber)

        val retVal = db.update(TABLE_FAVORITE, values, "$KEY_ID = ?", arrayOf(favorite.id.toString()))

        transactionInProgress = false

        closeDB()

        return retVal
    }

    /**
     * Deletes by primary key. Neither delete method touches transactionInProgress or calls
     * closeDB, so the connection stays open afterwards.
     */
    fun deleteFavorite(id: Long) {
        val db = this.writableDatabase

        db.delete(TABLE_FAVORITE, KEY_ID + " = ?", arrayOf(java.lang.Long.toString(id)))
    }

    /**
     * Removes the row whose provider_id equals id; when nothing matches, nothing is removed.
     */
    fun deleteFavoriteByStopId(id: String) {
        val db = this.writableDatabase

        db.delete(TABLE_FAVORITE, "$KEY_FAVORITE_PROVIDER_ID = ?", arrayOf(id))
    }

    /**
     * Closes the helper's connection when no method has the flag set. It first asks for
     * readableDatabase, which returns the current connection or opens one, and closes it only if
     * it is open.
     */
    fun closeDB() {
        if (!transactionInProgress) {
            val db = this.readableDatabase
            if (db != null && db.isOpen) {
                db.close()
            }
        }
    }

    /**
     * Formats the current moment as local time in the pattern year-month-day hours:minutes:seconds
     * with a 24-hour clock. This is the text stored in created_at.
     */
    private fun getNowDateTime(): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return format.format(Date())
    }

    /**
     * Gives null for a null date, otherwise the same pattern as getNowDateTime.
     */
    private fun getDateTimeString(date: Date?): String? {
        if (date == null) {
            return null
        }
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return format.format(date)
    }

    /**
     * Parses text in the created_at pattern back into a Date; null input gives null.
     */
    private fun getDateTimeFromString(dateString: String?): Date? {
        if (dateString == null) {
            return null
        }
        // Starts as the current time, so text that fails to parse yields now rather than null.
        var date: Date? = Date()
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        try {
            date = format.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return date
    }

    companion object {

        /**
         * Log tag used by onUpgrade and getAllFavorites.
         */
        private val TAG = "DatabaseHelper"

        // Database Version
        private val DATABASE_VERSION = 20

        // Database Name
        private val DATABASE_NAME = "metro"

        // Table Names
        private val TABLE_FAVORITE = "favorite"

        // Common column names
        private val KEY_ID = "id"
        /**
         * Written on insert and rewritten on each update with the value from getNowDateTime.
         */
        private val KEY_CREATED_AT = "created_at"

        // Table favorite - column names
        private val KEY_FAVORITE_NAME = "name"
        /**
         * These strings are the stored column names. Changing any spelling would no longer match
         * the columns in databases created earlier, so they must be kept exactly as they are.
         */
        private val KEY_FAVORITE_CUSTOM_NAME = "custom_sname"
        private val KEY_FAVORITE_PROVIDER_ID = "provider_id"
        private val KEY_FAVORITE_LATITUDE = "latitude"
        private val KEY_FAVORITE_LONGITUDE = "longitude"
        private val KEY_FAVORITE_SORT_ORDER = "sort_order"
        private val KEY_FAVORITE_TAPS = "taps"
        private val KEY_FAVORITE_TYPE = "type"
        private val KEY_FAVORITE_ROUTES = "routes"
        private val KEY_FAVORITE_EXTRA_STATION_ID = "extra_station_id"
        private val KEY_FAVORITE_AGENCY = "agency"
        private val KEY_FAVORITE_AGENCY_ID = "agency_id"
        /**
         * Declared in CREATE_TABLE_FAVORITE and added by UPGRADE16_5 under this same name.
         */
        private val KEY_FAVORITE_DISPLAY_STOP_NUMBER = "dislay_stop_number"

        // FAVORITE_TYPES
        private val BUS = "BUS"
        /**
         * BUS feeds the upgrade statements, while the rail statements write the literal 'RAIL'
         * instead.
         */
        private val RAIL = "RAIL"

        // Table Create Statements
        private val CREATE_TABLE_FAVORITE = "CREATE TABLE " +
                TABLE_FAVORITE + "(" +
                KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_FAVORITE_NAME + " TEXT," +
                KEY_FAVORITE_CUSTOM_NAME + " TEXT," +
                KEY_FAVORITE_PROVIDER_ID + " TEXT UNIQUE," +
                KEY_FAVORITE_LATITUDE + " NUMERIC," +
                KEY_FAVORITE_LONGITUDE + " NUMERIC," +
                KEY_FAVORITE_SORT_ORDER + " NUMERIC," +
                KEY_FAVORITE_DISPLAY_STOP_NUMBER + " TEXT," +
                KEY_FAVORITE_TAPS + " NUMERIC," +
                KEY_FAVORITE_TYPE + " TEXT," +
                KEY_FAVORITE_AGENCY_ID + " INTEGER," +
                KEY_FAVORITE_AGENCY + " TEXT," +
                KEY_FAVORITE_ROUTES + " TEXT," +
                KEY_FAVORITE_EXTRA_STATION_ID + " TEXT," +
                KEY_CREATED_AT + " DATETIME" +
                ")"

        /**
         * Gives the BUS type to rows from before version 2 that have no type.
         */
        private val UPGRADE2_1 = "UPDATE " + TABLE_FAVORITE + " SET " + KEY_FAVORITE_TYPE + " = '" + BUS + "' WHERE " + KEY_FAVORITE_TYPE + " IS NULL"
        private val UPGRADE2_2 = "ALTER TABLE " + TABLE_FAVORITE + " ADD COLUMN " + KEY_FAVORITE_ROUTES + " TEXT"
        /**
         * Adds the same column as UPGRADE2_2. On a database that went through the first upgrade
         * block it fails, and its exception is caught.
         */
        private val UPGRADE16_1 = "ALTER TABLE $TABLE_FAVORITE ADD COLUMN $KEY_FAVORITE_ROUTES TEXT"
        private val UPGRADE16_2 = "ALTER TABLE $TABLE_FAVORITE ADD COLUMN $KEY_FAVORITE_EXTRA_STATION_ID TEXT"
        private val UPGRADE16_3 = "ALTER TABLE $TABLE_FAVORITE ADD COLUMN $KEY_FAVORITE_AGENCY TEXT"
        private val UPGRADE16_4 = "ALTER TABLE $TABLE_FAVORITE ADD COLUMN $KEY_FAVORITE_AGENCY_ID INTEGER"
        private val UPGRADE16_5 = "ALTER TABLE $TABLE_FAVORITE ADD COLUMN $KEY_FAVORITE_DISPLAY_STOP_NUMBER TEXT"

        // Queries that fill column 'agency' for the DC Metro app
        private val UPGRADE16_5_WMATARAIL = "UPDATE $TABLE_FAVORITE SET $KEY_FAVORITE_AGENCY = 'wmata' WHERE $KEY_FAVORITE_TYPE = 'RAIL'"
        /**
         * Bus rows whose agency_id is 0 get the same agency string as rail rows in this branch.
         */
        private val UPGRADE16_5_WMATABUS = "UPDATE $TABLE_FAVORITE SET $KEY_FAVORITE_AGENCY = 'wmata' WHERE $KEY_FAVORITE_TYPE = '$BUS' AND $KEY_FAVORITE_AGENCY_ID = 0"
        // Bus favorites without agency_id whose stop id is 7 characters long
        private val UPGRADE16_5_WMATABUS2 = "UPDATE $TABLE_FAVORITE SET $KEY_FAVORITE_AGENCY = 'wmata' WHERE $KEY_FAVORITE_TYPE = '$BUS' AND $KEY_FAVORITE_AGENCY_ID is null and length($KEY_FAVORITE_PROVIDER_ID) = 7"
        /**
         * Bus rows with agency_id 1 get the text '1' as their agency. Rows with 2 get their own
         * string in the next statement.
         */
        private val UPGRADE16_5_ARTBUS = "UPDATE $TABLE_FAVORITE SET $KEY_FAVORITE_AGENCY = '1' WHERE $KEY_FAVORITE_TYPE = '$BUS' AND $KEY_FAVORITE_AGENCY_ID = 1"
        private val UPGRADE16_5_DCCIRC = "UPDATE $TABLE_FAVORITE SET $KEY_FAVORITE_AGENCY = 'dc-circulator' WHERE $KEY_FAVORITE_TYPE = '$BUS' AND $KEY_FAVORITE_AGENCY_ID = 2"

        // Queries that fill column 'agency' for the LA Metro app
        private val UPGRADE16_5_LAMETRORAIL = "UPDATE $TABLE_FAVORITE SET $KEY_FAVORITE_AGENCY = 'lametro-rail' WHERE $KEY_FAVORITE_TYPE = 'RAIL'"
        /**
         * Every bus row in this branch gets one agency string whatever agency_id it holds, while
         * rail rows get a different string in the statement above.
         */
        private val UPGRADE16_5_LAMETRO = "UPDATE $TABLE_FAVORITE SET $KEY_FAVORITE_AGENCY = 'lametro' WHERE $KEY_FAVORITE_TYPE = '$BUS'"
    }
}
