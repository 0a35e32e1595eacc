/*
 * Robolectric tests of ActivityWallpaper's featured grid, loaded from the ApiStandIn server that
 * TestSupport points HTTP at. setUp resets the host (permissions, ActivityRingtones.database), and
 * tearDown settles async work and then stops the server, so each test starts it again with the
 * shipped data. featured() finds the visible wallpaper fragment and gridCount() reads its adapter.
 * The second test makes the first load fail, then restarts the server and sends a connectivity
 * broadcast to trigger the reload.
 */
package com.fenritix.ringtones.wallpapers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.GridView;

import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.TestSupport;
import com.fenritix.ringtones.wallpapers.fragment.FragmentWallpapers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityWallpaperTest {

    @Before
    public void setUp() {
        TestSupport.host();
    }

    @After
    public void tearDown() throws Exception {
        // Settling first lets pending AsyncTasks finish while the server still runs; stopping
        // first would turn their replies into failures.
        TestSupport.settle();
        TestSupport.stopStandIn();
    }

    static FragmentWallpapers featured(ActivityWallpaper activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only the fragment with the user-visible hint counts, so a grid attached for another
            // tab is skipped.
            if (fragment instanceof FragmentWallpapers && fragment.getUserVisibleHint()) return (FragmentWallpapers) fragment;
        }
        throw new AssertionError("no visible wallpaper grid");
    }

    static int gridCount(FragmentWallpapers fragment) {
        // Counts adapter items, not laid-out child views, so rows off screen still count.
        return ((GridView) fragment.getView().findViewById(R.id.GRID_VIEW)).getAdapter().getCount();
    }

    @Test
    public void featuredTabShowsTheServersFeaturedWallpapers() throws Exception {
        TestSupport.standIn();
        final ActivityWallpaper activity = Robolectric.buildActivity(ActivityWallpaper.class).setup().get();

        TestSupport.waitUntil(() -> gridCount(featured(activity)) == 10);
    }

    @Test
    public void failedLoadShowsTheErrorFooterAndReloadsWhenTheNetworkReturns() throws Exception {
        TestSupport.standIn();
        // Starting and then stopping leaves no server to answer the activity's first load, so it
        // fails.
        TestSupport.stopStandIn();
        final ActivityWallpaper activity = Robolectric.buildActivity(ActivityWallpaper.class).setup().get();
        final ViewGroup footer = (ViewGroup) featured(activity).getView().findViewById(R.id.MAIN_FOOTER);

        // Exactly one footer child is expected, and its title must be the error_internet text.
        TestSupport.waitUntil(() -> footer.getChildCount() == 1 && footer.findViewById(R.id.FOOTER_TITLE) != null
                && activity.getString(R.string.error_internet).contentEquals(((android.widget.TextView) footer.findViewById(R.id.FOOTER_TITLE)).getText()));
        assertEquals(0, gridCount(featured(activity)));

        TestSupport.standIn();
        // The broadcast is what triggers the reload; the server restarted just above answers it.
        activity.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        TestSupport.waitUntil(() -> gridCount(featured(activity)) == 10);
        // A successful reload must also clear the error footer.
        assertTrue(footer.getChildCount() == 0);
    }
}
