/*
 * Lets the user pick a contact and sets that contact's custom ringtone to the URI in the launching
 * intent's data. The contact list comes from Utils.getContacts, is filtered by the toolbar search
 * text, and is shown by AdapterContacts. On Android M and later getContacts first checks both
 * contact permissions; if either is missing, it asks for them and shows a full-height footer with
 * a retry button instead of rows, and onRequestPermissionsResult reloads with the last query once
 * all are granted. Tapping a contact writes the ringtone, shows a toast and closes the screen.
 */
package com.fenritix.ringtones.wallpapers.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenritix.ringtones.wallpapers.MobogemApp;
import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.adapter.AdapterContacts;
import com.fenritix.ringtones.wallpapers.classes.str_contact;
import com.fenritix.ringtones.wallpapers.function.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChooseContactActivity extends AppCompatActivity {
    /**
     * Ringtone to assign, taken from the intent data.
     */
    private Uri mRingtoneUri;
    private ListView listContact;
    private AdapterContacts adapterContacts;
    /**
     * Replaced on each reload, so click positions index the list last handed to the adapter.
     */
    private List<str_contact> list;
    private View footerPermission;
    /**
     * Last search text, kept so a reload after a permission grant uses the same filter.
     */
    private String search = "";
    /**
     * Request code sent with the contacts permission request.
     */
    private final int PERMISSIONS_WRITE_CONTACTS = 2;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent intent = getIntent();
        mRingtoneUri = intent.getData();

        // Without a ringtone URI there is nothing to assign, so the screen closes without setting
        // a layout.
        if (mRingtoneUri == null) finish();
        else {
            setContentView(R.layout.activity_choose_contacts);
            setTitle(R.string.choose_contact_title);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            listContact = (ListView) findViewById(R.id.RINGTONES_LIST);
            Typeface typeRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

            // Placeholder shown as a list footer while the contacts permissions are not granted. Its
            // button asks for them again.
            footerPermission = getLayoutInflater().inflate(R.layout.footer_permission_error, listContact, false);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;

            int statusHeight = Utils.getStatusBarHeight(getApplicationContext(), getResources());
            int navigationHeight = Utils.getNavigationBarHeightForAll(getApplicationContext(), Configuration.ORIENTATION_PORTRAIT);
            // The toolbar height is taken as 48dp plus one pixel; at density 3.0 that is 145 px.
            int actionBar = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()) + 1;

            LinearLayout llFooterPermission = (LinearLayout) footerPermission.findViewById(R.id.FOOTER_LAYOUT);
            // The footer fills the space below the toolbar, e.g. 1920 - 72 status - 144 navigation
            // - 145 toolbar = 1559 px on a 1920-pixel-high portrait screen.
            llFooterPermission.getLayoutParams().height = screenHeight - statusHeight - navigationHeight - actionBar;

            TextView tvFooterPermissionTitle = (TextView) footerPermission.findViewById(R.id.FOOTER_TITLE);
            // The warning icon is tinted with the accent colour and placed above the title text.
            tvFooterPermissionTitle.setCompoundDrawablesWithIntrinsicBounds(null, Utils.setImageColor(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_warning_144dp), ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)), null, null);
            tvFooterPermissionTitle.setTypeface(typeRegular);

            Button btnRequestPermission = (Button) footerPermission.findViewById(R.id.FOOTER_BUTTON);
            btnRequestPermission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retrying runs the permission check again with an empty filter.
                    getContacts("");
                }
            });

            list = new ArrayList<>();

            // Adding the footer before setAdapter and removing it after makes the ListView wrap
            // the adapter, which older Android versions require before a footer can be added again
            // later.
            listContact.addFooterView(footerPermission, null, false);
            adapterContacts = new AdapterContacts(this, list);
            listContact.setAdapter(adapterContacts);
            listContact.removeFooterView(footerPermission);

            listContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position,
                                        long arg3) {
                    // The footer is added as not selectable and sits after the rows, so a clicked
                    // position maps straight onto an index in list.
                    assignRingtoneToContact(position);
                }
            });

            getContacts("");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search field reloads contacts on every change of its text, while submitting does
        // nothing more.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Stored before loading so that a later permission grant can repeat this filter.
                search = newText;
                getContacts(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void assignRingtoneToContact(int position) {
        str_contact item = list.get(position);
        String id = String.valueOf(item.getId());
        String name = item.getDisplay_name();
        // Appending the contact's row id to Contacts.CONTENT_URI addresses that single contact for
        // the update.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
        ContentValues cv = new ContentValues();
        // Stores the ringtone URI as text in the contact's custom ringtone column; the update
        // needs the write contacts permission.
        cv.put(ContactsContract.Contacts.CUSTOM_RINGTONE, mRingtoneUri.toString());
        getContentResolver().update(uri, cv, null, null);
        Toast.makeText(this, getResources().getText(R.string.success_contact_ringtone) + " " + name, Toast.LENGTH_SHORT).show();
        // The screen closes after one assignment.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once every permission asked for is granted, the list reloads with the last query. On
        // denial the footer stays visible.
        boolean granted = grantResults.length > 0;
        // An empty result array, which the platform returns when the request is interrupted,
        // counts as denied; e.g. [GRANTED, DENIED] also gives false.
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        if (granted) getContacts(search);
    }

    /**
     * Reloads the contact list for a filter, or shows the permission footer and requests the
     * permissions to read and write contacts when one is not held.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void getContacts(String search) {
        // Removed first so the footer is never added twice and disappears once the permissions are
        // held.
        listContact.removeFooterView(footerPermission);
        // Below M, permissions are granted at install, so the contacts are read directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are requested together even when only one is missing; the
                // answer arrives in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS}, PERMISSIONS_WRITE_CONTACTS);
                listContact.addFooterView(footerPermission, null, false);
                return;
            }
        }

        // The parameter, not the field, is the filter here; an empty string is passed on first
        // load and from the retry button.
        list = Utils.getContacts(this, search);
        adapterContacts.updateList(list);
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
        // Each analytics start here has a matching stop in onStop under the same resource check.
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
