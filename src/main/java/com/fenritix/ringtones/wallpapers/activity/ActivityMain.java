/*
 * Runs the app's home screen: a navigation drawer, a three-tab pager whose first tab comes from an
 * intent extra, and a banner ad, with analytics sessions opened and closed by the lifecycle
 * callbacks. Push events arrive in the launching intent, through onNewIntent, or through two
 * broadcast receivers, and checkMessage turns a push payload into navigation to another screen.
 * Item lookups, the update check and the new-app prompt each run as an AsyncTask that yields null
 * on any server error and acts on the main thread only while the activity is not finishing.
 * Receivers are registered in onCreate and onResume and removed in onPause.
 */
package com.fenritix.ringtones.wallpapers.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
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
import com.google.gson.Gson;
import com.kobakei.ratethisapp.RateThisApp;
import com.mopub.mobileads.MoPubView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.fenritix.ringtones.wallpapers.MobogemApp;
import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.classes.str_pager;
import com.fenritix.ringtones.wallpapers.classes.str_pushwoosh;
import com.fenritix.ringtones.wallpapers.classes.str_ringtone;
import com.fenritix.ringtones.wallpapers.classes.str_version;
import com.fenritix.ringtones.wallpapers.classes.str_wallpaper;
import com.fenritix.ringtones.wallpapers.function.ApiServer;
import com.fenritix.ringtones.wallpapers.function.DrawerMenu;
import com.fenritix.ringtones.wallpapers.function.Utils;
import com.fenritix.ringtones.wallpapers.pageAdapter.PageAdapterMain;
import com.pushwoosh.BasePushMessageReceiver;
import com.pushwoosh.BaseRegistrationReceiver;
import com.pushwoosh.PushManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends AppCompatActivity {
    /**
     * Intent extra key holding the zero-based index of the tab to show first; checkMessage writes
     * the same literal key when it opens the ringtone and wallpaper screens.
     */
    public static final String PARAM_TAB = "tab_posotion";

    private DrawerLayout drawerLayout;
    /**
     * Created in onCreate and used by onPostCreate, onConfigurationChanged and
     * onOptionsItemSelected, so those callbacks depend on onCreate having run first.
     */
    private ActionBarDrawerToggle toggle;
    private DrawerMenu mDrawer;
    private ViewPager viewPager;

    /**
     * onDestroy destroys this view and clears the field, so a second destroy call is skipped.
     */
    private MoPubView moPubView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Without the extra this falls back to index 0, the ringtones page; any value given is
        // passed unchanged to setCurrentItem below.
        int tabPos = getIntent().getIntExtra(PARAM_TAB, 0);

        /*check database*/
        ActivityRingtones.database = Utils.checkDatabase(getApplicationContext(), ActivityRingtones.database);

        // The guard keeps a later creation of this activity from initializing the SDK a second
        // time.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        /*set analytics*/
        FlurryAgent.init(this, getString(R.string.flurry_analytics));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The home button shown here is what the drawer toggle turns into its indicator and
        // handles in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Both callbacks reset the title to the app name and rebuild the options menu;
        // invalidateOptionsMenu exists only from API 11, which is why the NewApi lint warning is
        // suppressed behind the SDK check.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            @SuppressLint("NewApi")
            public void onDrawerClosed(View view) {
                setTitle(R.string.app_name);
                if (Build.VERSION.SDK_INT >= 11) {
                    invalidateOptionsMenu();
                }
            }

            @Override
            @SuppressLint("NewApi")
            public void onDrawerOpened(View drawerView) {
                setTitle(R.string.app_name);
                if (Build.VERSION.SDK_INT >= 11) {
                    invalidateOptionsMenu();
                }
            }
        };
        toggle.setDrawerIndicatorEnabled(true);
        // Without this listener the toggle would not see drawer slides, so its indicator would not
        // follow the open and closed states.
        drawerLayout.addDrawerListener(toggle);

        ListView lvMenu = (ListView) findViewById(R.id.MENU_LIST);
        mDrawer = new DrawerMenu();
        mDrawer.menuCreate(lvMenu, this, drawerLayout);

        /*create page adapter*/
        SmartTabLayout stIndicator = (SmartTabLayout) findViewById(R.id.PAGE_INDICATOR);
        viewPager = (ViewPager) findViewById(R.id.PAGE_VIEW);

        // The add order fixes the tab indices: 0 ringtones, 1 wallpapers, 2 games, which are the
        // values PARAM_TAB selects between.
        List<str_pager> pageList = new ArrayList<>();
        pageList.add(new str_pager(getString(R.string.menu_ringtones)));
        pageList.add(new str_pager(getString(R.string.menu_wallpapers)));
        pageList.add(new str_pager(getString(R.string.menu_games)));
        PageAdapterMain adapter = new PageAdapterMain(getSupportFragmentManager(), pageList);

        viewPager.setAdapter(adapter);
        stIndicator.setViewPager(viewPager);
        viewPager.setCurrentItem(tabPos);

        /*init PUSH*/
        registerReceivers();

        // Receivers are registered before the push manager starts, a startup exception is printed
        // and ignored so registration is still attempted, and the launching intent is checked last
        // so a notification that opened the app from a closed state is routed too.
        PushManager pushManager = PushManager.getInstance(ActivityMain.this);
        try {
            //Start push manager
            pushManager.onStartup(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Register for push!
        pushManager.registerForPushNotifications();

        // handle PUSH, which opened application from closed state:
        checkMessage(getIntent());

        /*create MoPub banner*/
        moPubView = (MoPubView) findViewById(R.id.adview);
        // The ad unit id must be set before loadAd requests a banner.
        moPubView.setAdUnitId(getString(R.string.mopub_banner));
        moPubView.loadAd();

        // Both checks run in the background and may each show their own dialog when their results
        // arrive.
        checkVersion();
        checkNewApp();
    }

    @Override
    protected void onResume() {
        // Event activation runs only when the analytics resource flag is true, and SDK
        // initialization is checked again before it.
        if (getResources().getBoolean(R.bool.analytics)) {
            /*analytics on resume*/
            if (!com.facebook.FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }
            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }

        // Puts back the receivers that onPause removed.
        registerReceivers();

        super.onResume();
    }

    @Override
    protected void onStart() {
        if (getResources().getBoolean(R.bool.analytics)) {
            // The screen name is the fully qualified class name, so every view of this screen is
            // reported under one name.
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStart(this);
            /*trackPageView to Google Analytics*/
            Tracker mTracker = ((MobogemApp) getApplication()).getTracker();
            mTracker.setScreenName(this.getClass().getName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            /*flurry*/
            FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurry_analytics));
            FlurryAgent.onPageView();
        }

        // The library shows its rating prompt only when its own launch and time conditions are
        // met; this call runs on every start.
        RateThisApp.showRateDialogIfNeeded(this);

        super.onStart();
    }

    @Override
    protected void onStop() {
        if (getResources().getBoolean(R.bool.analytics)) {
            // Guarded by the same resource flag as onStart, so the Google Analytics and Flurry
            // sessions opened there are closed here.
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStop(this);
            /*flurry*/
            FlurryAgent.onEndSession(getApplicationContext());
        }

        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Receivers are active only from onResume (or onCreate) until this point.
        unregisterReceivers();
    }

    @Override
    protected void onDestroy() {
        // The null check makes a repeated call do nothing after the first release.
        if (moPubView != null) {
            moPubView.destroy();
            moPubView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home button to open or close the drawer; all other items
        // fall through to the default handling.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the indicator in line with the drawer's open or closed state once the activity's
        // state has been restored.
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can refresh its indicator for the new configuration.
        toggle.onConfigurationChanged(newConfig);
    }

    // Registration receiver
    BroadcastReceiver mBroadcastReceiver = new BaseRegistrationReceiver() {
        // Registration results go through checkMessage, the same path used for launching intents.
        @Override
        public void onRegisterActionReceive(Context context, Intent intent) {
            checkMessage(intent);
        }
    };

    //Push message receiver
    private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
        // Only called while registered; unlike checkMessage, this path performs no navigation.
        @Override
        protected void onMessageReceive(Intent intent) {
            //the extra holds the JSON payload of the push notification
            showMessage("push message is " + intent.getExtras().getString("pw_data_json_string"));
        }
    };

    public void registerReceivers() {
        // onCreate and onResume both register, so a receiver already in place is dropped first.
        unregisterReceivers();
        // Action names are prefixed with the package name, so only this app's actions match.
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");

        // With the C2D_MESSAGE permission given, only senders holding that permission can deliver
        // to mReceiver; the null handler makes onReceive run on the main thread.
        registerReceiver(mReceiver, intentFilter, getPackageName() + ".permission.C2D_MESSAGE", null);

        registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + ".com.pushwoosh.REGISTER_BROAD_CAST_ACTION"));
    }

    /**
     * Each call has its own try block because unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered, as on the first call from registerReceivers; one
     * failure does not skip the other call.
     */
    public void unregisterReceivers() {
        //Unregister receivers on pause
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }

        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Tests five event extras in order, PUSH_RECEIVE_EVENT first, and only a push event leads to
     * navigation; a null intent is ignored entirely.
     */
    private void checkMessage(Intent intent) {
        if (null != intent) {
            if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
                showMessage("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
                try {
                    showMessage("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
                    String event = intent.getExtras().getString("PUSH_RECEIVE_EVENT");
                    Gson gson = new Gson();
                    // The JSON payload is mapped to str_pushwoosh and its getMobogem value is a
                    // route string such as "wallpaper-42"; a parse error, a null route (indexOf
                    // then throws) or a non-numeric id ends in the catch below, so a bad payload
                    // just stops here.
                    String dataString = gson.fromJson(event, str_pushwoosh.class).getMobogem();

                    // indexOf(...)==0 is a prefix test: "wallpaper-42" strips to "42" and loads
                    // wallpaper 42, while "wallpapers-popular" does not match because the
                    // character after "wallpaper" is 's', not '-'. Because dataString is replaced
                    // by the bare id, no later prefix can match after this branch.
                    if(dataString.indexOf("wallpaper-")==0) {
                        dataString = dataString.substring("wallpaper-".length());
                        long id = Long.parseLong(dataString);
                        Log.i("id", "" + id);
                        getWallpaperById(id);
                    }

                    // Same form for ringtones: "ringtone-7" gives id 7, while "ringtones-recent"
                    // fails this test and falls to the tab routes below.
                    if(dataString.indexOf("ringtone-")==0) {
                        dataString = dataString.substring("ringtone-".length());
                        long id = Long.parseLong(dataString);
                        Log.i("id", "" + id);
                        getRingtoneById(id);
                    }

                    // Tab routes open the ringtone screen on tab 0 to 3 under the same key as
                    // PARAM_TAB; this activity is not finished, so it stays underneath.
                    if(dataString.indexOf("ringtones-categories")==0) {
                        startActivity(new Intent(getApplicationContext(), ActivityRingtones.class).putExtra("tab_posotion", 0));
                    }
                    if(dataString.indexOf("ringtones-featured")==0) {
                        startActivity(new Intent(getApplicationContext(), ActivityRingtones.class).putExtra("tab_posotion", 1));
                    }
                    if(dataString.indexOf("ringtones-popular")==0) {
                        startActivity(new Intent(getApplicationContext(), ActivityRingtones.class).putExtra("tab_posotion", 2));
                    }
                    if(dataString.indexOf("ringtones-recent")==0) {
                        startActivity(new Intent(getApplicationContext(), ActivityRingtones.class).putExtra("tab_posotion", 3));
                    }

                    // Same scheme for the wallpaper screen, with tab indices 0 to 3.
                    if(dataString.indexOf("wallpapers-tags")==0) {
                        startActivity(new Intent(getApplicationContext(), ActivityWallpaper.class).putExtra("tab_posotion", 0));
                    }
                    if(dataString.indexOf("wallpapers-featured")==0) {
                        startActivity(new Intent(getApplicationContext(), ActivityWallpaper.class).putExtra("tab_posotion", 1));
                    }
                    if(dataString.indexOf("wallpapers-popular")==0) {
                        startActivity(new Intent(getApplicationContext(), ActivityWallpaper.class).putExtra("tab_posotion", 2));
                    }
                    if(dataString.indexOf("wallpapers-recent")==0) {
                        startActivity(new Intent(getApplicationContext(), ActivityWallpaper.class).putExtra("tab_posotion", 3));
                    }

                    // The text after "search-" is URL-decoded as UTF-8, so "search-rock%20music"
                    // searches for "rock music"; CLEAR_TOP closes any activities above an existing
                    // search screen in the task, and NO_ANIMATION skips the transition.
                    if(dataString.indexOf("search-")==0) {
                        dataString = URLDecoder.decode(dataString.substring("search-".length()), "utf-8");
                        Intent intent1 = new Intent(getApplicationContext(), ActivityRingtonesSearch.class);
                        intent1.putExtra("search", dataString);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (intent.hasExtra("REGISTER_EVENT")) {
                // Registration status events lead to no navigation.
                showMessage("register");

            } else if (intent.hasExtra("UNREGISTER_EVENT")) {
                showMessage("unregister");

            } else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
                showMessage("register error");

            } else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
                showMessage("unregister error");
            }

            // Runs for every non-null intent, whether or not one of the extras matched.
            resetIntentValues();
        }
    }

    /**
     * Removes the first event extra found on the activity's own intent, in the same order
     * checkMessage tests them, so later reads of getIntent() no longer see a handled event; it
     * acts on getIntent(), not on the intent given to checkMessage.
     */
    private void resetIntentValues() {
        Intent mainAppIntent = getIntent();
        if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
            mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");

        } else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_EVENT");

        } else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_EVENT");

        } else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");

        } else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
        }

        setIntent(mainAppIntent);
    }

    private void showMessage(String message) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //setting new intent
        setIntent(intent);

        // The new intent must be stored first, because resetIntentValues clears extras from
        // getIntent(), which has to be this intent for the handled event to be removed.
        checkMessage(intent);
    }

    @SuppressLint("NewApi")
    private void getRingtoneById(final long ringtone_id) {
        // Fetches one ringtone by id off the main thread; any exception is printed and turned into
        // a null result.
        AsyncTask<Void, Void, str_ringtone> task = new AsyncTask<Void, Void, str_ringtone>() {
            @Override
            protected str_ringtone doInBackground(Void... params) {
                str_ringtone result = null;
                try {
                    ApiServer api = new ApiServer();
                    result = api.getRingtoneByID(ringtone_id);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(str_ringtone result) {
                super.onPostExecute(result);

                // The guard skips navigation if the activity closed while the request ran. The
                // ringtone list is started and this activity finishes, then the viewer is started
                // after the list so it lands on top and back returns to the list; on a null result
                // only the list opens.
                if (!isFinishing()) {
                    startActivity(new Intent(getApplicationContext(), ActivityRingtones.class));
                    finish();

                    if(result!=null) {
                        startActivity(new Intent(getApplicationContext(), ActivityRingtoneView.class).putExtra("str_ringtone", result));
                    }
                }
            }
        };

        // From API 11 the task goes to the thread pool so it does not queue behind other tasks on
        // the default serial executor.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    @SuppressLint("NewApi")
    private void getWallpaperById(final long wallpaper_id) {
        AsyncTask<Void, Void, str_wallpaper> task = new AsyncTask<Void, Void, str_wallpaper>() {
            @Override
            protected str_wallpaper doInBackground(Void... params) {
                str_wallpaper result = null;
                try {
                    ApiServer api = new ApiServer();
                    result = api.getWallpaperByID(wallpaper_id);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(str_wallpaper result) {
                super.onPostExecute(result);

                // Stacks the ringtone screen, then the wallpaper screen, and finishes this
                // activity; the viewer then opens on top with position 0 and the single item under
                // key "wallpaper0", the indexed key the loop builds for each list entry.
                if (!isFinishing()) {
                    startActivity(new Intent(getApplicationContext(), ActivityRingtones.class));
                    startActivity(new Intent(getApplicationContext(), ActivityWallpaper.class));
                    finish();

                    if(result!=null) {
                        final List<str_wallpaper> wallpapers = new ArrayList<>();
                        wallpapers.add(result);
                        Intent intent = new Intent(getApplicationContext(), ActivityWallpaperView.class);
                        intent.putExtra("position", 0);
                        for (int i=0; i<wallpapers.size(); i++){
                            intent.putExtra("wallpaper"+i, wallpapers.get(i));
                        }
                        startActivity(intent);
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    @SuppressLint("NewApi")
    private void checkVersion() {
        AsyncTask<Void, Void, str_version> task = new AsyncTask<Void, Void, str_version>() {
            @Override
            protected str_version doInBackground(Void... params) {
                str_version result = null;
                try {
                    ApiServer api = new ApiServer();
                    result = api.getVersion();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(final str_version result) {
                super.onPostExecute(result);

                if (!isFinishing()) {
                    if(result!=null) {
                        // Stays -1 when the package lookup fails, so any server version code of 0
                        // or more then prompts; for example, installed 12 and server 13 shows the
                        // dialog, while server 12 shows nothing.
                        int currentVersion = -1;
                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            currentVersion = pInfo.versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        if(currentVersion<result.getVersionCode()) {
                            // Not cancelable, so a back press or an outside tap does not close it;
                            // the positive button opens the server's URL with ACTION_VIEW.
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ActivityMain.this, R.style.AlertDialogTheme)
                                    .setTitle(result.getTitle())
                                    .setMessage(result.getMessage())
                                    .setCancelable(false)
                                    .setPositiveButton(result.getBtnOKtext(),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getUrl())));
                                                }
                                            });
                            // The cancel button is added only when the server marks it visible;
                            // its empty listener leaves only the dialog's default dismiss on
                            // click.
                            if(result.isBtnCANCELvisible()) {
                                alertBuilder.setNegativeButton(result.getBtnCANCELtext(), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {

                                    }
                                });
                            }
                            alertBuilder.show();
                        }
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    @SuppressLint("NewApi")
    private void checkNewApp() {
        AsyncTask<Void, Void, str_version> task = new AsyncTask<Void, Void, str_version>() {
            @Override
            protected str_version doInBackground(Void... params) {
                str_version result = null;
                try {
                    ApiServer api = new ApiServer();
                    result = api.getNewApp();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(final str_version result) {
                super.onPostExecute(result);

                if (!isFinishing()) {
                    if(result!=null) {
                        // Unlike checkVersion, this dialog appears for any non-null result, with
                        // no version comparison.
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ActivityMain.this, R.style.AlertDialogTheme)
                                .setTitle(result.getTitle())
                                .setMessage(result.getMessage())
                                .setCancelable(false)
                                .setPositiveButton(result.getBtnOKtext(),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getUrl())));
                                            }
                                        });
                        if(result.isBtnCANCELvisible()) {
                            alertBuilder.setNegativeButton(result.getBtnCANCELtext(), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {

                                }
                            });
                        }
                        alertBuilder.show();
                    }
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
