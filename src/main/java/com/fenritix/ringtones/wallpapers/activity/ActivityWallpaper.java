/*
 * Hosts the wallpaper browser: a toolbar with a navigation drawer, four tabbed wallpaper pages in
 * a ViewPager, and a banner ad that loads only for users who are neither premium nor in an active
 * trial. onCreate builds all views and the ActionBarDrawerToggle, and the menu, post-create and
 * configuration callbacks keep that toggle in step with the drawer. isHideAd reads the settings
 * preferences and destroys any banner once ads should be hidden, so it runs both at creation and
 * on every resume. The start, stop and resume callbacks call the analytics SDKs only when the
 * analytics boolean resource is true.
 */
package com.fenritix.ringtones.wallpapers.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mopub.mobileads.MoPubView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.fenritix.ringtones.wallpapers.MobogemApp;
import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.classes.str_pager;
import com.fenritix.ringtones.wallpapers.function.DrawerMenu;
import com.fenritix.ringtones.wallpapers.function.Utils;
import com.fenritix.ringtones.wallpapers.pageAdapter.PageAdapterWallpapers;

import java.util.ArrayList;
import java.util.List;

public class ActivityWallpaper extends android.support.v7.app.AppCompatActivity {
  /**
   * Intent extra that holds the zero-based index of the page to open first; onCreate falls back to
   * a default when it is absent.
   */
  public static final String PARAM_TAB = "tab_posotion";
  private DrawerLayout drawerLayout;
  private ViewPager viewPager;
  private PageAdapterWallpapers adapter;
  /**
   * Stays null when ads are hidden at creation, and is set back to null whenever the banner is
   * destroyed, so every later use checks for null first.
   */
  private MoPubView moPubView;
  private ActionBarDrawerToggle toggle;
  private DrawerMenu mDrawer;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    setTitle(R.string.menu_wallpapers);
    // Flurry is initialised here because onStart, which opens the Flurry session, always runs
    // after onCreate.
    FlurryAgent.init(this, getString(R.string.flurry_analytics));

