/*
 * Shows the user's favorite wallpapers in a grid, and from each tile lets them like or unlike it,
 * download it, set it as wallpaper, or open a full-screen viewer. onCreateView builds the grid and
 * its footers, wires the adapter callbacks, starts the favorites load and creates two interstitial
 * ads that onResume loads. Liking and loading run in AsyncTasks, and downloading runs on a plain
 * thread with a progress dialog; each posts its results back to update the grid. When a runtime
 * permission or the write-settings screen interrupts a download or set-as, wallpaperDownload holds
 * the pending item so the matching result callback can retry it. Every finished action and ad
 * event is reported to three analytics services, but only when R.bool.analytics is true.
 */
package com.fenritix.ringtones.wallpapers.fragment;

import android.Manifest;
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
 * Fragment that owns the favorites grid; create it through newInstance so it has the no-argument
 * constructor the framework uses to recreate fragments.
 */
public class FragmentWallpapersFavorites extends Fragment {

    //View
    private GridViewWithHeaderAndFooter gvGrid;

    //Object
    private List<str_wallpaper> list;
    /**
     * Adapter bound to gvGrid; getWallpapers hands it a new list through updateList, and the other
     * flows only call notifyDataSetChanged on it.
     */
    private AdapterWallpapers adapterWallpapers;

    //LinearLayout
    private LinearLayout llFooter;
    /**
     * Footer rows swapped into llFooter: footer is the loading row, shown while favorites load,
     * and footerListEmpty is the warning row, shown when the loaded list is empty.
     */
    private View footer, footerListEmpty;
    /**
     * Request code for the viewer activity started in onOpen; onActivityResult matches it to
     * restore the grid position.
     */
    private final int DETAIL_VIEW = 1234;
    /**
     * Request code for the system write-settings screen; it comes back through onActivityResult,
     * not through the permission callback.
     */
    private static final int PERMISSIONS_WRITE_SETTINGS_WALLPAPER = 2;
    private Handler handler = new Handler();
    /**
     * Request code for the storage permission; it comes back through onRequestPermissionsResult,
     * so sharing the value 2 with the settings code never makes the two switches meet.
     */
    private static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_DWNLD = 2;
    /**
     * The item waiting on a permission or settings round trip; both downloadWallpaper and
     * setAsWallpaper write it, so it holds whichever one asked last.
     */
    private str_wallpaper wallpaperDownload;
    /**
     * Scanner connection for the most recent finished download; it is a field so its client
     * callbacks, which cannot read a local before it is assigned, can reach it.
     */
    private MediaScannerConnection mScanner;
    /**
     * Interstitial shown before a download starts; it is null while ads are hidden or after
     * onDestroy.
     */
    private MoPubInterstitial mInterstitialDownload;
    private MoPubInterstitial mInterstitialSetAs;
    public static FragmentWallpapersFavorites newInstance() {
        return new FragmentWallpapersFavorites();
    }

