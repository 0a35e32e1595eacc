/*
 * Shows the wallpapers recorded as downloaded in a grid, reading them from the app database on a
 * background task with a loading footer, then an empty-list footer when nothing is stored. Taps on
 * a grid item come in through the adapter callbacks. Liking goes to the server and then the local
 * favorites table, and opening starts the detail screen with the whole list. The download button
 * either sets an already stored file as wallpaper or downloads it first, and either path may first
 * show an interstitial ad and then run after a fixed delay on the shared handler. Storage and
 * write-settings requests park the pending wallpaper in wallpaperDownload so the matching result
 * callback can resume the same action.
 */
package com.fenritix.ringtones.wallpapers.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.fenritix.ringtones.wallpapers.MobogemApp;
import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.activity.ActivityRingtones;
import com.fenritix.ringtones.wallpapers.activity.ActivityWallpaperView;
import com.fenritix.ringtones.wallpapers.adapter.AdapterWallpapers;
import com.fenritix.ringtones.wallpapers.classes.str_report;
import com.fenritix.ringtones.wallpapers.classes.str_wallpaper;
import com.fenritix.ringtones.wallpapers.function.ApiServer;
import com.fenritix.ringtones.wallpapers.function.CustomSetAs;
import com.fenritix.ringtones.wallpapers.function.Download;
import com.fenritix.ringtones.wallpapers.function.Utils;
import com.fenritix.ringtones.wallpapers.ui.GridViewWithHeaderAndFooter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the grid state, the two interstitials and the pending wallpaper across the asynchronous
 * permission, ad and download callbacks; the background task bodies and the download thread run
 * off the main thread, everything else on it.
 */
public class FragmentWallpapersDownloads extends Fragment {

    /**
     * Request code for the detail screen; onActivityResult uses it to refresh the grid and scroll
     * to the position the screen returns.
     */
    private final int DETAIL_VIEW = 1234;
    /**
     * Code for the system write-settings screen; it shares the value 2 with the storage request
     * below, but the two arrive through different callbacks, onActivityResult for this one and
     * onRequestPermissionsResult for the storage one, so each switch only ever sees its own.
     */
    private final int PERMISSIONS_WRITE_SETTINGS_WALLPAPER = 2;
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_DWNLD = 2;

    private GridViewWithHeaderAndFooter gvGrid;
    /**
     * Container the footers are swapped into: the loading footer while the database read runs, the
     * empty-list footer when it returns no rows, and nothing otherwise.
     */
    private LinearLayout llFooter;
    /**
     * Both are inflated once in onCreateView and reused, so llFooter is cleared with
     * removeAllViews before either one is added again.
     */
    private View footer, footerListEmpty;
    /**
     * Shown before an already downloaded wallpaper is set; it stays null when ads are hidden and
     * is nulled in onDestroy, which is why the tap handler checks it for null first.
     */
    private MoPubInterstitial mInterstitialSetAs;
    private MoPubInterstitial mInterstitialDownload;
    /**
     * Items backing the grid; getWallpapers replaces the whole list with the database result, so
     * the detail intent built in onOpen reads whatever list the latest load produced.
     */
    private List<str_wallpaper> list;

    private AdapterWallpapers adapterWallpapers;

    /**
     * Wallpaper parked while a permission request or the write-settings screen is open; the result
     * callbacks read it back to resume the download or the set-as.
     */
    private str_wallpaper wallpaperDownload;

    /**
     * Scanner for the last finished download; its own client callbacks read this field to scan the
     * file and then disconnect.
     */
    private MediaScannerConnection mScanner;

    /**
     * Bound to the looper of the thread that builds the fragment; it carries the delayed actions
     * after ads and the UI updates posted from the download thread, and onDestroy clears its
     * queue.
     */
    private Handler handler = new Handler();

    /**
     * Takes no arguments, so the fragment needs no Bundle; its data comes from the database and
     * the settings preferences.
     */
    public static FragmentWallpapersDownloads newInstance() {
        return new FragmentWallpapersDownloads();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grid_view, container, false);

        gvGrid = (GridViewWithHeaderAndFooter) view.findViewById(R.id.GRID_VIEW);
        llFooter = (LinearLayout) view.findViewById(R.id.MAIN_FOOTER);

