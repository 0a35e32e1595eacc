package com.fenritix.ringtones.wallpapers.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.net.Uri;

import com.fenritix.ringtones.wallpapers.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void checkDatabaseKeepsAGivenDatabase() {
        Database database = new Database(TestSupport.host());
        assertSame(database, Utils.checkDatabase(TestSupport.host(), database));
    }

    @Test
    public void realPathFallsBackToTheUrisOwnPath() {
        assertEquals("/sdcard/a.wav", Utils.getRealPathFromURI(TestSupport.host(), Uri.parse("file:///sdcard/a.wav")));
    }
}
