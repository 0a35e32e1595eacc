/*
 * Shows the wallpapers of a single tag. onCreate reads the serialized tag from the intent and
 * finishes at once when it is missing. Otherwise it puts the tag's name in the toolbar title and
 * hosts a FragmentWallpapers built from that tag. It also creates the shared
 * ActivityRingtones.database if no screen has made it yet. Analytics in onResume, onStart and
 * onStop run only when the analytics boolean resource is true, and the Flurry session opened in
 * onStart is ended in onStop.
 */
package com.fenritix.ringtones.wallpapers.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenritix.ringtones.wallpapers.MobogemApp;
import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.classes.str_tag;
import com.fenritix.ringtones.wallpapers.fragment.FragmentWallpapers;
import com.fenritix.ringtones.wallpapers.function.Utils;

/**
 * The wallpapers of one tag (extra "tag", a str_tag), in the same grid as the featured tab.
 */
public class ActivityWallpaperTag extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    str_tag tag = (str_tag) getIntent().getSerializableExtra("tag");
    // Without a tag there is nothing to list, so the screen closes before inflating its layout or
    // starting any analytics.
    if (tag == null) {
      finish();
      return;
    }
    setContentView(R.layout.activity_wallpaper_tag);
    FlurryAgent.init(this, getString(R.string.flurry_analytics));
    ActivityRingtones.database = Utils.checkDatabase(getApplicationContext(), ActivityRingtones.database);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setTitle(tag.getName());

    // Only on a fresh start: after a restore the fragment manager has already re-added the
    // fragment, and adding it again would stack a second grid in PAGE_VIEW.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.PAGE_VIEW, FragmentWallpapers.newInstance(tag))
          .commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow simply closes this screen, returning to whatever started it.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    if (getResources().getBoolean(R.bool.analytics)) {
      // The SDK is initialised lazily here, so activateApp never runs before initialisation.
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
