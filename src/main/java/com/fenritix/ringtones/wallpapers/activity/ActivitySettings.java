package com.fenritix.ringtones.wallpapers.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenritix.ringtones.wallpapers.MobogemApp;
import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.adapter.AdapterSettings;
import com.fenritix.ringtones.wallpapers.classes.str_settings;
import com.fenritix.ringtones.wallpapers.function.ApiServer;
import com.fenritix.ringtones.wallpapers.function.DrawerMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen: About (with the app version), Help and Feedback.
 */
public class ActivitySettings extends AppCompatActivity {
	private static final int ID_ABOUT = 0;
	private static final int ID_HELP = 1;
	private static final int ID_FEEDBACK = 2;

	private ActionBarDrawerToggle toggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setTitle(R.string.menu_settings);
		FlurryAgent.init(this, getString(R.string.flurry_analytics));

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.addDrawerListener(toggle);
		new DrawerMenu().menuCreate((ListView) findViewById(R.id.MENU_LIST), this, drawerLayout);

		String version = null;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		List<str_settings> items = new ArrayList<>();
		items.add(new str_settings(ID_ABOUT, getString(R.string.settings_about), getString(R.string.settings_version, version), R.drawable.ic_settings_white_24dp));
		items.add(new str_settings(ID_HELP, getString(R.string.settings_help), null, R.drawable.ic_notifications_white_24dp));
		items.add(new str_settings(ID_FEEDBACK, getString(R.string.settings_feedback), null, R.drawable.ic_bell));

		ListView lvSettings = (ListView) findViewById(R.id.RINGTONES_LIST);
		lvSettings.setAdapter(new AdapterSettings(this, items));
		lvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch ((int) id) {
					case ID_ABOUT:
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApiServer.about)));
						break;
					case ID_HELP:
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApiServer.help)));
						break;
					case ID_FEEDBACK:
						startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + ApiServer.feedback))
								.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)));
						break;
				}
			}
		});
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

	@Override
	protected void onResume() {
		if (getResources().getBoolean(R.bool.analytics)) {
			if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(getApplicationContext());
			AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
		}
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
}
