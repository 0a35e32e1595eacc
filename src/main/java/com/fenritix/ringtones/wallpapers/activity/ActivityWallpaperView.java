/*
 * Shows a swipeable pager of wallpapers handed over by the caller, and lets the user share, like,
 * download, delete or set the current one. onCreate rebuilds the list from numbered intent extras
 * and wires each button to act on the pager's current item. changeCounters redraws the button
 * labels and icons from the wallpaper's server counts plus the local records in the shared
 * ActivityRingtones.database. Downloads run on a plain thread behind a progress dialog and then
 * record the saved file locally, and set-as works from that record's path. Both actions may wait 3
 * seconds behind an interstitial ad, and both park their arguments in fields while a permission or
 * settings screen is open, so the result callbacks can resume them.
 */
package com.fenritix.ringtones.wallpapers.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.fenritix.ringtones.wallpapers.MobogemApp;
import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.classes.str_report;
import com.fenritix.ringtones.wallpapers.classes.str_wallpaper;
import com.fenritix.ringtones.wallpapers.fragment.ImagePageFragment;
import com.fenritix.ringtones.wallpapers.function.ApiServer;
import com.fenritix.ringtones.wallpapers.function.CustomSetAs;
import com.fenritix.ringtones.wallpapers.function.Download;
import com.fenritix.ringtones.wallpapers.function.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each click handler reads pager.getCurrentItem() at tap time and indexes mList with it, so the
 * pager's adapter and mList must hold the same wallpapers in the same order.
 */
public class ActivityWallpaperView extends AppCompatActivity {

    /**
     * Intent key used both ways: on the way in it holds the page to open first, and on the way out
     * setResult returns the last page selected or liked under the same key.
     */
    public static final String PARAM_POSITION = "position";
    /**
     * Key prefix for the wallpapers: the caller stores them as wallpaper0, wallpaper1 and so on,
     * and onCreate reads them in that order until the first missing index.
     */
    public static final String PARAM_WALLPAPER = "wallpaper";
    /**
     * Page to open first, or -1 when the extra is absent, which makes onCreate finish at once;
     * setLike also compares a tapped position against it.
     */
    private int mPosition;

    /**
     * Wallpapers in pager order, filled once in onCreate and shared with the adapter it is passed
     * to.
     */
    private List<str_wallpaper> mList;

    private ViewPager pager;
    /**
     * Pager adapter built over mList; the wide/tile button calls its zoomImage for the page on
     * screen.
     */
    public ImagePageFragment adapter;

    private ImageButton btn_info, btn_delete;
    private Button btn_like, btn_download, btn_wide_tile;

    /**
     * Kept in a field because the scanner's own callbacks reach it through mScanner, first to scan
     * the saved file and then to disconnect.
     */
    private MediaScannerConnection mScanner;
    /**
     * Created with the activity on the main thread, so runnables posted here from the download
     * thread, or with an ad delay, run on the main thread and may change views.
     */
    private Handler handler = new Handler();

    /**
     * Request code for the storage permission asked before a download; onRequestPermissionsResult
     * matches it to resume the parked download.
     */
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_DWNLD = 2;
    /**
     * Wallpaper parked while a permission or settings screen is open; the storage flow and the
     * write-settings flow both use it, and each result callback reads it back to resume.
     */
    private str_wallpaper wallpaperDownload;
    /**
     * Pager position parked along with wallpaperDownload in the storage flow, so the resumed
     * download refreshes the page that was tapped.
     */
    private int positionDownload;

    /**
     * Ads shown before a download or a set-as; both stay null when ads are hidden, and isHideAd
     * and onDestroy destroy them and set them to null.
     */
    private MoPubInterstitial mInterstitialDownload;
    private MoPubInterstitial mInterstitialSetAs;

