/*
 * Shows a grid of wallpapers fetched from ApiServer and lets the user like, open, download or set
 * each one as wallpaper. getWallpapers fills the shared field list on a background task, and the
 * adapter, the detail-screen intent and the refresh action all read that list. A failed load shows
 * an error footer and registers CommandReceiver, whose CONNECT broadcast runs the load again.
 * Download and set-as may each wait behind an interstitial, and either can pause for a permission
 * step; onRequestPermissionsResult or onActivityResult then resumes the work with the wallpaper
 * kept in wallpaperDownload. Interstitials are built in onCreateView, loaded in onResume, and
 * destroyed in onDestroy or as soon as isHideAd finds a premium or trial state.
 */
package com.fenritix.ringtones.wallpapers.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.fenritix.ringtones.wallpapers.classes.str_tag;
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
 * Grid of wallpapers of one kind (featured, popular, new or one tag), chosen by mType. A tap on the
 * download action either downloads the wallpaper or, if it is already downloaded, offers it to be
 * set, with an optional interstitial shown first.
 */
public class FragmentWallpapers extends Fragment {
    /**
     * Values for mType. getWallpapers picks the ApiServer call by them, and any other value makes
     * every load return the failure result.
     */
    public static final int TYPE_FEATURED = 1;
    public static final int TYPE_POPULAR = 2;
    public static final int TYPE_NEW = 3;
    public static final int TYPE_TAG = 4;
    /**
     * Bundle key that keeps mType across recreation. The tag is stored separately under the
     * literal key "tag".
     */
    private static final String TYPE_ID = "wallpapers_type_id";
    /**
     * Number of wallpapers asked for in each tag request. A reply shorter than this ends paging
     * for the tag.
     */
    private static final int TAG_PAGE_SIZE = 100;
    /**
     * Request code for the detail screen started from onOpen. Its result is handled in
     * onActivityResult.
     */
    private final int DETAIL_VIEW = 1234;
    /**
     * Request code for the system write-settings screen. Its answer comes back through
     * onActivityResult.
     */
    private final int PERMISSIONS_WRITE_SETTINGS_WALLPAPER = 2;
    /**
     * Request code for the runtime storage permission. Its answer comes back through
     * onRequestPermissionsResult, so sharing the value 2 with the settings code never routes one
     * answer to the other's handler.
     */
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_DWNLD = 2;
    /**
     * Created on the thread that constructs the fragment. It delays the ad-gated actions and
     * carries UI work posted from the download thread, and onDestroy clears it.
     */
    private Handler handler = new Handler();
    /**
     * Non-null only while a failed load waits for a connectivity broadcast.
     */
    private CommandReceiver commandReceiver;
    private LinearLayout llFooter;
    /**
     * The loading footer and the error footer are swapped in and out of llFooter. Every change
     * starts with removeAllViews, so at most one of them is visible.
     */
    private View footer;
    private View footerInternet;
    /**
     * A field rather than a local because the scanner's own callbacks must reach it to scan and to
     * disconnect.
     */
    private MediaScannerConnection mScanner;
    private GridViewWithHeaderAndFooter gvGrid;
    private AdapterWallpapers adapterWallpapers;
    /**
     * Replaced by a new list on each featured, popular or new load; for a tag it grows page by
     * page. The adapter is handed the current instance through updateList.
     */
    private List<str_wallpaper> list;
    /**
     * The wallpaper that waits while a permission is requested, for either a download or a set-as.
     * The permission callbacks read it back.
     */
    private str_wallpaper wallpaperDownload;
    /**
     * Stays 0 until newInstance or restored state sets it.
     */
    private int mType;
    /** Blocks the tag grid's scroll loads: set when a load starts, cleared after a full tag page. */
    private boolean isUpdate;
    /**
     * Read only by the TYPE_TAG load, and null for the other types.
     */
    private str_tag mTag;
    /**
     * Null when ads are hidden or after destroy, so every use checks for null first.
     */
    private MoPubInterstitial mInterstitialDownload;
    private MoPubInterstitial mInterstitialSetAs;

