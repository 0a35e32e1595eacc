/*
 * Shows a paged list of ringtones for one category and sort order, with MoPub native ads placed
 * among the rows. Each page asks the server for count items from offset start. The next page loads
 * when scrolling stops within threshold rows of the end, and isUpdate keeps two loads from running
 * at once. Each load ends in one of three ways: a full page (0) allows more loads; a short page
 * (2) ends paging, because isUpdate stays true; a failure (1) shows the error footer and registers
 * a receiver that retries on "CONNECT". Category and sort are carried across recreation through
 * the saved state.
 */
package com.fenritix.ringtones.wallpapers.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.activity.ActivityRingtoneView;
import com.fenritix.ringtones.wallpapers.adapter.AdapterRingtones;
import com.fenritix.ringtones.wallpapers.classes.str_ringtone;
import com.fenritix.ringtones.wallpapers.classes.str_ringtones;
import com.fenritix.ringtones.wallpapers.function.ApiServer;
import com.fenritix.ringtones.wallpapers.function.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentRingtonesCategory extends Fragment {

    /**
     * Public sort values; newInstance callers pass one of them, and it goes to the server
     * unchanged as mSort.
     */
    public static final String SORT_DATE = "date";
    public static final String SORT_RATING = "rating";
    public static final String SORT_DOWNLOADS = "downloads";
    /**
     * Bundle keys for saving and restoring mSort and mCategory.
     */
    private static final String SORT_TYPE = "ringtones_sort_type";
    private static final String CATEGORY_NAME = "ringtones_cat_name";

    /**
     * Offset of the next page; it moves forward by count only after a fetch that did not throw.
     */
    private int start;
    private int count;
    /**
     * Number of rows before the end at which the next page is requested.
     */
    private int threshold;
    /**
     * True while a load is running, after a failure, and after a short page; scrolling starts a
     * load only when it is false.
     */
    private boolean isUpdate;

    private String mSort;
    private String mCategory;

    private CommandReceiver commandReceiver;

    private AdapterRingtones adapterRingtones;

    private ListView lvList;
    private View footer;
    private View footerInternet;
    private MoPubAdAdapter mAdAdapter;

    private List<str_ringtone> list = new ArrayList<>();

    /**
     * Sets the fields directly; onSaveInstanceState and onCreate carry them over when the fragment
     * is recreated.
     */
    public static FragmentRingtonesCategory newInstance(String category, String sort) {
        FragmentRingtonesCategory fragmentRingtones = new FragmentRingtonesCategory();
        fragmentRingtones.mSort = sort;
        fragmentRingtones.mCategory = category;
        return fragmentRingtones;
    }

    public FragmentRingtonesCategory() {
        // Defaults: pages of 20 starting at offset 0, with the next load starting 10 rows before
        // the end.
        this.count = 20;
        this.start = 0;
        this.threshold = 10;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only keys that are present are restored, so a missing key leaves the field as
        // newInstance set it.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SORT_TYPE))
                mSort = savedInstanceState.getString(SORT_TYPE);
            if (savedInstanceState.containsKey(CATEGORY_NAME))
                mCategory = savedInstanceState.getString(CATEGORY_NAME);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SORT_TYPE, mSort);
        outState.putString(CATEGORY_NAME, mCategory);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_view, container, false);

        lvList = (ListView) view.findViewById(R.id.RINGTONES_LIST);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The MoPub adapter maps a list row, which counts ad rows too, back to an index in
                // the ringtone list. Rows that give a negative index are ignored.
                int pos = mAdAdapter.getOriginalPosition(position);
                if (pos >= 0) {
                    Intent intent = new Intent(getActivity(), ActivityRingtoneView.class).putExtra("str_ringtone", (Serializable) list.get(pos));
                    startActivity(intent);
                }
            }
        });
        lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int first = view.getFirstVisiblePosition();
                int count = view.getChildCount();
                int adapt = adapterRingtones.getCount();
                // Checked only when scrolling comes to rest. With the first visible row at 5, 8
                // rows on screen and 20 items, 13 >= 20-10, so a load starts.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (first + count >= adapt - threshold && !isUpdate) {
                        // Set before the call so later idle events cannot start a second load.
                        isUpdate = true;
                        getRingtones();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        Typeface robotoRegular = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Regular.ttf");

        footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, lvList, false);

        footerInternet = getActivity().getLayoutInflater().inflate(R.layout.footer_internet_error, lvList, false);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int statusHeight = Utils.getStatusBarHeight(getActivity(), getResources());
        int navigationHeight = Utils.getNavigationBarHeightForAll(getActivity(), 1);
        int actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()) + 1;

        LinearLayout llFooterLayout = (LinearLayout) footerInternet.findViewById(R.id.FOOTER_LAYOUT);
        // The error footer is sized to fill the visible area below the bars, as the categories
        // list does.
        llFooterLayout.getLayoutParams().height = screenHeight - statusHeight - navigationHeight - (actionBarHeight * 2);

        TextView tvFooterTitle = (TextView) footer.findViewById(R.id.FOOTER_TITLE);
        TextView tvFooterInternetTitle = (TextView) footerInternet.findViewById(R.id.FOOTER_TITLE);

        // Puts the warning icon, tinted with the accent color, above the error text.
        tvFooterInternetTitle.setCompoundDrawablesWithIntrinsicBounds(
                null,
                Utils.setImageColor(
                        ContextCompat.getDrawable(getActivity(), R.drawable.ic_warning_144dp),
                        ContextCompat.getColor(getActivity(), R.color.colorAccent)),
                null,
                null
        );

        tvFooterTitle.setTypeface(robotoRegular);
        tvFooterInternetTitle.setTypeface(robotoRegular);

        // When the view is recreated, list and start keep their values. The new adapter then shows
        // the rows already loaded, and getRingtones asks for the page after them.
        if (list == null) {
            list = new ArrayList<>();
            start = 0;
        }

        adapterRingtones = new AdapterRingtones(getActivity(), list);

        // The footers are added before setAdapter so they can be swapped later, then removed right
        // after.
        lvList.addFooterView(footerInternet, null, false);
        lvList.addFooterView(footer, null, false);

        // Ads are drawn into ads_native using these view ids. The server decides where ads go, and
        // the MoPub adapter wraps the ringtone adapter, so the list sees both.
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.ads_native)
                .iconImageId(R.id.native_ad_icon_image)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text)
                .privacyInformationIconImageId(R.id.native_ad_daa_icon_image)
                .build();
        MoPubNativeAdPositioning.MoPubServerPositioning adPositioning = MoPubNativeAdPositioning.serverPositioning();
        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        mAdAdapter = new MoPubAdAdapter(getActivity(), adapterRingtones, adPositioning);
        mAdAdapter.registerAdRenderer(adRenderer);
        lvList.setAdapter(mAdAdapter);

        lvList.removeFooterView(footer);
        lvList.removeFooterView(footerInternet);

        getRingtones();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads are requested with the ad unit id from resources on every resume.
        mAdAdapter.loadAds(getString(R.string.mopub_native_ringtones));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ad adapter is destroyed together with the view; onCreateView builds a new one.
        if (mAdAdapter != null) {
            mAdAdapter.destroy();
            mAdAdapter = null;
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private void getRingtones() {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                lvList.removeFooterView(footer);
                lvList.removeFooterView(footerInternet);
                // Exactly one loading footer shows while a page is fetched.
                lvList.addFooterView(footer, null, false);
                isUpdate = true;
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    ApiServer api = new ApiServer();
                    // The null argument is passed as it stands.
                    str_ringtones result = api.getRingtonesCategory(mCategory, start, count, null, mSort, getActivity());
                    // The list is filled on the worker thread; the adapter only sees the change in
                    // onPostExecute.
                    list.addAll(result.getCategoriesList());
                    start = start + count;
                    // A full page gives 0 and anything shorter gives 2; with count 20, 7 items
                    // give 2, yet start still moves forward by 20.
                    return result.getCategoriesList().size() == count ? 0 : 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only through an exception. start is not advanced, so a retry asks for
                // the same page.
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                switch (result) {
                    case 0:
                        adapterRingtones.updateList(list);
                        // After a full page, the loading footer stays at the bottom and further
                        // loads are allowed again.
                        isUpdate = false;
                        unregisterReceiver();
                        break;
                    case 1:
                        // isUpdate stays true here, so scrolling starts no new load; only a
                        // "CONNECT" broadcast retries.
                        lvList.addFooterView(footerInternet, null, false);
                        lvList.removeFooterView(footer);
                        if (commandReceiver == null) {
                            IntentFilter intf = new IntentFilter("internet_status");
                            commandReceiver = new CommandReceiver();
                            getActivity().registerReceiver(commandReceiver, intf);
                        }
                        break;
                    case 2:
                        // A short page is the last one. The footer is removed, and isUpdate stays
                        // true, so no more pages are asked for.
                        adapterRingtones.updateList(list);
                        lvList.removeFooterView(footer);
                        unregisterReceiver();
                        break;
                }
            }
        };
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    public class CommandReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast with no "command" extra throws inside the try and is only logged.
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
     * Does nothing when no receiver is held. Exceptions, for example when the fragment is
     * detached, are swallowed, and the field stays set.
     */
    private void unregisterReceiver() {
        try {
            if (commandReceiver != null) {
                getActivity().unregisterReceiver(commandReceiver);
                commandReceiver = null;
            }
        } catch (Exception e) {
        }
    }
}
