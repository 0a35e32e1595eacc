/*
 * Shows the details of one wallpaper passed in the launching intent: title, date, uploader, likes,
 * downloads and tags in Roboto fonts, plus its thumbnail loaded through the Universal Image Loader
 * singleton. Without that extra the activity finishes at once. Analytics reporting in the start,
 * stop and resume callbacks runs only when the analytics boolean resource is true.
 */
package com.fenritix.ringtones.wallpapers.activity;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fenritix.ringtones.wallpapers.MobogemApp;
import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.classes.str_wallpaper;
import com.fenritix.ringtones.wallpapers.function.ApiServer;
import com.fenritix.ringtones.wallpapers.function.Utils;

public class ActivityWallpaperInfo extends android.support.v7.app.AppCompatActivity {
  /**
   * Intent extra key; its value must be a serialized str_wallpaper.
   */
  public static final String PARAM_WALLPAPER = "wallpaper";

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wallpaper_info);
    FlurryAgent.init(this, getString(R.string.flurry_analytics));
    // Reassigns the static database field shared with ActivityRingtones from Utils.checkDatabase,
    // just as the wallpaper list activity does.
    ActivityRingtones.database = Utils.checkDatabase(getApplicationContext(), ActivityRingtones.database);


    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    str_wallpaper wallaper = (str_wallpaper) getIntent().getSerializableExtra(PARAM_WALLPAPER);

    // The return matters: finish only schedules the close, so without it the code below would
    // dereference the null wallpaper.
    if (wallaper == null) {
      finish();
      return;
    }

    // Each call loads a font file from the APK assets; createFromAsset throws if the file is not
    // there.
    Typeface typeLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
    Typeface typeRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
    Typeface typeThin = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");

    ImageView ivImage = (ImageView) findViewById(R.id.DETAIL_IMAGE);

    TextView tvTitle = (TextView) findViewById(R.id.DEAIL_TITLE);
    TextView tvDate = (TextView) findViewById(R.id.DEAIL_DATE);
    TextView tvUser = (TextView) findViewById(R.id.DEAIL_USERNAME);
    TextView tvTags = (TextView) findViewById(R.id.DEAIL_TAGS);
    TextView tvLike = (TextView) findViewById(R.id.DETAIL_LIKE);
    TextView tvDownload = (TextView) findViewById(R.id.DETAIL_DOWNLOAD);

    tvDate.setTypeface(typeThin);
    tvTitle.setTypeface(typeRegular);
    tvTags.setTypeface(typeLight);
    tvUser.setTypeface(typeLight);
    tvLike.setTypeface(typeLight);
    tvDownload.setTypeface(typeLight);


    tvTitle.setText(wallaper.getTitle());
    tvDate.setText(wallaper.getDate_added());
    // Each line is a label resource, one space, then the value, so the label text decides the
    // wording around the number.
    tvUser.setText(getString(R.string.wallpaper_username) + " " + wallaper.getUsername());
    tvLike.setText(getString(R.string.wallpaper_like) + " " + wallaper.getLikes_count());
    tvDownload.setText(getString(R.string.wallpaper_download) + " " + wallaper.getDownload_count());
    tvTags.setText(getString(R.string.wallpaper_tags) + " " + wallaper.getTags());


    // An empty URI shows the launcher icon, while loading and failure leave the view empty;
    // RGB_565 uses 2 bytes per pixel instead of 4, and resetViewBeforeLoading clears any earlier
    // image first.
    DisplayImageOptions optionsBig = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(null).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();
    // The URL is the server's wallpaper prefix with the thumbnail name appended directly, so the
    // prefix must supply any separator.
    String image_path = ApiServer.wallpaper_icon + wallaper.getThumbnail();
    // displayImage needs an initialised singleton, so it is set up here with defaults only when no
    // other screen has done so.
    if (!ImageLoader.getInstance().isInited()) {
      ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
    }
    ImageLoader.getInstance().displayImage(image_path, ivImage, optionsBig);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Up in the toolbar just closes this screen; the item is still passed on to the superclass.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }

    return super.onOptionsItemSelected(item);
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
    // Starts Google Analytics and Flurry tracking and sends a screen view named after this class;
    // onStop ends both under the same check.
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