    // The default of 1 opens the featured page, since pages are added below in the order tags,
    // featured, popular, new (indexes 0 to 3).
    int tabPos = getIntent().getIntExtra(PARAM_TAB, 1);
    // Reassigns the static database field shared with ActivityRingtones to whatever
    // Utils.checkDatabase returns for its current value.
    ActivityRingtones.database = Utils.checkDatabase(getApplicationContext(), ActivityRingtones.database);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    // Title and menu follow the drawer: the app name while it is open, the wallpapers title once
    // closed; invalidateOptionsMenu makes onPrepareOptionsMenu run again so the refresh item is
    // hidden or shown.
    toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
      @SuppressLint("NewApi")
      public void onDrawerClosed(View view) {
        setTitle(R.string.menu_wallpapers);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
          invalidateOptionsMenu();
        }
      }

      @SuppressLint("NewApi")
      public void onDrawerOpened(View drawerView) {
        setTitle(R.string.app_name);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
          invalidateOptionsMenu();
        }
      }
    };
    toggle.setDrawerIndicatorEnabled(true);
    drawerLayout.addDrawerListener(toggle);

    ListView lvMenu = (ListView) findViewById(R.id.MENU_LIST);
    mDrawer = new DrawerMenu();
    mDrawer.menuCreate(lvMenu, this, drawerLayout);

    SmartTabLayout stIndicator = (SmartTabLayout) findViewById(R.id.PAGE_INDICATOR);
    viewPager = (ViewPager) findViewById(R.id.PAGE_VIEW);

    List<str_pager> pageList = new ArrayList<>();
    pageList.add(new str_pager(getString(R.string.wallpapers_tags)));
    pageList.add(new str_pager(getString(R.string.wallpapers_featured)));
    pageList.add(new str_pager(getString(R.string.wallpapers_popular)));
    pageList.add(new str_pager(getString(R.string.wallpapers_new)));

    adapter = new PageAdapterWallpapers(getSupportFragmentManager(), pageList);
    viewPager.setAdapter(adapter);
    // The tab strip reads its tabs from the pager, so the adapter has to be set on the pager
    // first.
    stIndicator.setViewPager(viewPager);
    // ViewPager clamps an out-of-range index, so an extra of 7 opens the last page, index 3.
    viewPager.setCurrentItem(tabPos);

    /*Init ad*/
    if (!isHideAd()) {
      // The banner is looked up and loaded only when isHideAd returns false; otherwise moPubView
      // stays null.
      moPubView = (MoPubView) findViewById(R.id.adview);
      moPubView.setAdUnitId(getString(R.string.mopub_banner));
      moPubView.loadAd();
    }
  }

  @SuppressLint("RtlHardcoded")
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Refresh is hidden while the left drawer is open; findItem returns null when the inflated
    // menu has no such item, hence the check.
    boolean drawerOpen = drawerLayout.isDrawerOpen(Gravity.LEFT);
    MenuItem refresh = menu.findItem(R.id.ACTION_REFRESH);
    if (refresh != null) {
      refresh.setVisible(!drawerOpen);
    }
    return super.onPrepareOptionsMenu(menu);
  }


  @Override
  protected void onResume() {
    if (getResources().getBoolean(R.bool.analytics)) {
      if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(getApplicationContext());
      AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
    }
    // Called for its side effect: if premium or a trial became active while the activity was
    // paused, the loaded banner is destroyed here.
    isHideAd();
    super.onResume();
  }

  @Override
  protected void onStart() {
    // Each analytics start here has a matching stop in onStop under the same resource check.
    if (getResources().getBoolean(R.bool.analytics)) {
      GoogleAnalytics.getInstance(getBaseContext()).reportActivityStart(this);
      Tracker mTracker = ((MobogemApp) getApplication()).getTracker();
      mTracker.setScreenName(getClass().getName());
      mTracker.send(new HitBuilders.ScreenViewBuilder().build());

      FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurry_analytics));
      FlurryAgent.onPageView();
    }
    super.onStart();
  }

  @Override
  protected void onStop() {
    if (getResources().getBoolean(R.bool.analytics)) {
      GoogleAnalytics.getInstance(getBaseContext()).reportActivityStop(this);
      FlurryAgent.onEndSession(getApplicationContext());
    }
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    // Releases the banner; it is already null when ads were hidden at creation or the banner was
    // destroyed by isHideAd.
    if (moPubView != null) {
      moPubView.destroy();
      moPubView = null;
    }
    super.onDestroy();
  }

  private boolean isHideAd() {
    SharedPreferences sp = getSharedPreferences("settings", 0);
    boolean isPremium = sp.getBoolean("ad_premium", false);
    // The expiry is kept in seconds since the epoch, so the current time below is divided down
    // from milliseconds; the default of 0 means no trial.
    long expired = sp.getLong("trial_expired", 0);
    long curTime = System.currentTimeMillis() / 1000;
    Log.i("isHideAd", "isPremium = " + isPremium + " isTrial = " + (expired > curTime));
    // Example: trial_expired 1000 and curTime 999 is an active trial, so ads are hidden; at
    // curTime 1000 the strict comparison fails and ads show unless ad_premium is true.
    if (isPremium || (expired > curTime)) {
      if (moPubView != null) {
        moPubView.destroy();
        moPubView = null;
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toggle consumes the home button tap to open or close the drawer; any other item falls
    // through to the superclass.
    if (toggle.onOptionsItemSelected(item)) {
      return true;
    }
    return super.onOptionsItemSelected(item);
  }


  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Syncs the drawer indicator after the drawer layout has restored its open or closed state.
    toggle.syncState();
  }


  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Forwarded so the toggle can reload its resources for the new configuration.
    toggle.onConfigurationChanged(newConfig);
  }
}
