/*
 * Persists favorite and downloaded ringtones and wallpapers in one local SQLite file with four
 * tables, mapping each row to and from str_ringtone or str_wallpaper. The helper's onCreate and
 * onUpgrade do nothing, so createDataBase must run before any other method: it checks the file's
 * stored version and calls cr_db to build the tables. After that, each add, remove and get method
 * opens the file through the helper and works on one table. Item ids and several counts are stored
 * as text and parsed back when read. The download readers check that each recorded file still
 * exists, and delete the rows whose file is gone, so a read can also write.
 */
package com.fenritix.ringtones.wallpapers.function;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenritix.ringtones.wallpapers.classes.str_ringtone;
import com.fenritix.ringtones.wallpapers.classes.str_wallpaper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * SQLiteOpenHelper subclass whose schema setup is done by createDataBase rather than by the helper
 * callbacks; the field sqLiteDatabase holds a handle opened directly by path, separate from the
 * ones the helper hands out.
 */
public class Database extends SQLiteOpenHelper {

    /**
     * Left empty on purpose: when cr_db calls getReadableDatabase on a missing file, the helper
     * runs this and gets an empty file, and cr_db then adds the tables itself.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {}

    /**
     * No migration happens here; createDataBase compares the stored version with DB_VERSION and
     * rebuilds through cr_db instead.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //DB INITS
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Directory of the file under the app's data dir; checkDataBase and the open methods skip the
     * helper and open DB_PATH + DB_NAME directly, so this must name the same file the helper
     * creates for DB_NAME.
     */
    private String DB_PATH;
    private static String DB_NAME = "mobogem.sqlite";
    /**
     * Compared in createDataBase with the file's stored version and written by cr_db; raising it
     * makes the next createDataBase run cr_db on an existing file.
     */
    private static int DB_VERSION = 1;

    public Database(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
    }

    //DB CHECKS

    /**
     * Creates the tables when the database is missing or older than DB_VERSION.
     * Returns false only when an up-to-date database already exists.
     */
    public boolean createDataBase() {
        // Starts true so both build paths report true; only the up-to-date branch turns it false.
        boolean created = true;
        // A failed read-only open counts as no database, so an unreadable file takes the same
        // cr_db path as a missing one.
        boolean doesItExist = checkDataBase();
        if (doesItExist) {
            openDataBase();
            // Reads the version, then closes the handle before cr_db opens its own read-write one.
            // Example: stored version 0 with DB_VERSION 1 runs cr_db and returns true; stored
            // version 1 returns false and builds nothing.
            int version = sqLiteDatabase.getVersion();
            sqLiteDatabase.close();
            if(version < DB_VERSION){
                cr_db();
            }else{
                created = false;
            }
        } else {
            cr_db();
        }

        return created;
    }

