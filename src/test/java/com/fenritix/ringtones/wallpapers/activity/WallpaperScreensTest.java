/*
 * Robolectric tests drive the wallpaper screens end to end against an ApiStandIn server, and edit
 * the JSON in its data in place to change what it answers. Each test builds activities and waits
 * with TestSupport.waitUntil for the grids to fill from the server. It then clicks item buttons
 * and checks the adapters, dialogs, toasts, the shared ActivityRingtones.database and files on
 * disk. Helpers find the visible page's grid, look up a server record by id, and wait for download
 * threads. Some tests hold the standIn monitor, which keeps a request unanswered, so they can
 * cancel or recreate a screen while a download is still in flight.
 */
package com.fenritix.ringtones.wallpapers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.TestSupport;
import com.fenritix.ringtones.wallpapers.classes.str_tag;
import com.fenritix.ringtones.wallpapers.classes.str_wallpaper;
import com.fenritix.ringtones.wallpapers.function.ApiServer;
import com.fenritix.ringtones.wallpapers.function.Download;
import com.fenritix.ringtones.wallpapers.function.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import apistandin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class WallpaperScreensTest {

    /**
     * Obtained fresh in setUp and stopped in tearDown. Tests mutate standIn.data to shape the
     * server's answers, and they synchronize on it to hold back a request.
     */
    private ApiStandIn standIn;

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
        standIn = TestSupport.standIn();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.settle();
        TestSupport.stopStandIn();
    }

    /**
     * Returns the first fragment that has its user-visible hint set and also has a view, which for
     * a ViewPager screen is the current page. Throwing AssertionError makes a test fail with a
     * clear message instead of a null dereference later.
     */
    static Fragment visible(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint() && fragment.getView() != null) return fragment;
        }
        throw new AssertionError("no visible page");
    }

    static GridView grid(FragmentActivity activity) {
        // Returns null if the visible page has no GRID_VIEW, so callers then fail on getAdapter.
        return (GridView) visible(activity).getView().findViewById(R.id.GRID_VIEW);
    }

    private JsonObject stored(long id) {
        // Records are found by position: id 1 is element 0, so this relies on the array holding
        // records in id order from 1. The returned object is the live element, so addProperty on
        // it changes later answers.
        return standIn.data.getAsJsonArray("wallpapers").get((int) id - 1).getAsJsonObject();
    }

    private GridView featuredGrid() throws Exception {
        final ActivityWallpaper activity = Robolectric.buildActivity(ActivityWallpaper.class).setup().get();
        // Waits for all 10 featured items and for at least one laid-out child, because callers use
        // getChildAt(0) straight away.
        TestSupport.waitUntil(() -> grid(activity).getAdapter().getCount() == 10 && grid(activity).getChildCount() > 0);
        return grid(activity);
    }

    /** A download runs on a thread of its own: waits for the new ones to end, then for what they posted. */
    private static void awaitDownloads(Set<Thread> running) throws Exception {
        // Unnamed threads get Java's default name "Thread-N". Each such thread absent from the
        // snapshot taken before the click is joined, for at most 10 seconds each. Idling the main
        // looper afterwards runs the callbacks those threads posted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(thread) && thread.getName().startsWith("Thread-")) thread.join(10000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Downloads the first row's wallpaper, dropping its record first, and recreates the screen
     * while the stand-in holds the request; with gone, the server loses the wallpaper meanwhile.
     */
    private str_wallpaper downloadWhileRecreated(final ActivityController<? extends FragmentActivity> screen, boolean gone) throws Exception {
        // Waits for a child view as well as data, because the first row's download button is
        // clicked below.
        TestSupport.waitUntil(() -> grid(screen.get()).getAdapter().getCount() > 0 && grid(screen.get()).getChildCount() > 0);
        GridView grid = grid(screen.get());
        str_wallpaper wallpaper = (str_wallpaper) grid.getAdapter().getItem(0);
        // Clicking download on an already-downloaded wallpaper opens the set-as dialog instead of
        // downloading. Dropping the record makes the click start a real download.
        ActivityRingtones.database.removeWallpaperDownloads(wallpaper);
        // The snapshot lets awaitDownloads join only the threads started by this click.
        Set<Thread> running = new HashSet<>(Thread.getAllStackTraces().keySet());
        // While the monitor is held the server does not answer. The click, the optional record
        // change and the recreate therefore all happen before the download can end.
        synchronized (standIn) {
            grid.getChildAt(0).findViewById(R.id.ITEM_DOWNLOAD).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Setting the record's id to -1 means a lookup for the wallpaper's id no longer
            // matches it. The caller expects an error_internet toast in this case.
            if (gone) stored(wallpaper.getId()).addProperty("id", -1);
            // Destroys the activity that started the download, so the result reaches an activity
            // that is no longer shown.
            screen.recreate();
        }
        awaitDownloads(running);
        return wallpaper;
    }

    @Test
    public void aTagOpensItsScreenWithOnlyThatTagsWallpapers() throws Exception {
        // The "tab_posotion" extra of 0 opens the tab holding the tag list (RINGTONES_LIST).
        final ActivityWallpaper activity = Robolectric.buildActivity(ActivityWallpaper.class,
                new Intent().putExtra("tab_posotion", 0)).setup().get();
        final ListView tags = (ListView) visible(activity).getView().findViewById(R.id.RINGTONES_LIST);
        TestSupport.waitUntil(() -> RingtoneScreensTest.rows(tags) == 5);
        // Row 1 of the five tags in the server data is "City", as the next assertion checks.
        tags.performItemClick(tags.getChildAt(1), 1, 0);

        // The click starts the tag screen with the str_tag in the "tag" extra. That same intent is
        // used to build the tag screen below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("City", ((str_tag) intent.getSerializableExtra("tag")).getName());
        final ActivityWallpaperTag tagScreen = Robolectric.buildActivity(ActivityWallpaperTag.class, intent).setup().get();
        assertEquals("City", tagScreen.getTitle().toString());
        // The server data holds 8 wallpapers tagged City, and each one is checked to carry the
        // tag.
        TestSupport.waitUntil(() -> grid(tagScreen).getAdapter().getCount() == 8);
        for (int i = 0; i < 8; i++) {
            assertTrue(((str_wallpaper) grid(tagScreen).getAdapter().getItem(i)).getTags().contains("City"));
        }
    }

    @Test
    public void likeCountsAtTheServerAndShowsInFavorites() throws Exception {
        GridView grid = featuredGrid();
        final str_wallpaper first = (str_wallpaper) grid.getAdapter().getItem(0);
        // likes_count is stored as a string, so it is read as a string and parsed.
        final long likes = Long.parseLong(stored(first.getId()).get("likes_count").getAsString());

        grid.getChildAt(0).findViewById(R.id.ITEM_LIKE).performClick();
        // A color filter on the like icon marks the like as finished. Only after that are the
        // server count and the local favorite checked.
        TestSupport.waitUntil(() -> ((ImageButton) grid.getChildAt(0).findViewById(R.id.ITEM_LIKE)).getDrawable().getColorFilter() != null);
        assertEquals(likes + 1, Long.parseLong(stored(first.getId()).get("likes_count").getAsString()));
        assertNotNull(ActivityRingtones.database.getWallpaperFavorite(first));

        final ActivityFavorites favorites = Robolectric.buildActivity(ActivityFavorites.class).setup().get();
        ((ViewPager) favorites.findViewById(R.id.PAGE_VIEW)).setCurrentItem(1);
        // Page 1 of the favorites pager is the wallpaper grid, and it should list the one
        // wallpaper liked here.
        TestSupport.waitUntil(() -> grid(favorites).getAdapter().getCount() == 1);
    }

    @Test
    public void downloadShowsProgressSavesTheFileAndThenOffersSetAs() throws Exception {
        ComponentName wallpaperApp = new ComponentName("com.example.gallery", "com.example.gallery.SetWallpaper");
        shadowOf(TestSupport.host().getPackageManager()).addActivityIfNotPresent(wallpaperApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_ATTACH_DATA);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(TestSupport.host().getPackageManager()).addIntentFilterForActivity(wallpaperApp, filter);
        GridView grid = featuredGrid();
        final str_wallpaper first = (str_wallpaper) grid.getAdapter().getItem(0);

        grid.getChildAt(0).findViewById(R.id.ITEM_DOWNLOAD).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The progress dialog appears as soon as the click is processed, before the download ends.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_PROGRESS));
        // The download button's icon switches to ic_adjust_white_18dp once the file is saved,
        // which is the signal used to wait.
        TestSupport.waitUntil(() -> shadowOf(((ImageButton) grid.getChildAt(0).findViewById(R.id.ITEM_DOWNLOAD)).getDrawable())
                .getCreatedFromResId() == R.drawable.ic_adjust_white_18dp);
        // The stored record points at a non-empty file.
        assertTrue(new File(ActivityRingtones.database.getWallpaperDownload(first).getDownloadPath()).length() > 0);

        final ActivityDownloads downloads = Robolectric.buildActivity(ActivityDownloads.class).setup().get();
        ((ViewPager) downloads.findViewById(R.id.PAGE_VIEW)).setCurrentItem(1);
        TestSupport.waitUntil(() -> grid(downloads).getAdapter().getCount() == 1);

        // The same button on a now-downloaded row opens the set-as dialog rather than downloading
        // again.
        grid.getChildAt(0).findViewById(R.id.ITEM_DOWNLOAD).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog setAs = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, setAs.getListView().getAdapter().getCount());
    }

    @Test
    public void viewPagesZoomsShowsInfoAndDeletesTheDownload() throws Exception {
        List<str_wallpaper> list = new ArrayList<>();
        Intent intent = new Intent().putExtra("position", 0);
        // Extras "wallpaper0" to "wallpaper2" hold the pages, and "position" 0 picks the first
        // page to show.
        for (int id = 1; id <= 3; id++) {
            str_wallpaper wallpaper = new ApiServer().getWallpaperByID(id);
            list.add(wallpaper);
            intent.putExtra("wallpaper" + (id - 1), wallpaper);
        }
        // A fresh database means the record added below is the only download.
        ActivityRingtones.database = Utils.checkDatabase(TestSupport.host(), null);
        File file = File.createTempFile("wall", ".png");
        // A real temp file is used because download lists drop records whose file is gone (see
        // DatabaseTest).
        list.get(1).setDownloadPath(file.getAbsolutePath());
        ActivityRingtones.database.addWallpaperDownloads(list.get(1));
        ActivityWallpaperView activity = Robolectric.buildActivity(ActivityWallpaperView.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());

        // Page 1 is the downloaded wallpaper, so its delete action is visible.
        pager.setCurrentItem(1);
        View delete = activity.findViewById(R.id.ITEM_MORE_DELETE);
        assertEquals(View.VISIBLE, delete.getVisibility());
        TextView zoom = (TextView) activity.findViewById(R.id.ITEM_WIDE_TILE);
        CharSequence before = zoom.getText();
        zoom.performClick();
        // Each click on ITEM_WIDE_TILE switches its label, so the text must differ after one
        // click.
        assertNotEquals(before.toString(), zoom.getText().toString());

        activity.findViewById(R.id.ITEM_MORE_INFO).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        Activity infoScreen = Robolectric.buildActivity(ActivityWallpaperInfo.class, info).setup().get();
        // The info screen shows the title of the wallpaper on the current page, id 2.
        assertEquals("Wallpaper 2", ((TextView) infoScreen.findViewById(R.id.DEAIL_TITLE)).getText().toString());

        // Deleting removes the record and hides the delete action on the same page.
        delete.performClick();
        assertNull(ActivityRingtones.database.getWallpaperDownload(list.get(1)));
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void downloadsThatEndAfterTheirScreenIsRecreatedAreStoredOrShowTheirError() throws Exception {
        // Exceptions thrown on download threads would otherwise go unnoticed. They are collected,
        // asserted to be none at the end, and the previous handler is restored in finally.
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityRingtones.database = Utils.checkDatabase(TestSupport.host(), null);
            // Gives the favorites grid a row to download from.
            ActivityRingtones.database.addWallpaperFavorites(new ApiServer().getWallpaperByID(5));
            // The downloads tab lists its records as it opens, so it needs one left for each round.
            for (int id = 6; id <= 7; id++) {
                // Two records are needed because each round drops the first row's record before
                // downloading it.
                str_wallpaper downloaded = new ApiServer().getWallpaperByID(id);
                downloaded.setDownloadPath(File.createTempFile("wall", ".png").getAbsolutePath());
                ActivityRingtones.database.addWallpaperDownloads(downloaded);
            }
            List<ActivityController<? extends FragmentActivity>> screens = new ArrayList<>();
            screens.add(Robolectric.buildActivity(ActivityWallpaper.class).setup());
            screens.add(Robolectric.buildActivity(ActivityFavorites.class).setup());
            screens.add(Robolectric.buildActivity(ActivityDownloads.class).setup());
            for (ActivityController<? extends FragmentActivity> screen : screens) {
                // Page 1 of the favorites and downloads pagers is the wallpaper grid.
                // ActivityWallpaper opens on its featured grid.
                if (screen.get() instanceof ActivityFavorites || screen.get() instanceof ActivityDownloads) {
                    ((ViewPager) screen.get().findViewById(R.id.PAGE_VIEW)).setCurrentItem(1);
                }
                // When the server still has the wallpaper, the download is stored even though its
                // screen was recreated.
                assertNotNull(ActivityRingtones.database.getWallpaperDownload(downloadWhileRecreated(screen, false)));
                // Clears earlier toasts so the next assertion sees only the one from the "gone"
                // round.
                ShadowToast.reset();
                downloadWhileRecreated(screen, true);
                assertEquals(screen.get().getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
            }
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
    }

    @Test
    public void zoomWorksOnTheViewAfterItIsRecreated() {
        Intent intent = new Intent().putExtra("position", 0).putExtra("wallpaper0", new ApiServer().getWallpaperByID(1));
        // The view is recreated right after setup, so the zoom click runs on the new instance.
        ActivityController<ActivityWallpaperView> view = Robolectric.buildActivity(ActivityWallpaperView.class, intent).setup().recreate();
        TextView zoom = (TextView) view.get().findViewById(R.id.ITEM_WIDE_TILE);
        CharSequence before = zoom.getText();
        zoom.performClick();
        assertNotEquals(before.toString(), zoom.getText().toString());
    }

    @Test
    public void downloadReportsProgressUpToTheWholeFile() throws Exception {
        str_wallpaper wallpaper = new ApiServer().getWallpaperByID(4);
        final List<int[]> progress = new ArrayList<>();
        final boolean[] completed = {false};
        Download download = new Download(TestSupport.host());
        // No wait follows this call, so the file and the callbacks are checked as soon as it
        // returns. The second argument is passed as null.
        str_wallpaper saved = download.downloadWallpaper(wallpaper, null, new Download.DownloadInterface() {
            @Override
            public void onLoad(int done, int size) {
                progress.add(new int[]{done, size});
            }

            @Override
            public void onComplete() {
                completed[0] = true;
            }
        });
        File file = new File(saved.getDownloadPath());
        int[] last = progress.get(progress.size() - 1);
        // The last progress report must have done equal to size, and both must equal the saved
        // file's length.
        assertEquals(last[1], last[0]);
        assertEquals(file.length(), last[0]);
        assertTrue(completed[0]);
    }

    @Test
    public void cancelInTheDownloadDialogStoresNothingAndShowsNoError() throws Exception {
        GridView grid = featuredGrid();
        str_wallpaper first = (str_wallpaper) grid.getAdapter().getItem(0);
        Set<Thread> running = new HashSet<>(Thread.getAllStackTraces().keySet());
        // The stand-in answers one request at a time: holding it keeps the download in flight.
        synchronized (standIn) {
            grid.getChildAt(0).findViewById(R.id.ITEM_DOWNLOAD).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Idles so the cancel click is handled while the request is still held.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Releases the request, then waits for the download thread and whatever it posts.
        awaitDownloads(running);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ActivityRingtones.database.getWallpaperDownload(first));
        // The app's folder under external Pictures must be empty, so a cancelled download leaves
        // no partial file behind.
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/" + grid.getContext().getString(R.string.app_name));
        assertEquals(0, folder.list().length);
    }

    @Test
    public void aTagWithMoreThanAPageLoadsTheRestOnScroll() throws Exception {
        JsonArray wallpapers = standIn.data.getAsJsonArray("wallpapers");
        // The deep copy keeps the first record untouched while the copies get the tag "Big".
        JsonObject big = wallpapers.get(0).getAsJsonObject().deepCopy();
        big.addProperty("tags", "Big");
        // Adds enough "Big" copies that the tag spans more than one page. The test expects 100
        // items at first and 105 after scrolling.
        TestSupport.addCopies(wallpapers, big, 100, 205);
        final ActivityWallpaperTag tagScreen = Robolectric.buildActivity(ActivityWallpaperTag.class,
                new Intent().putExtra("tag", new str_tag(6, "Big", "1", 0))).setup().get();
        final GridView grid = grid(tagScreen);
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 100);

        // Selects the last loaded item, then calls the grid's scroll listener directly with
        // SCROLL_STATE_IDLE. That is when the next page should be requested.
        grid.setSelection(99);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 105);
    }

    @Test
    public void downloadOnAnotherPageOfTheViewShowsDeleteAndTheNewCount() throws Exception {
        Intent intent = new Intent().putExtra("position", 0);
        for (int id = 1; id <= 2; id++) intent.putExtra("wallpaper" + (id - 1), new ApiServer().getWallpaperByID(id));
        final ActivityWallpaperView activity = Robolectric.buildActivity(ActivityWallpaperView.class, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        TextView download = (TextView) activity.findViewById(R.id.ITEM_DOWNLOAD);
        // ITEM_DOWNLOAD shows the download count as its text, so it parses as an integer.
        int count = Integer.parseInt(download.getText().toString());

        download.performClick();
        // The delete action appearing marks the download as done on this page. The count should
        // then be one higher.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.ITEM_MORE_DELETE).getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(count + 1), download.getText().toString());
    }

    @Test
    public void serverCountOfMinus1000HidesTheButtonsAndRefreshReloads() throws Exception {
        // The row for this record (expected at grid position 0) must hide its download button. The
        // next row keeps its button.
        stored(2).addProperty("download_count", "-1000");
        GridView grid = featuredGrid();
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.ITEM_DOWNLOAD).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.ITEM_DOWNLOAD).getVisibility());

        // Taking record 4 out of the featured set means a refresh should show 9 items instead of
        // 10.
        stored(4).addProperty("featured", "0");
        final ActivityWallpaper activity = (ActivityWallpaper) grid.getContext();
        // Refresh is triggered through the visible page's menu handler with a RoboMenuItem for
        // ACTION_REFRESH.
        visible(activity).onOptionsItemSelected(new RoboMenuItem(R.id.ACTION_REFRESH));
        TestSupport.waitUntil(() -> grid(activity).getAdapter().getCount() == 9);
    }
}
