package com.fenritix.ringtones.wallpapers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritix.ringtones.wallpapers.activity.ActivityRingtones;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import apistandin.ApiStandIn;

/** The host's part for the tests: the API stand-in as proxy, SDK services, permissions, waiting. */
public final class TestSupport {

    private static ApiStandIn standIn;

    private TestSupport() {
    }

    /** Starts the stand-in once per JVM on a free port and points plain HTTP at it. */
    public static ApiStandIn standIn() throws IOException {
        if (standIn == null) {
            standIn = new ApiStandIn(0);
        }
        standIn.useAsProxy();
        return standIn;
    }

    /** Stops the stand-in; the next standIn() call starts a fresh one with the shipped data. */
    public static void stopStandIn() {
        if (standIn != null) {
            standIn.stop();
            standIn = null;
        }
    }

    /** Adds copies of the template to a list of the stand-in's data, under the ids from to to - 1. */
    public static void addCopies(JsonArray items, JsonObject template, int from, int to) {
        for (int id = from; id < to; id++) {
            JsonObject copy = template.deepCopy();
            copy.addProperty("id", id);
            items.add(copy);
        }
    }

    /** The titles of a list's footers, in order. */
    public static List<String> footers(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = adapter.getHeadersCount() + adapter.getWrappedAdapter().getCount(); i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.FOOTER_TITLE)).getText().toString());
        }
        return titles;
    }

    public static Application host() {
        Application app = RuntimeEnvironment.getApplication();
        // Without Google's ad-id service the Facebook SDK answers its deferred link with null.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
        if (ActivityRingtones.database != null) ActivityRingtones.database.close();
        ActivityRingtones.database = null;
        return app;
    }

    /**
     * Waits until no AsyncTask has run for three looper turns in a row, so that the screens have
     * handled every reply and none lands in the next test.
     */
    public static void settle() throws Exception {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final int[] quiet = {0};
        waitUntil(() -> (quiet[0] = pool.getActiveCount() == 0 ? quiet[0] + 1 : 0) == 3);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }
}
