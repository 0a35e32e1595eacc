/*
 * Sets up a screen with a navigation drawer, a toolbar drawer toggle and a two-tab pager backed by
 * PageAdapterDownloads, plus a MoPub banner shown only when ads are not hidden. onCreate builds
 * all views, and the toggle is then kept in step through option taps, onPostCreate and
 * configuration changes. Analytics calls run only when the analytics boolean resource is true. The
 * banner field is shared by onCreate, isHideAd and onDestroy: whichever destroys the banner first
 * sets the field to null so the view is never destroyed twice.
 */
package com.fenritix.ringtones.wallpapers.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import com.fenritix.ringtones.wallpapers.pageAdapter.PageAdapterDownloads;

import java.util.ArrayList;
import java.util.List;

public class ActivityDownloads extends AppCompatActivity {

	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle toggle;
	private DrawerMenu mDrawer;
	private ListView lvMenu;
	/**
	 * Null means no banner was loaded, or it has already been destroyed.
	 */
	private MoPubView moPubView = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setTitle(R.string.menu_downloads);
		FlurryAgent.init(this, getString(R.string.flurry_analytics));

		// Passes the current shared database reference to Utils.checkDatabase and stores the
		// result back in ActivityRingtones' static field, so both screens use the same reference.
		ActivityRingtones.database = Utils.checkDatabase(getApplicationContext(), ActivityRingtones.database);

		Toolbar tlbrToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(tlbrToolbar);
		// The action bar is non-null here because the toolbar was installed on the line above.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// When the drawer closes, the title shows this screen's name; when it opens, the title
		// shows the app name. invalidateOptionsMenu is guarded because it exists only from API 11.
		toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@SuppressLint("NewApi")
			@Override
			public void onDrawerClosed(View view) {
				setTitle(R.string.menu_downloads);
				if (Build.VERSION.SDK_INT >= 11) invalidateOptionsMenu();
			}

			@SuppressLint("NewApi")
			@Override
			public void onDrawerOpened(View drawerView) {
				setTitle(R.string.app_name);
				if (Build.VERSION.SDK_INT >= 11) invalidateOptionsMenu();
			}
		};
		toggle.setDrawerIndicatorEnabled(true);
		drawerLayout.addDrawerListener(toggle);
		lvMenu = (ListView) findViewById(R.id.MENU_LIST);
		mDrawer = new DrawerMenu();
		mDrawer.menuCreate(lvMenu, this, drawerLayout);

		SmartTabLayout stIndicator = (SmartTabLayout) findViewById(R.id.PAGE_INDICATOR);
		ViewPager vpPager = (ViewPager) findViewById(R.id.PAGE_VIEW);

		// Tab order sets the page index: 0 is ringtones and 1 is wallpapers, so setCurrentItem(0)
		// opens the ringtones tab.
		List<str_pager> items = new ArrayList<>();
		items.add(new str_pager(getString(R.string.menu_ringtones)));
		items.add(new str_pager(getString(R.string.menu_wallpapers)));
		PageAdapterDownloads fragmentPagerItemAdapter = new PageAdapterDownloads(getSupportFragmentManager(), items);

		vpPager.setAdapter(fragmentPagerItemAdapter);
		// The indicator is attached after the pager has its adapter, so it can read the pages from
		// it.
		stIndicator.setViewPager(vpPager);
		vpPager.setCurrentItem(0);

		// When ads are hidden, the banner is never set up and the field stays null.
		if (!isHideAd()){
			moPubView = (MoPubView) findViewById(R.id.adview);
			moPubView.setAdUnitId(getString(R.string.mopub_banner));
			moPubView.loadAd();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button tap to open or close the drawer; other items fall
		// through to the default handling.
		if (toggle.onOptionsItemSelected(item)) return true;
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after the saved state is restored makes the indicator match whether the drawer
		// is open or closed.
		toggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		toggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		if (getResources().getBoolean(R.bool.analytics)) {
			if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(getApplicationContext());
			AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
		}
		// Re-checks on each resume, so a premium purchase or a trial started while away removes
		// the banner. The result is ignored, so no banner is loaded here.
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
		// The banner may never have been created, or isHideAd may already have destroyed it.
		if (moPubView != null) {
			moPubView.destroy();
			moPubView = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns true when ads should be hidden, and destroys any live banner as a side effect.
	 * trial_expired is compared in epoch seconds: with trial_expired = 1000 and now = 999 s the
	 * trial is active, and at now = 1000 it is over. A missing key reads as 0, which counts as no
	 * trial.
	 */
	private boolean isHideAd() {
		boolean adRemove = false;
		SharedPreferences prefSettings;
		// Mode 0 is Context.MODE_PRIVATE.
		prefSettings = getSharedPreferences("settings", 0);
		boolean isPremium = prefSettings.getBoolean("ad_premium", false);
		long trialExpired = prefSettings.getLong("trial_expired", 0);
		long nowTime = System.currentTimeMillis() / 1000L;
		boolean isTrial = trialExpired > nowTime;
		Log.i("isHideAd", "isPremium = " + isPremium + " isTrial = " + isTrial);
		if (isPremium || isTrial) {
			if (moPubView != null) {
				moPubView.destroy();
				moPubView = null;
			}
			adRemove = true;
		}
		return adRemove;
	}

}
