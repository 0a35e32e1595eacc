/*
 * Robolectric tests of the ringtone screens, run against the ApiStandIn server whose data JSON the
 * tests read and change. setUp resets the host and starts the server, keeping it so that tests can
 * reach its data. tearDown settles async work before stopping the server, so the next test gets
 * fresh data. The helpers find the list of the visible tab, count its data rows without headers or
 * footers, fetch a ringtone by id through ApiServer, and open ActivityRingtoneView on it. The
 * tests cover tabs, preview, favorites, downloads, rating, paging, one retry after repeated
 * connectivity reports, and contact assignment through the nested Contacts provider.
 */
package com.fenritix.ringtones.wallpapers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.TestSupport;
import com.fenritix.ringtones.wallpapers.classes.str_category;
import com.fenritix.ringtones.wallpapers.classes.str_ringtone;
import com.fenritix.ringtones.wallpapers.function.ApiServer;
import com.fenritix.ringtones.wallpapers.function.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import apistandin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class RingtoneScreensTest {

    /**
     * The tests read counters from this object's data after a request, to see what the server
     * recorded.
     */
    private ApiStandIn standIn;

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
        // A test that stops and restarts the server gets a new instance, and this field then still
        // names the stopped one.
        standIn = TestSupport.standIn();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.settle();
        TestSupport.stopStandIn();
    }

    static ListView visibleList(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Fragments that are attached but have no view yet are skipped, since their list can't
            // be looked up.
            if (fragment.getUserVisibleHint() && fragment.getView() != null) {
                return (ListView) fragment.getView().findViewById(R.id.RINGTONES_LIST);
            }
        }
        throw new AssertionError("no visible list");
    }

    static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Headers and footers are left out. For example, a list holding only an error footer has
        // getCount() 1 but gives 0 here.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
    }

    static str_ringtone ringtone(int id) {
        // The result is returned directly, so this request runs on the test thread before any
        // screen is built.
        return new ApiServer().getRingtoneByID(id);
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    private ActivityRingtoneView view(str_ringtone ringtone) {
        // The "str_ringtone" extra key is the same one a list row click puts into the intent it
        // starts.
        return Robolectric.buildActivity(ActivityRingtoneView.class,
                new Intent().putExtra("str_ringtone", ringtone)).setup().get();
    }

    @Test
    public void tabsOpenOnTheNamedTabAndARowOpensTheRingtone() throws Exception {
        // Tab index 2 is the pager's third page.
        final ActivityRingtones activity = Robolectric.buildActivity(ActivityRingtones.class,
                new Intent().putExtra("tab_posotion", 2)).setup().get();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.PAGE_VIEW)).getCurrentItem());
        TestSupport.waitUntil(() -> rows(visibleList(activity)) == 25);

        ListView list = visibleList(activity);
        // Positions count headers, so the first data row sits at getHeaderViewsCount(); the row id
        // passed is 0.
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);

        Intent opened = next(activity);
        assertEquals(ActivityRingtoneView.class.getName(), opened.getComponent().getClassName());
        str_ringtone first = (str_ringtone) opened.getSerializableExtra("str_ringtone");
        // The first row must have a download_count no lower than any stored ringtone's, which
        // checks that this tab is ordered by downloads.
        for (JsonElement stored : standIn.data.getAsJsonArray("ringtones")) {
            assertTrue(first.getDownload_count() >= stored.getAsJsonObject().get("download_count").getAsLong());
        }
    }

    @Test
    public void playStartsAndPauseStopsThePreview() throws Exception {
        str_ringtone ringtone = ringtone(3);
        // The shadow player gets a 5000 ms duration and no preparation delay for the exact
        // download URL of id 3, so it can prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApiServer.base_url + ApiServer.ringtones_download + "?id=3"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityRingtoneView activity = view(ringtone);
        final TextView play = (TextView) activity.findViewById(R.id.ITEM_PLAY);

        play.performClick();
        // Waiting is needed because the label changes only after preparing; pausing changes it at
        // once, as the next assert shows.
        TestSupport.waitUntil(() -> activity.getString(R.string.ringtone_pause).contentEquals(play.getText()));
        play.performClick();
        assertEquals(activity.getString(R.string.ringtone_play), play.getText().toString());
    }

    @Test
    public void favoriteShowsInTheFavoritesTabAndBothUnfavoriteAndRemoveDropIt() throws Exception {
        ActivityRingtoneView activity = view(ringtone(4));
        View like = activity.findViewById(R.id.ITEM_LIKE);

        like.performClick();
        final ActivityFavorites favorites = Robolectric.buildActivity(ActivityFavorites.class).setup().get();
        TestSupport.waitUntil(() -> rows(visibleList(favorites)) == 1);
        // The expected title is the server record of id 4.
        assertEquals("Pop Tune 4", ActivityRingtones.database.getRingtoneFavorites().get(0).getTitle());

        // The like button toggles: the second click unfavorites and the third favorites again, so
        // that removal from the list can be tested too.
        like.performClick();
        assertTrue(ActivityRingtones.database.getRingtoneFavorites().isEmpty());

        like.performClick();
        // A new ActivityFavorites is built so that its list loads the current favorites again.
        final ActivityFavorites again = Robolectric.buildActivity(ActivityFavorites.class).setup().get();
        TestSupport.waitUntil(() -> rows(visibleList(again)) == 1);
        ListView list = visibleList(again);
        // This clicks the delete button in the first data row; the confirmation dialog's positive
        // button does the removal.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.ITEM_DELETE).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same list reference must drop to zero data rows, with no reload needed.
        assertEquals(0, rows(list));
        assertTrue(ActivityRingtones.database.getRingtoneFavorites().isEmpty());
    }

    @Test
    public void downloadSetAsAndDeleteFromTheDownloadsTab() throws Exception {
        final ActivityRingtoneView activity = view(ringtone(5));
        // Entry 4 of the ringtones array is read as id 5's record; its count is taken before the
        // download.
        JsonObject stored = standIn.data.getAsJsonArray("ringtones").get(4).getAsJsonObject();
        long count = stored.get("download_count").getAsLong();
        activity.findViewById(R.id.ITEM_DOWNLOAD).performClick();
        // SET_AS becoming visible is the sign that the download has finished.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.ITEM_SET_AS).getVisibility() == View.VISIBLE);
        File file = new File(ActivityRingtones.database.getRingtoneDownload(ringtone(5)).getDownloadPath());
        // Over 1000 bytes shows that a body was written, not just an empty file.
        assertTrue(file.length() > 1000);
        // The server bumps the count in the same JsonObject, so a download is seen here as count +
        // 1.
        assertEquals(count + 1, stored.get("download_count").getAsLong());

        activity.findViewById(R.id.ITEM_SET_RINGTONE).performClick();
        // Setting the ringtone must leave a default ringtone URI behind.
        Uri set = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(set);

        activity.findViewById(R.id.ITEM_SET_CONTACT).performClick();
        Intent contact = next(activity);
        assertEquals(ChooseContactActivity.class.getName(), contact.getComponent().getClassName());
        // The contact chooser must receive the ringtone as its intent data.
        assertNotNull(contact.getData());

        final ActivityDownloads downloads = Robolectric.buildActivity(ActivityDownloads.class).setup().get();
        TestSupport.waitUntil(() -> rows(visibleList(downloads)) == 1);
        ListView list = visibleList(downloads);
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.ITEM_DELETE).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting a download also removes its file from storage.
        assertFalse(file.exists());
        assertEquals(0, rows(list));
    }

    @Test
    public void ratingReachesTheServer() throws Exception {
        ActivityRingtoneView activity = view(ringtone(6));
        // Entry 5 is read as id 6's record.
        final JsonObject stored = standIn.data.getAsJsonArray("ringtones").get(5).getAsJsonObject();
        final long votes = stored.get("total_votes").getAsLong();
        RatingBar rate = (RatingBar) activity.findViewById(R.id.ITEM_RATE);

        // The listener is called directly with rating 5 and fromUser true, as a user's tap would.
        rate.getOnRatingBarChangeListener().onRatingChanged(rate, 5, true);

        // The rate_done toast marks the reply from the server; the vote count is checked only
        // after it.
        TestSupport.waitUntil(() -> activity.getString(R.string.ringtone_rate_done).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(votes + 1, stored.get("total_votes").getAsLong());
    }

    @Test
    public void moreByTheArtistListsOnlyThatArtist() throws Exception {
        str_ringtone ringtone = ringtone(7);
        ActivityRingtoneView activity = view(ringtone);
        activity.findViewById(R.id.ITEM_MORE_ARTIST).performClick();

        // The test builds the next screen from the intent the artist button started.
        final ActivityRingtonesMore more = Robolectric.buildActivity(ActivityRingtonesMore.class, next(activity)).setup().get();
        final ListView list = (ListView) more.findViewById(R.id.RINGTONES_LIST);
        TestSupport.waitUntil(() -> rows(list) == 5);
        for (int i = 0; i < 5; i++) {
            // Each of the five rows must have the same artist as the opened ringtone.
            assertEquals(ringtone.getArtist(), ((str_ringtone) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i)).getArtist());
        }
    }

    @Test
    public void searchPagesOnScrollAndShowsTheNoResultFooter() throws Exception {
        final ActivityRingtonesSearch search = Robolectric.buildActivity(ActivityRingtonesSearch.class,
                new Intent().putExtra("search", "tune")).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.RINGTONES_LIST);
        // The first page holds 20 rows; scrolling must bring the total to 25.
        TestSupport.waitUntil(() -> rows(list) == 20);

        scrollToEnd(list, 25);

        final ActivityRingtonesSearch none = Robolectric.buildActivity(ActivityRingtonesSearch.class,
                new Intent().putExtra("search", "zzz")).setup().get();
        final ListView empty = (ListView) none.findViewById(R.id.RINGTONES_LIST);
        // An empty result must show exactly one footer, titled footer_no_result.
        TestSupport.waitUntil(() -> empty.getFooterViewsCount() == 1
                && empty.findViewById(R.id.FOOTER_TITLE) != null
                && none.getString(R.string.footer_no_result).contentEquals(((TextView) empty.findViewById(R.id.FOOTER_TITLE)).getText()));
    }

    /** Scrolls near the end, as a user does, and waits for the next page. */
    private static void scrollToEnd(ListView list, int expected) throws Exception {
        // The adapter count includes footers, so this selects a row five items before the end.
        list.setSelection(list.getAdapter().getCount() - 5);
        shadowOf(Looper.getMainLooper()).idle();
        // The listener the app registered is called with SCROLL_STATE_IDLE, as if a scroll had
        // just stopped at that selection.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.waitUntil(() -> rows(list) == expected);
    }

    @Test
    public void categoryAndMoreScreensLoadTheNextPageOnScroll() throws Exception {
        JsonArray ringtones = standIn.data.getAsJsonArray("ringtones");
        // Adds 20 copies of the first ringtone, ids 100 to 119, so that there is enough data for a
        // second page.
        TestSupport.addCopies(ringtones, ringtones.get(0).getAsJsonObject(), 100, 120);
        Intent categoryIntent = new Intent().putExtra("str_category", new str_category(1, "Pop", "1"));
        final ActivityRingtonesCategory category = Robolectric.buildActivity(ActivityRingtonesCategory.class, categoryIntent).setup().get();
        // The category shows 20 rows first and 25 after scrolling; the user's list below grows
        // from 20 to 28.
        TestSupport.waitUntil(() -> rows(visibleList(category)) == 20);
        scrollToEnd(visibleList(category), 25);

        str_ringtone first = ringtone(1);
        final ActivityRingtonesMore more = Robolectric.buildActivity(ActivityRingtonesMore.class,
                new Intent().putExtra(ActivityRingtonesMore.USER_NAME, first.getUser_name())).setup().get();
        final ListView list = (ListView) more.findViewById(R.id.RINGTONES_LIST);
        TestSupport.waitUntil(() -> rows(list) == 20);
        scrollToEnd(list, 28);
    }

    @Test
    public void aCategoryRetriesItsFailedPageOnceThoughTheNetworkReturnsTwice() throws Exception {
        // With no server running, the category's first page fails and shows the error_internet
        // footer.
        TestSupport.stopStandIn();
        Intent categoryIntent = new Intent().putExtra("str_category", new str_category(1, "Pop", "1"));
        final ActivityRingtonesCategory category = Robolectric.buildActivity(ActivityRingtonesCategory.class, categoryIntent).setup().get();
        final ListView list = visibleList(category);
        TestSupport.waitUntil(() -> TestSupport.footers(list).contains(category.getString(R.string.error_internet)));

        // A local variable is used because the field still names the stopped instance; the new one
        // starts with the shipped data.
        ApiStandIn standIn = TestSupport.standIn();
        JsonArray ringtones = standIn.data.getAsJsonArray("ringtones");
        TestSupport.addCopies(ringtones, ringtones.get(0).getAsJsonObject(), 100, 120);
        // Both reports arrive while the stand-in holds the retry's request.
        synchronized (standIn) {
            for (int report = 0; report < 2; report++) {
                category.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        TestSupport.waitUntil(() -> rows(list) == 20);
        // Settling lets any late second load land before the count is checked again.
        TestSupport.settle();
        assertEquals(20, rows(list));
    }

    @Test
    public void ringtoneViewWithoutItsExtraFinishes() {
        // Without the "str_ringtone" extra, the view finishes right at setup.
        assertTrue(Robolectric.buildActivity(ActivityRingtoneView.class).setup().get().isFinishing());
    }

    @Test
    public void chooseContactAsksForContactsThenFiltersAndAssignsTheRingtone() throws Exception {
        // Registering Contacts under ContactsContract.AUTHORITY sends the app's contact queries to
        // the in-memory table.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Denying both permissions makes the activity ask for them, which is then checked.
        shadowOf(TestSupport.host()).denyPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
        Uri ringtoneUri = Uri.parse("content://media/external/audio/media/9");
        ChooseContactActivity activity = Robolectric.buildActivity(ChooseContactActivity.class,
                new Intent().setData(ringtoneUri)).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The permissions are compared as sets, so their order doesn't matter.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS)),
                new HashSet<>(Arrays.asList(asked.requestedPermissions)));
        // The permissions are granted in the shadow first, then the result is delivered by calling
        // the callback directly.
        shadowOf(TestSupport.host()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length]; // each PERMISSION_GRANTED (0)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        ListView list = (ListView) activity.findViewById(R.id.RINGTONES_LIST);
        // All three rows of the table are listed.
        assertEquals(3, rows(list));
        // The filter "ann" is expected to match Ann and Anna but not Bob.
        assertEquals(2, Utils.getContacts(activity, "ann").size());

        // Position 0 is expected to be Ann, _id 1, as the last assert confirms.
        list.performItemClick(list.getChildAt(0), 0, 0);

        assertTrue(activity.isFinishing());
        assertEquals(ringtoneUri.toString(), Contacts.ringtoneOf(1));
    }

    /** A contacts provider on an in-memory table, answering the app's own selection. */
    public static class Contacts extends ContentProvider {
        /**
         * The field is static so that ringtoneOf() can read what the provider instance wrote; each
         * onCreate replaces it.
         */
        static SQLiteDatabase db;

        static String ringtoneOf(long id) {
            // Reads custom_ringtone of the one row with that _id.
            Cursor c = db.rawQuery("SELECT custom_ringtone FROM contacts WHERE _id = ?", new String[]{String.valueOf(id)});
            c.moveToFirst();
            return c.getString(0);
        }

        @Override
        public boolean onCreate() {
            // Passing null creates a database in memory, fresh each time the provider is set up.
            db = SQLiteDatabase.create(null);
            // The table has only these columns, so a projection or order naming any other column
            // fails in SQLite.
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, custom_ringtone TEXT,"
                    + " last_time_contacted TEXT, starred TEXT, times_contacted TEXT)");
            // custom_ringtone starts null for all three contacts.
            db.execSQL("INSERT INTO contacts (_id, display_name) VALUES (1, 'Ann'), (2, 'Bob'), (3, 'Anna')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the /contacts path gets a cursor; any other URI gets null.
            if (!uri.getPath().equals("/contacts")) return null;
            return db.query("contacts", projection, selection, args, null, null, order);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The selection is ignored and the last path segment is used as _id; for example, a
            // URI ending in /contacts/1 updates Ann.
            return db.update("contacts", values, "_id = ?", new String[]{uri.getLastPathSegment()});
        }

        /**
         * The other operations are not served: getType and insert return null, and delete reports
         * 0 rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }
}