    /**
     * Sets the fields directly instead of using fragment arguments. onSaveInstanceState and
     * onCreate are what carry them across recreation.
     */
    public static FragmentWallpapers newInstance(int type) {
        FragmentWallpapers fragmentWallpapers = new FragmentWallpapers();
        fragmentWallpapers.mType = type;
        return fragmentWallpapers;
    }

    /** The wallpapers of one tag, for ActivityWallpaperTag. */
    public static FragmentWallpapers newInstance(str_tag tag) {
        FragmentWallpapers fragmentWallpapers = newInstance(TYPE_TAG);
        fragmentWallpapers.mTag = tag;
        return fragmentWallpapers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored values override what newInstance set. mTag may come back null, which is
        // expected for every type but TYPE_TAG.
        if (savedInstanceState != null && savedInstanceState.containsKey(TYPE_ID))
            mType = savedInstanceState.getInt(TYPE_ID);
        if (savedInstanceState != null)
            mTag = (str_tag) savedInstanceState.getSerializable("tag");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are written every time, and mTag is written even when it is null.
        outState.putInt(TYPE_ID, mType);
        outState.putSerializable("tag", mTag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.grid_view, container, false);

        // Only featured and popular get a menu. onCreateOptionsMenu checks the same condition
        // before it inflates the refresh action.
        if (mType == TYPE_FEATURED || mType == TYPE_POPULAR)
            setHasOptionsMenu(true);

        gvGrid = (GridViewWithHeaderAndFooter) root.findViewById(R.id.GRID_VIEW);
        llFooter = (LinearLayout) root.findViewById(R.id.MAIN_FOOTER);

        // A new empty list is made each time the view is built, so a recreated view starts blank
        // and loads again.
        list = new ArrayList<>();
        Typeface robotoRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        // The footers are inflated against the activity's content root only to get layout params.
        // The false argument keeps them detached until they are added to llFooter.
        ViewGroup vg = (ViewGroup) getActivity().findViewById(android.R.id.content);
        ViewGroup vgRoot = (ViewGroup) vg.getChildAt(0);
        footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, vgRoot, false);
        footerInternet = getActivity().getLayoutInflater().inflate(R.layout.footer_internet_error, vgRoot, false);
        TextView tvFooterTitle = (TextView) footer.findViewById(R.id.FOOTER_TITLE);
        TextView tvFooterInternetTitle = (TextView) footerInternet.findViewById(R.id.FOOTER_TITLE);
        // Tints the warning icon with the accent color and places it above the error footer's
        // title.
        tvFooterInternetTitle.setCompoundDrawablesWithIntrinsicBounds(null, Utils.setImageColor(ContextCompat.getDrawable(getActivity(), R.drawable.ic_warning_144dp), ContextCompat.getColor(getActivity(), R.color.colorAccent)), null, null);

        tvFooterTitle.setTypeface(robotoRegular);
        tvFooterInternetTitle.setTypeface(robotoRegular);