    /**
     * Builds all four tables on a read-write handle, stamps the version and closes everything, so
     * later calls reopen through the helper.
     */
    private void cr_db(){
        // Makes the helper create the file if it is missing; openDatabase with only OPEN_READWRITE
        // does not create a file, so without this step the next line fails on a fresh install.
        this.getReadableDatabase();
        // Replaces sqLiteDatabase with the read-write handle that the execSQL calls below use.
        openWriteDataBase();                                            //Important! only normal openDatabase opens it as readable

        // N_ID is the real row key; the item id W_ID is plain TEXT with no unique constraint, so
        // adding the same wallpaper twice gives two rows. W_LIKE_ADDED holds the time in seconds
        // used for ordering.
        String CREATE_TABLE_FAVORITE_WALLPAPERS = "CREATE TABLE " + DATA_BASE_FAVORITE_WALLPAPERS
                + " ( " + N_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + W_ID + " TEXT, " + W_TITLE + " TEXT, " + W_USER_NAME + " TEXT, "
                + W_USER_ID + " TEXT, " + W_WALLPAPER + " TEXT, " + W_THUMBNAIL + " TEXT, " + W_THUMBNAIL_LOW + " TEXT, "
                + W_DOWNLOAD_COUNT + " TEXT, " + W_LIKE_COUNT + " TEXT, "
                + W_ORIGINAL_SRC + " TEXT, " + W_WIDTH + " INTEGER, " + W_HEIGHT + " INTEGER, "
                + W_DATE_ADDED + " TEXT, " + W_LIKE_ADDED + " INTEGER, " + W_TAGS + " TEXT )";

        // Same layout as the wallpaper favorites: autoincrement N_ID, text R_ID with no
        // uniqueness, and R_LIKE_ADDED as the ordering time in seconds.
        String CREATE_TABLE_FAVORITE_RINGOTNES = "CREATE TABLE " + DATA_BASE_FAVORITE_RINGTONES
                + " ( " + N_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + R_ID + " TEXT, " + R_TITLE + " TEXT, " + R_ARTIST + " TEXT, "
                + R_RINGTONE + " TEXT, " + R_THUMBNAIL + " TEXT, " + R_DOWNLOAD_COUNT + " TEXT, " + R_AVG_RATING + " TEXT, "
                + R_TOTAL_VOTES + " INTEGER, " + R_USER_NAME + " TEXT, " + R_LIKE_ADDED + " INTEGER, " + R_CATEGORY_NAME + " TEXT )";

        // The favorite wallpaper columns plus W_DOWNLOAD_TIME for ordering and W_DOWNLOAD_PATH,
        // which the readers check on disk.
        String CREATE_TABLE_DOWNLOAD_WALLPAPERS = "CREATE TABLE " + DATA_BASE_DOWNLOAD_WALLPAPERS
                + " ( " + N_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + W_ID + " TEXT, " + W_TITLE + " TEXT, " + W_USER_NAME + " TEXT, "
                + W_USER_ID + " TEXT, " + W_WALLPAPER + " TEXT, " + W_THUMBNAIL + " TEXT, " + W_THUMBNAIL_LOW + " TEXT, "
                + W_DOWNLOAD_COUNT + " TEXT, " + W_LIKE_COUNT + " TEXT, "
                + W_ORIGINAL_SRC + " TEXT, " + W_WIDTH + " INTEGER, " + W_HEIGHT + " INTEGER, "
                + W_DATE_ADDED + " TEXT, " + W_LIKE_ADDED + " INTEGER, "
                + W_DOWNLOAD_TIME  + " INTEGER, " + W_DOWNLOAD_PATH  + " TEXT, " + W_TAGS + " TEXT )";

        // The favorite ringtone columns with R_LIKE_ADDED swapped for R_DOWNLOAD_TIME and
        // R_DOWNLOAD_PATH.
        String CREATE_TABLE_DOWNLOAD_RINGOTNES = "CREATE TABLE " + DATA_BASE_DOWNLOAD_RINGTONES
                + " ( " + N_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + R_ID + " TEXT, " + R_TITLE + " TEXT, " + R_ARTIST + " TEXT, "
                + R_RINGTONE + " TEXT, " + R_THUMBNAIL + " TEXT, " + R_DOWNLOAD_COUNT + " TEXT, " + R_AVG_RATING + " TEXT, "
                + R_TOTAL_VOTES + " INTEGER, " + R_USER_NAME + " TEXT, " + R_DOWNLOAD_TIME + " INTEGER, " + R_DOWNLOAD_PATH + " TEXT, "
                + R_CATEGORY_NAME + " TEXT )";

        // Run one by one; if one throws, the rest and setVersion are skipped, so the stored
        // version stays low and createDataBase will try cr_db again.
        sqLiteDatabase.execSQL(CREATE_TABLE_FAVORITE_WALLPAPERS);
        sqLiteDatabase.execSQL(CREATE_TABLE_FAVORITE_RINGOTNES);
        sqLiteDatabase.execSQL(CREATE_TABLE_DOWNLOAD_WALLPAPERS);
        sqLiteDatabase.execSQL(CREATE_TABLE_DOWNLOAD_RINGOTNES);

        // Sets the locale on this handle only; handles the helper opens later are separate.
        Locale locale = new Locale("en_US.UTF-8");
        sqLiteDatabase.setLocale(locale);

        // Written after every table exists, so a stored version equal to DB_VERSION means the
        // schema was built.
        sqLiteDatabase.setVersion(DB_VERSION);                          //Set new version
        // Goes through the override below, closing both the direct handle and the helper's.
        this.close();
    }

