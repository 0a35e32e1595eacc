/*
 * Robolectric tests for launch, deep links, push routing, the main screen's pages, its dialogs and
 * ad gating. Each test is prepared by TestSupport and gets a fresh standIn, whose JSON data the
 * screens load. Screens start other screens from background work, so most tests call started().
 * started() pumps the main looper until a full second passes with no new activity. The tests then
 * compare the started screens by short class name.
 */
package com.fenritix.ringtones.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritix.ringtones.wallpapers.activity.ActivityMain;
import com.fenritix.ringtones.wallpapers.activity.ActivityRingtoneView;
import com.fenritix.ringtones.wallpapers.activity.ActivityRingtones;
import com.fenritix.ringtones.wallpapers.activity.ActivityRingtonesSearch;
import com.fenritix.ringtones.wallpapers.activity.ActivityWallpaper;
import com.fenritix.ringtones.wallpapers.activity.ActivityWallpaperView;
import com.fenritix.ringtones.wallpapers.classes.str_ringtone;
import com.fenritix.ringtones.wallpapers.classes.str_wallpaper;
import com.fenritix.ringtones.wallpapers.fragment.FragmentGames;
import com.fenritix.ringtones.wallpapers.fragment.FragmentRingtonesCategories;
import com.fenritix.ringtones.wallpapers.function.ApiServer;
import com.google.gson.JsonObject;
import com.mopub.mobileads.MoPubView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistandin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class SplashAndMainTest {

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

    private static SharedPreferences settings() {
        // The same "settings" preferences the app writes its promo, trial and premium values to;
        // mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
    }

    /** The screens an activity starts, in order, once it has settled for a second. */
    private static List<Intent> started() throws Exception {
        List<Intent> intents = new ArrayList<>();
        // The one-second window restarts whenever an intent appears, so chains of screens started
        // one after another are all collected.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1000) {
            // Idling runs the work posted to the main thread; the short sleep lets background
            // threads progress between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // getNextStartedActivity hands out the newest intent first, so inserting each one
                // at the front yields start order.
                intents.add(0, next);
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
        return intents;
    }

    private static String names(List<Intent> intents) {
        StringBuilder names = new StringBuilder();
        // Short names are relative to the app package, e.g. ".activity.ActivityMain".
        for (Intent intent : intents) names.append(intent.getComponent().getShortClassName()).append(' ');
        return names.toString().trim();
    }

    private static String title(Dialog dialog) {
        // Reads the title view of the support AlertDialog layout.
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    private static Activity splash(String link) {
        // With no link the splash starts as from the launcher; otherwise the link becomes a VIEW
        // intent in the app's custom scheme, e.g. "ringtone-3".
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse("fenritix-ringtones-wallpapers://" + link));
        return Robolectric.buildActivity(ActivitySplash.class, intent).setup().get();
    }

    @Test
    public void launchStoresPromoAndTrialThenNoFillOpensTheMainScreen() throws Exception {
        Activity splash = splash(null);
        List<Intent> intents = started();

        assertEquals(".activity.ActivityMain", names(intents));
        assertTrue(splash.isFinishing());
        assertEquals("New ringtones every week!", settings().getString("message_promo", null));
        assertTrue(settings().contains("trial_expired"));
        assertEquals(0, settings().getLong("trial_expired", -1));
    }

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        splash("ringtone-3");
        List<Intent> intents = started();
        // An item link opens the list screen first and the item view over it; the id 3 comes from
        // the link itself.
        assertEquals(".activity.ActivityRingtones .activity.ActivityRingtoneView", names(intents));
        assertEquals(3, ((str_ringtone) intents.get(1).getSerializableExtra("str_ringtone")).getId());

        splash("wallpaper-2");
        intents = started();
        // A wallpaper link stacks three screens, and the view screen gets the wallpaper as the
        // extra "wallpaper0".
        assertEquals(".activity.ActivityRingtones .activity.ActivityWallpaper .activity.ActivityWallpaperView", names(intents));
        assertEquals(2, ((str_wallpaper) intents.get(2).getSerializableExtra("wallpaper0")).getId());

        String[] tabs = {"ringtones-categories", "ringtones-featured", "ringtones-popular", "ringtones-recent",
                "wallpapers-tags", "wallpapers-featured", "wallpapers-popular", "wallpapers-recent"};
        // The first four tabs belong to the ringtones screen and the last four to the wallpapers
        // screen; each gets its place among its four as tab_posotion, e.g. "wallpapers-popular" at
        // i = 6 gives 6 % 4 = 2.
        for (int i = 0; i < tabs.length; i++) {
            splash(tabs[i]);
            intents = started();
            assertEquals(".activity.ActivityMain " + (i < 4 ? ".activity.ActivityRingtones" : ".activity.ActivityWallpaper"), names(intents));
            assertEquals(i % 4, intents.get(1).getIntExtra("tab_posotion", -1));
        }

        // %20 in the link is decoded to a space before it reaches the search screen.
        splash("search-hip%20hop");
        intents = started();
        assertEquals(".activity.ActivityRingtones .activity.ActivityRingtonesSearch", names(intents));
        assertEquals("hip hop", intents.get(1).getStringExtra("search"));

        splash("campaign-summer");
        // A campaign link hands its value to the second screen it starts.
        assertEquals("summer", started().get(1).getStringExtra("campaign"));

        // A malformed id falls back to the main screen alone.
        splash("ringtone-abc");
        assertEquals(".activity.ActivityMain", names(started()));
    }

    @Test
    public void mainScreenPagesButtonsAndPromoHeader() throws Exception {
        // Fetches the promo message first, so the categories header has text to show.
        new ApiServer().getMessage(RuntimeEnvironment.getApplication());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.PAGE_VIEW);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Games", pager.getAdapter().getPageTitle(2).toString());

        ListView categories = (ListView) categories(main).getView().findViewById(R.id.RINGTONES_LIST);
        // Categories load in the background, so the test polls until at least five rows are in.
        TestSupport.waitUntil(() -> categories.getAdapter().getCount() >= 5);
        assertEquals(1, categories.getHeaderViewsCount());
        assertEquals("New ringtones every week!", ((TextView) categories.findViewById(R.id.HEADER_TITLE)).getText().toString());

        categories(main).getView().findViewById(R.id.TAB_NEW).performClick();
        // TAB_NEW opens tab 3 and TAB_POPULAR tab 2, the same positions the deep links give recent
        // and popular.
        assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("tab_posotion", -1));
        categories(main).getView().findViewById(R.id.TAB_POPULAR).performClick();
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("tab_posotion", -1));

        // Dismissing the header removes it, and the dismissal lasts: a new main screen shows no
        // header either.
        categories.findViewById(R.id.HEADER_DONE).performClick();
        assertEquals(0, categories.getHeaderViewsCount());
        ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals(0, ((ListView) categories(again).getView().findViewById(R.id.RINGTONES_LIST)).getHeaderViewsCount());
    }

    private static Fragment categories(ActivityMain main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentRingtonesCategories) return fragment;
        }
        throw new AssertionError("no categories page");
    }

    @Test
    public void updateDialogOnlyForANewerVersionAndNewAppDialogWhenServed() throws Exception {
        Robolectric.buildActivity(ActivityMain.class).setup();
        started();
        assertNull(ShadowDialog.getLatestDialog());

        standIn.data.getAsJsonObject("update").addProperty("versionCode", 2);
        Robolectric.buildActivity(ActivityMain.class).setup();
        started();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("Update available", title(update));

        // The newapp entry copies the update entry under a title of its own, so only its title
        // tells the two dialogs apart.
        JsonObject newApp = standIn.data.getAsJsonObject("update").deepCopy();
        newApp.addProperty("title", "Try our new app");
        standIn.data.add("newapp", newApp);
        standIn.data.getAsJsonObject("update").addProperty("versionCode", 1);
        Robolectric.buildActivity(ActivityMain.class).setup();
        started();
        assertEquals("Try our new app", title(ShadowDialog.getLatestDialog()));
    }

    private static Intent push(String route) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class)
                .putExtra("PUSH_RECEIVE_EVENT", "{\"userdata\":{\"mobogem\":\"" + route + "\"}}");
    }

    @Test
    public void pushRoutesEachRoute() throws Exception {
        Robolectric.buildActivity(ActivityMain.class, push("ringtone-3")).setup();
        assertEquals(".activity.ActivityRingtones .activity.ActivityRingtoneView", names(started()));

        Robolectric.buildActivity(ActivityMain.class, push("wallpaper-2")).setup();
        assertEquals(".activity.ActivityRingtones .activity.ActivityWallpaper .activity.ActivityWallpaperView", names(started()));

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, push("wallpapers-popular")).setup().get();
        List<Intent> intents = started();
        assertEquals(".activity.ActivityWallpaper", names(intents));
        // A pushed tab route opens only that tab's screen, and the main screen that received the
        // push stays open.
        assertEquals(2, intents.get(0).getIntExtra("tab_posotion", -1));
        assertFalse(main.isFinishing());

        // A route may also arrive as escaped JSON text inside the title field.
        Robolectric.buildActivity(ActivityMain.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class)
                .putExtra("PUSH_RECEIVE_EVENT", "{\"title\":\"{\\\"mobogem\\\":\\\"search-rock\\\"}\"}")).setup();
        intents = started();
        assertEquals(ActivityRingtonesSearch.class.getName(), intents.get(0).getComponent().getClassName());
        assertEquals("rock", intents.get(0).getStringExtra("search"));
    }

    private static ListView gamesList(ActivityMain main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentGames) return (ListView) fragment.getView().findViewById(R.id.RINGTONES_LIST);
        }
        throw new AssertionError("no games page");
    }

    @Test
    public void gamesPageShowsTheLocalGamesAndGetNowOpensTheStore() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // A tap on the Games tab jumps straight from the first page to the third.
        ((ViewPager) main.findViewById(R.id.PAGE_VIEW)).setCurrentItem(2);
        final ListView list = gamesList(main);
        // Waits until both local games are in the adapter and laid out as child rows.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2 && list.getChildCount() >= 2);
        // The local games take random places among the ads.
        int triangle = "Area Triangle".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.native_ad_title)).getText()) ? 0 : 1;
        assertEquals("Cave Copter", ((TextView) list.getChildAt(1 - triangle).findViewById(R.id.native_ad_title)).getText().toString());

        list.getChildAt(triangle).findViewById(R.id.ITEM_GET_NOW).performClick();
        // The started intent's data is the chosen game's store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.triangle",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void gamesPageShowsItsErrorOnceAndDropsItWhenTheRetryLoads() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored for the retry below.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.PAGE_VIEW);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = gamesList(main);
        String error = main.getString(R.string.error_internet);
        // Offline, the page's load fails and the internet error is the list's only footer.
        assertEquals(Arrays.asList(error), TestSupport.footers(list));

        // Shown again, still offline, the page fails again and shows the error once.
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(error), TestSupport.footers(list));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Leaving the page and coming back triggers the retry.
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        // After a successful retry both games are listed and the error footer is gone.
        assertEquals(new ArrayList<String>(), TestSupport.footers(list));
    }

    @Test
    public void ratePromptAfterThreeDaysAndFourLaunches() throws Exception {
        SharedPreferences rate = RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", 0);
        for (int launch = 1; launch <= 4; launch++) {
            splash(null);
            started();
            // Backdated after the first launch, so the four counted launches see a two-day-old
            // install.
            if (launch == 1) rate.edit().putLong("install_date", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        }
        // Clears dialogs left from the splash runs, so only the main screen's dialog can be found.
        ShadowDialog.reset();
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        rate.edit().putLong("install_date", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertEquals("Rate this app", title(ShadowDialog.getLatestDialog()));
    }

    private static String bannerUnit() {
        ActivityWallpaper screen = Robolectric.buildActivity(ActivityWallpaper.class).setup().get();
        // A null ad unit id means the banner was not configured, so ads are off.
        return ((MoPubView) screen.findViewById(R.id.adview)).getAdUnitId();
    }

    @Test
    public void adsStayOffOnlyForPremiumOrAnUnexpiredTrial() {
        assertNotNull(bannerUnit());

        settings().edit().putBoolean("ad_premium", true).commit();
        assertNull(bannerUnit());

        // trial_expired is compared in seconds, hence the division; an hour ahead keeps ads off,
        // and one second past turns them on again.
        long now = System.currentTimeMillis() / 1000;
        settings().edit().putBoolean("ad_premium", false).putLong("trial_expired", now + 3600).commit();
        assertNull(bannerUnit());

        settings().edit().putLong("trial_expired", now - 1).commit();
        assertNotNull(bannerUnit());
    }
}