    /**
     * Request code for the system write-settings screen, read back in onActivityResult; it has the
     * same value 2 as the storage request but arrives through a different callback, so the two are
     * never confused.
     */
    private final int PERMISSIONS_WRITE_SETTINGS_WALLPAPER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallpaper_view);

        FlurryAgent.init(this, getString(R.string.flurry_analytics));

        // Without a start position there is nothing to open, so the else branch at the end of this
        // method finishes the activity.
        mPosition = getIntent().getIntExtra(PARAM_POSITION, -1);
        if (mPosition != -1) {
            mList = new ArrayList<>();

            // Reads wallpaper0, wallpaper1 and onward until getSerializableExtra returns null;
            // with three wallpapers passed, the loop adds indexes 0 to 2 and stops at wallpaper3.
            int i = 0;
            while (true) {
                str_wallpaper item = (str_wallpaper) getIntent().getSerializableExtra(PARAM_WALLPAPER + i);
                if (item != null) {
                    mList.add(item);
                } else {
                    break;
                } i++;

            }

            // Makes sure the shared database used by every handler below is present; the returned
            // instance replaces the static one, so it must run before any handler or
            // changeCounters call.
            ActivityRingtones.database = Utils.checkDatabase(getApplicationContext(), ActivityRingtones.database);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // The toolbar is installed with up navigation enabled, but then hidden at once.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().hide();

            pager = (ViewPager) findViewById(R.id.pager);
            btn_download = (Button) findViewById(R.id.ITEM_DOWNLOAD);
            btn_like = (Button) findViewById(R.id.ITEM_LIKE);
            btn_info = (ImageButton) findViewById(R.id.ITEM_MORE_INFO);
            btn_delete = (ImageButton) findViewById(R.id.ITEM_MORE_DELETE);
            ImageButton btn_share = (ImageButton) findViewById(R.id.ITEM_SHARE);
            btn_wide_tile = (Button) findViewById(R.id.ITEM_WIDE_TILE);

            // The wide/tile button draws its arrows with this icon font, and its text is later set
            // from the arrows_h and arrows_w strings.
            Typeface fontAwesome = Typeface.createFromAsset(getAssets(), "fonts/FontAwesome.otf");
            btn_wide_tile.setTypeface(fontAwesome);

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Each newly selected page redraws the buttons for that wallpaper and reports
                    // its position as the result, so the caller learns the last page viewed.
                    str_wallpaper item = mList.get(position);
                    changeCounters(item);
                    setResult(RESULT_OK, new Intent().putExtra(PARAM_POSITION, position));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            adapter = new ImagePageFragment(getSupportFragmentManager(), mList);
            pager.setAdapter(adapter);

            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a plain-text share message from the wallpaper id followed by
                    // hashtags, and offers it through the system chooser.
                    int position = pager.getCurrentItem();
                    final str_wallpaper wallpaper = mList.get(position);
                    final String urlShare = "http://wallpapers.example/w" + wallpaper.getId() + " \n\n #Wallapp #Wallpapers";

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, urlShare);
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));

                    // When the analytics flag resource is true, the same event goes to three
                    // trackers: the application's Google Analytics tracker, a Flurry event and a
                    // Facebook app events logger. Every analytics block in this class follows this
                    // pattern, with its own category and action text.
                    if (getResources().getBoolean(R.bool.analytics)) {
                        Tracker t = ((MobogemApp) getApplication()).getTracker();
                        t.setScreenName(ActivityWallpaperView.class.getName());
                        t.send(new HitBuilders.EventBuilder("Wallpaper", "Wallpaper share").build());
                        Map<String, String> articleParams = new HashMap<String, String>();
                        articleParams.put("ScreenName", ActivityWallpaperView.class.getName());
                        articleParams.put("Action", "Wallpaper share");
                        FlurryAgent.onEvent("Wallpaper", articleParams);
                        AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                        Bundle parameters = new Bundle();
                        parameters.putString("fb_description", "Wallpaper share");
                        logger.logEvent("Wallpaper", parameters);
                    }
                }
            });

            btn_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen for the wallpaper on screen, passing the whole
                    // object under the wallpaper key.
                    int position = pager.getCurrentItem();
                    str_wallpaper wallpaper = mList.get(position);
                    Intent intent = new Intent(getApplicationContext(), ActivityWallpaperInfo.class);
                    intent.putExtra("wallpaper", wallpaper);
                    startActivity(intent);
                }
            });

            btn_wide_tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // zoomImage changes how the current page's image is shown, and the tag records
                    // which arrow the button now shows: 0 for arrows_h and 1 for arrows_w.
                    int position = pager.getCurrentItem();
                    adapter.zoomImage(position);

                    // The cast unboxes the tag that changeCounters sets for each shown page.
                    // Example: a 1080x1920 wallpaper starts at tag 0; one tap shows arrows_w and
                    // stores 1, and a second tap goes back to arrows_h and 0.
                    int tag = (int) btn_wide_tile.getTag();
                    if (tag == 1) {
                        btn_wide_tile.setText(getString(R.string.arrows_h));
                        btn_wide_tile.setTag(0);
                    } else {
                        btn_wide_tile.setText(getString(R.string.arrows_w));
                        btn_wide_tile.setTag(1);
                    }
                }
            });

            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes only the current wallpaper's local download record; changeCounters
                    // then shows the plain server count, restores the download icon and hides this
                    // button, so the next download tap starts a fresh download.
                    int position = pager.getCurrentItem();
                    str_wallpaper wallpaper = mList.get(position);
                    ActivityRingtones.database.removeWallpaperDownloads(wallpaper);

                    changeCounters(wallpaper);
                }
            });

            btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local download record decides the action: if one exists, the saved file
                    // is offered through set-as; otherwise the wallpaper is downloaded first.
                    final int position = pager.getCurrentItem();
                    final str_wallpaper wallpaper = mList.get(position);
                    final str_wallpaper download = ActivityRingtones.database.getWallpaperDownload(wallpaper);

                    if (download != null) {
                        int delayMillis = 0;
                        // If the set-as ad is loaded, it is shown and the action waits 3000 ms
                        // behind it; with no ad ready, the delay stays 0 and the action runs on
                        // the next turn of the main thread.
                        if (mInterstitialSetAs != null && mInterstitialSetAs.isReady()) {
                            mInterstitialSetAs.show();
                            delayMillis = 3000;
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The database record is passed, not the pager item, because
                                // setAsWallpaper reads the saved file path from it.
                                setAsWallpaper(download);
                            }
                        }, delayMillis);
                    } else {
                        int delayMillis = 0;
                        // Same ad rule as set-as, with the download ad unit: 3000 ms behind a
                        // shown ad, otherwise no wait.
                        if (mInterstitialDownload != null && mInterstitialDownload.isReady()) {
                            mInterstitialDownload.show();
                            delayMillis = 3000;
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // position was captured at tap time, so the refresh after the
                                // download can check whether the tapped page is still the one on
                                // screen.
                                downloadWallpaper(wallpaper, position);
                            }
                        }, delayMillis);

                    }

                }
            });

            btn_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final str_wallpaper wallpaper = mList.get(pager.getCurrentItem());
                    str_wallpaper download_item = ActivityRingtones.database.getWallpaperFavorite(wallpaper);
                    // Like when no local favorite exists, unlike when one does. The position is
                    // captured now so the result names the page that was tapped.
                    setLike(wallpaper, download_item == null, pager.getCurrentItem());
                }
            });

            // Moves to the requested page before the first redraw of the buttons.
            pager.setCurrentItem(mPosition);

            // The guard skips the first redraw when mPosition is past the end of the list, for
            // example position 5 with only three wallpapers read.
            if (mList != null && mList.size() > mPosition) {
                str_wallpaper item = mList.get(mPosition);
                changeCounters(item);
            }

            // Ads are created only when isHideAd reports neither premium nor a running trial; the
            // two units differ only in their ad unit id and in the action names their listeners
            // send.
            if (!isHideAd()) {
                mInterstitialDownload = new MoPubInterstitial(this, getString(R.string.mopub_interstitial));
                // Every callback of this listener only reports the ad event to analytics; showing
                // the ad is driven by the download button handler, not from here.
                mInterstitialDownload.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getApplication()).getTracker();
                            t.setScreenName(ActivityWallpaperView.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial loaded download").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", ActivityWallpaperView.class.getName());
                            articleParams.put("Action", "Interstitial loaded download");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial loaded download");
                            logger.logEvent("Ads", parameters);
                        }
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode ErrorCode) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getApplication()).getTracker();
                            t.setScreenName(ActivityWallpaperView.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial failed download").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", ActivityWallpaperView.class.getName());
                            articleParams.put("Action", "Interstitial failed download");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial failed download");
                            logger.logEvent("Ads", parameters);
                        }
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial interstitial) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getApplication()).getTracker();
                            t.setScreenName(ActivityWallpaperView.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial shown download").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", ActivityWallpaperView.class.getName());
                            articleParams.put("Action", "Interstitial shown download");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial shown download");
                            logger.logEvent("Ads", parameters);
                        }
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial interstitial) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getApplication()).getTracker();
                            t.setScreenName(ActivityWallpaperView.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial clicked download").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", ActivityWallpaperView.class.getName());
                            articleParams.put("Action", "Interstitial clicked download");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial clicked download");
                            logger.logEvent("Ads", parameters);
                        }
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getApplication()).getTracker();
                            t.setScreenName(ActivityWallpaperView.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial dismissed download").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", ActivityWallpaperView.class.getName());
                            articleParams.put("Action", "Interstitial dismissed download");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial dismissed download");
                            logger.logEvent("Ads", parameters);
                        }
                    }
                });

                mInterstitialSetAs = new MoPubInterstitial(this, getString(R.string.mopub_interstitial_set_as));
                // The set-as unit reports the same five ad events, with set as in each action name
                // instead of download.
                mInterstitialSetAs.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getApplication()).getTracker();
                            t.setScreenName(ActivityWallpaperView.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial loaded set as").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", ActivityWallpaperView.class.getName());
                            articleParams.put("Action", "Interstitial loaded set as");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial loaded set as");
                            logger.logEvent("Ads", parameters);
                        }
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode ErrorCode) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getApplication()).getTracker();
                            t.setScreenName(ActivityWallpaperView.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial failed set as").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", ActivityWallpaperView.class.getName());
                            articleParams.put("Action", "Interstitial failed set as");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial failed set as");
                            logger.logEvent("Ads", parameters);
                        }
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial interstitial) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getApplication()).getTracker();
                            t.setScreenName(ActivityWallpaperView.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial shown set as").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", ActivityWallpaperView.class.getName());
                            articleParams.put("Action", "Interstitial shown set as");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial shown set as");
                            logger.logEvent("Ads", parameters);
                        }
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial interstitial) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getApplication()).getTracker();
                            t.setScreenName(ActivityWallpaperView.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial clicked set as").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", ActivityWallpaperView.class.getName());
                            articleParams.put("Action", "Interstitial clicked set as");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial clicked set as");
                            logger.logEvent("Ads", parameters);
                        }
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        if (getResources().getBoolean(R.bool.analytics)) {
                            Tracker t = ((MobogemApp) getApplication()).getTracker();
                            t.setScreenName(ActivityWallpaperView.class.getName());
                            t.send(new HitBuilders.EventBuilder("Ads", "Interstitial dismissed set as").build());
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", ActivityWallpaperView.class.getName());
                            articleParams.put("Action", "Interstitial dismissed set as");
                            FlurryAgent.onEvent("Ads", articleParams);
                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial dismissed set as");
                            logger.logEvent("Ads", parameters);
                        }
                    }
                });

            }
        } else {
            // Reached only when the caller gave no position, so no view or ad above is set up.
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Initializes the Facebook SDK only when it is not yet initialized, before activateApp,
        // which relies on it.
        if (getResources().getBoolean(R.bool.analytics)) {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }
            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }

        // Both ads are loaded again on each resume so that one may be ready for the next tap;
        // isHideAd is checked again here, and it destroys the ads if premium or a trial was
        // granted in the meantime.
        if (!isHideAd()) {
            mInterstitialDownload.load();
            mInterstitialSetAs.load();
        }

        super.onResume();
    }

    @Override
    protected void onStart() {
        // Starts the analytics screen view and the Flurry session; onStop ends both under the same
        // flag, so the two methods must stay paired.
        if (getResources().getBoolean(R.bool.analytics)) {
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStart(this);

            Tracker mTracker = ((MobogemApp) this.getApplication()).getTracker();
            mTracker.setScreenName(this.getClass().getName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurry_analytics));
            FlurryAgent.onPageView();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Closes what onStart opened, and only under the same analytics flag.
        if (getResources().getBoolean(R.bool.analytics)) {
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStop(this);
            FlurryAgent.onEndSession(getApplicationContext());
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Ads are destroyed and set to null, so the null checks in the button handlers treat them
        // as absent.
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

    private boolean isHideAd() {
        boolean hide = false;
        // Reads the settings preferences: ad_premium hides ads for good, and trial_expired is
        // compared in seconds with the current time, so a trial ending 60 seconds from now hides
        // ads for those 60 seconds. A missing trial_expired reads as 0, which is never later than
        // now, so then only premium counts.
        SharedPreferences sp = getSharedPreferences("settings", 0);
        boolean isPremium = sp.getBoolean("ad_premium", false);
        long expired = sp.getLong("trial_expired", 0);
        // Milliseconds are divided by 1000 because trial_expired is stored in seconds.
        long curTime = ((long) (System.currentTimeMillis() / 1000));
        Log.i("isHideAd", "isPremium = " + isPremium + " isTrial = " + (expired > curTime));
        if (isPremium || expired > curTime) {
            hide = true;

            // Hiding also destroys any existing ads, so the button handlers, which check for null,
            // stop showing them.
            if (mInterstitialDownload != null) {
                mInterstitialDownload.destroy();
                mInterstitialDownload = null;
            }
            if (mInterstitialSetAs != null) {
                mInterstitialSetAs.destroy();
                mInterstitialSetAs = null;
            }
        }
        return hide;
    }

    /**
     * Redraws the action buttons for one wallpaper. Counts arrive as strings; when a local
     * favorite or download record exists, the label adds one, so a wallpaper with likes 41 and a
     * local favorite shows 42. NewApi is suppressed because the themed getDrawable overload is
     * called only on Lollipop or later.
     */
    @SuppressLint("NewApi")
    private void changeCounters(str_wallpaper item) {
        // The download count is compared as text, so only the exact string -1000 hides both
        // buttons, and any other value shows them again.
        if (item.getDownload_count().equals("-1000")) {
            btn_download.setVisibility(View.GONE);
            btn_like.setVisibility(View.GONE);
        } else {
            btn_download.setVisibility(View.VISIBLE);
            btn_like.setVisibility(View.VISIBLE);
        }

        // No local favorite means the plain server count and the white heart icon.
        if (ActivityRingtones.database.getWallpaperFavorite(item) == null) {
            btn_like.setText(item.getLikes_count());
            btn_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_white_24dp, 0, 0, 0);
        } else {
            btn_like.setText(String.valueOf(Integer.parseInt(item.getLikes_count()) + 1));
            Drawable myIcon;
            // The two-argument getDrawable that takes a theme exists from Lollipop on, so older
            // releases use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                myIcon = getResources().getDrawable(R.drawable.ic_favorite_white_24dp_red, getTheme());
            } else {
                myIcon = getResources().getDrawable(R.drawable.ic_favorite_white_24dp_red);
            }
            // SRC_ATOP paints the red color only over the icon's opaque pixels, keeping the
            // heart's shape.
            PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
            myIcon.setColorFilter(getResources().getColor(R.color.red_A700), mMode);
            btn_like.setCompoundDrawablesWithIntrinsicBounds(myIcon, null, null, null);
        }

        // A local download record swaps in the other icon and shows delete; this same record is
        // what sends the download button to set-as instead of a new download.
        if (ActivityRingtones.database.getWallpaperDownload(item) == null) {
            btn_download.setText(item.getDownload_count());
            btn_download.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_download_white_24dp, 0, 0, 0);
            btn_delete.setVisibility(View.GONE);
        } else {
            btn_download.setText(String.valueOf(Integer.parseInt(item.getDownload_count()) + 1));
            btn_download.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_adjust_white_24dp, 0, 0, 0);
            btn_delete.setVisibility(View.VISIBLE);
        }

        // Portrait images start with arrows_h and tag 0; all others, square ones included, start
        // with arrows_w and tag 1, and the wide/tile handler toggles from there.
        if (item.getWidth() < item.getHeight()) {
            btn_wide_tile.setText(getString(R.string.arrows_h));
            btn_wide_tile.setTag(0);
        } else {
            btn_wide_tile.setText(getString(R.string.arrows_w));
            btn_wide_tile.setTag(1);
        }
    }

    /**
     * Sends a like or an unlike for one wallpaper to the server on the thread-pool executor, and
     * changes the local favorites table only after the server reports success. set true adds the
     * favorite and false removes it; position is the page that was tapped.
     */
    @SuppressLint("NewApi")
    private void setLike(final str_wallpaper wallpaper, final boolean set, final int position) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(final Void... params) {
                try {
                    ApiServer api = new ApiServer();
                    str_report result = api.setWallpaperLike(wallpaper.getId(), set, getApplicationContext());
                    if (result.isResponse()) {
                        if (set) {
                            ActivityRingtones.database.addWallpaperFavorites(wallpaper);
                        } else {
                            ActivityRingtones.database.removeWallpaperFavorites(wallpaper);
                        }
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
                // Skips all view work when the activity is finishing, since the request can end
                // after the user has left.
                if (!isFinishing()) {
                    switch (result) {
                        case 0:
                            // The buttons show the page on screen, so they are refreshed for it,
                            // and the tapped position is returned to the caller as the result.
                            if (position == mPosition) {
                                str_wallpaper item = mList.get(mPosition);
                                changeCounters(item);
                            }
                            // Redraws for the page on screen now, which may differ from the tapped
                            // one if the user swiped while the request ran.
                            str_wallpaper item = mList.get(pager.getCurrentItem());
                            changeCounters(item);
                            setResult(RESULT_OK, new Intent().putExtra(PARAM_POSITION, position));
                            break;
                        case 1:
                            // Any failure, server refusal or exception alike, is shown as the
                            // internet error.
                            Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Downloads one wallpaper behind a progress dialog, then adds the saved file to the media
     * store and the local downloads table. Without the storage permission, it only requests it and
     * parks its arguments; onRequestPermissionsResult calls back into this method once access is
     * granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void downloadWallpaper(final str_wallpaper wallpaper, final int position) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_WRITE_EXTERNAL_STORAGE_DWNLD
            );
            wallpaperDownload = wallpaper;
            positionDownload = position;
        } else {
            // The dialog starts at 0% with a waiting text until the first progress callback
            // arrives.
            View view = View.inflate(this, R.layout.dialog_download, null);
            final TextView tvProgressKB = (TextView) view.findViewById(R.id.DIALOG_PROGRESS_KB);
            final TextView tvProgressPercent = (TextView) view.findViewById(R.id.DIALOG_PROGRESS_PERCENT);
            final ProgressBar pbProgress = (ProgressBar) view.findViewById(R.id.DIALOG_PROGRESS);
            Typeface robotoLight = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf");
            tvProgressKB.setTypeface(robotoLight);
            tvProgressPercent.setTypeface(robotoLight);
            tvProgressKB.setText(R.string.dialog_waitings);
            tvProgressPercent.setText("0%");
            pbProgress.setProgress(0);

            final Download downloader = new Download(getApplicationContext());

            // The dialog cannot be dismissed by back or outside taps; it closes only through the
            // cancel button, which asks the downloader to stop, or through onComplete.
            final AlertDialog dialogDownload = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle(R.string.dialog_download)
                    .setCancelable(false)
                    .setView(view)
                    .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            downloader.cancelDownload();
                        }
                    }).show();

            // The downloader's call blocks until it ends, so it runs on its own thread, and every
            // view change from here is posted back.
            new Thread() {
                @Override
                public void run() {

                    final str_wallpaper save = downloader.downloadWallpaper(wallpaper, ActivityWallpaperView.this, new Download.DownloadInterface() {
                        @Override
                        public void onLoad(final int download, final int size) {
                            // Progress arrives on the download thread and is posted to the view's
                            // thread before the texts and bar change.
                            tvProgressKB.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        // 100.0 makes the division floating point, because integer
                                        // 100 / size would be 0 for any file over 100 bytes.
                                        // Example: 500000 of 2000000 bytes gives 25%, shown as 488
                                        // of 1953 KB.
                                        int percent = (int) (100.0 / size * download);
                                        tvProgressKB.setText(getString(R.string.progress, download / 1024, size / 1024));
                                        tvProgressPercent.setText(percent + "%");
                                        pbProgress.setProgress(percent);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onComplete() {
                            // The dismiss is posted because this callback runs on the download
                            // thread.
                            if (!isFinishing()) {
                                tvProgressKB.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogDownload.dismiss();
                                    }
                                });
                            }
                        }
                    });
                    // A null result shows the internet error toast; a result with no download path
                    // is neither recorded nor reported.
                    if (save != null) {
                        if (save.getDownloadPath() != null) {
                            try {
                                // Adds the saved file to the media store: connect() below leads to
                                // onMediaScannerConnected, which scans the path, and
                                // onScanCompleted disconnects once that path is done.
                                mScanner = new MediaScannerConnection(ActivityWallpaperView.this, new MediaScannerConnection.MediaScannerConnectionClient() {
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
                            } catch (final Exception e) {
                                Log.e(getClass().getName(), String.valueOf(e.getMessage()));
                            }

                            // Recording the download makes later taps on the download button go to
                            // set-as, and makes changeCounters show the delete button.
                            ActivityRingtones.database.addWallpaperDownloads(save);

                            // Posted to the main handler because changeCounters changes views and
                            // this code runs on the download thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The buttons show the page on screen, so they are refreshed
                                    // only when the download was for that page.
                                    if (position == pager.getCurrentItem()) {
                                        str_wallpaper item = mList.get(position);
                                        changeCounters(item);
                                    }
                                }
                            });

                            // Reported from the download thread right after the record is stored.
                            if (getResources().getBoolean(R.bool.analytics)) {
                                Tracker t = ((MobogemApp) getApplication()).getTracker();
                                t.setScreenName(ActivityWallpaperView.class.getName());
                                t.send(new HitBuilders.EventBuilder("Wallpaper", "Wallpaper download").build());
                                Map<String, String> articleParams = new HashMap<String, String>();
                                articleParams.put("ScreenName", ActivityWallpaperView.class.getName());
                                articleParams.put("Action", "Wallpaper download");
                                FlurryAgent.onEvent("Wallpaper", articleParams);
                                AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                                Bundle parameters = new Bundle();
                                parameters.putString("fb_description", "Wallpaper download");
                                logger.logEvent("Wallpaper", parameters);
                            }
                        }
                    } else {
                        // The toast is posted to the main handler, since this code runs on the
                        // download thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ActivityWallpaperView.this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show();

                            }
                        });
                    }

                }
            }.start();
        }
    }

    /**
     * Passes a downloaded wallpaper's file path to the custom set-as dialog. From Marshmallow on,
     * writing system settings needs a grant from the system settings screen; without it, the
     * record is parked and that screen is opened, and onActivityResult retries once the grant is
     * present.
     */
    private void setAsWallpaper(str_wallpaper download) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canDo = Settings.System.canWrite(this);
            if (!canDo) {
                wallpaperDownload = download;
                Intent grantIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                startActivityForResult(grantIntent, PERMISSIONS_WRITE_SETTINGS_WALLPAPER);
                return;
            }
        }

        // Reached with the grant present, or on releases before Marshmallow, which have no such
        // check here.
        CustomSetAs.customDialogSetAs(download.getDownloadPath(), this);

        if (getResources().getBoolean(R.bool.analytics)) {
            Tracker t = ((MobogemApp) getApplication()).getTracker();
            t.setScreenName(ActivityWallpaperView.class.getName());
            t.send(new HitBuilders.EventBuilder("Wallpaper", "Wallpaper set as").build());
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("ScreenName", ActivityWallpaperView.class.getName());
            articleParams.put("Action", "Wallpaper set as");
            FlurryAgent.onEvent("Wallpaper", articleParams);
            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
            Bundle parameters = new Bundle();
            parameters.putString("fb_description", "Wallpaper set as");
            logger.logEvent("Wallpaper", parameters);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Resumes the parked download only if storage access was granted; a denial drops it
            // without a message.
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_DWNLD:
                // Searches the storage permission by name, since grantResults lines up index by
                // index with permissions.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            downloadWallpaper(wallpaperDownload, positionDownload);
                        }
                        break;
                    }
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PERMISSIONS_WRITE_SETTINGS_WALLPAPER:
                // The settings screen returns no grant result of its own, so canWrite is checked
                // again; if access is still missing, nothing more happens.
                boolean canDoRingtone = Settings.System.canWrite(this);
                if (canDoRingtone) {
                    setAsWallpaper(wallpaperDownload);
                }
                break;
        }
    }
}