    /**
     * Inflates the grid, builds both footers, attaches the adapter, starts loading favorites and,
     * unless isHideAd says otherwise, creates and instruments the two interstitials.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here because the framework adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.grid_view, container, false);

        //GridViewWithHeaderAndFooter
        gvGrid = (GridViewWithHeaderAndFooter) view.findViewById(R.id.GRID_VIEW);

        //LinearLayout
        llFooter = (LinearLayout) view.findViewById(R.id.MAIN_FOOTER);

        //List
        list = new ArrayList<>();

        //Typeface
        final Typeface robotoRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        //ViewGroup viewGroup
        final ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);

        //Footer views
        footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, viewGroup, false);
        // Both footers are inflated against the first child of the activity content view, with
        // attachToRoot false, so they get layout parameters without being added anywhere yet.
        footerListEmpty = getActivity().getLayoutInflater().inflate(R.layout.footer_list_empty, viewGroup, false);

        //TextView
        TextView tvFooterTitle = (TextView) footer.findViewById(R.id.FOOTER_TITLE);
        TextView tvFooterInternetTitle = (TextView) footerListEmpty.findViewById(R.id.FOOTER_TITLE) ;

        // The top compound drawable of the empty-list title is the warning icon, passed with
        // colorAccent through Utils.setImageColor; the left, right and bottom slots stay empty.
        tvFooterInternetTitle.setCompoundDrawablesWithIntrinsicBounds(null, Utils.setImageColor(ContextCompat.getDrawable(getActivity(), R.drawable.ic_warning_144dp), ContextCompat.getColor(getActivity(), R.color.colorAccent)), null, null);

        tvFooterTitle.setTypeface(robotoRegular);
        tvFooterInternetTitle.setTypeface(robotoRegular);

        // The adapter starts with the empty list made above and reports likes, download taps and
        // opens through this callback, which is where each flow in the fragment starts.
        adapterWallpapers = new AdapterWallpapers(getActivity(), list, new AdapterWallpapers.InterfaceAdapter() {
            @Override
            public void onLike(final str_wallpaper wallpaper) {
                // A null lookup result makes set true, which adds the wallpaper to favorites; any
                // record found makes set false, which removes it.
                str_wallpaper download_item = ActivityRingtones.database.getWallpaperFavorite(wallpaper);

                setLike(wallpaper, (download_item == null));
            }

            @Override
            public void onDownload(final str_wallpaper wallpaper) {
                // A non-null record from the downloads table sends the tap to set-as with that
                // stored record, whose download path CustomSetAs needs; null sends it to a fresh
                // download.
                final str_wallpaper download = ActivityRingtones.database.getWallpaperDownload(wallpaper);

                if (download != null) {

                    int delayMillis = 0;

                    // The set-as ad is shown only when it exists and reports ready, so with ads
                    // hidden or not yet loaded the action runs at once.
                    if (mInterstitialSetAs != null && mInterstitialSetAs.isReady()) {
                        mInterstitialSetAs.show();

                        // The 3000 ms delay keeps the dialog from opening behind the ad; a delay
                        // of 0 still runs the action through the handler queue rather than inline.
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

                    // Same as the set-as branch, but with the download interstitial in front of
                    // downloadWallpaper.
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
                //Intent Intent
                Intent intent = new Intent(getActivity(), ActivityWallpaperView.class);
                // The viewer gets the tapped index plus each list item as its own extra, so three
                // favorites travel as "wallpaper0", "wallpaper1" and "wallpaper2".
                intent.putExtra("position", position);

                for (int i = 0; i < list.size(); i++) {
                    intent.putExtra("wallpaper" + i, (Serializable) list.get(i));
                }

                //Open wallpaper view
                startActivityForResult(intent, DETAIL_VIEW);
            }
        });

        // The adapter is attached before getWallpapers starts so the later updateList call
        // refreshes a grid that is already bound.
        gvGrid.setAdapter(adapterWallpapers);

        //Get wallpapers
        getWallpapers();

        // isHideAd runs before the ads are built, so premium or trial users never get interstitial
        // objects and every null check on them falls through to the plain action.
        if (!isHideAd()) {

            // Every download-ad callback below reports the same label to Google Analytics, Flurry
            // and Facebook; the activity check comes first because getResources and getString need
            // the fragment to be attached, and ad events can arrive after it detaches.
            mInterstitialDownload = new MoPubInterstitial(getActivity(), getString(R.string.mopub_interstitial));

            mInterstitialDownload.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {

                    // Google Analytics
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            //Tracker
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapersFavorites.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial loaded download").build());
                        }

                        // Flurry Analytics
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("ScreenName", FragmentWallpapersFavorites.class.getName());
                            articleParams.put("Action", "Interstitial loaded download");
                            FlurryAgent.onEvent("Ads", articleParams);

                        }

                        // Facebook app
                        if (getResources().getBoolean(R.bool.analytics)) {
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial loaded download");
                            logger.logEvent("Ads", parameters);

                        }
                    }

                }

                // Only the failure is counted; the error code is not sent, and nothing retries the
                // load until the next onResume.
                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode ErrorCode) {

                    // Google Analytics
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            //Tracker
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapersFavorites.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial failed download").build());
                        }

                        // Flurry Analytics
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("ScreenName", FragmentWallpapersFavorites.class.getName());
                            articleParams.put("Action", "Interstitial failed download");
                            FlurryAgent.onEvent("Ads", articleParams);

                        }

                        // Facebook app
                        if (getResources().getBoolean(R.bool.analytics)) {
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial failed download");
                            logger.logEvent("Ads", parameters);

                        }
                    }

                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {

                    // Google Analytics
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            //Tracker
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapersFavorites.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial shown download").build());
                        }

                        // Flurry Analytics
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("ScreenName", FragmentWallpapersFavorites.class.getName());
                            articleParams.put("Action", "Interstitial shown download");
                            FlurryAgent.onEvent("Ads", articleParams);

                        }

                        // Facebook app
                        if (getResources().getBoolean(R.bool.analytics)) {
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial shown download");
                            logger.logEvent("Ads", parameters);

                        }
                    }
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {

                    // Google Analytics
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            //Tracker
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapersFavorites.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial clicked download").build());
                        }

                        // Flurry Analytics
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("ScreenName", FragmentWallpapersFavorites.class.getName());
                            articleParams.put("Action", "Interstitial clicked download");
                            FlurryAgent.onEvent("Ads", articleParams);

                        }

                        // Facebook app
                        if (getResources().getBoolean(R.bool.analytics)) {
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial clicked download");
                            logger.logEvent("Ads", parameters);

                        }
                    }
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {

                    // Google Analytics
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            //Tracker
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapersFavorites.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial dismissed download").build());
                        }

                        // Flurry Analytics
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("ScreenName", FragmentWallpapersFavorites.class.getName());
                            articleParams.put("Action", "Interstitial dismissed download");
                            FlurryAgent.onEvent("Ads", articleParams);

                        }

                        // Facebook app
                        if (getResources().getBoolean(R.bool.analytics)) {
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial dismissed download");
                            logger.logEvent("Ads", parameters);

                        }
                    }
                }
            });

            // The set-as interstitial uses its own ad unit string, and its listener mirrors the
            // download one, with labels that end in "set as" instead of "download".
            mInterstitialSetAs = new MoPubInterstitial(getActivity(), getString(R.string.mopub_interstitial_set_as));

            mInterstitialSetAs.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {

                    // Google Analytics
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            //Tracker
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapersFavorites.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial loaded set as").build());
                        }

                        // Flurry Analytics
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("ScreenName", FragmentWallpapersFavorites.class.getName());
                            articleParams.put("Action", "Interstitial loaded set as");
                            FlurryAgent.onEvent("Ads", articleParams);

                        }

                        // Facebook app
                        if (getResources().getBoolean(R.bool.analytics)) {
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial loaded set as");
                            logger.logEvent("Ads", parameters);

                        }
                    }

                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode ErrorCode) {

                    // Google Analytics
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            //Tracker
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapersFavorites.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial failed set as").build());
                        }

                        // Flurry Analytics
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("ScreenName", FragmentWallpapersFavorites.class.getName());
                            articleParams.put("Action", "Interstitial failed set as");
                            FlurryAgent.onEvent("Ads", articleParams);

                        }

                        // Facebook app
                        if (getResources().getBoolean(R.bool.analytics)) {
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial failed set as");
                            logger.logEvent("Ads", parameters);

                        }
                    }

                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {

                    // Google Analytics
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            //Tracker
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapersFavorites.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial shown set as").build());
                        }

                        // Flurry Analytics
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("ScreenName", FragmentWallpapersFavorites.class.getName());
                            articleParams.put("Action", "Interstitial shown set as");
                            FlurryAgent.onEvent("Ads", articleParams);

                        }

                        // Facebook app
                        if (getResources().getBoolean(R.bool.analytics)) {
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial shown set as");
                            logger.logEvent("Ads", parameters);

                        }
                    }
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {

                    // Google Analytics
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            //Tracker
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapersFavorites.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial clicked set as").build());
                        }

                        // Flurry Analytics
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("ScreenName", FragmentWallpapersFavorites.class.getName());
                            articleParams.put("Action", "Interstitial clicked set as");
                            FlurryAgent.onEvent("Ads", articleParams);

                        }

                        // Facebook app
                        if (getResources().getBoolean(R.bool.analytics)) {
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial clicked set as");
                            logger.logEvent("Ads", parameters);

                        }
                    }
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {

                    // Google Analytics
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            //Tracker
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapersFavorites.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial dismissed set as").build());
                        }

                        // Flurry Analytics
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Map<String, String> articleParams = new HashMap<>();
                            articleParams.put("ScreenName", FragmentWallpapersFavorites.class.getName());
                            articleParams.put("Action", "Interstitial dismissed set as");
                            FlurryAgent.onEvent("Ads", articleParams);

                        }

                        // Facebook app
                        if (getResources().getBoolean(R.bool.analytics)) {
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial dismissed set as");
                            logger.logEvent("Ads", parameters);

                        }
                    }
                }
            });
        }

        // The returned view holds only the grid; the footers stay detached until getWallpapers
        // adds one of them to llFooter.
        return view;
    }

    /**
     * Asks both interstitials for a fresh ad on every resume, so an ad used in the previous visit
     * is replaced before the next tap.
     */
    @Override
    public void onResume() {

        // This relies on onCreateView having created both interstitials under the same isHideAd
        // answer, since load is called on them without a null check.
        if (!isHideAd()) {
            mInterstitialDownload.load();
            mInterstitialSetAs.load();
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {

        // Destroying the ads releases what the ad library holds for them; setting the fields to
        // null makes later readiness checks skip them.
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
     * Decides whether ads are hidden from the "settings" preferences and, as a side effect,
     * destroys and clears any existing interstitials when they are.
     */
    private boolean isHideAd() {

        boolean isPremium = false, isTrial = false;

        //Shared Preferences
        SharedPreferences sp = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);

        // A missing key reads as false, so ads show until the premium flag is written.
        isPremium = sp.getBoolean("ad_premium", false);

        // The trial expiry is compared against seconds, not milliseconds; a missing key reads as
        // 0, which is never later than the current time, so no trial is assumed.
        long expired = sp.getLong("trial_expired", 0);
        long curTime = (System.currentTimeMillis() / 1000);

        // Example: expired 1700 and current time 1699 gives true and hides ads; at 1700 or later
        // the trial is over.
        isTrial = (expired > curTime);

        Log.i("isHideAd", "isPremium = " + isPremium + " isTrial = " + isTrial);

        // Either condition alone is enough to hide ads.
        if (isPremium || isTrial) {

            if (mInterstitialDownload != null) {
                mInterstitialDownload.destroy();
                mInterstitialDownload = null;
            }

            if (mInterstitialSetAs != null) {
                mInterstitialSetAs.destroy();
                mInterstitialSetAs = null;
            }

            return true;
        }

        return false;
    }

    /**
     * Loads the favorites from the local database off the main thread, then replaces the adapter
     * data and picks which footer to show.
     */
    @SuppressLint("NewApi")
    private void getWallpapers() {
        // The task result is a status code: 0 means the list was read, and 1 means the read threw.
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {

                //LinearLayout remove all views
                llFooter.removeAllViews();

                //LinearLayout add view
                llFooter.addView(footer);

                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {

                // The list field is replaced, not filled in place, so the adapter only sees the
                // new data once updateList receives it.
                try {

                    //List get wallpaper
                    list = ActivityRingtones.database.getWallpaperFavorites();

                    return 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On failure the list field keeps its previous value, and onPostExecute only
                // clears the footer, leaving neither the loading nor the empty row.
                return 1;
            }

            @Override
            protected void onPostExecute(Integer response) {
                super.onPostExecute(response);

                // The result arrives on the main thread, possibly after the user left, so the
                // views are touched only while the activity is still alive.
                if (getActivity() != null && !getActivity().isFinishing()) {

                    //LinearLayout remove all views
                    llFooter.removeAllViews();

                    // Only status 0 is handled; an empty list of size 0 shows footerListEmpty
                    // under the empty grid.
                    switch (response) {
                        case 0:

                            //AdapterWallpapers update list
                            adapterWallpapers.updateList(list);

                            //Check if list is empty
                            if (list.size() == 0) {
                                //LinearLayout
                                llFooter.addView(footerListEmpty);
                            }

                            break;

                    }
                }
            }
        };

        // From API 11 on, the task runs on the shared thread pool so it does not queue behind
        // other AsyncTasks on the default serial executor.
        if (Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();

    }

    /**
     * Downloads a wallpaper behind a modal progress dialog, records it as a download and makes it
     * visible to the media scanner, or first asks for storage permission and returns.
     */
    private void downloadWallpaper(final str_wallpaper wallpaper) {

        // Without storage permission nothing is downloaded now; onRequestPermissionsResult calls
        // this method again with wallpaperDownload once the user grants it.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request the permission
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSIONS_WRITE_EXTERNAL_STORAGE_DWNLD);
            // Storing the item after the request is fine because the permission result always
            // arrives later, through the main thread.
            wallpaperDownload = wallpaper;
        } else {
            //View
            View view = View.inflate(getActivity(), R.layout.dialog_download, null);

            //TextView
            final TextView tvProgressKB = (TextView) view.findViewById(R.id.DIALOG_PROGRESS_KB);
            final TextView tvProgressPercent = (TextView) view.findViewById(R.id.DIALOG_PROGRESS_PERCENT);

            //ProgressBar
            final ProgressBar pbProgress = (ProgressBar) view.findViewById(R.id.DIALOG_PROGRESS);

            //Typeface
            Typeface robotoLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");

            //TextView set typeface
            tvProgressKB.setTypeface(robotoLight);
            tvProgressPercent.setTypeface(robotoLight);

            //TextView set text
            tvProgressKB.setText(R.string.dialog_waitings);
            tvProgressPercent.setText("0%");

            //Progress bar set progress
            pbProgress.setProgress(0);

            // One Download object is shared by the worker thread and the dialog Cancel button, so
            // cancelDownload acts on the download that is running.
            final Download downloader = new Download(getActivity());

            // The dialog cannot be dismissed by back or outside taps, so it closes only through
            // onComplete or the Cancel button.
            final AlertDialog dialogDownload = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                    .setTitle(R.string.dialog_download)
                    .setCancelable(false)
                    .setView(view)
                    .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Cancel only signals the downloader; the dialog closes because
                            // clicking a dialog button dismisses it.
                            downloader.cancelDownload();

                        }
                    })
                    .show();

            // The thread can outlive the fragment's attachment (the screen is left or recreated),
            // so it works with the activity it was started from.
            final Activity activity = getActivity();
            new Thread() {
                // Everything below runs on the worker thread; views are changed only through posts
                // to the main thread.
                public void run() {
                    //Download a picture
                    final str_wallpaper save = downloader.downloadWallpaper(wallpaper, activity, new Download.DownloadInterface() {
                        @Override
                        public void onLoad(final int download, final int size) {
                            // Progress is reported from the worker thread, so the view update is
                            // posted through tvProgressKB to the main thread.
                            tvProgressKB.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: download 512000 bytes of size 2048000 gives (100.0
                                    // / 2048000) * 512000 = 25, so the text shows 25% and 500 of
                                    // 2000 KB, and the bar is set to 25.
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        //Calculate a percent
                                        int percent = (int) ((100.0 / size) * download);

                                        //TextView set text
                                        tvProgressKB.setText(getString(R.string.progress, download / 1024, size / 1024));

                                        //TextView set text
                                        tvProgressPercent.setText(percent + "%");

                                        //Progress bar set progress
                                        pbProgress.setProgress(percent);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onComplete() {
                            // The dialog is dismissed only when the fragment still has a live
                            // activity; otherwise it is left to close with its window.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                tvProgressKB.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //Dismiss a dialog
                                        dialogDownload.dismiss();
                                    }
                                });
                            }
                        }
                    });

                    // A null result counts as a failed download and only shows the internet error
                    // toast; a non-null result without a download path does nothing at all.
                    if (save != null) {

                        if (save.getDownloadPath() != null) {
                            try {

                                // The connection is opened here and the scan request is sent from
                                // onMediaScannerConnected, so the file is scanned only once the
                                // connection is up.
                                mScanner = new MediaScannerConnection(activity, new MediaScannerConnection.MediaScannerConnectionClient() {
                                    @Override
                                    public void onMediaScannerConnected() {

                                        // When the callback finds the connection not reported as
                                        // connected, it connects again; otherwise it scans the
                                        // downloaded path with no MIME type, letting the scanner
                                        // infer it.
                                        if (!mScanner.isConnected()) {
                                            mScanner.connect();
                                        } else {
                                            mScanner.scanFile(save.getDownloadPath(), null);

                                        }
                                    }

                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        // The connection is closed only when the scan that
                                        // finished is for this download's path.
                                        if (path.equals(save.getDownloadPath())) {
                                            mScanner.disconnect();

                                        }
                                    }
                                });
                                // Any exception from setting up the scan is logged and skipped, so
                                // the download is still recorded and reported after a scan
                                // failure.
                                mScanner.connect();
                            } catch (Exception e) {
                                Log.e(getClass().getName(), String.valueOf(e.getMessage()));
                            }

                            //Add to downloads
                            ActivityRingtones.database.addWallpaperDownloads(save);

                            //Handler post
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapterWallpapers.notifyDataSetChanged();
                                }
                            });

                            // From here on the captured activity is used instead of getActivity,
                            // because this code is still on the worker thread and the fragment may
                            // already be detached.
                            if (activity.getResources().getBoolean(R.bool.analytics)) {
                                //Tracker
                                Tracker t = ((MobogemApp) activity.getApplication()).getTracker();
                                t.setScreenName(FragmentWallpapersFavorites.class.getName());
                                t.send(new HitBuilders.EventBuilder("Wallpaper", "Wallpaper download").build());
                            }

                            // Flurry Analytics
                            if (activity.getResources().getBoolean(R.bool.analytics)) {
                                Map<String, String> articleParams = new HashMap<>();
                                articleParams.put("ScreenName", FragmentWallpapersFavorites.class.getName());
                                articleParams.put("Action", "Wallpaper download");
                                FlurryAgent.onEvent("Wallpaper", articleParams);

                            }

                            // Facebook app
                            if (activity.getResources().getBoolean(R.bool.analytics)) {
                                AppEventsLogger logger = AppEventsLogger.newLogger(activity, activity.getString(R.string.facebook_app_id));
                                Bundle parameters = new Bundle();
                                parameters.putString("fb_description", "Wallpaper download");
                                logger.logEvent("Wallpaper", parameters);
                            }

                        }

                    } else {
                        //Handler post
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, activity.getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * Opens the set-as dialog for a downloaded file, first sending the user to grant
     * write-settings permission when the platform asks for it.
     */
    private void setAsWallpaper(final str_wallpaper download) {
        // Write-settings is a special permission from Android M on; earlier versions skip this
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canDo = Settings.System.canWrite(getActivity());
            if (!canDo) {
                // The item is kept so onActivityResult can retry once the user returns from the
                // settings screen.
                wallpaperDownload = download;
                Intent grantIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                startActivityForResult(grantIntent, PERMISSIONS_WRITE_SETTINGS_WALLPAPER);
                return;
            }
        }
        //Set as
        CustomSetAs.customDialogSetAs(download.getDownloadPath(), getActivity());
        // Reported as "Wallpaper set as" once the dialog has been opened, not after the user picks
        // a target.
        if (getResources().getBoolean(R.bool.analytics)) {
            //Tracker
            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
            t.setScreenName(FragmentWallpapersFavorites.class.getName());
            t.send(new HitBuilders.EventBuilder("Wallpaper", "Wallpaper set as").build());
        }

        // Flurry Analytics
        if (getResources().getBoolean(R.bool.analytics)) {
            Map<String, String> articleParams = new HashMap<>();
            articleParams.put("ScreenName", FragmentWallpapersFavorites.class.getName());
            articleParams.put("Action", "Wallpaper set as");
            FlurryAgent.onEvent("Wallpaper", articleParams);

        }

        // Facebook app
        if (getResources().getBoolean(R.bool.analytics)) {
            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
            Bundle parameters = new Bundle();
            parameters.putString("fb_description", "Wallpaper set as");
            logger.logEvent("Wallpaper", parameters);
        }
    }

    /**
     * TargetApi covers Settings.System.canWrite; the only request that reaches it,
     * PERMISSIONS_WRITE_SETTINGS_WALLPAPER, is started inside the Android M branch of
     * setAsWallpaper.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case PERMISSIONS_WRITE_SETTINGS_WALLPAPER:
                // The permission is checked again rather than read from resultCode, and when it is
                // still missing the pending set-as is dropped without asking again.
                boolean canDoRingtone = Settings.System.canWrite(getActivity());
                if (canDoRingtone) {
                    setAsWallpaper(wallpaperDownload);
                }


                break;

            case DETAIL_VIEW:
                if (resultCode == Activity.RESULT_OK) {
                    // A missing "position" extra reads as -1, which skips the scroll below.
                    final int position = data.getIntExtra("position", -1);
                    adapterWallpapers.notifyDataSetChanged();
                    // setSelection is posted so it runs after the current message, once the grid
                    // has handled the data change above.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(position != -1)
                                gvGrid.setSelection(position);
                        }
                    });
                }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends a like or unlike to the server and mirrors it in the local favorites table only after
     * the server confirms it.
     */
    @SuppressLint("NewApi")
    private void setLike(final str_wallpaper wallpaper, final boolean set) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {

                // Any exception, such as a network failure inside ApiServer, ends in the error
                // status 1 below.
                try {

                    //Api Server
                    ApiServer api = new ApiServer();

                    //str_report
                    str_report result = api.setWallpaperLike(wallpaper.getId(), set, getActivity());
                    // A result that is not a response leaves the local table unchanged and also
                    // ends in status 1, so the local state follows the server.
                    if (result.isResponse()) {

                        // set true adds the wallpaper to the favorites table, and false removes
                        // it.
                        if (set) {
                            //Add to db
                            ActivityRingtones.database.addWallpaperFavorites(wallpaper);
                        } else {
                            //Remove from db
                            ActivityRingtones.database.removeWallpaperFavorites(wallpaper);
                        }

                        // Status 0 means both the server call and the table update went through.
                        return 0;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached after an exception or a negative server answer; both show the same
                // internet error toast.
                return 1;
            }

            @Override
            protected void onPostExecute(Integer response) {
                super.onPostExecute(response);

                if (getActivity() != null && !getActivity().isFinishing()) {

                    // Success only redraws the grid; the list field is not reloaded here, so the
                    // set of tiles stays as it was loaded.
                    switch (response) {
                        case 0:

                            //AdapterWallpapers notify change
                            adapterWallpapers.notifyDataSetChanged();


                            break;

                        case 1:
                            //Toast
                            Toast.makeText(getActivity(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                            break;

                    }
                }
            }
        };

        // Same executor choice as getWallpapers, so a like does not wait behind other running
        // AsyncTasks.
        if (Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();

    }

    /**
     * Resumes a download that was waiting on storage permission; a denial leaves it dropped with
     * no message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_DWNLD: {

                // The result is searched by permission name; an empty permissions array from an
                // interrupted request skips the loop and does nothing.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // On a grant the stored wallpaperDownload goes through downloadWallpaper
                        // again, which now passes the permission check and starts the download.
                        if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                            downloadWallpaper(wallpaperDownload);

                        }

                        break;
                    }
                }

            }

        }


    }
}