    /**
     * Opens read-only just to test that the file opens, closes right away, and returns whether the
     * open worked; every exception is swallowed into false.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
                SQLiteDatabase.OPEN_READONLY);
        } catch (Exception ignored) {
        }
        if (checkDB != null) checkDB.close();
        return checkDB != null;
    }

    /**
     * Public, and it overwrites sqLiteDatabase with a read-only handle; whoever calls it must
     * close it, as createDataBase does.
     */
    public void openDataBase() {
        sqLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
                SQLiteDatabase.OPEN_READONLY);
    }

    private void openWriteDataBase() {
        sqLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Closes the directly opened handle first, then lets the helper close its own.
     */
    @Override
    public synchronized void close() {
        if (sqLiteDatabase != null) sqLiteDatabase.close();
        super.close();
    }

    /**
     * Table names; each add, remove and get method works on exactly one of these four.
     */
    private final String DATA_BASE_FAVORITE_RINGTONES = "db_fav_ringtones";
    private final String DATA_BASE_FAVORITE_WALLPAPERS = "db_fav_wallpapers";
    private final String DATA_BASE_DOWNLOAD_RINGTONES = "db_dwnld_ringtones";
    private final String DATA_BASE_DOWNLOAD_WALLPAPERS = "db_dwnld_wallpapers";

    /**
     * Row key column shared by all four tables; the mapping code never reads it.
     */
    private final String N_ID = "N_ID";
    /**
     * Holds the ringtone id as decimal text from String.valueOf, matched as text by the removes
     * and single gets and turned back with Long.parseLong.
     */
    private final String R_ID = "R_ID";
    private final String R_TITLE = "r_title";
    private final String R_ARTIST = "r_artist";
    private final String R_RINGTONE = "r_ringtone";
    private final String R_THUMBNAIL = "r_thumbnail";
    private final String R_DOWNLOAD_COUNT = "r_download_count";
    private final String R_AVG_RATING = "r_avg_rating";
    private final String R_TOTAL_VOTES = "r_total_votes";
    private final String R_USER_NAME = "r_user_name";
    private final String R_CATEGORY_NAME = "r_category_name";
    private final String R_LIKE_ADDED = "r_like_added";
    private final String R_DOWNLOAD_TIME = "r_download_time";
    private final String R_DOWNLOAD_PATH = "r_download_path";

    /**
     * Holds the wallpaper id as decimal text, matched and parsed back the same way as R_ID.
     */
    private final String W_ID = "W_ID";
    private final String W_TITLE = "w_title";
    private final String W_USER_NAME = "w_username";
    private final String W_USER_ID = "w_user_id";
    private final String W_WALLPAPER = "w_wallpaper";
    private final String W_THUMBNAIL = "w_thumbnail";
    private final String W_THUMBNAIL_LOW = "w_thumbnail_low";
    private final String W_DOWNLOAD_COUNT = "w_download_count";
    private final String W_LIKE_COUNT = "w_likes_count";
    private final String W_ORIGINAL_SRC = "w_original_src";
    private final String W_WIDTH = "w_width";
    private final String W_HEIGHT ="w_height";
    private final String W_DATE_ADDED = "w_date_added";
    private final String W_LIKE_ADDED = "w_like_added";
    private final String W_TAGS = "w_tags";
    private final String W_DOWNLOAD_TIME = "w_download_time";
    private final String W_DOWNLOAD_PATH = "w_download_path";

    //RINGTONE METHODS

    public void addRingtoneFavorites(str_ringtone ringtone){
        // Helper-managed handle; it is not closed here and stays open until close is called.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values =  new ContentValues();
        // Stored as text; removes and lookups match String.valueOf(getId()), so the same id always
        // gives the same string. Example: id 42 is stored as "42" and matched by "42".
        values.put(R_ID, String.valueOf(ringtone.getId()));
        values.put(R_TITLE, ringtone.getTitle());
        values.put(R_ARTIST, ringtone.getArtist());
        values.put(R_RINGTONE, ringtone.getRingtone());
        values.put(R_THUMBNAIL, ringtone.getThumbnail());
        // Count and rating go in as text and are read back with Long.parseLong and
        // Float.parseFloat. Example: rating 4.5f is stored as "4.5" and read back as 4.5f.
        values.put(R_DOWNLOAD_COUNT, String.valueOf(ringtone.getDownload_count()));
        values.put(R_AVG_RATING, String.valueOf(ringtone.getAvg_rating()));
        values.put(R_TOTAL_VOTES, ringtone.getTotal_votes());
        values.put(R_USER_NAME, ringtone.getUser_name());
        values.put(R_CATEGORY_NAME, ringtone.getCategory_name());
        // Current time in whole seconds cast to int. Example: 1,234,567,890 ms becomes 1,234,567
        // s. getRingtoneFavorites sorts by it, newest first.
        values.put(R_LIKE_ADDED,  (int)  (System.currentTimeMillis() / 1000L));
        // No check for an existing row with the same id, and the returned row id (or -1 on
        // failure) is ignored.
        db.insert(DATA_BASE_FAVORITE_RINGTONES, null, values);  //Second is null "null column hack"
    }

    public boolean removeRingtoneFavorites(str_ringtone ringtone){
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row with this id, so duplicates go together; returns true if at least one
        // row was removed, false if none matched.
        return db.delete(DATA_BASE_FAVORITE_RINGTONES, R_ID + " = ?",
                new String[]{String.valueOf(ringtone.getId())}) != 0;
    }

    public List<str_ringtone> getRingtoneFavorites(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Newest favorite first, by R_LIKE_ADDED seconds.
        String query = "SELECT * FROM " + DATA_BASE_FAVORITE_RINGTONES + " ORDER BY "+ R_LIKE_ADDED  + " DESC";
        Cursor resp = db.rawQuery(query, null);

        List<str_ringtone> arrayList = new ArrayList<>();

        if (resp.moveToFirst()) {                   //If any result exists
            do {
                // Throws NumberFormatException if the stored id text is not a whole number; the
                // same holds for the count and rating parses below.
                long r_id = Long.parseLong(resp.getString(resp.getColumnIndex(R_ID)));
                String r_title = resp.getString(resp.getColumnIndex(R_TITLE));
                String r_artist = resp.getString(resp.getColumnIndex(R_ARTIST));
                String r_ringtone = resp.getString(resp.getColumnIndex(R_RINGTONE));
                String r_thumbnail = resp.getString(resp.getColumnIndex(R_THUMBNAIL));
                long r_download_count = Long.parseLong(resp.getString(resp.getColumnIndex(R_DOWNLOAD_COUNT)));
                float r_avg_rating = Float.parseFloat(resp.getString(resp.getColumnIndex(R_AVG_RATING)));
                int  r_total_votes = resp.getInt(resp.getColumnIndex(R_TOTAL_VOTES));
                String r_user_name = resp.getString(resp.getColumnIndex(R_USER_NAME));
                String r_category_name = resp.getString(resp.getColumnIndex(R_CATEGORY_NAME));

                // Arguments follow str_ringtone's constructor order, which differs from the column
                // order: user and category names come before the thumbnail, and rating before
                // download count.
                arrayList.add(new str_ringtone(r_id, r_title, r_artist, r_user_name, r_ringtone, r_category_name, r_thumbnail,
                        r_avg_rating, r_download_count, r_total_votes));
            }while (resp.moveToNext()) ;
        }
        // Only the cursor is closed; the database handle stays open for the helper to reuse.
        resp.close();
        return arrayList;
    }

    /**
     * Builds a new object from the stored row rather than returning the argument; returns null if
     * the id is not stored. Ascending order makes the oldest of any duplicate rows the one
     * returned.
     */
    public str_ringtone getRingtoneFavorite(str_ringtone ringtone){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + DATA_BASE_FAVORITE_RINGTONES + " WHERE " + R_ID + " = ?"+ " ORDER BY "+ R_LIKE_ADDED  + " ASC";
        Cursor resp = db.rawQuery(query, new String[] {String.valueOf(ringtone.getId())});

        str_ringtone ringtoneFromDb = null;
        if (resp.moveToFirst()) {

            long r_id = Long.parseLong(resp.getString(resp.getColumnIndex(R_ID)));
            String r_title = resp.getString(resp.getColumnIndex(R_TITLE));
            String r_artist = resp.getString(resp.getColumnIndex(R_ARTIST));
            String r_ringtone = resp.getString(resp.getColumnIndex(R_RINGTONE));
            String r_thumbnail = resp.getString(resp.getColumnIndex(R_THUMBNAIL));
            long r_download_count = Long.parseLong(resp.getString(resp.getColumnIndex(R_DOWNLOAD_COUNT)));
            float r_avg_rating = Float.parseFloat(resp.getString(resp.getColumnIndex(R_AVG_RATING)));
            int  r_total_votes = resp.getInt(resp.getColumnIndex(R_TOTAL_VOTES));
            String r_user_name = resp.getString(resp.getColumnIndex(R_USER_NAME));
            String r_category_name = resp.getString(resp.getColumnIndex(R_CATEGORY_NAME));

            ringtoneFromDb = new str_ringtone(r_id, r_title, r_artist, r_user_name, r_ringtone, r_category_name, r_thumbnail,
                    r_avg_rating, r_download_count, r_total_votes);
        }
        resp.close();
        return ringtoneFromDb;
    }

    public void addRingtoneDownloads(str_ringtone ringtone){                //ringtone must have download path added to it already
        // The download table has no R_LIKE_ADDED column, so this insert sets R_DOWNLOAD_TIME
        // instead.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values =  new ContentValues();
        values.put(R_ID, String.valueOf(ringtone.getId()));
        values.put(R_TITLE, ringtone.getTitle());
        values.put(R_ARTIST, ringtone.getArtist());
        values.put(R_RINGTONE, ringtone.getRingtone());
        values.put(R_THUMBNAIL, ringtone.getThumbnail());
        values.put(R_DOWNLOAD_COUNT, String.valueOf(ringtone.getDownload_count()));
        values.put(R_AVG_RATING, String.valueOf(ringtone.getAvg_rating()));
        values.put(R_TOTAL_VOTES, ringtone.getTotal_votes());
        values.put(R_USER_NAME, ringtone.getUser_name());
        values.put(R_CATEGORY_NAME, ringtone.getCategory_name());
        values.put(R_DOWNLOAD_TIME,  (int)  (System.currentTimeMillis() / 1000L));
        // This path is what getRingtoneDownloads and getRingtoneDownload check with File.exists.
        values.put(R_DOWNLOAD_PATH, ringtone.getDownloadPath());
        db.insert(DATA_BASE_DOWNLOAD_RINGTONES, null, values);  //Second is null "null column hack"
    }

    public boolean removeRingtoneDownloads(str_ringtone ringtone){
        SQLiteDatabase db = this.getWritableDatabase();
        // Also called by both ringtone download readers to purge rows whose file is gone; deletes
        // all rows with this id.
        return db.delete(DATA_BASE_DOWNLOAD_RINGTONES, R_ID + " = ?",
                new String[] {String.valueOf(ringtone.getId())}) != 0;
    }

    public List<str_ringtone> getRingtoneDownloads(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Newest download first, by R_DOWNLOAD_TIME seconds.
        String query = "SELECT * FROM " + DATA_BASE_DOWNLOAD_RINGTONES + " ORDER BY "+ R_DOWNLOAD_TIME  + " DESC";
        Cursor resp = db.rawQuery(query, null);

        List<str_ringtone> arrayList = new ArrayList<>();

        if (resp.moveToFirst()) {                   //If any result exists
            do {
                long r_id = Long.parseLong(resp.getString(resp.getColumnIndex(R_ID)));
                String r_title = resp.getString(resp.getColumnIndex(R_TITLE));
                String r_artist = resp.getString(resp.getColumnIndex(R_ARTIST));
                String r_ringtone = resp.getString(resp.getColumnIndex(R_RINGTONE));
                String r_thumbnail = resp.getString(resp.getColumnIndex(R_THUMBNAIL));
                long r_download_count = Long.parseLong(resp.getString(resp.getColumnIndex(R_DOWNLOAD_COUNT)));
                float r_avg_rating = Float.parseFloat(resp.getString(resp.getColumnIndex(R_AVG_RATING)));
                int  r_total_votes = resp.getInt(resp.getColumnIndex(R_TOTAL_VOTES));
                String r_user_name = resp.getString(resp.getColumnIndex(R_USER_NAME));
                String r_category_name = resp.getString(resp.getColumnIndex(R_CATEGORY_NAME));
                String r_download_path = resp.getString(resp.getColumnIndex(R_DOWNLOAD_PATH));

                // The eleven-argument constructor carries the download path as well; the favorite
                // readers use the ten-argument one.
                str_ringtone ringtone = new str_ringtone(r_id, r_title, r_artist, r_user_name, r_ringtone, r_category_name, r_thumbnail,
                        r_avg_rating, r_download_count, r_total_votes, r_download_path);

                // A row whose file no longer exists is deleted, by id, while the loop is still
                // running and is left out of the result. Example: three rows with one file deleted
                // from disk returns two items and removes that row from the table.
                if(!new File(r_download_path).exists()){
                    removeRingtoneDownloads(ringtone);
                }else{
                    arrayList.add(ringtone);
                }
            }while (resp.moveToNext()) ;
        }
        resp.close();
        return arrayList;
    }

    public str_ringtone getRingtoneDownload(str_ringtone ringtone){
        SQLiteDatabase db = this.getReadableDatabase();
        // Descending order makes the newest row the one returned when an id is stored more than
        // once.
        String query = "SELECT * FROM " + DATA_BASE_DOWNLOAD_RINGTONES + " WHERE " + R_ID + " = ?"+ " ORDER BY "+ R_DOWNLOAD_TIME  + " DESC";
        Cursor resp = db.rawQuery(query, new String[] {String.valueOf(ringtone.getId())});

        str_ringtone ringtoneFromDb = null;

        // Stays false on no match, so the method returns null; set true when a row is found and
        // false again if its file is missing.
        boolean fileCheck = false;
        if (resp.moveToFirst()) {
            fileCheck = true;
            long r_id = Long.parseLong(resp.getString(resp.getColumnIndex(R_ID)));
            String r_title = resp.getString(resp.getColumnIndex(R_TITLE));
            String r_artist = resp.getString(resp.getColumnIndex(R_ARTIST));
            String r_ringtone = resp.getString(resp.getColumnIndex(R_RINGTONE));
            String r_thumbnail = resp.getString(resp.getColumnIndex(R_THUMBNAIL));
            long r_download_count = Long.parseLong(resp.getString(resp.getColumnIndex(R_DOWNLOAD_COUNT)));
            float r_avg_rating = Float.parseFloat(resp.getString(resp.getColumnIndex(R_AVG_RATING)));
            int  r_total_votes = resp.getInt(resp.getColumnIndex(R_TOTAL_VOTES));
            String r_user_name = resp.getString(resp.getColumnIndex(R_USER_NAME));
            String r_category_name = resp.getString(resp.getColumnIndex(R_CATEGORY_NAME));
            String r_download_path = resp.getString(resp.getColumnIndex(R_DOWNLOAD_PATH));

            ringtoneFromDb = new str_ringtone(r_id, r_title, r_artist, r_user_name, r_ringtone, r_category_name, r_thumbnail,
                    r_avg_rating, r_download_count, r_total_votes, r_download_path);

            // A missing file also deletes every download row for this id, so the next call finds
            // nothing.
            if(!new File(r_download_path).exists()){
                removeRingtoneDownloads(ringtoneFromDb);
                fileCheck = false;
            }
        }
        resp.close();
        // Returns null both when the id is not stored and when its file was gone and the rows were
        // purged.
        return fileCheck ? ringtoneFromDb : null;
    }

    //WALLPAPER METHODS

    public void addWallpaperFavorites(str_wallpaper wallpaper){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values =  new ContentValues();

        values.put(W_ID, String.valueOf(wallpaper.getId()));
        values.put(W_TITLE, wallpaper.getTitle());
        values.put(W_USER_NAME, wallpaper.getUsername());
        values.put(W_USER_ID, String.valueOf(wallpaper.getUser_id()));  //Long
        values.put(W_WALLPAPER, wallpaper.getWallpaper());
        values.put(W_THUMBNAIL, wallpaper.getThumbnail());
        values.put(W_THUMBNAIL_LOW, wallpaper.getThumbnail_low());
        // Put in as the getters return them; the readers get both counts back as strings.
        values.put(W_DOWNLOAD_COUNT, wallpaper.getDownload_count());
        values.put(W_LIKE_COUNT, wallpaper.getLikes_count());
        values.put(W_ORIGINAL_SRC, wallpaper.getOriginal_src());
        values.put(W_WIDTH, wallpaper.getWidth());                      //Integer
        values.put(W_HEIGHT, wallpaper.getHeight());                    //Integer
        values.put(W_DATE_ADDED, wallpaper.getDate_added());
        values.put(W_TAGS, wallpaper.getTags());
        // Seconds since the epoch, cast to int; getWallpaperFavorites sorts by it, newest first.
        values.put(W_LIKE_ADDED,  (int)  (System.currentTimeMillis() / 1000L));

        // No duplicate check, so adding the same wallpaper twice gives two rows that one remove
        // deletes together.
        db.insert(DATA_BASE_FAVORITE_WALLPAPERS, null, values);  //Second is null "null column hack"
    }

    public boolean removeWallpaperFavorites(str_wallpaper wallpaper){
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns true if at least one row with this id was deleted.
        return db.delete(DATA_BASE_FAVORITE_WALLPAPERS, W_ID + " = ?",
                new String[]{String.valueOf(wallpaper.getId())}) != 0;
    }

    public List<str_wallpaper> getWallpaperFavorites(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Newest favorite first, by W_LIKE_ADDED.
        String query = "SELECT * FROM " + DATA_BASE_FAVORITE_WALLPAPERS + " ORDER BY "+ W_LIKE_ADDED  + " DESC";
        Cursor resp = db.rawQuery(query, null);

        List<str_wallpaper> arrayList = new ArrayList<>();

        if (resp.moveToFirst()) {
            do {                                //If any result exists

                long w_id = Long.parseLong(resp.getString(resp.getColumnIndex(W_ID)));
                String w_title = resp.getString(resp.getColumnIndex(W_TITLE));
                String w_username = resp.getString(resp.getColumnIndex(W_USER_NAME));
                // Throws NumberFormatException if the stored user id text is not a whole number.
                long w_user_id = Long.parseLong(resp.getString(resp.getColumnIndex(W_USER_ID))); //Long
                String w_wallpaper = resp.getString(resp.getColumnIndex(W_WALLPAPER));
                String w_thumbnail = resp.getString(resp.getColumnIndex(W_THUMBNAIL));
                String w_thumbnail_low = resp.getString(resp.getColumnIndex(W_THUMBNAIL_LOW));
                String w_download_count = resp.getString(resp.getColumnIndex(W_DOWNLOAD_COUNT));
                String w_likes_count = resp.getString(resp.getColumnIndex(W_LIKE_COUNT));
                String w_original_src  = resp.getString(resp.getColumnIndex(W_ORIGINAL_SRC));
                int w_width = resp.getInt(resp.getColumnIndex(W_WIDTH));         //Int
                int w_height = resp.getInt(resp.getColumnIndex(W_HEIGHT));       //Int
                String w_date_added = resp.getString(resp.getColumnIndex(W_DATE_ADDED));
                String w_tags = resp.getString(resp.getColumnIndex(W_TAGS));

                // Fourteen-argument constructor without a download path; the download readers use
                // the form that adds one.
                arrayList.add(new str_wallpaper(w_id, w_title, w_username, w_user_id, w_wallpaper, w_thumbnail, w_thumbnail_low,
                        w_download_count, w_likes_count, w_original_src, w_width, w_height, w_date_added, w_tags));
            }while (resp.moveToNext());
        }
        resp.close();
        return arrayList;
    }

    public str_wallpaper getWallpaperFavorite(str_wallpaper wallpaper){
        SQLiteDatabase db = this.getReadableDatabase();
        // Ascending order returns the oldest of any duplicate rows; null when the id is not
        // stored.
        String query = "SELECT * FROM " + DATA_BASE_FAVORITE_WALLPAPERS + " WHERE " + W_ID +  " = ?"+ " ORDER BY "+ W_LIKE_ADDED  + " ASC";
        Cursor resp = db.rawQuery(query, new String[] {String.valueOf(wallpaper.getId())});

        str_wallpaper wallpaperFromDb = null;

        if (resp.moveToFirst()) {

                long w_id = Long.parseLong(resp.getString(resp.getColumnIndex(W_ID)));
                String w_title = resp.getString(resp.getColumnIndex(W_TITLE));
                String w_username = resp.getString(resp.getColumnIndex(W_USER_NAME));
                long w_user_id = Long.parseLong(resp.getString(resp.getColumnIndex(W_USER_ID))); //Long
                String w_wallpaper = resp.getString(resp.getColumnIndex(W_WALLPAPER));
                String w_thumbnail = resp.getString(resp.getColumnIndex(W_THUMBNAIL));
                String w_thumbnail_low = resp.getString(resp.getColumnIndex(W_THUMBNAIL_LOW));
                String w_download_count = resp.getString(resp.getColumnIndex(W_DOWNLOAD_COUNT));
                String w_likes_count = resp.getString(resp.getColumnIndex(W_LIKE_COUNT));
                String w_original_src  = resp.getString(resp.getColumnIndex(W_ORIGINAL_SRC));
                int w_width = resp.getInt(resp.getColumnIndex(W_WIDTH));         //Int
                int w_height = resp.getInt(resp.getColumnIndex(W_HEIGHT));       //Int
                String w_date_added = resp.getString(resp.getColumnIndex(W_DATE_ADDED));
                String w_tags = resp.getString(resp.getColumnIndex(W_TAGS));

                wallpaperFromDb = new str_wallpaper(w_id, w_title, w_username, w_user_id, w_wallpaper, w_thumbnail, w_thumbnail_low,
                        w_download_count, w_likes_count, w_original_src, w_width, w_height, w_date_added, w_tags);
        }
        resp.close();
        return wallpaperFromDb;
    }

    public void addWallpaperDownloads(str_wallpaper wallpaper){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values =  new ContentValues();

        // Same columns as addWallpaperFavorites, plus a download time and path; the wallpaper's
        // download path must be set before this call, because the readers check that file.
        values.put(W_ID, String.valueOf(wallpaper.getId()));
        values.put(W_TITLE, wallpaper.getTitle());
        values.put(W_USER_NAME, wallpaper.getUsername());
        values.put(W_USER_ID, String.valueOf(wallpaper.getUser_id()));  //Long
        values.put(W_WALLPAPER, wallpaper.getWallpaper());
        values.put(W_THUMBNAIL, wallpaper.getThumbnail());
        values.put(W_THUMBNAIL_LOW, wallpaper.getThumbnail_low());
        values.put(W_DOWNLOAD_COUNT, wallpaper.getDownload_count());
        values.put(W_LIKE_COUNT, wallpaper.getLikes_count());
        values.put(W_ORIGINAL_SRC, wallpaper.getOriginal_src());
        values.put(W_WIDTH, wallpaper.getWidth());                      //Integer
        values.put(W_HEIGHT, wallpaper.getHeight());                    //Integer
        values.put(W_DATE_ADDED, wallpaper.getDate_added());
        values.put(W_TAGS, wallpaper.getTags());
        // Unlike the ringtone download table, this one also has the like-time column, so both
        // times are set.
        values.put(W_LIKE_ADDED,  (int)  (System.currentTimeMillis() / 1000L));
        // A second clock read; it can land one second after W_LIKE_ADDED if the time crosses a
        // second boundary between the two reads.
        values.put(W_DOWNLOAD_TIME,  (int)  (System.currentTimeMillis() / 1000L));
        values.put(W_DOWNLOAD_PATH, wallpaper.getDownloadPath());

        db.insert(DATA_BASE_DOWNLOAD_WALLPAPERS, null, values);  //Second is null "null column hack"
    }

    public boolean removeWallpaperDownloads(str_wallpaper wallpaper){
        SQLiteDatabase db = this.getWritableDatabase();
        // Used by both wallpaper download readers to purge rows whose file is gone; removes every
        // row with this id.
        return db.delete(DATA_BASE_DOWNLOAD_WALLPAPERS, W_ID + " = ?",
                new String[]{String.valueOf(wallpaper.getId())}) != 0;
    }

    public List<str_wallpaper> getWallpaperDownloads(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Newest download first, by W_DOWNLOAD_TIME.
        String query = "SELECT * FROM " + DATA_BASE_DOWNLOAD_WALLPAPERS + " ORDER BY "+ W_DOWNLOAD_TIME  + " DESC";
        Cursor resp = db.rawQuery(query, null);

        List<str_wallpaper> arrayList = new ArrayList<>();

        if (resp.moveToFirst()) {
            do {                                //If any result exists

                long w_id = Long.parseLong(resp.getString(resp.getColumnIndex(W_ID)));
                String w_title = resp.getString(resp.getColumnIndex(W_TITLE));
                String w_username = resp.getString(resp.getColumnIndex(W_USER_NAME));
                long w_user_id = Long.parseLong(resp.getString(resp.getColumnIndex(W_USER_ID))); //Long
                String w_wallpaper = resp.getString(resp.getColumnIndex(W_WALLPAPER));
                String w_thumbnail = resp.getString(resp.getColumnIndex(W_THUMBNAIL));
                String w_thumbnail_low = resp.getString(resp.getColumnIndex(W_THUMBNAIL_LOW));
                String w_download_count = resp.getString(resp.getColumnIndex(W_DOWNLOAD_COUNT));
                String w_likes_count = resp.getString(resp.getColumnIndex(W_LIKE_COUNT));
                String w_original_src  = resp.getString(resp.getColumnIndex(W_ORIGINAL_SRC));
                int w_width = resp.getInt(resp.getColumnIndex(W_WIDTH));         //Int
                int w_height = resp.getInt(resp.getColumnIndex(W_HEIGHT));       //Int
                String w_date_added = resp.getString(resp.getColumnIndex(W_DATE_ADDED));
                String w_tags = resp.getString(resp.getColumnIndex(W_TAGS));
                String w_download_path = resp.getString(resp.getColumnIndex(W_DOWNLOAD_PATH));

                str_wallpaper wallpaper = new str_wallpaper(w_id, w_title, w_username, w_user_id, w_wallpaper, w_thumbnail, w_thumbnail_low,
                        w_download_count, w_likes_count, w_original_src, w_width, w_height, w_date_added, w_tags, w_download_path);

                // Deletes the row and leaves it out of the result when its file is gone, so the
                // list holds only downloads still on disk.
                if(!new File(w_download_path).exists()){
                    removeWallpaperDownloads(wallpaper);
                }else{
                    arrayList.add(wallpaper);
                }
            }while (resp.moveToNext());
        }
        resp.close();
        return arrayList;
    }

    public str_wallpaper getWallpaperDownload(str_wallpaper wallpaper){
        SQLiteDatabase db = this.getReadableDatabase();
        // Descending order returns the newest of any duplicate rows.
        String query = "SELECT * FROM " + DATA_BASE_DOWNLOAD_WALLPAPERS + " WHERE " + W_ID +  " = ?"+ " ORDER BY "+ W_DOWNLOAD_TIME  + " DESC";
        Cursor resp = db.rawQuery(query, new String[] {String.valueOf(wallpaper.getId())});

        str_wallpaper wallpaperFromDb = null;

        // False on no match; set true on a match and cleared again below if the file is missing.
        boolean fileCheck = false;
        if (resp.moveToFirst()) {
            fileCheck = true;

            long w_id = Long.parseLong(resp.getString(resp.getColumnIndex(W_ID)));
            String w_title = resp.getString(resp.getColumnIndex(W_TITLE));
            String w_username = resp.getString(resp.getColumnIndex(W_USER_NAME));
            long w_user_id = Long.parseLong(resp.getString(resp.getColumnIndex(W_USER_ID))); //Long
            String w_wallpaper = resp.getString(resp.getColumnIndex(W_WALLPAPER));
            String w_thumbnail = resp.getString(resp.getColumnIndex(W_THUMBNAIL));
            String w_thumbnail_low = resp.getString(resp.getColumnIndex(W_THUMBNAIL_LOW));
            String w_download_count = resp.getString(resp.getColumnIndex(W_DOWNLOAD_COUNT));
            String w_likes_count = resp.getString(resp.getColumnIndex(W_LIKE_COUNT));
            String w_original_src  = resp.getString(resp.getColumnIndex(W_ORIGINAL_SRC));
            int w_width = resp.getInt(resp.getColumnIndex(W_WIDTH));         //Int
            int w_height = resp.getInt(resp.getColumnIndex(W_HEIGHT));       //Int
            String w_date_added = resp.getString(resp.getColumnIndex(W_DATE_ADDED));
            String w_tags = resp.getString(resp.getColumnIndex(W_TAGS));
            String w_download_path = resp.getString(resp.getColumnIndex(W_DOWNLOAD_PATH));

            wallpaperFromDb = new str_wallpaper(w_id, w_title, w_username, w_user_id, w_wallpaper, w_thumbnail, w_thumbnail_low,
                    w_download_count, w_likes_count, w_original_src, w_width, w_height, w_date_added, w_tags, w_download_path);

            // Purges every download row for this id when the file is gone, so later lookups find
            // nothing.
            if(!new File(w_download_path).exists()){
                removeWallpaperDownloads(wallpaperFromDb);
                fileCheck = false;
            }
        }
        resp.close();
        // Returns null when the id is not stored or when its file no longer exists.
        return fileCheck ? wallpaperFromDb : null;
    }

}
