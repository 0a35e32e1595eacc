/*
 * Shows a paged list of ringtones fetched from the API, either by a search query or by a campaign
 * name taken from the launching intent, with MoPub native ads placed between rows and an optional
 * banner. getRingtones runs each fetch on an AsyncTask that appends a page to the shared list and
 * advances start. Its result code (0 full page, 1 failure, 2 short page) decides which footer is
 * shown and whether more pages may load. Scrolling near the end requests the next page, with
 * isUpdate keeping loads from overlapping. After a failure a CommandReceiver listens for
 * "internet_status" broadcasts and retries on CONNECT.
 */
package com.fenritix.ringtones.wallpapers.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.fenritix.ringtones.wallpapers.MobogemApp;
import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.adapter.AdapterRingtones;
import com.fenritix.ringtones.wallpapers.classes.str_ringtone;
import com.fenritix.ringtones.wallpapers.classes.str_ringtones;
import com.fenritix.ringtones.wallpapers.function.ApiServer;
import com.fenritix.ringtones.wallpapers.function.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityRingtonesSearch extends AppCompatActivity {

	/**
	 * When non-null this takes precedence and campaign is never read; it also enables the search
	 * menu.
	 */
	private String search;
	private String campaign;

	/**
	 * Offset of the next page to request; it advances by count after each successful fetch, so a
	 * failed fetch retries the same offset.
	 */
	private int start = 0;
	private int count = 20;
	/**
	 * Number of rows from the end of the list at which the next page is requested.
	 */
	private int threshold = 10;
	/**
	 * True while a load runs, and left true after a failure or a short page, so the scroll
	 * listener starts no further load until a full page arrives.
	 */
	private boolean isUpdate;

	/**
	 * Filled on the background thread in doInBackground and handed to the adapter in
	 * onPostExecute.
	 */
	private List<str_ringtone> list;
	private AdapterRingtones adapterRingtones;

	private ListView lvList;
	/**
	 * Loading, network-error and no-result footers; getRingtones keeps at most one of them
	 * attached.
	 */
	private View footer, footerInternet, footerNoResult;
	private CommandReceiver commandReceiver;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringtone_search);

		// init Flurry Agent
		FlurryAgent.init(this, getString(R.string.flurry_analytics));

		ActivityRingtones.database = Utils.checkDatabase(getApplicationContext(), ActivityRingtones.database);

		search = getIntent().getStringExtra("search");
		// The campaign extra is read only when no search extra is present.
		if (search == null)
			campaign = getIntent().getStringExtra("campaign");

		// With neither extra there is nothing to load; the else branch skips all setup.
		if (search == null && campaign == null)
			finish();
		else {
			// For a search of "rock" the title is the title_search string followed by " rock".
			setTitle(search == null ? campaign : getString(R.string.title_search) + " " + search);

			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			lvList = (ListView) findViewById(R.id.RINGTONES_LIST);
			lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The ad adapter inserts ad rows, so the clicked row must be mapped back to an
					// index in list before it is used.
					position = mAdAdapter.getOriginalPosition(position);
					Intent intent;
					intent = new Intent(getApplicationContext(), ActivityRingtoneView.class).putExtra("str_ringtone", (Serializable) list.get(position));
					String transitionName = getString(R.string.transition_ringtone);
					ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ActivityRingtonesSearch.this, view, transitionName);
					ActivityCompat.startActivity(ActivityRingtonesSearch.this, intent, options.toBundle());
				}
			});
			lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// The local count shadows the page-size field. For first 30, 8 visible
					// children and 45 ringtones, 38 >= 45 - 10, so a load starts once scrolling is
					// idle (state 0).
					int first = view.getFirstVisiblePosition(), count = view.getChildCount(), adapt = adapterRingtones.getCount();
					if (scrollState == 0 && first + count >= adapt - threshold && !isUpdate) {
						isUpdate = true;
						getRingtones();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			});

			Typeface robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
			footer = getLayoutInflater().inflate(R.layout.footer_loading, lvList, false);
			footerInternet = getLayoutInflater().inflate(R.layout.footer_internet_error, lvList, false);
			footerNoResult = getLayoutInflater().inflate(R.layout.footer_no_result, lvList, false);

			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// The action bar height is 48dp converted to pixels plus one pixel.
			int heightWindows = displayMetrics.heightPixels, heightStatusBar = Utils.getStatusBarHeight(getApplicationContext(), getResources()), heightNavigationBar = Utils.getNavigationBarHeightForAll(getApplicationContext(), 1), heightActionBar = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()) + 1;

			LinearLayout llFooterInternet, llFooterNoResult;
			llFooterInternet = (LinearLayout) footerInternet.findViewById(R.id.FOOTER_LAYOUT);
			llFooterNoResult = (LinearLayout) footerNoResult.findViewById(R.id.FOOTER_LAYOUT);
			// The error and no-result footers are sized to fill the screen below the status bar
			// and toolbar, so they take the whole list area when shown.
			llFooterInternet.getLayoutParams().height = heightWindows - heightStatusBar - heightNavigationBar - heightActionBar;
			llFooterNoResult.getLayoutParams().height = heightWindows - heightStatusBar - heightNavigationBar - heightActionBar;

			TextView tvFooterTitle, tvFooterInternetTitle, tvFooterNoResult;
			tvFooterTitle = (TextView) footer.findViewById(R.id.FOOTER_TITLE);
			tvFooterInternetTitle = (TextView) footerInternet.findViewById(R.id.FOOTER_TITLE);
			tvFooterNoResult = (TextView) footerNoResult.findViewById(R.id.FOOTER_TITLE);
			tvFooterNoResult.setCompoundDrawablesWithIntrinsicBounds(null, Utils.setImageColor(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_no_result), ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)), null, null);
			tvFooterInternetTitle.setCompoundDrawablesWithIntrinsicBounds(null, Utils.setImageColor(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_warning_144dp), ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)), null, null);
			tvFooterTitle.setTypeface(robotoRegular);
			tvFooterInternetTitle.setTypeface(robotoRegular);
			tvFooterNoResult.setTypeface(robotoRegular);

			list = new ArrayList<>();
			adapterRingtones = new AdapterRingtones(this, list);
			// Footers are added before setAdapter so the ListView can show them on older platform
			// versions; the two error footers are removed again right after the adapter is set.
			lvList.addFooterView(footer, null, false);
			lvList.addFooterView(footerInternet, null, false);
			lvList.addFooterView(footerNoResult, null, false);

			ViewBinder viewBinder = new ViewBinder.Builder(R.layout.ads_native)
					.iconImageId(R.id.native_ad_icon_image)
					.titleId(R.id.native_ad_title)
					.textId(R.id.native_ad_text)
					.privacyInformationIconImageId(R.id.native_ad_daa_icon_image)
					.build();
			// The ad server decides where ads go; the renderer binds ad fields into the ads_native
			// layout.
			MoPubNativeAdPositioning.MoPubServerPositioning adPositioning = MoPubNativeAdPositioning.serverPositioning();
			MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
			mAdAdapter = new MoPubAdAdapter(this, adapterRingtones, adPositioning);
			mAdAdapter.registerAdRenderer(adRenderer);
			lvList.setAdapter(mAdAdapter);

			lvList.removeFooterView(footerInternet);
			lvList.removeFooterView(footerNoResult);

			// get Ringtones
			getRingtones();

			// Make the request for ads
			if (!isHideAd()) {
				moPubView = (MoPubView) findViewById(R.id.adview);
				moPubView.setAdUnitId(getString(R.string.mopub_banner));
				moPubView.loadAd();
			}
		}
	}

	private MoPubAdAdapter mAdAdapter;
	private MoPubView moPubView;

	@Override
	protected void onResume() {
		if (getResources().getBoolean(R.bool.analytics)) {
			if (!FacebookSdk.isInitialized())
				FacebookSdk.sdkInitialize(getApplicationContext());
			AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
		}
		// Native ads are requested on every resume; isHideAd is called again only to drop the
		// banner if premium or a trial started meanwhile.
		mAdAdapter.loadAds(getString(R.string.mopub_native_ringtones));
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

			// init Flurry analytics
			FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurry_analytics));
			FlurryAgent.onPageView();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (getResources().getBoolean(R.bool.analytics)) {
			GoogleAnalytics.getInstance(getBaseContext()).reportActivityStop(this);
			// end Flurry analytics
			FlurryAgent.onEndSession(getApplicationContext());
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Drops any pending retry receiver so no broadcast reaches a destroyed activity.
		unregisterReceiver();
		if (moPubView != null) {
			moPubView.destroy();
			moPubView = null;
		}

		if (mAdAdapter != null) {
			mAdAdapter.destroy();
			mAdAdapter = null;
		}
		super.onDestroy();
	}

	/**
	 * trial_expired holds seconds since the epoch and is compared with the current time in
	 * seconds; with expired 1000 and curTime 900 ads are hidden. As a side effect it destroys an
	 * existing banner.
	 */
	private boolean isHideAd() {
		boolean hide = false;
		SharedPreferences sp = getSharedPreferences("settings", Context.MODE_PRIVATE);
		boolean isPremium = sp.getBoolean("ad_premium", false);
		long expired = sp.getLong("trial_expired", 0), curTime = System.currentTimeMillis() / 1000;
		Log.i("isHideAd", "isPremium = " + isPremium + " isTrial = " + (expired > curTime));
		if (isPremium || expired > curTime) {
			if (moPubView != null) {
				moPubView.destroy();
				moPubView = null;
			}
			hide = true;
		}
		return hide;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search menu appears only in search mode, not for campaign lists.
		if (search != null) {
			getMenuInflater().inflate(R.menu.main, menu);

			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);// Do not iconify the widget;

			SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextChange(String newText) {
					return true;
				}

				@Override
				public boolean onQueryTextSubmit(String query) {
					// A submitted query opens a fresh instance of this activity with the new
					// search extra, no animation and a cleared top.
					Intent intent = new Intent(getApplicationContext(), ActivityRingtonesSearch.class);
					intent.putExtra("search", query);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					return true;
				}
			};
			searchView.setOnQueryTextListener(queryTextListener);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar up arrow simply closes this screen.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("NewApi")
	private void getRingtones() {
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected void onPreExecute() {
				// Every footer is removed before the loading footer is re-added, so it is never
				// attached twice and no error footer remains from an earlier attempt.
				lvList.removeFooterView(footer);
				lvList.removeFooterView(footerInternet);
				lvList.removeFooterView(footerNoResult);
				lvList.addFooterView(footer, null, false);
				// Set here as well because the first load from onCreate and retries from the
				// receiver do not pass through the scroll listener.
				isUpdate = true;
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Void... params) {
				Integer result;
				try {
					ApiServer api = new ApiServer();
					str_ringtones ringtones;
					if (search == null)
						ringtones = api.campaignRingtones(campaign, start, count, getApplicationContext());
					else
						ringtones = api.searchRingtones(search, start, count, getApplicationContext());
					// The list is changed off the main thread; the adapter only learns of it
					// through updateList.
					list.addAll(ringtones.getCategoriesList());
					start += count;
					// With count 20, a page of 20 gives 0 (more may follow) and a page of 7 gives
					// 2 (end reached); in both cases start grows by 20.
					result = ringtones.getCategoriesList().size() == count ? 0 : 2;
				}
				catch (Exception e) {
					e.printStackTrace();
					result = 1;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// A finishing activity's views are left alone.
				if (!isFinishing()) {
					switch (result) {
					case 0:
						// isUpdate is cleared only here, and any receiver from an earlier failure
						// is no longer needed.
						adapterRingtones.updateList(list);
						isUpdate = false;
						unregisterReceiver();
						break;
					case 1:
						// isUpdate stays true, so scrolling does not retry; the retry waits for a
						// broadcast, and the receiver is registered just once.
						lvList.addFooterView(footerInternet, null, false);
						lvList.removeFooterView(footer);
						if (commandReceiver == null) {
							IntentFilter intentFilter = new IntentFilter("internet_status");
							commandReceiver = new CommandReceiver();
							registerReceiver(commandReceiver, intentFilter);
						}
						break;
					case 2:
						// isUpdate stays true, so no further pages are requested after a short
						// page.
						adapterRingtones.updateList(list);
						lvList.removeFooterView(footer);
						// The no-result footer appears only if nothing at all was found, not when
						// a later page is short.
						if (list.size() == 0)
							lvList.addFooterView(footerNoResult, null, false);
						unregisterReceiver();
						break;
					}
				}
			}
		};
		// On Honeycomb and later the task runs on the thread pool instead of the serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	/**
	 * Safe to call repeatedly, since the null check and reset make later calls do nothing; any
	 * exception from unregistering is swallowed.
	 */
	private void unregisterReceiver() {
		try {
			if (commandReceiver != null) {
				unregisterReceiver(commandReceiver);
				commandReceiver = null;
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Registered only after a failed load, for the "internet_status" action.
	 */
	public class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A missing command extra makes equals throw, and the exception is caught below.
				if (intent.getStringExtra("command").equals("CONNECT")) {
					// Dropped while the retry runs, so a second broadcast cannot load the same
					// page again; a failed retry registers it anew.
					unregisterReceiver();
					getRingtones();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
