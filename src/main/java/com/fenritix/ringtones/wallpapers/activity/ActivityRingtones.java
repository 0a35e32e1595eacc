package com.fenritix.ringtones.wallpapers.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import com.fenritix.ringtones.wallpapers.function.Database;
import com.fenritix.ringtones.wallpapers.function.DrawerMenu;
import com.fenritix.ringtones.wallpapers.function.Utils;
import com.fenritix.ringtones.wallpapers.pageAdapter.PageAdapterRingtones;

import java.util.ArrayList;
import java.util.List;

/**
 * Ringtone browsing screen: drawer, four tabbed pages (categories, featured, popular, new) and a
 * bottom banner skipped for premium or trial users. It also holds the app's one Database.
 */
public class ActivityRingtones extends AppCompatActivity {
  public static final String PARAM_TAB = "tab_posotion";
  public static Database database;
  private DrawerLayout drawerLayout;
  private MoPubView moPubView;
  private ActionBarDrawerToggle toggle;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    setTitle(R.string.menu_ringtones);
    FlurryAgent.init(this, getString(R.string.flurry_analytics));

    int tabPos = getIntent().getIntExtra(PARAM_TAB, 1);
    database = Utils.checkDatabase(getApplicationContext(), database);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
      @SuppressLint("NewApi")
      public void onDrawerClosed(View view) {
        setTitle(R.string.menu_ringtones);
        invalidateOptionsMenu();
      }

      @SuppressLint("NewApi")
      public void onDrawerOpened(View drawerView) {
        setTitle(R.string.app_name);
        invalidateOptionsMenu();
      }
    };
    toggle.setDrawerIndicatorEnabled(true);
    drawerLayout.addDrawerListener(toggle);

    new DrawerMenu().menuCreate((ListView) findViewById(R.id.MENU_LIST), this, drawerLayout);

    SmartTabLayout stIndicator = (SmartTabLayout) findViewById(R.id.PAGE_INDICATOR);
    ViewPager viewPager = (ViewPager) findViewById(R.id.PAGE_VIEW);

    // The add order fixes the tab indices: 0 categories, 1 featured, 2 popular, 3 new.
    List<str_pager> pageList = new ArrayList<>();
    pageList.add(new str_pager(getString(R.string.ringtones_categories)));
    pageList.add(new str_pager(getString(R.string.wallpapers_featured)));
    pageList.add(new str_pager(getString(R.string.wallpapers_popular)));
    pageList.add(new str_pager(getString(R.string.wallpapers_new)));

    viewPager.setAdapter(new PageAdapterRingtones(getSupportFragmentManager(), pageList));
    stIndicator.setViewPager(viewPager);
    viewPager.setCurrentItem(tabPos);

    if (!isHideAd()) {
      moPubView = (MoPubView) findViewById(R.id.adview);
      moPubView.setAdUnitId(getString(R.string.mopub_banner));
      moPubView.loadAd();
    }
  }

  @Override
  protected void onResume() {
    if (getResources().getBoolean(R.bool.analytics)) {
      if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(getApplicationContext());
      AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
    }
    isHideAd();
    super.onResume();
  }

  @Override
  protected void onStart() {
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
    if (moPubView != null) {
      moPubView.destroy();
      moPubView = null;
    }
    super.onDestroy();
  }

  /**
   * Ads are hidden when "ad_premium" is true or "trial_expired" (epoch seconds) is still ahead of
   * now; a live banner is then destroyed.
   */
  private boolean isHideAd() {
    SharedPreferences sp = getSharedPreferences("settings", 0);
    boolean isPremium = sp.getBoolean("ad_premium", false);
    long expired = sp.getLong("trial_expired", 0);
    if (isPremium || (expired > System.currentTimeMillis() / 1000)) {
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
    return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    toggle.syncState();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    toggle.onConfigurationChanged(newConfig);
  }
}
