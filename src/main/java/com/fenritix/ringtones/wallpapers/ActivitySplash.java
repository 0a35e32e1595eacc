/*
 * Shows a splash screen while a launch interstitial ad loads, then opens the main screen or a
 * deep-link target. onCreate keeps the launching intent, arms a 10-second fallback timer, starts a
 * background promo and trial fetch, and requests deferred app-link data. That callback passes any
 * link to deepLink and loads the ad only if no link has taken over navigation. The ad listener and
 * the timer both end in launchApp, which reads the tab fields set by deepLink and the delay in
 * timePost. Item links instead fetch the record on a worker thread and open its view screen.
 */
package com.fenritix.ringtones.wallpapers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kobakei.ratethisapp.RateThisApp;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.fenritix.ringtones.wallpapers.activity.ActivityMain;
import com.fenritix.ringtones.wallpapers.activity.ActivityRingtoneView;
import com.fenritix.ringtones.wallpapers.activity.ActivityRingtones;
import com.fenritix.ringtones.wallpapers.activity.ActivityRingtonesSearch;
import com.fenritix.ringtones.wallpapers.activity.ActivityWallpaper;
import com.fenritix.ringtones.wallpapers.activity.ActivityWallpaperView;
import com.fenritix.ringtones.wallpapers.classes.str_ringtone;
import com.fenritix.ringtones.wallpapers.classes.str_wallpaper;
import com.fenritix.ringtones.wallpapers.function.ApiServer;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ActivitySplash extends AppCompatActivity {

	/**
	 * Created on the main thread, so the fallback timer and launchApp's delayed start both run on
	 * the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Action and data of the launching intent, kept so the deferred app-link callback can fall
	 * back to an ordinary VIEW link when no deferred link arrives.
	 */
	private String action;

	private String data;
	private MoPubInterstitial interstitial;
	/**
	 * Set once the ad has loaded or failed; the 10-second timer launches the app only while this
	 * is still false.
	 */
	private boolean adsShow;

	/**
	 * Set by deepLink when it navigates itself (item, search or campaign link); it stops the
	 * interstitial from being loaded.
	 */
	private boolean openCustom = false;

	/**
	 * Tab index for the ringtone or wallpaper list opened after the main screen, or -1 for none;
	 * e.g. ringtones-popular sets ringtoneTab to 2.
	 */
	private int ringtoneTab = -1;
	private int wallpaperTab = -1;

	/**
	 * Delay in milliseconds for launchApp; every shown caller sets it to 0 first.
	 */
	private int timePost = 100;


	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		action = getIntent().getAction();
		data = getIntent().getDataString();

		// Install-days and launch-count thresholds for the rating prompt.
		RateThisApp.Config config = new RateThisApp.Config(3, 4);
		RateThisApp.init(config);

		// The translucent status bar flag exists from API 19, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 19)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		adsShow = false;

		interstitial = new MoPubInterstitial(this, getString(R.string.mopub_interstitial_launch));
		interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener()
		{
			@Override
			public void onInterstitialLoaded(MoPubInterstitial interstitial)
			{
				// Marks the ad as handled so the timeout does nothing; navigation then waits for
				// the dismiss callback.
				adsShow = true;

				interstitial.show();
			}

			@Override
			public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
			{
				// A failed ad launches at once instead of waiting out the timeout.
				adsShow = true;
				timePost = 0;
				launchApp();
			}

			@Override
			public void onInterstitialShown(MoPubInterstitial interstitial)
			{

			}

			@Override
			public void onInterstitialClicked(MoPubInterstitial interstitial)
			{

			}

			@Override
			public void onInterstitialDismissed(MoPubInterstitial interstitial)
			{
				// Closing a shown ad is the normal way on to the main screen.
				timePost = 0;
				launchApp();
			}
		});

		// After 10,000 ms, if neither ad callback has fired, for example because a deep link kept
		// the ad from loading, launchApp runs anyway; it starts nothing if the splash is already
		// finishing.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (!adsShow)
				{
					timePost = 0;
					launchApp();
				}
			}
		}, 10000);

		onNewIntent(getIntent());

		// Runs in the background; launch does not wait for it.
		getPromoMessage();

		AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler()
		{
			@Override
			public void onDeferredAppLinkDataFetched(AppLinkData appLinkData)
			{
				if (appLinkData != null)
				{
					// A deferred link takes precedence over the launching intent's own data.
					deepLink(String.valueOf(appLinkData.getTargetUri()));
				}
				else
				{
					Log.i("Facebook deep link", "null");

					// Only a VIEW intent carrying a URI counts as a direct link.
					if (Intent.ACTION_VIEW.equals(action) && data != null)
					{
						deepLink(data);
					}
				}

				// Tab links leave openCustom false, so they still get the ad and reach launchApp,
				// which then opens the chosen tab.
				if (!openCustom)
				{
					interstitial.load();
				}
			}
		});
	}

	/**
	 * Starts ActivityMain, then the ringtone or wallpaper list on top of it with the tab in the
	 * tab_posotion extra when a tab was set, and closes the splash. The isFinishing check skips
	 * all of this once the splash has already been closed.
	 */
	private void launchApp()
	{
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (!isFinishing())
				{
					startActivity(new Intent(getApplicationContext(), ActivityMain.class));

					if (ringtoneTab != -1)
					{
						startActivity(new Intent(getApplicationContext(), ActivityRingtones.class).putExtra("tab_posotion", ringtoneTab));
					}

					if (wallpaperTab != -1)
					{
						startActivity(new Intent(getApplicationContext(), ActivityWallpaper.class).putExtra("tab_posotion", wallpaperTab));
					}

					finish();
				}
			}
		}, timePost);
	}

	@Override
	protected void onResume()
	{
		// A boolean resource switches analytics off; when on, the SDK is initialized lazily before
		// activation is logged.
		if (getResources().getBoolean(R.bool.analytics))
		{
			if (!FacebookSdk.isInitialized())
			{
				FacebookSdk.sdkInitialize(getApplicationContext());
			}

			AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
		}

		super.onResume();
	}

	@Override
	protected void onStart()
	{
		// Sessions opened here under the analytics switch are closed in onStop under the same
		// check, so the two stay paired.
		if (getResources().getBoolean(R.bool.analytics))
		{
			GoogleAnalytics.getInstance(getBaseContext()).reportActivityStart(this);

			Tracker mTracker = ((MobogemApp) getApplication()).getTracker();
			mTracker.setScreenName(getClass().getName());
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());

			FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurry_analytics));
			FlurryAgent.onPageView();
		}

		// Counts launches for the rating prompt whether or not analytics is on.
		RateThisApp.onStart(this);

		super.onStart();
	}

	@Override
	protected void onStop()
	{
		if (getResources().getBoolean(R.bool.analytics))
		{
			GoogleAnalytics.getInstance(getBaseContext()).reportActivityStop(this);
			FlurryAgent.onEndSession(getApplicationContext());
		}

		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (interstitial != null)
		{
			interstitial.destroy();
		}
	}

	/**
	 * Fetches one ringtone on the thread-pool executor, then opens the ringtone list and, if a
	 * record came back, its detail screen on top, closing the splash. A failed fetch returns null,
	 * so the user still lands on the list.
	 */
	@SuppressLint("NewApi")
	private void getRingtoneById(long ringtone_id)
	{
		new AsyncTask<Void, Void, str_ringtone>()
		{
			// Holds the id given to init, since an anonymous task takes no constructor arguments.
			private long ringtone_id;

			@Override
			protected str_ringtone doInBackground(Void... params)
			{
				str_ringtone ringtone = null;
				try
				{
					ApiServer api = new ApiServer();
					ringtone = api.getRingtoneByID(ringtone_id);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				return ringtone;
			}

			protected void onPostExecute(str_ringtone result)
			{
				super.onPostExecute(result);

				if (!isFinishing())
				{
					startActivity(new Intent(getApplicationContext(), ActivityRingtones.class));

					finish();

					if (result != null)
					{
						startActivity(new Intent(getApplicationContext(), ActivityRingtoneView.class).putExtra("str_ringtone", result));
					}
				}
			}

			// Stores the id and returns the task so creation, setup and execution chain in one
			// expression.
			AsyncTask<Void, Void, str_ringtone> init(long ringtone_id)
			{
				this.ringtone_id = ringtone_id;

				return this;
			}
		}.init(ringtone_id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Same pattern for wallpapers, except both lists are started, leaving the wallpaper list on
	 * top of the ringtone list.
	 */
	@SuppressLint("NewApi")
	private void getWallpaperById(long wallpaper_id)
	{
		new AsyncTask<Void, Void, str_wallpaper>()
		{
			private long wallpaper_id;

			@Override
			protected str_wallpaper doInBackground(Void... params)
			{
				str_wallpaper wallpaper = null;
				try
				{
					ApiServer api = new ApiServer();
					wallpaper = api.getWallpaperByID(wallpaper_id);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				return wallpaper;
			}

			protected void onPostExecute(str_wallpaper result)
			{
				super.onPostExecute(result);

				if (!isFinishing())
				{
					startActivity(new Intent(getApplicationContext(), ActivityRingtones.class));
					startActivity(new Intent(getApplicationContext(), ActivityWallpaper.class));

					finish();

					if (result != null)
					{
						// Items go into numbered extras plus a start position; one fetched item
						// becomes wallpaper0 with position 0.
						List<str_wallpaper> list = new ArrayList<str_wallpaper>();
						list.add(result);

						Intent wallInt = new Intent(getApplicationContext(), ActivityWallpaperView.class);
						for (int i = 0; i < list.size(); i++)
						{
							wallInt.putExtra("wallpaper" + i, list.get(i));
						}
						wallInt.putExtra("position", 0);
						startActivity(wallInt);
					}
				}
			}

			public AsyncTask<Void, Void, str_wallpaper> init(long wallpaper_id)
			{
				this.wallpaper_id = wallpaper_id;

				return this;
			}
		}.init(wallpaper_id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Runs both server calls off the UI thread; exceptions are printed and ignored, and
	 * getTrialStatus is skipped if getMessage throws.
	 */
	private void getPromoMessage()
	{
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				super.run();

				try
				{
					ApiServer api = new ApiServer();
					api.getMessage(getApplicationContext());
					api.getTrialStatus(getApplicationContext());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Strips the scheme prefix, with or without //, and any ?target_url tail, then matches by
	 * prefix: ringtone-<id> and wallpaper-<id> fetch that item, ringtones-* and wallpapers-* pick
	 * a tab for launchApp, search- and campaign- open ringtone search.
	 */
	private void deepLink(String url)
	{
		Log.i("deep link", "url: " + url);

		String dataString = url.replace("fenritix-ringtones-wallpapers://", "").replace("fenritix-ringtones-wallpapers:", "");

		// Everything from ?target_url on is dropped, e.g. ringtone-42?target_url=x becomes
		// ringtone-42.
		if (dataString.contains("?target_url"))
		{
			dataString = dataString.substring(0, dataString.indexOf("?target_url"));
		}

		Log.i("deep link", "dataString: " + dataString);

		try
		{
			//SingeRingtone
			//ringtone
			if (dataString.indexOf("ringtone-") == 0)
			{
				dataString = dataString.substring("ringtone-".length());
				// A non-numeric id throws here, the catch below swallows it, and matching
				// continues with dataString already cut to the text after the prefix.
				long id = Long.parseLong(dataString);
				Log.i("id", "" + id);

				// Set before the fetch so the app-link callback skips loading the ad.
				openCustom = true;

				getRingtoneById(id);

				return;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			//SingeWallpaper
			//wallpaper
			if (dataString.indexOf("wallpaper-") == 0)
			{
				dataString = dataString.substring("wallpaper-".length());
				long id = Long.parseLong(dataString);
				Log.i("id", "" + id);

				openCustom = true;

				getWallpaperById(id);

				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		//ringtone-tabs

		if (dataString.indexOf("ringtones-categories") == 0)
		{
			ringtoneTab = 0;
		}
		if (dataString.indexOf("ringtones-featured") == 0)
		{
			ringtoneTab = 1;
		}
		if (dataString.indexOf("ringtones-popular") == 0)
		{
			ringtoneTab = 2;
		}
		if (dataString.indexOf("ringtones-recent") == 0)
		{
			ringtoneTab = 3;
		}

		//wallpaper-tabs

		if (dataString.indexOf("wallpapers-tags") == 0)
		{
			wallpaperTab = 0;
		}
		if (dataString.indexOf("wallpapers-featured") == 0)
		{
			wallpaperTab = 1;
		}
		if (dataString.indexOf("wallpapers-popular") == 0)
		{
			wallpaperTab = 2;
		}
		if (dataString.indexOf("wallpapers-recent") == 0)
		{
			wallpaperTab = 3;
		}

		//SearchRingtones
		//search
		if (dataString.indexOf("search-") == 0)
		{
			openCustom = true;
			startActivity(new Intent(getApplicationContext(), ActivityRingtones.class));

			try
			{
				// If decoding throws, the ringtone list is already started but finish is not
				// called.
				String search = URLDecoder.decode(dataString.substring("search-".length()), "utf-8");

				Intent searchIntent = new Intent(getApplicationContext(), ActivityRingtonesSearch.class);
				searchIntent.putExtra("search", search);
				searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				searchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(searchIntent);

				finish();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		//SearchRingtones
		//campaign
		else if (dataString.indexOf("campaign-") == 0)
		{
			openCustom = true;
			startActivity(new Intent(getApplicationContext(), ActivityRingtones.class));

			try
			{
				String search = URLDecoder.decode(dataString.substring("campaign-".length()), "utf-8");

				Intent searchIntent = new Intent(getApplicationContext(), ActivityRingtonesSearch.class);
				searchIntent.putExtra("campaign", search);
				searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				searchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(searchIntent);

				finish();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
