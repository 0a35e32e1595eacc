/*
 * Robolectric tests of the drawer menu and the settings list, both clicked on a fresh
 * ActivitySettings that setUp builds after resetting the host. clickRow() clicks a row, runs the
 * main looper, and returns the intent of the activity started, or null if none started. Drawer
 * rows 0 to 4 and row 6 open screens. Row 5 shows a dialog whose positive button opens a store
 * page. Settings rows 0 to 2 open the about page, the help page and a feedback mail.
 */
package com.fenritix.ringtones.wallpapers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.TestSupport;
import com.fenritix.ringtones.wallpapers.function.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndSettingsTest {

    private ActivitySettings settings;

    @Before
    public void setUp() {
        TestSupport.host();
        settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
    }

    private Intent clickRow(int listId, int position) {
        ListView list = (ListView) settings.findViewById(listId);
        // The row view is taken by child index, so position must be a laid-out row, with no header
        // before it.
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        // Idling runs anything the click posted to the main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Reading removes the intent from the shadow's queue, so a later click can't be answered
        // with this one.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void everyDrawerRowOpensItsScreen() {
        // The index in this array is the drawer row it is clicked at.
        Class<?>[] screens = {ActivityMain.class, ActivityRingtones.class, ActivityWallpaper.class,
                ActivityFavorites.class, ActivityDownloads.class};
        for (int row = 0; row < screens.length; row++) {
            assertEquals(screens[row].getName(), clickRow(R.id.MENU_LIST, row).getComponent().getClassName());
        }
        // Row 5 is skipped here because it starts no activity; the next test covers it.
        assertEquals(ActivitySettings.class.getName(), clickRow(R.id.MENU_LIST, 6).getComponent().getClassName());
    }

    @Test
    public void createShowsItsDialogAndDownloadOpensTheStorePage() {
        // A null intent shows that row 5 opens only its dialog.
        assertEquals(null, clickRow(R.id.MENU_LIST, 5));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The exact store URL is checked, query included.
        assertEquals("https://play.google.com/store/apps/details?id=com.fenritix.ringtone.maker", store.getDataString());
    }

    @Test
    public void settingsRowsOpenAboutHelpAndFeedback() {
        // The settings list reuses the RINGTONES_LIST id, and each row's intent data is the
        // matching ApiServer address.
        assertEquals(ApiServer.about, clickRow(R.id.RINGTONES_LIST, 0).getDataString());
        assertEquals(ApiServer.help, clickRow(R.id.RINGTONES_LIST, 1).getDataString());
        Intent feedback = clickRow(R.id.RINGTONES_LIST, 2);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        // Feedback goes out as ACTION_SENDTO with a mailto: URI built from ApiServer.feedback.
        assertEquals("mailto:" + ApiServer.feedback, feedback.getDataString());
    }
}
