/*
 * Robolectric tests check Database's favorite and download tables for ringtones and wallpapers,
 * each on a database from Utils.checkDatabase. They add records, read them back singly and as
 * lists, and remove them. They also show that download lists and lookups leave out entries whose
 * file no longer exists.
 */
package com.fenritix.ringtones.wallpapers.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenritix.ringtones.wallpapers.TestSupport;
import com.fenritix.ringtones.wallpapers.classes.str_ringtone;
import com.fenritix.ringtones.wallpapers.classes.str_wallpaper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private Database database;

    @Before
    public void setUp() {
        database = Utils.checkDatabase(TestSupport.host(), null);
    }

    /**
     * Only the id and the path vary. Lookups here pass a null path and still find the record added
     * with a real path.
     */
    private static str_ringtone ringtone(long id, String path) {
        return new str_ringtone(id, "Title " + id, "Artist", "user", "r.wav", "Pop", "r.png", 4.5f, 10, 3, path);
    }

    @Test
    public void favoritesAreAddedReadBackNewestFirstAndRemoved() throws Exception {
        database.addRingtoneFavorites(ringtone(1, null));
        // Waits over a second between the two adds so their order can be told apart. The list must
        // then come back with id 2 first.
        Thread.sleep(1100);
        database.addRingtoneFavorites(ringtone(2, null));

        assertEquals(2, database.getRingtoneFavorites().size());
        assertEquals(2, database.getRingtoneFavorites().get(0).getId());
        str_ringtone back = database.getRingtoneFavorite(ringtone(1, null));
        assertEquals("Title 1", back.getTitle());
        // A delta of 0 requires the rating to come back exactly.
        assertEquals(4.5f, back.getAvg_rating(), 0);

        assertTrue(database.removeRingtoneFavorites(ringtone(1, null)));
        assertNull(database.getRingtoneFavorite(ringtone(1, null)));
        assertEquals(1, database.getRingtoneFavorites().size());
    }

    @Test
    public void downloadWhoseFileIsGoneDropsOut() throws Exception {
        File kept = File.createTempFile("kept", ".wav");
        File gone = File.createTempFile("gone", ".wav");
        database.addRingtoneDownloads(ringtone(1, kept.getAbsolutePath()));
        database.addRingtoneDownloads(ringtone(2, gone.getAbsolutePath()));
        // The file is deleted after its record is stored. Both the list and the single lookup must
        // now leave it out.
        assertTrue(gone.delete());

        assertEquals(1, database.getRingtoneDownloads().size());
        assertNotNull(database.getRingtoneDownload(ringtone(1, null)));
        assertNull(database.getRingtoneDownload(ringtone(2, null)));
    }

    @Test
    public void wallpaperFavoriteAndDownloadRoundTrip() throws Exception {
        File file = File.createTempFile("wall", ".png");
        str_wallpaper wallpaper = new str_wallpaper(7, "Sky", "bob", 3, "w7.png", "t.png", "l.png", "5", "2", "", 1080, 1920, "2017-01-01", "nature", file.getAbsolutePath());
        database.addWallpaperFavorites(wallpaper);
        database.addWallpaperDownloads(wallpaper);

        assertEquals("Sky", database.getWallpaperFavorite(wallpaper).getTitle());
        assertEquals(file.getAbsolutePath(), database.getWallpaperDownload(wallpaper).getDownloadPath());
        assertTrue(database.removeWallpaperFavorites(wallpaper));
        assertTrue(database.getWallpaperFavorites().isEmpty());
        // Deleting the file empties the download list, even though no record was removed.
        assertTrue(file.delete());
        assertTrue(database.getWallpaperDownloads().isEmpty());
    }
}