        // Start with an empty list so the adapter has data to show before the background load
        // replaces it.
        list = new ArrayList<>();

        Typeface robotoRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        // The footers are inflated against the first child of the activity's content view so their
        // layout params resolve, but they are not attached; they are added to llFooter later.
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, viewGroup, false);
        footerListEmpty = getActivity().getLayoutInflater().inflate(R.layout.footer_list_empty, viewGroup, false);

        TextView tvFooterTitle = (TextView) footer.findViewById(R.id.FOOTER_TITLE);
        TextView tvFooterInternetTitle = (TextView) footerListEmpty.findViewById(R.id.FOOTER_TITLE);
        // The warning icon is tinted with the accent color before being placed above the
        // empty-list title.
        tvFooterInternetTitle.setCompoundDrawablesWithIntrinsicBounds(null, Utils.setImageColor(ContextCompat.getDrawable(getActivity(), R.drawable.ic_warning_144dp), ContextCompat.getColor(getActivity(), R.color.colorAccent)), null, null);
        tvFooterTitle.setTypeface(robotoRegular);
        tvFooterInternetTitle.setTypeface(robotoRegular);

        // The callbacks read the list field and the interstitial fields at the time of the tap,
        // not when the adapter is created, so later loads and ad changes are seen.
        adapterWallpapers = new AdapterWallpapers(getActivity(), list, new AdapterWallpapers.InterfaceAdapter() {
            @Override
            public void onLike(str_wallpaper wallpaper) {
                // The favorites table decides the direction: no stored favorite means this tap
                // likes the wallpaper, an existing one means it unlikes it.
                final str_wallpaper download_item = ActivityRingtones.database.getWallpaperFavorite(wallpaper);
                setLike(wallpaper, download_item == null);
            }

            @Override
            public void onDownload(final str_wallpaper wallpaper) {
                // A stored download record means the file is already on the device, so the tap
                // sets it as wallpaper; with no record the file is only downloaded, and a later
                // tap then finds the record and sets it.
                final str_wallpaper download = ActivityRingtones.database.getWallpaperDownload(wallpaper);
                if (download != null) {
                    // With a ready ad the action waits 3000 ms so the interstitial is on screen
                    // first; with no ad, or one not ready, the delay is 0 and the action is still
                    // posted to run on a later turn of the handler.
                    int delayMillis = 0;
                    if (mInterstitialSetAs != null && mInterstitialSetAs.isReady()) {
                        mInterstitialSetAs.show();
                        delayMillis = 3000;
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setAsWallpaper(download);
                        }
                    }, delayMillis);
                } else {
                    int delayMillis = 0;
                    if (mInterstitialDownload != null && mInterstitialDownload.isReady()) {
                        mInterstitialDownload.show();
                        delayMillis = 3000;
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            downloadWallpaper(wallpaper);
                        }
                    }, delayMillis);
                }
            }

            @Override
            public void onOpen(View view, int position, str_wallpaper wallpaper) {
                // Each wallpaper goes into the intent as its own Serializable extra keyed
                // wallpaper0, wallpaper1 and so on, next to the tapped position; for three items
                // the keys run from wallpaper0 to wallpaper2.
                Intent intent = new Intent(getActivity(), ActivityWallpaperView.class);
                intent.putExtra("position", position);
                for (int i = 0; i < list.size(); i++) {
                    intent.putExtra("wallpaper" + i, (Serializable) list.get(i));
                }
                startActivityForResult(intent, DETAIL_VIEW);
            }
        });

        gvGrid.setAdapter(adapterWallpapers);

        // The load starts after setAdapter, so onPostExecute always has an adapter to update.
        getWallpapers();

        // isHideAd is checked before any ad object exists, so for premium or trial users no
        // interstitial is created on this screen and both fields stay null.
        if (!isHideAd()) {
            mInterstitialDownload = new MoPubInterstitial(getActivity(), getString(R.string.mopub_interstitial));
            // This listener only reports ad events to analytics; it starts no action, since the
            // download is driven by the delay posted in onDownload.
            mInterstitialDownload.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    // Ad callbacks can arrive after the fragment is detached or while the activity
                    // is finishing, and getResources needs an attached fragment, so the report is
                    // skipped then.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // The analytics boolean resource switches off all three reports together:
                        // the Google Analytics tracker event, the Flurry event with the same
                        // action text and the Facebook app event.
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapersDownloads.class.getName());
                            t.send(new HitBuilders.EventBuilder().setCategory("Ads").setAction("Interstitial loaded download").build());

                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("ScreenName", FragmentWallpapersDownloads.class.getName());
                            articleParams.put("Action", "Interstitial loaded download");
                            FlurryAgent.onEvent("Ads", articleParams);

                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial loaded download");

                            logger.logEvent("Ads", parameters);
                        }
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapersDownloads.class.getName());
                            t.send(new HitBuilders.EventBuilder().setCategory("Ads").setAction("Interstitial failed download").build());

                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("ScreenName", FragmentWallpapersDownloads.class.getName());
                            articleParams.put("Action", "Interstitial failed download");
                            FlurryAgent.onEvent("Ads", articleParams);

                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial failed download");

                            logger.logEvent("Ads", parameters);
                        }
                    }
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapersDownloads.class.getName());
                            t.send(new HitBuilders.EventBuilder().setCategory("Ads").setAction("Interstitial shown download").build());

                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("ScreenName", FragmentWallpapersDownloads.class.getName());
                            articleParams.put("Action", "Interstitial shown download");
                            FlurryAgent.onEvent("Ads", articleParams);

                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial shown download");

                            logger.logEvent("Ads", parameters);
                        }
                    }
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapersDownloads.class.getName());
                            t.send(new HitBuilders.EventBuilder().setCategory("Ads").setAction("Interstitial clicked download").build());

                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("ScreenName", FragmentWallpapersDownloads.class.getName());
                            articleParams.put("Action", "Interstitial clicked download");
                            FlurryAgent.onEvent("Ads", articleParams);

                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial clicked download");

                            logger.logEvent("Ads", parameters);
                        }
                    }
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapersDownloads.class.getName());
                            t.send(new HitBuilders.EventBuilder().setCategory("Ads").setAction("Interstitial dismissed download").build());

                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("ScreenName", FragmentWallpapersDownloads.class.getName());
                            articleParams.put("Action", "Interstitial dismissed download");
                            FlurryAgent.onEvent("Ads", articleParams);

                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial dismissed download");

                            logger.logEvent("Ads", parameters);
                        }
                    }
                }
            });



            // Second interstitial with its own ad unit, reporting the same events under set-as
            // labels; it is shown only before setting a wallpaper that is already stored.
            mInterstitialSetAs = new MoPubInterstitial(getActivity(), getString(R.string.mopub_interstitial_set_as));
            mInterstitialSetAs.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapersDownloads.class.getName());
                            t.send(new HitBuilders.EventBuilder().setCategory("Ads").setAction("Interstitial loaded set as").build());

                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("ScreenName", FragmentWallpapersDownloads.class.getName());
                            articleParams.put("Action", "Interstitial loaded set as");
                            FlurryAgent.onEvent("Ads", articleParams);

                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial loaded set as");

                            logger.logEvent("Ads", parameters);
                        }
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapersDownloads.class.getName());
                            t.send(new HitBuilders.EventBuilder().setCategory("Ads").setAction("Interstitial failed set as").build());

                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("ScreenName", FragmentWallpapersDownloads.class.getName());
                            articleParams.put("Action", "Interstitial failed set as");
                            FlurryAgent.onEvent("Ads", articleParams);

                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial failed set as");

                            logger.logEvent("Ads", parameters);
                        }
                    }
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    if (getResources().getBoolean(R.bool.analytics)) {
                        Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                        t.setScreenName(FragmentWallpapersDownloads.class.getName());
                        t.send(new HitBuilders.EventBuilder().setCategory("Ads").setAction("Interstitial shown set as").build());

                        Map<String, String> articleParams = new HashMap<>();
                        articleParams.put("ScreenName", FragmentWallpapersDownloads.class.getName());
                        articleParams.put("Action", "Interstitial shown set as");
                        FlurryAgent.onEvent("Ads", articleParams);

                        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                        Bundle parameters = new Bundle();
                        parameters.putString("fb_description", "Interstitial shown set as");

                        logger.logEvent("Ads", parameters);
                    }
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapersDownloads.class.getName());
                            t.send(new HitBuilders.EventBuilder().setCategory("Ads").setAction("Interstitial clicked set as").build());

                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("ScreenName", FragmentWallpapersDownloads.class.getName());
                            articleParams.put("Action", "Interstitial clicked set as");
                            FlurryAgent.onEvent("Ads", articleParams);

                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial clicked set as");

                            logger.logEvent("Ads", parameters);
                        }
                    }
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapersDownloads.class.getName());
                            t.send(new HitBuilders.EventBuilder().setCategory("Ads").setAction("Interstitial dismissed set as").build());

                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("ScreenName", FragmentWallpapersDownloads.class.getName());
                            articleParams.put("Action", "Interstitial dismissed set as");
                            FlurryAgent.onEvent("Ads", articleParams);

                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial dismissed set as");

                            logger.logEvent("Ads", parameters);
                        }
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        // Both ads are requested again on each resume, which gives a fresh ad after one was shown;
        // isHideAd is read again first, so a purchase or trial started since the last resume
        // destroys them instead.
        if (!isHideAd()) {
            mInterstitialDownload.load();
            mInterstitialSetAs.load();
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Ads are destroyed and nulled so tap callbacks that still run see null and skip showing
        // them.
        if (mInterstitialDownload != null) {
            mInterstitialDownload.destroy();
            mInterstitialDownload = null;
        }

        if (mInterstitialSetAs != null) {
            mInterstitialSetAs.destroy();
            mInterstitialSetAs = null;
        }

        // A set-as or download still waiting behind a shown ad is dropped with the screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Reads the settings preferences: ads hide when ad_premium is true or trial_expired, stored in
     * seconds, is later than the current time in seconds. For example trial_expired 1000 with a
     * clock of 900 s hides them, and from 1000 s on they show again. Whenever it returns true it
     * also destroys and nulls any existing interstitials.
     */
    private boolean isHideAd() {
        boolean isHide = false;

        SharedPreferences sp = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean isPremium = sp.getBoolean("ad_premium", false);
        long expired = sp.getLong("trial_expired", 0);
        // Milliseconds are divided by 1000 to match the seconds kept in trial_expired; a missing
        // key reads as 0, which never counts as an active trial.
        long curTime = System.currentTimeMillis() / 1000;

        Log.i("isHideAd", "isPremium = " + isPremium + " isTrial = " + (expired > curTime));
        if (isPremium || expired > curTime) {
            if (mInterstitialDownload != null) {
                mInterstitialDownload.destroy();
                mInterstitialDownload = null;
            }

            if (mInterstitialSetAs != null) {
                mInterstitialSetAs.destroy();
                mInterstitialSetAs = null;
            }

            isHide = true;
        }

        return isHide;
    }

    @SuppressLint("NewApi")
    private void getWallpapers() {
        // The database read runs off the main thread; the loading footer is added before it and
        // removed after it, whatever the result.
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                llFooter.removeAllViews();
                llFooter.addView(footer);
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                int result;

                try {
                    // The list field is replaced on the background thread and only handed to the
                    // adapter in onPostExecute on the main thread.
                    list = ActivityRingtones.database.getWallpaperDownloads();

                    result = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failing read yields 1, which the switch below ignores, leaving the grid as
                    // it was and no footer at all.
                    result = 1;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // Skipped when the activity is gone or finishing, so the views are not touched
                // after the screen is left.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    llFooter.removeAllViews();

                    switch (result) {
                        case 0:
                            adapterWallpapers.updateList(list);

                            if (list.size() == 0) {
                                llFooter.addView(footerListEmpty);
                            }
                            break;
                    }
                }
            }
        };

        // Before API 11 plain execute is used; from API 11 the thread pool executor lets this read
        // run beside other tasks instead of queueing behind them.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    @TargetApi(23)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PERMISSIONS_WRITE_SETTINGS_WALLPAPER:
                // On return from the settings screen the permission is checked again; only when it
                // is granted does the set-as resume with the parked wallpaper, otherwise the tap
                // is dropped.
                boolean canDo = Settings.System.canWrite(getActivity());
                if (canDo) {
                    setAsWallpaper(wallpaperDownload);
                }
                break;
            case DETAIL_VIEW:
                if (resultCode == Activity.RESULT_OK) {
                    // The detail screen returns the position it ended on, read as -1 when absent;
                    // the grid is refreshed and the selection posted so it is applied after the
                    // data change has gone through.
                    final int position = data.getIntExtra("position", -1);

                    adapterWallpapers.notifyDataSetChanged();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (position != -1) {
                                gvGrid.setSelection(position);
                            }
                        }
                    });
                }
                // falls through to the default handling
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Without storage permission the request is sent and the wallpaper parked, and
     * onRequestPermissionsResult calls back here once it is granted. With permission a progress
     * dialog opens while a worker thread downloads the file, triggers a media scan and stores the
     * record.
     */
    private void downloadWallpaper(final str_wallpaper wallpaper) {
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_WRITE_EXTERNAL_STORAGE_DWNLD);

            // Parked right after the request is sent; the grant arrives later through a callback,
            // so the field is already set when it is read there.
            wallpaperDownload = wallpaper;
        } else {

            View view = View.inflate(getActivity(), R.layout.dialog_download, null);

            final TextView tvProgressKB = (TextView) view.findViewById(R.id.DIALOG_PROGRESS_KB);
            final TextView tvProgressPercent = (TextView) view.findViewById(R.id.DIALOG_PROGRESS_PERCENT);
            final ProgressBar pbProgress = (ProgressBar) view.findViewById(R.id.DIALOG_PROGRESS);

            Typeface robotoLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
            tvProgressKB.setTypeface(robotoLight);
            tvProgressPercent.setTypeface(robotoLight);

            // The dialog starts at 0% with a waiting text until the first progress callback
            // arrives.
            tvProgressKB.setText(R.string.dialog_waitings);
            tvProgressPercent.setText("0%");
            pbProgress.setProgress(0);

            final Download downloader = new Download(getActivity());
            // Not cancelable by back or an outside touch, so the Cancel button, which asks the
            // downloader to stop, is the only way to close it before completion.
            final AlertDialog dialogDownload = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                    .setTitle(R.string.dialog_download)
                    .setCancelable(false)
                    .setView(view)
                    .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            downloader.cancelDownload();
                        }
                    })
                    .show();

            // The download blocks, so it runs on its own thread. Every UI change from here on is
            // posted back to the main thread.
            // The thread can outlive the fragment's attachment (the screen is left or recreated),
            // so it works with the activity it was started from.
            final Activity activity = getActivity();
            Thread thread = new Thread() {
                public void run() {
                    final str_wallpaper save = downloader.downloadWallpaper(wallpaper, activity, new Download.DownloadInterface() {
                        @Override
                        public void onLoad(final int download, final int size) {
                            // Progress callbacks come from the worker thread, so each update is
                            // posted through a dialog view to the main thread.
                            tvProgressKB.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        // Percent is the share of bytes received times 100,
                                        // truncated: 512000 of 1024000 bytes gives 50, and the
                                        // size text shows 500 and 1000, the byte counts divided by
                                        // 1024.
                                        final int percent = (int) (100.0 / size * download);
                                        tvProgressKB.setText(getString(R.string.progress, download / 1024, size / 1024));
                                        tvProgressPercent.setText(percent + "%");
                                        pbProgress.setProgress(percent);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onComplete() {
                            // Completion dismisses the dialog on the main thread; if the activity
                            // is already gone or finishing, nothing is posted.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                tvProgressKB.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogDownload.dismiss();
                                    }
                                });
                            }
                        }
                    });

                    // A null result means the download failed and only a toast is shown; a result
                    // without a download path is neither scanned nor recorded.
                    if (save != null) {
                        if (save.getDownloadPath() != null) {
                            try {
                                // The scanner makes the saved file known to the media store; its
                                // callback connects if needed, scans the path, and disconnects
                                // once the scan of that same path completes.
                                mScanner = new MediaScannerConnection(activity, new MediaScannerConnection.MediaScannerConnectionClient() {
                                    @Override
                                    public void onMediaScannerConnected() {
                                        if (!mScanner.isConnected()) {
                                            mScanner.connect();
                                        } else {
                                            mScanner.scanFile(save.getDownloadPath(), null);
                                        }
                                    }

                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        if (path.equals(save.getDownloadPath())) {
                                            mScanner.disconnect();
                                        }
                                    }
                                });
                                mScanner.connect();
                            } catch (Exception e) {
                                Log.e(getClass().getName(), String.valueOf(e.getMessage()));
                            }

                            // The record is stored before the grid refresh is posted, so a later
                            // tap on this wallpaper finds it in onDownload and goes to set-as
                            // instead of downloading again.
                            ActivityRingtones.database.addWallpaperDownloads(save);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapterWallpapers.notifyDataSetChanged();
                                }
                            });

                            // Runs on the worker thread, with the activity the download started
                            // from.
                            if (activity.getResources().getBoolean(R.bool.analytics)) {
                                Tracker t = ((MobogemApp) activity.getApplication()).getTracker();
                                t.setScreenName(FragmentWallpapersDownloads.class.getName());
                                t.send(new HitBuilders.EventBuilder().setCategory("Wallpaper").setAction("Wallpaper download").build());

                                Map<String, String> articleParams = new HashMap<>();
                                articleParams.put("ScreenName", FragmentWallpapersDownloads.class.getName());
                                articleParams.put("Action", "Wallpaper download");
                                FlurryAgent.onEvent("Wallpaper", articleParams);

                                AppEventsLogger logger = AppEventsLogger.newLogger(activity, activity.getString(R.string.facebook_app_id));
                                Bundle parameters = new Bundle();
                                parameters.putString("fb_description", "Wallpaper download");

                                logger.logEvent("Wallpaper", parameters);
                            }
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The toast also uses the captured activity, because the fragment
                                // may no longer be attached when the failure arrives.
                                Toast.makeText(activity, activity.getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * On API 23 and above, without the write-settings permission the wallpaper is parked and the
     * system settings screen opened, and onActivityResult comes back here once the user grants it.
     * Otherwise the set-as dialog opens with the stored file path and the action is reported to
     * analytics.
     */
    private void setAsWallpaper(str_wallpaper download) {
        if (Build.VERSION.SDK_INT >= 23) {
            boolean canDo = Settings.System.canWrite(getActivity());

            if (!canDo) {
                wallpaperDownload = download;

                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                startActivityForResult(intent, PERMISSIONS_WRITE_SETTINGS_WALLPAPER);

                return;
            }
        }

        // The path comes from the downloads-table record read in onDownload, or from the one
        // parked in wallpaperDownload.
        CustomSetAs.customDialogSetAs(download.getDownloadPath(), getActivity());

        if (getResources().getBoolean(R.bool.analytics)) {
            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
            t.setScreenName(FragmentWallpapersDownloads.class.getName());
            t.send(new HitBuilders.EventBuilder().setCategory("Wallpaper").setAction("Wallpaper set as").build());

            Map<String, String> articleParams = new HashMap<>();
            articleParams.put("ScreenName", FragmentWallpapersDownloads.class.getName());
            articleParams.put("Action", "Wallpaper set as");
            FlurryAgent.onEvent("Wallpaper", articleParams);

            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
            Bundle parameters = new Bundle();
            parameters.putString("fb_description", "Wallpaper set as");

            logger.logEvent("Wallpaper", parameters);
        }
    }

    @SuppressLint("NewApi")
    private void setLike(final str_wallpaper wallpaper, final boolean set) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                int result;
                try {
                    ApiServer api = new ApiServer();
                    final str_report report = api.setWallpaperLike(wallpaper.getId(), set, getActivity());

                    if (report.isResponse()) {
                        if (set) {
                            ActivityRingtones.database.addWallpaperFavorites(wallpaper);
                        } else {
                            ActivityRingtones.database.removeWallpaperFavorites(wallpaper);
                        }

                        result = 0;
                    } else {
                        result = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 1;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                if (getActivity() != null && !getActivity().isFinishing()) {
                    switch (result) {
                        case 0:
                            adapterWallpapers.notifyDataSetChanged();
                            break;
                        case 1:
                            Toast.makeText(getActivity(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        };

        // Always uses the thread pool executor, whereas getWallpapers checks the API level first.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_DWNLD:
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            downloadWallpaper(wallpaperDownload);
                        }

                        // Stops at the first matching permission entry; the outer break then ends
                        // the switch.
                        break;
                    }
                }

                break;
        }
    }
}
