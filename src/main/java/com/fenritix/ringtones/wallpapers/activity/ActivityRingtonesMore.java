/*
 * Shows a growing list of ringtones for one user or one artist, loaded page by page from
 * ApiServer.getRingtonesMore in an AsyncTask. Exactly one of the USER_NAME and ARTIST_NAME extras
 * must be present. Each load appends to the shared list and moves the start offset forward. The
 * scroll listener asks for the next page when the list nears its end, and isUpdate keeps loads
 * from overlapping. Two footers show either a loading row or a full-height network error. After an
 * error, a CommandReceiver listens for the "internet_status" broadcast and retries on CONNECT. The
 * ringtone adapter is wrapped in a MoPubAdAdapter that places native ads between rows, and a
 * banner is shown unless isHideAd hides ads.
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

public class ActivityRingtonesMore extends AppCompatActivity {
	public static final String USER_NAME ="user_name";
	public static final String ARTIST_NAME ="artist";
	//vars
	private AdapterRingtones adapterRingtones;
	/**
	 * Filled by addAll inside doInBackground and passed to the adapter in onPostExecute; click
	 * positions index into it after the ad offset is removed.
	 */
	private List<str_ringtone> list;
	private View footer,footerInternet;
	/**
	 * start is the offset of the next page and count the page size, so after the first full page
	 * start is 20. threshold is how many rows from the end a stopped scroll may be before the next
	 * load begins.
	 */
	private int start = 0, count = 20, threshold = 10;
	/**
	 * True while a load runs, and it stays true after an error or a short last page so that
	 * scrolling starts no new load.
	 */
	private boolean isUpdate;
	//global vars
	private MoPubView moPubView;
	private MoPubAdAdapter mAdAdapter;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ringtone_search);
		//flurry
		FlurryAgent.init(this, getString(R.string.flurry_analytics));
		//Get Database
		ActivityRingtones.database = Utils.checkDatabase(getApplicationContext(), ActivityRingtones.database);
		//get data from bundle
		user_name =getIntent().getStringExtra(USER_NAME);
		artist_name = getIntent().getStringExtra(ARTIST_NAME);
		//check
		if (user_name==null && artist_name==null || user_name!=null && artist_name!=null){
			//finish Activity
			finish();
		}else{
			// The title is whichever of the two names was supplied.
			setTitle(user_name==null ?artist_name :user_name);
			Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			//var's
			lvList =(ListView) findViewById(R.id.RINGTONES_LIST);
			lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The ad adapter inserts native ad rows, so the ListView position is turned
					// back into an index in list before it is used.
					final int pos = mAdAdapter.getOriginalPosition(position);
					Intent itView =new Intent(getApplicationContext(),ActivityRingtoneView.class)
							.putExtra("str_ringtone",(Serializable) list.get(pos));
					String transitionName = getString(R.string.transition_ringtone);
					// Create the transition and start the new activity
					ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ActivityRingtonesMore.this, view, transitionName);
					ActivityCompat.startActivity(ActivityRingtonesMore.this, itView, options.toBundle());
				}
			});
			//Scroll Event
			lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					//var
					int first =view.getFirstVisiblePosition();
					int count =view.getChildCount();
					int adapt =adapterRingtones.getCount();
					// The check runs only once scrolling comes to rest, e.g. first 15 plus 6
					// visible children gives 21, which is at least 30 - 10 = 20, so the next page
					// loads.
					if (scrollState == SCROLL_STATE_IDLE){
						if (first+count>= adapt -threshold && !isUpdate){
							isUpdate =true;
							getRingtones();
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				}
			});
			//gel font
			Typeface roboto_Regular =Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
			//crate footer
			footer =getLayoutInflater().inflate(R.layout.footer_loading, lvList, false);
			footerInternet =getLayoutInflater().inflate(R.layout.footer_internet_error, lvList, false);
			//settings footer internet
			DisplayMetrics displayMetrics =new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int screenHeight =displayMetrics.heightPixels;
			int statusBarHeight =Utils.getStatusBarHeight(getApplicationContext(),getResources());
			int navigationBarHeight =Utils.getNavigationBarHeightForAll(getApplicationContext(),1);
			// A 48dp toolbar height in pixels plus one, e.g. 145 at density 3.
			int actionBar = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics())+1;
			LinearLayout linearLayoutFooter =(LinearLayout)footerInternet.findViewById(R.id.FOOTER_LAYOUT);
			// The error footer fills the space below the toolbar, e.g. 1920 - 72 - 144 - 145 =
			// 1559 pixels.
			linearLayoutFooter.getLayoutParams().height =(screenHeight-statusBarHeight-navigationBarHeight
					-actionBar);
			//search textView
			TextView tvFooterTitle =(TextView)footer.findViewById(R.id.FOOTER_TITLE);
			TextView tvFooterInternetTitle =(TextView)footerInternet.findViewById(R.id.FOOTER_TITLE);
			tvFooterInternetTitle.setCompoundDrawablesWithIntrinsicBounds(null,
					Utils.setImageColor(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_warning_144dp),
					ContextCompat.getColor(getApplicationContext(),R.color.colorAccent))
					,null,null);
			tvFooterTitle.setTypeface(roboto_Regular);
			tvFooterInternetTitle.setTypeface(roboto_Regular);
			//create list
			list =new ArrayList<>();
			adapterRingtones =new AdapterRingtones(this, list);
			//add footer ad adapter
			lvList.addFooterView(footerInternet, null, false);
			lvList.addFooterView(footer, null, false);
			//create native ad
			final ViewBinder viewBinder =new ViewBinder.Builder(R.layout.ads_native)
					.iconImageId(R.id.native_ad_icon_image)
					.titleId(R.id.native_ad_title)
					.textId(R.id.native_ad_text)
					.privacyInformationIconImageId(R.id.native_ad_daa_icon_image)
					.build();
			// With server positioning, the MoPub server decides where the native ads sit in the
			// list.
			MoPubNativeAdPositioning.MoPubServerPositioning moPubServerPositioning =MoPubNativeAdPositioning.serverPositioning();
			//native ad renderer
			MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer =new MoPubStaticNativeAdRenderer(viewBinder);
			// Set up the Native Ad Stream to render ads with the server-side positioning
			mAdAdapter =new MoPubAdAdapter(this,adapterRingtones,moPubServerPositioning);
			mAdAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);
			//set adapter
			lvList.setAdapter(mAdAdapter);
			//end setting adapter and ad
			lvList.removeFooterView(footerInternet);
			//call method!
			getRingtones();
			if (!isHideAd()) {
				moPubView = (MoPubView) findViewById(R.id.adview);
				moPubView.setAdUnitId(getString(R.string.mopub_banner));
				moPubView.loadAd();
			}
		}
	}

	@Override
	protected void onResume() {
		if (getResources().getBoolean(R.bool.analytics)) {
			if (!FacebookSdk.isInitialized())
				FacebookSdk.sdkInitialize(getApplicationContext());
			AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
		}
		// Native ads are requested again on every resume with the ringtones native unit id.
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
	public void onDestroy() {
		//check receiver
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
	/*
	* Ad
	*/
	private boolean isHideAd(){
		// Same rule as the category screen: premium, or a trial_expired time in seconds later than
		// now, hides ads and destroys any banner that is already loaded.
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
	/*
* Menu
*/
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
		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {

				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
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
	/*
 * Menu
 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	* Ringtones
	*/
	@SuppressLint("NewApi")
	private void getRingtones() {
		AsyncTask<Void, Void, Integer> task =new AsyncTask<Void, Void, Integer>() {
			@Override
			protected void onPreExecute() {
				// Both footers are removed before the loading footer is added back, so exactly one
				// loading row shows whatever the previous state was.
				lvList.removeFooterView(footer);
				lvList.removeFooterView(footerInternet);
				lvList.addFooterView(footer, null, false);
				// Also set here because the first call from onCreate and retries from the receiver
				// do not pass through the scroll listener.
				isUpdate =true;
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Void... params) {
				int status =0;
				try {
					//get api
					ApiServer apiServer =new ApiServer();
					// Exactly one of user_name and artist_name is non-null, as checked in
					// onCreate.
					str_ringtones ringtones =apiServer.getRingtonesMore(user_name,artist_name,start, count, getApplicationContext());
					//add to list
					list.addAll(ringtones.getCategoriesList());
					//new limit
					start +=count;
					//check size
					status =ringtones.getCategoriesList().size()==count?0:2;
				} catch (Exception e) {
					e.printStackTrace();
					//connection error
					status =1;
				}
				return status;
			}

			@Override
			protected void onPostExecute(Integer status) {
				super.onPostExecute(status);
				// UI updates are skipped once the activity is finishing.
				if (!isFinishing()) {
					switch (status) {
						case 0:
							adapterRingtones.updateList(list);
							// Only a full page clears isUpdate, which lets the scroll listener
							// load again.
							isUpdate =false;
							unregisterReceiver();
							break;
						case 1:
							// The loading row is swapped for the error footer; isUpdate stays
							// true, so only the receiver's CONNECT broadcast retries.
							lvList.addFooterView(footerInternet, null, false);
							lvList.removeFooterView(footer);
							// Registered at most once, however many loads fail in a row.
							if (commandReceiver==null) {
								IntentFilter intf =new IntentFilter("internet_status");
								commandReceiver =new CommandReceiver();
								registerReceiver(commandReceiver, intf);
							}
							break;
						case 2:
							//update list
							adapterRingtones.updateList(list);
							// Last page: the loading row goes away for good and isUpdate stays
							// true, so no further loads start.
							lvList.removeFooterView(footer);
							unregisterReceiver();
							break;
					}
				}
			}
		};
		// executeOnExecutor uses the parallel pool, so this load does not wait behind other
		// AsyncTasks on the serial default executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	//receiver var
	private CommandReceiver commandReceiver;
	//var
	private String user_name,artist_name;
	private ListView lvList;
	/**
	 * Reacts only to an "internet_status" broadcast whose "command" extra is CONNECT; a broadcast
	 * without that extra throws on equals, and the catch swallows it.
	 */
	public class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getStringExtra("command").equals("CONNECT")) {
					// Dropped while the retry runs, so a second broadcast cannot load the same
					// page again; a failed retry registers it anew.
					unregisterReceiver();
					getRingtones();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overloads Context.unregisterReceiver with no argument; nulling the field makes repeat calls
	 * do nothing, and any exception from the platform, such as for a receiver that was never
	 * registered, is swallowed.
	 */
	private void unregisterReceiver() {
		try {
			if (commandReceiver != null) {
				unregisterReceiver(commandReceiver);
				commandReceiver = null;
			}
		} catch (Exception e) {
		}
	}
}
