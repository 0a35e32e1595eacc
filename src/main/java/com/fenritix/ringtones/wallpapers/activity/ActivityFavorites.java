/*
 * Builds the favorites screen: drawer menu, toolbar toggle, a ringtones/wallpapers pager filled by
 * PageAdapterFavorites, and a MoPub banner unless premium or an unexpired trial is stored in
 * preferences. The toggle created in onCreate is reused by onOptionsItemSelected, onPostCreate and
 * onConfigurationChanged, so it must exist before those run. Google Analytics, Flurry and Facebook
 * events are gated by the analytics boolean resource. The banner may be destroyed either in
 * onDestroy or early by isHideAd, and the field is nulled either way.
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
import com.fenritix.ringtones.wallpapers.pageAdapter.PageAdapterFavorites;

import java.util.ArrayList;
import java.util.List;

public class ActivityFavorites extends AppCompatActivity {

	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle toggle;
	private DrawerMenu mDrawer;
	/**
	 * Stays null when ads are hidden; non-null only while a loaded banner is alive.
	 */
	private MoPubView moPubView = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setTitle(R.string.menu_favorites);
		FlurryAgent.init(this, getString(R.string.flurry_analytics));

		// Writes the checked database back into ActivityRingtones' static field, which this
		// activity shares with that screen.
		ActivityRingtones.database = Utils.checkDatabase(getApplicationContext(), ActivityRingtones.database);

		Toolbar tlbrToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(tlbrToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Swaps the title between the favorites name and the app name as the drawer closes and
		// opens; the SDK guard keeps invalidateOptionsMenu off devices below API 11.
		toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@SuppressLint("NewApi")
			@Override
			public void onDrawerClosed(View view) {
				setTitle(R.string.menu_favorites);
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
		// DrawerMenu fills this list and is given the drawer layout, which it can use to close the
		// drawer.
		ListView lvMenu = (ListView) findViewById(R.id.MENU_LIST);
		mDrawer = new DrawerMenu();
		mDrawer.menuCreate(lvMenu, this, drawerLayout);

		SmartTabLayout stIndicator = (SmartTabLayout) findViewById(R.id.PAGE_INDICATOR);
		ViewPager vpPager = (ViewPager) findViewById(R.id.PAGE_VIEW);

		// List position sets the tab index, so index 0 (ringtones) is the page shown first.
		List<str_pager> items = new ArrayList<>();
		items.add(new str_pager(getString(R.string.menu_ringtones)));
		items.add(new str_pager(getString(R.string.menu_wallpapers)));
		PageAdapterFavorites fragmentPagerItemAdapter = new PageAdapterFavorites(getSupportFragmentManager(), items);

		vpPager.setAdapter(fragmentPagerItemAdapter);
		stIndicator.setViewPager(vpPager);
		vpPager.setCurrentItem(0);

		// The ad check runs once the layout is inflated, because findViewById needs the banner
		// view to exist.
		if (!isHideAd()){
			moPubView = (MoPubView) findViewById(R.id.adview);
			moPubView.setAdUnitId(getString(R.string.mopub_banner));
			moPubView.loadAd();
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true when the toggle handled the tap as a drawer open/close.
		if (toggle.onOptionsItemSelected(item)) return true;
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Must follow super.onPostCreate, so the drawer state restored from the bundle is
		// reflected in the indicator.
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
		// Drops a banner that became unwanted after onCreate; its result is unused, so no ad is
		// loaded here.
		isHideAd();
		super.onResume();
	}

	@Override
	protected void onStart() {
		// Screen view and Flurry session start are sent before super.onStart, only when analytics
		// are enabled.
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
		// Ends the Flurry session and reports the stop to Google Analytics, mirroring onStart.
		if (getResources().getBoolean(R.bool.analytics)) {
			GoogleAnalytics.getInstance(getBaseContext()).reportActivityStop(this);
			FlurryAgent.onEndSession(getApplicationContext());
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The null check covers banners never created and banners already removed by isHideAd.
		if (moPubView != null) {
			moPubView.destroy();
			moPubView = null;
		}
		super.onDestroy();
	}

	/**
	 * Hides ads if ad_premium is true or trial_expired, in seconds, is later than the current
	 * time. For example, a stored value of 500 with the clock at 400 s is an active trial, and the
	 * default of 0 is never later than the current time. A live banner is destroyed before
	 * returning true.
	 */
	private boolean isHideAd() {
		boolean adRemove = false;
		SharedPreferences prefSettings;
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
