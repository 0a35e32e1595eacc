/*
 * Shows one ringtone category as three swipeable tabs that list the same category sorted by
 * downloads, rating and date. The category arrives as a Serializable extra under CATEGORY, and the
 * activity finishes at once if that extra is missing. A MoPub banner is loaded unless isHideAd
 * finds a premium flag or an unexpired trial, and the resume step runs isHideAd again so the
 * banner is torn down if that state changes while the activity is in the background. A search
 * submitted from the toolbar opens ActivityRingtonesSearch. Analytics start, stop and resume calls
 * run only when the analytics boolean resource is true.
 */
package com.fenritix.ringtones.wallpapers.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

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
import com.fenritix.ringtones.wallpapers.classes.str_category;
import com.fenritix.ringtones.wallpapers.classes.str_pager;
import com.fenritix.ringtones.wallpapers.function.Utils;
import com.fenritix.ringtones.wallpapers.pageAdapter.PageAdapterRingtonesCategory;

import java.util.ArrayList;
import java.util.List;

public class ActivityRingtonesCategory extends AppCompatActivity {
	/**
	 * Intent extra key; the caller must put a str_category under it, otherwise onCreate finishes
	 * without building any views.
	 */
	public static final String CATEGORY ="str_category";

	//global vars
	private MoPubView moPubView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ringtone_category);
		//flurry
		FlurryAgent.init(this, getString(R.string.flurry_analytics));
		//Get Database
		ActivityRingtones.database = Utils.checkDatabase(getApplicationContext(), ActivityRingtones.database);
		//get data from bundle
		str_category category =(str_category) getIntent().getSerializableExtra(CATEGORY);
		//check
		if (category == null) {
			//finish Activity
			finish();
		}else{
			setTitle(category.getCategory_name());
			Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			//Get View
			SmartTabLayout stIndicator =(SmartTabLayout) findViewById(R.id.PAGE_INDICATOR);
			ViewPager viewPager = (ViewPager) findViewById(R.id.PAGE_VIEW);
			//set page
			List<str_pager> pageList =new ArrayList<>();
			// Each page holds a tab title, the shared category name and the field the list is
			// sorted by, so the tab order is popular, rating, new.
			pageList.add(new str_pager(getString(R.string.menu_popular),category.getCategory_name(),"downloads"));
			pageList.add(new str_pager(getString(R.string.categoty_rating),category.getCategory_name(),"rating"));
			pageList.add(new str_pager(getString(R.string.menu_new),category.getCategory_name(),"date"));
			PageAdapterRingtonesCategory adapter =new PageAdapterRingtonesCategory(getSupportFragmentManager(),pageList);
			//add page to pager
			viewPager.setAdapter(adapter);
			// Runs after setAdapter so the indicator has the adapter's pages to build its tabs
			// from.
			stIndicator.setViewPager(viewPager);
			//settings for pager
			viewPager.setCurrentItem(0);
			// The banner view is looked up and loaded only when ads are shown, so moPubView stays
			// null for premium or trial users.
			if (!isHideAd()) {
				moPubView = (MoPubView) findViewById(R.id.adview);
				moPubView.setAdUnitId(getString(R.string.mopub_banner));
				moPubView.loadAd();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
		// Assumes current activity is the searchable activity
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		// Keep the search field expanded
		searchView.setIconifiedByDefault(false);
		// Typing does nothing; only a submitted query acts.
		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {

				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// The query travels under the "search" key; NEW_TASK together with CLEAR_TOP
				// reuses an existing search activity in the stack instead of piling up copies.
				Intent searchIntent =new Intent(getApplicationContext(), ActivityRingtonesSearch.class);
				searchIntent.putExtra("search",query);
				//Add Flag to new Activity
				searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				searchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Start Activity
				startActivity(searchIntent);
				return true;
			}
		};
		searchView.setOnQueryTextListener(queryTextListener);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar up arrow just closes this screen and returns to whatever started it.
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onResume() {
		if (getResources().getBoolean(R.bool.analytics)) {
			if (!FacebookSdk.isInitialized())
				FacebookSdk.sdkInitialize(getApplicationContext());
			AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
		}
		// The return value is ignored; the call matters for its side effect of destroying the
		// banner if premium or a trial became active.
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
		// Null when ads were hidden, when the category was missing, or when isHideAd has already
		// destroyed the banner.
		if (moPubView != null) {
			moPubView.destroy();
			moPubView = null;
		}
		super.onDestroy();
	}
	/*
* Ad
*/
	private boolean isHideAd(){
		// Ads are hidden for premium, or while trial_expired (seconds since the epoch) is later
		// than now, e.g. stored 5000 with cur 4000 hides them, while the default 0 never passes,
		// so ads are shown when no trial is stored.
		boolean isHide =false;
		//get premium
		SharedPreferences sp =getSharedPreferences("settings",MODE_PRIVATE);
		boolean isPremium =sp.getBoolean("ad_premium",false);
		long isTrial =sp.getLong("trial_expired",0);
		long cur =System.currentTimeMillis()/1000;
		Log.i("isHideAd","isPremium = "+isPremium+" isTrial = "+(isTrial>cur));
		if (isPremium || isTrial>cur){
			isHide =true;
			if (moPubView!=null){
				moPubView.destroy();
				moPubView =null;
			}
		}
		return isHide;
	}

}