        // The adapter gets the same list instance that getWallpapers and onOpen use. Its three
        // callbacks send each user action to the methods below.
        adapterWallpapers = new AdapterWallpapers(getActivity(), list, new AdapterWallpapers.InterfaceAdapter() {
            @Override
            public void onLike(str_wallpaper wallpaper) {
                // The like state is toggled. No favorite record means the wallpaper is liked now
                // (set = true); an existing record means it is unliked.
                str_wallpaper download_item = ActivityRingtones.database.getWallpaperFavorite(wallpaper);
                setLike(wallpaper, download_item == null);
            }

            @Override
            public void onDownload(final str_wallpaper wallpaper) {
                // The local download record decides the action. A wallpaper already downloaded
                // goes to setAsWallpaper with the stored record, which carries the file path;
                // otherwise it is downloaded.
                final str_wallpaper download = ActivityRingtones.database.getWallpaperDownload(wallpaper);
                if (download != null) {
                    // If an ad is shown, the action runs 3000 ms after show(). Otherwise it is
                    // posted with 0 delay, which still runs on a later turn of the handler, not
                    // inside this call.
                    int delay = 0;
                    if (mInterstitialSetAs != null && mInterstitialSetAs.isReady()) {
                        mInterstitialSetAs.show();
                        delay = 3000;
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setAsWallpaper(download);
                        }
                    }, delay);
                } else {
                    int delay = 0;
                    if (mInterstitialDownload != null && mInterstitialDownload.isReady()) {
                        mInterstitialDownload.show();
                        delay = 3000;
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            downloadWallpaper(wallpaper);
                        }
                    }, delay);
                }
            }

            @Override
            public void onOpen(View v, int position, str_wallpaper wallpaper) {
                // The whole list goes to the detail screen, one extra per item, not only the
                // tapped one. For example, 3 items give extras position, wallpaper0, wallpaper1
                // and wallpaper2. The cast relies on str_wallpaper being Serializable.
                Intent intent = new Intent(getActivity(), ActivityWallpaperView.class);
                intent.putExtra("position", position);
                for (int i = 0; i < list.size(); i++)
                    intent.putExtra("wallpaper" + i, (Serializable) list.get(i));
                startActivityForResult(intent, DETAIL_VIEW);
            }
        });
        gvGrid.setAdapter(adapterWallpapers);
        // A tag's wallpapers come in pages: the next one loads once the grid is scrolled to its end.
        if (mType == TYPE_TAG) gvGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // For example, with a count of 100 a load starts when the grid stops with position
                // 99 visible. isUpdate blocks this while a load runs and after the last short
                // page.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1 && !isUpdate)
                    getWallpapers();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        if (mType == TYPE_FEATURED) {
            // Advertising ID collection is turned on for the shared tracker, and only by the
            // featured grid.
            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
            t.enableAdvertisingIdCollection(true);
        }

        // The first load starts while the view is built, before the interstitials exist.
        getWallpapers();


        // isHideAd also destroys any interstitial that is already there, so this block builds ads
        // only for users without premium or trial.
        if (!isHideAd()) {
            mInterstitialDownload = new MoPubInterstitial(getActivity(), getString(R.string.mopub_interstitial));
            // Every callback of this listener logs one event to Google Analytics, Flurry and
            // Facebook app events. It does so only while the activity is attached and not
            // finishing, and only when the analytics flag is true. The action text names the event
            // and ends in "download".
            mInterstitialDownload.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapers.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial loaded download").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", FragmentWallpapers.class.getName());
                            articleParams.put("Action", "Interstitial loaded download");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            final Bundle params = new Bundle();
                            params.putString("fb_description", "Interstitial loaded download");
                            logger.logEvent("Ads", params);
                        }
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    if (getActivity() != null && !getActivity().isFinishing()) {

                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapers.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial failed download").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", FragmentWallpapers.class.getName());
                            articleParams.put("Action", "Interstitial failed download");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            final Bundle params = new Bundle();
                            params.putString("fb_description", "Interstitial failed download");
                            logger.logEvent("Ads", params);
                        }
                    }
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    if (getActivity() != null && !getActivity().isFinishing()) {

                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapers.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial shown download").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", FragmentWallpapers.class.getName());
                            articleParams.put("Action", "Interstitial shown download");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            final Bundle params = new Bundle();
                            params.putString("fb_description", "Interstitial shown download");
                            logger.logEvent("Ads", params);
                        }
                    }
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    if (getActivity() != null && !getActivity().isFinishing()) {

                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapers.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial clicked download").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", FragmentWallpapers.class.getName());
                            articleParams.put("Action", "Interstitial clicked download");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            final Bundle params = new Bundle();
                            params.putString("fb_description", "Interstitial clicked download");
                            logger.logEvent("Ads", params);
                        }
                    }
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    if (getActivity() != null && !getActivity().isFinishing()) {

                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapers.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial dismissed download").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", FragmentWallpapers.class.getName());
                            articleParams.put("Action", "Interstitial dismissed download");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            final Bundle params = new Bundle();
                            params.putString("fb_description", "Interstitial dismissed download");
                            logger.logEvent("Ads", params);
                        }
                    }
                }
            });

            // The second ad unit is shown before setAsWallpaper. Its listener logs the same five
            // events with "set as" in place of "download".
            mInterstitialSetAs = new MoPubInterstitial(getActivity(), getString(R.string.mopub_interstitial_set_as));
            mInterstitialSetAs.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapers.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial loaded set as").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", FragmentWallpapers.class.getName());
                            articleParams.put("Action", "Interstitial loaded set as");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            final Bundle params = new Bundle();
                            params.putString("fb_description", "Interstitial loaded set as");
                            logger.logEvent("Ads", params);
                        }
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    if (getActivity() != null && !getActivity().isFinishing()) {

                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapers.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial failed set as").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", FragmentWallpapers.class.getName());
                            articleParams.put("Action", "Interstitial failed set as");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            final Bundle params = new Bundle();
                            params.putString("fb_description", "Interstitial failed set as");
                            logger.logEvent("Ads", params);
                        }
                    }
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    if (getActivity() != null && !getActivity().isFinishing()) {

                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapers.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial shown set as").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", FragmentWallpapers.class.getName());
                            articleParams.put("Action", "Interstitial shown set as");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            final Bundle params = new Bundle();
                            params.putString("fb_description", "Interstitial shown set as");
                            logger.logEvent("Ads", params);
                        }
                    }
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    if (getActivity() != null && !getActivity().isFinishing()) {

                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapers.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial clicked set as").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", FragmentWallpapers.class.getName());
                            articleParams.put("Action", "Interstitial clicked set as");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            final Bundle params = new Bundle();
                            params.putString("fb_description", "Interstitial clicked set as");
                            logger.logEvent("Ads", params);
                        }
                    }
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    if (getActivity() != null && !getActivity().isFinishing()) {

                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                            t.setScreenName(FragmentWallpapers.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial dismissed set as").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", FragmentWallpapers.class.getName());
                            articleParams.put("Action", "Interstitial dismissed set as");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                            final Bundle params = new Bundle();
                            params.putString("fb_description", "Interstitial dismissed set as");
                            logger.logEvent("Ads", params);
                        }
                    }
                }
            });
        }

        return root;
    }

    @Override
    public void onResume() {

        // Checked again on every resume. A user who got premium or a trial while away has the ads
        // destroyed here before any load.
        if (!isHideAd()) {
            // The interstitials are only created if ads were shown when the view was built
            if (mInterstitialDownload != null)
                mInterstitialDownload.load();
            if (mInterstitialSetAs != null)
                mInterstitialSetAs.load();
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {

        // Both ad objects are destroyed and nulled, so no late callback or show can use them.
        if (mInterstitialDownload != null) {
            mInterstitialDownload.destroy();
            mInterstitialDownload = null;
        }

        if (mInterstitialSetAs != null) {
            mInterstitialSetAs.destroy();
            mInterstitialSetAs = null;
        }

        // Removes any waiting connectivity receiver so no broadcast reaches a destroyed fragment.
        unregisterReceiver();
        // A set-as or download still waiting behind a shown ad is dropped with the screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Returns true for premium or an unexpired trial, and as a side effect destroys both
     * interstitials in that case.
     */
    private boolean isHideAd() {
        boolean isHide = false;
        SharedPreferences sp = getActivity().getSharedPreferences("settings", 0);
        boolean isPremium = sp.getBoolean("ad_premium", false);
        long expired = sp.getLong("trial_expired", 0);
        // Both values are in seconds. With trial_expired 5000 and a current time of 4999, ads are
        // hidden; at 5000 they are shown, because the test is strict. A missing key reads as 0,
        // which never hides ads.
        long curTime = System.currentTimeMillis() / 1000L;
        Log.i("isHideAd", "isPremium = " + isPremium + " isTrial = " + (expired > curTime));
        if (isPremium || (expired > curTime)) {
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

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PERMISSIONS_WRITE_SETTINGS_WALLPAPER: {
                // Back from the system settings screen. The decision comes from canWrite, not from
                // resultCode; if writing is still not allowed, nothing happens and the set-as is
                // dropped.
                boolean canDoRingtone = Settings.System.canWrite(getActivity());
                if (canDoRingtone)
                    setAsWallpaper(wallpaperDownload);
                break;
            }
            case DETAIL_VIEW:
                if (resultCode == Activity.RESULT_OK) {
                    // -1 stands for a missing extra, and the selection step skips it.
                    final int position = data.getIntExtra("position", -1);
                    adapterWallpapers.notifyDataSetChanged();

                    // The selection is posted to a later main-thread turn instead of being set at
                    // once, after notifyDataSetChanged.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (position != -1)
                                gvGrid.setSelection(position);
                        }
                    });
                }
            // DETAIL_VIEW has no break, so after its handling control falls through and
            // super.onActivityResult runs as well.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (mType == TYPE_FEATURED || mType == TYPE_POPULAR)
            inflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The grid is emptied before the new load, so old items vanish while the loading
            // footer shows.
            case R.id.ACTION_REFRESH:
                list.clear();
                adapterWallpapers.updateList(list);
                getWallpapers();
                break;
        }

        // Returns whatever super returns, even after the refresh is handled.
        return super.onOptionsItemSelected(item);
    }

    private void unregisterReceiver() {
        // Any exception from unregistering is ignored. In that case commandReceiver is not
        // cleared, because the assignment is skipped.
        try {
            if (commandReceiver != null) {
                getActivity().unregisterReceiver(commandReceiver);
                commandReceiver = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Result 0 means the list was fetched. Result 1 covers an exception and any mType outside the
     * four known types.
     */
    @SuppressLint("NewApi")
    private void getWallpapers() {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                // The loading footer replaces an error footer left by an earlier failure.
                llFooter.removeAllViews();
                llFooter.addView(footer);
                // Set for every type, though only the tag grid's scroll listener reads it.
                isUpdate = true;

                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    ApiServer api = new ApiServer();
                    // Featured, popular and new replace list on the worker thread. The adapter
                    // only sees the new list in onPostExecute through updateList.
                    switch (mType) {
                        case TYPE_FEATURED:
                            list = api.getWallpapersFeatured();
                            return 0;
                        case TYPE_POPULAR:
                            list = api.getWallpapersPopular();
                            return 0;
                        case TYPE_NEW:
                            list = api.getWallpapersNew();
                            return 0;
                        case TYPE_TAG:
                            // The next page starts where the list ends; a short page is the last.
                            List<str_wallpaper> page = api.getWallpapersTag(mTag.getName(), list.size(), TAG_PAGE_SIZE);
                            // For example, with 200 items the call asks for offset 200 and size
                            // 100. A reply of 37 makes the list 237 items and leaves isUpdate
                            // true, which stops further scroll loads.
                            list.addAll(page);
                            isUpdate = page.size() < TAG_PAGE_SIZE;
                            return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // A detached or finishing activity drops the UI update, but list and isUpdate have
                // already changed on the worker thread.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    llFooter.removeAllViews();
                    if (result == 0) {
                        adapterWallpapers.updateList(list);
                        // A successful load no longer needs a retry, so any waiting receiver is
                        // removed.
                        unregisterReceiver();
                    } else {
                        llFooter.addView(footerInternet);
                        // Registered once even after repeated failures. A later success or a
                        // CONNECT broadcast removes it.
                        if (commandReceiver == null) {
                            // The filter matches only the action; CommandReceiver then checks the
                            // command extra.
                            IntentFilter intf = new IntentFilter("internet_status");
                            commandReceiver = new CommandReceiver();
                            getActivity().registerReceiver(commandReceiver, intf);
                        }
                    }
                }
            }
        };

        // From API 11 the task runs on the parallel pool, so it can overlap other AsyncTasks.
        // Older systems use the default execute.
        if (android.os.Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }

    private void downloadWallpaper(final str_wallpaper wallpaper) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Without storage permission the download stops here. The wallpaper is stored, and
            // onRequestPermissionsResult calls this method again if the permission is granted.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_EXTERNAL_STORAGE_DWNLD);
                wallpaperDownload = wallpaper;
            } else {


                View custom_dialog = View.inflate(getActivity(), R.layout.dialog_download, null);

                final TextView tvProgressKB = (TextView) custom_dialog.findViewById(R.id.DIALOG_PROGRESS_KB);
                final TextView tvProgressPercent = (TextView) custom_dialog.findViewById(R.id.DIALOG_PROGRESS_PERCENT);
                final ProgressBar pbProgress = (ProgressBar) custom_dialog.findViewById(R.id.DIALOG_PROGRESS);

                Typeface robotoLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
                tvProgressKB.setTypeface(robotoLight);
                tvProgressPercent.setTypeface(robotoLight);
                tvProgressKB.setText(R.string.dialog_waitings);
                tvProgressPercent.setText("0%");

                pbProgress.setProgress(0);

                final Download downloader = new Download(getActivity());
                // The dialog cannot be cancelled by back or an outside touch. Its Cancel button
                // only calls cancelDownload, and the worker thread goes on until downloadWallpaper
                // returns.
                final AlertDialog dialogDownload = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                        .setTitle(R.string.dialog_download)
                        .setCancelable(false)
                        .setView(custom_dialog)
                        .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                downloader.cancelDownload();
                            }
                        }).show();
                // The download blocks, so it runs on a plain thread. Every UI change from it is
                // posted back to the main thread.
                // The thread can outlive the fragment's attachment (the screen is left or recreated),
                // so it works with the activity it was started from.
                final Activity activity = getActivity();
                new Thread() {
                    public void run() {
                        // Blocks until the transfer ends. It returns the saved record or null, and
                        // reports progress and completion through the interface below.
                        final str_wallpaper save = downloader.downloadWallpaper(wallpaper, activity, new Download.DownloadInterface() {
                            @Override
                            public void onLoad(final int download, final int size) {
                                // Each progress update is posted through the view, so it runs on
                                // the main thread.
                                tvProgressKB.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            // For size 2,000,000 and download 500,000, this gives
                                            // 25 percent. With size 0 the division yields
                                            // Infinity, or NaN when download is also 0, and the
                                            // int cast turns these into Integer.MAX_VALUE or 0.
                                            int percent = (int) ((100.0 / size) * download);
                                            // Whole kilobytes by integer division, so 500,000 of
                                            // 2,000,000 bytes shows as 488 of 1953.
                                            tvProgressKB.setText(getString(R.string.progress, (download / 1024), (size / 1024)));
                                            tvProgressPercent.setText(percent + "%");
                                            pbProgress.setProgress(percent);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onComplete() {
                                // The attachment check runs on the worker thread, before the
                                // dismiss is posted.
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
                        // A null record shows the network error toast. A record without a path
                        // ends silently, with nothing stored and no toast.
                        if (save != null) {
                            if (save.getDownloadPath() != null) {
                                try {
                                    // Uses the captured activity as context, so the scan still
                                    // starts if the fragment has been detached meanwhile.
                                    mScanner = new MediaScannerConnection(
                                            activity, new MediaScannerConnection.MediaScannerConnectionClient() {
                                        public void onMediaScannerConnected() {
                                            // On connection the file is scanned with a null MIME
                                            // type, so the scanner works out the type itself.
                                            if (!mScanner.isConnected())
                                                mScanner.connect();
                                            else
                                                mScanner.scanFile(save.getDownloadPath(), null);
                                        }

                                        public void onScanCompleted(String path, Uri uri) {
                                            // The connection is closed only when the finished path
                                            // is the downloaded file.
                                            if (path.equals(save.getDownloadPath()))
                                                mScanner.disconnect();
                                        }
                                    });
                                    mScanner.connect();
                                } catch (Exception e) {
                                    Log.e(getClass().getName(), String.valueOf(e.getMessage()));
                                }

                                // connect() returns before the scan finishes, so the record is
                                // stored on this worker thread while the scan may still be
                                // running.
                                ActivityRingtones.database.addWallpaperDownloads(save);

                                // The grid items are bound again on the main thread now that the
                                // download record exists.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapterWallpapers.notifyDataSetChanged();
                                    }
                                });

                                // The download event is logged with the captured activity, not
                                // getActivity, which can be null by this point.
                                if (activity.getResources().getBoolean(R.bool.analytics)) {
                                    Tracker t = ((MobogemApp) activity.getApplication()).getTracker();
                                    t.setScreenName(FragmentWallpapers.class.getName());
                                    t.send(new HitBuilders.EventBuilder("Wallpaper", "Wallpaper download").build());
                                    Map<String, String> articleParams = new HashMap<String, String>();
                                    articleParams.put("ScreenName", FragmentWallpapers.class.getName());
                                    articleParams.put("Action", "Wallpaper download");
                                    FlurryAgent.onEvent("Wallpaper", articleParams);
                                    AppEventsLogger logger = AppEventsLogger.newLogger(activity, activity.getString(R.string.facebook_app_id));
                                    final Bundle params = new Bundle();
                                    params.putString("fb_description", "Wallpaper download");
                                    logger.logEvent("Wallpaper", params);
                                }
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the captured activity, so the toast can still show
                                    // after the fragment is detached.
                                    Toast.makeText(activity, activity.getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                }.start();
            }
        }
    }

    @SuppressLint("NewApi")
    private void setLike(final str_wallpaper wallpaper, final boolean set) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    ApiServer api = new ApiServer();
                    // getActivity is read on the worker thread here and passed to the API call.
                    str_report result = api.setWallpaperLike(wallpaper.getId(), set, getActivity());
                    // A reply with isResponse false returns 1, the same as an exception. A null
                    // reply throws and is caught, so it also returns 1.
                    if (result.isResponse()) {
                        if (set)
                            ActivityRingtones.database.addWallpaperFavorites(wallpaper);
                        else
                            ActivityRingtones.database.removeWallpaperFavorites(wallpaper);
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                if (getActivity() != null && !getActivity().isFinishing()) {
                    // Success only rebinds the items. Any failure shows the network error toast
                    // and leaves local favorites unchanged.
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
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setAsWallpaper(str_wallpaper download) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // From API 23, setting the wallpaper needs permission to write system settings.
            // Without it, the wallpaper is stored and the settings screen opens; onActivityResult
            // then calls this method again.
            if (Build.VERSION.SDK_INT >= 23) {
                boolean canDo = Settings.System.canWrite(getActivity());
                if (!canDo) {
                    wallpaperDownload = download;
                    Intent grantIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    startActivityForResult(grantIntent, PERMISSIONS_WRITE_SETTINGS_WALLPAPER);
                    return;
                }
            }
            // The set-as dialog gets the stored file path, so this needs a record produced by a
            // finished download.
            CustomSetAs.customDialogSetAs(download.getDownloadPath(), getActivity());
            // The event is logged when the dialog opens, not when a wallpaper is actually applied.
            if (getResources().getBoolean(R.bool.analytics)) {
                Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                t.setScreenName(FragmentWallpapers.class.getName());
                t.send(new HitBuilders.EventBuilder("Wallpaper", "Wallpaper set as").build());
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("ScreenName", FragmentWallpapers.class.getName());
                articleParams.put("Action", "Wallpaper set as");
                FlurryAgent.onEvent("Wallpaper", articleParams);
                AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                final Bundle params = new Bundle();
                params.putString("fb_description", "Wallpaper set as");
                logger.logEvent("Wallpaper", params);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_DWNLD:
                // Looks for the storage entry. A denial does nothing, and an interrupted request
                // with empty arrays skips the loop, so wallpaperDownload stays as it was.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                            downloadWallpaper(wallpaperDownload);
                        break;
                    }
                }
                break;
        }
    }

    /**
     * An inner class, so it works on the fragment instance that registered it.
     */
    public class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast without the command extra throws inside the try; the exception is
                // only printed and nothing reloads.
                if (intent.getStringExtra("command").equals("CONNECT")) {
                    // Dropped while the retry runs, so a second broadcast cannot load the same
                    // page again; a failed retry registers it anew.
                    unregisterReceiver();
                    getWallpapers();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
