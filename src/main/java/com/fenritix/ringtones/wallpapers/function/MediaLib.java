/*
 * Reads every audio entry in the external media store, sorted by title key, and turns each row
 * into a str_song. Null columns become empty strings, 0 or -1, so the constructor always receives
 * values.
 */
package com.fenritix.ringtones.wallpapers.function;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fenritix.ringtones.wallpapers.classes.str_song;

import java.util.ArrayList;

public class MediaLib {

    public ArrayList<str_song> getTracks(Activity activity){

        // This column order fixes the numeric indexes read below: 0 id, 1 track, 2 file path, 3
        // artist, 4 album, 5 title, 6 duration.
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION};
        String where = null;
        String[] whereVal = null;
        String orderBy = MediaStore.Audio.Media.TITLE_KEY;
        Cursor songCursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, where, whereVal, orderBy);

        final ArrayList<str_song> ret=new ArrayList<str_song>();

        if (songCursor.moveToFirst()) {
            String ID,URL,ALBUM,ARTIST,TITLE;
            int DURATION,SONG_YEAR;

            do {
                ID = songCursor.isNull(0)?"":songCursor.getString(0).toString();
                // The TRACK column's value is what gets stored as SONG_YEAR.
                SONG_YEAR = songCursor.isNull(1)?0:songCursor.getInt(1);
                URL = songCursor.isNull(2)?"":songCursor.getString(2).toString();
                ARTIST=songCursor.isNull(3)?"":songCursor.getString(3).toString();
                ALBUM=songCursor.isNull(4)?"":songCursor.getString(4).toString();
                TITLE=songCursor.isNull(5)?"":songCursor.getString(5).toString();
                // duration in seconds
                DURATION =songCursor.isNull(6)?-1:songCursor.getInt(6)/1000;
                // The duration uses integer division by 1000, so 215999 ms becomes 215, and a null
                // duration becomes -1.
                ret.add(new str_song(ID,ARTIST,ALBUM,TITLE,SONG_YEAR,URL,DURATION));

            } while (songCursor.moveToNext());
        }
        // An empty result skips the loop and returns an empty list. The cursor is closed in both
        // cases.
        songCursor.close();

        return ret;
    }

}
