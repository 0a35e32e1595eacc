/*
 * Shows one of three ringtone lists (featured, popular or new), chosen by mType, in a ListView.
 * Its rows are interleaved with MoPub native ads by wrapping AdapterRingtones in a MoPubAdAdapter.
 * onCreateView builds the views and starts getRingtones, an AsyncTask that fetches the chosen list
 * from ApiServer and then either fills the adapter or shows a full-height error footer. After a
 * failure, a broadcast receiver listens for an "internet_status" CONNECT command and reruns the
 * fetch; it is unregistered on success and in onDestroy. An optional promo header, whose text and
 * visibility come from the "settings" preferences, is attached on resume and can be dismissed for
 * good.
 */
package com.fenritix.ringtones.wallpapers.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.fenritix.ringtones.wallpapers.MobogemApp;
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

public class FragmentRingtones extends Fragment {

    //Views
    private ListView lvList;
    private TextView tvHeaderPromoTitle;
    private MoPubAdAdapter mAdAdapter;

    private View footer;
    private View footerInternet;

    private View headerPromo;

    //Arrays
    private List<str_ringtone> list;

    //Adapters
    private AdapterRingtones adapterRingtones;

    /**
     * Values of mType; each selects one ApiServer call in getRingtones, and any other value makes
     * the fetch fail.
     */
    public static final int TYPE_FEATURED = 1;
    public static final int TYPE_POPULAR = 2;
    public static final int TYPE_NEW = 3;

    private static final String TYPE_ID = "ringtones_type_id";
    /**
     * Set directly by newInstance instead of through arguments, so it survives re-creation only
     * through onSaveInstanceState; a value not saved that way stays 0, which matches none of the
     * three types.
     */
    private int mType;

    //Sets
    public static FragmentRingtones newInstance(int type) {
        FragmentRingtones fragment = new FragmentRingtones();
        fragment.mType = type;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the type saved by onSaveInstanceState when the system re-creates the fragment.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(TYPE_ID)) {
                mType = savedInstanceState.getInt(TYPE_ID);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TYPE_ID, mType);
    }

    @Override
    public void onDestroy() {
        // Drops the connectivity receiver so it does not stay registered with the activity after
        // the fragment is gone.
        unregisterReceiver();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view, container, false);

        //Init View
        lvList = (ListView) view.findViewById(R.id.RINGTONES_LIST);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tap positions count the header and ad rows. Subtract headers to get the ad
                // adapter's position, then map it to the list, e.g. promo shown, no ads, row 3
                // gives item 2.
                int positionOriginal = mAdAdapter.getOriginalPosition(position - lvList.getHeaderViewsCount());
                // Reads from the list field, which getRingtones replaces on success, so the index
                // matches the rows the adapter was last given.
                Intent intent = new Intent(getActivity(), ActivityRingtoneView.class)
                        .putExtra("str_ringtone", (Serializable) list.get(positionOriginal));
                startActivity(intent);
            }
        });

        //Font
        final Typeface typefaceRoboto = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        //Footer and header
        footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, lvList, false);
        footerInternet = getActivity().getLayoutInflater().inflate(R.layout.footer_internet_error, lvList, false);
        headerPromo = getActivity().getLayoutInflater().inflate(R.layout.header_promo, lvList, false);

        //Footer Height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int statusBarHeight = Utils.getStatusBarHeight(getActivity(), getResources());
        int navigationBarHeight = Utils.getNavigationBarHeightForAll(getActivity(), Configuration.ORIENTATION_PORTRAIT);
        int actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()) + 1;
        LinearLayout footerInternetLayout = (LinearLayout) footerInternet.findViewById(R.id.FOOTER_LAYOUT);
        // Footer height is the screen minus the status bar, the navigation bar and two 48dp bars
        // of one extra pixel each, e.g. 1920 - 72 - 144 - 2 * 145 = 1414 px at density 3.
        footerInternetLayout.getLayoutParams().height = displayHeight - statusBarHeight - navigationBarHeight - (actionBarHeight * 2);

        TextView footerTitle = (TextView) footer.findViewById(R.id.FOOTER_TITLE);
        TextView footerInternetTitle = (TextView) footerInternet.findViewById(R.id.FOOTER_TITLE);
        tvHeaderPromoTitle = (TextView) headerPromo.findViewById(R.id.HEADER_TITLE);

        ImageView ivHeaderDone = (ImageView) headerPromo.findViewById(R.id.HEADER_DONE);

        Drawable icDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_warning_144dp);
        icDrawable = Utils.setImageColor(icDrawable, ContextCompat.getColor(getActivity(), R.color.colorAccent));
        footerInternetTitle.setCompoundDrawablesWithIntrinsicBounds(null, icDrawable, null, null);

        footerTitle.setTypeface(typefaceRoboto);
        footerInternetTitle.setTypeface(typefaceRoboto);
        tvHeaderPromoTitle.setTypeface(typefaceRoboto);

        // Dismissing the promo removes the header and stores the flag that onResume checks, so the
        // promo stays hidden in later sessions too.
        ivHeaderDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvList.removeHeaderView(headerPromo);

                SharedPreferences sp = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor spEditor = sp.edit();
                spEditor.putBoolean("message_promo_visible", false);
                spEditor.apply();
            }
        });

        //Promo
        SharedPreferences sp = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The text is set here, but the header is only attached in onResume, and only when this
        // text is not empty.
        String typeString = sp.getString("message_promo", "");
        tvHeaderPromoTitle.setText(typeString);

        //Adapter
        list = new ArrayList<>();
        adapterRingtones = new AdapterRingtones(getActivity(), list);

        //Bind Adapter
        lvList.addHeaderView(headerPromo, null, false);
        lvList.addFooterView(footer, null, false);
        lvList.addFooterView(footerInternet, null, false);
        final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.ads_native)
                .iconImageId(R.id.native_ad_icon_image)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text)
                .privacyInformationIconImageId(R.id.native_ad_daa_icon_image)
                .build();
        // Ad slots come from server positioning, so ad rows are inserted among the ringtone rows
        // and tap positions must go through getOriginalPosition.
        MoPubNativeAdPositioning.MoPubServerPositioning adPositioning = MoPubNativeAdPositioning.serverPositioning();
        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        mAdAdapter = new MoPubAdAdapter(getActivity(), adapterRingtones, adPositioning);
        mAdAdapter.registerAdRenderer(adRenderer);
        lvList.setAdapter(mAdAdapter);
        lvList.removeFooterView(footer);
        lvList.removeFooterView(footerInternet);
        lvList.removeHeaderView(headerPromo);

        // Only the featured tab turns on advertising-id collection for the app-wide analytics
        // tracker.
        if (mType == TYPE_FEATURED) {
            // Get tracker.
            Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
            t.enableAdvertisingIdCollection(true);
        }

        // A fetch starts every time the view is created, not only on first creation.
        getRingtones();
        return view;
    }

    @Override
    public void onResume() {
        SharedPreferences sp = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        String message = sp.getString("message_promo", "");
        boolean isVisibleMessage = sp.getBoolean("message_promo_visible", true);

        // The flag defaults to true, so the promo shows until dismissed; removing the header
        // before adding it keeps a single header when onResume runs repeatedly.
        if (isVisibleMessage) {
            if (!message.equals("")) {
                lvList.removeHeaderView(headerPromo);
                lvList.addHeaderView(headerPromo, null, false);

                tvHeaderPromoTitle.setText(message);
            }
        }

        // Ads are requested again on each resume, using the ad unit id from resources.
        mAdAdapter.loadAds(getString(R.string.mopub_native_ringtones));
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ad adapter is released with the view; the next onCreateView builds a new one.
        if (mAdAdapter != null) {
            mAdAdapter.destroy();
            mAdAdapter = null;
        }
    }

    //GetData
    @SuppressLint("NewApi")
    private void getRingtones() {
        // executeOnExecutor with the thread pool lets this task run alongside other AsyncTasks
        // instead of waiting in the default serial queue; NewApi is suppressed for this call.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                // Removing both footers first means a retry never stacks a second loading footer
                // or leaves the error footer showing.
                lvList.removeFooterView(footer);
                lvList.removeFooterView(footerInternet);
                lvList.addFooterView(footer, null, false);
                super.onPreExecute();
            }

            @Override
            @SuppressWarnings("all")
            protected Integer doInBackground(Void... params) {
                try {
                    ApiServer apiServer = new ApiServer();

                    // Returns 0 on success; an exception or an unknown mType falls through to 1.
                    switch (mType) {
                        case TYPE_FEATURED: {
                            //GetData
                            str_ringtones result = apiServer.getRingtonesFeatured();
                            // The field is replaced on the background thread; the adapter only
                            // sees the new list when onPostExecute passes it to updateList.
                            list = result.getCategoriesList();
                            return 0;
                        }
                        case TYPE_POPULAR: {
                            //GetData
                            str_ringtones result = apiServer.getRingtonesPopular();
                            list = result.getCategoriesList();
                            return 0;
                        }
                        case TYPE_NEW: {
                            //GetData
                            str_ringtones result = apiServer.getRingtonesNew();
                            list = result.getCategoriesList();
                            return 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Skips all view work if the fragment lost its activity, or the activity is
                // finishing, while the fetch ran.
                if (getActivity() != null) {
                    if (!getActivity().isFinishing()) {
                        lvList.removeFooterView(footer);
                        if (result == 0) {
                            // Success also drops any receiver registered by an earlier failure.
                            adapterRingtones.updateList(list);
                            unregisterReceiver();
                        } else {
                            lvList.addFooterView(footerInternet, null, false);

                            //BroadCast
                            if (commandReceiver == null) {
                                IntentFilter intf = new IntentFilter("internet_status");
                                commandReceiver = new CommandReceiver();
                                getActivity().registerReceiver(commandReceiver, intf);
                            }
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //Broadcast
    private CommandReceiver commandReceiver;

    /**
     * Registered with the activity only after a failed fetch; a CONNECT command restarts the
     * fetch, and an intent with no command extra throws inside the try and is only logged.
     */
    public class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String command = intent.getStringExtra("command");
                if (command.equals("CONNECT")) {
                    getRingtones();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when no receiver is registered; clearing the field lets a later failure
     * register again, and any exception, such as one from a missing activity, is ignored.
     */
    private void unregisterReceiver() {
        try {
            if (commandReceiver != null) {
                getActivity().unregisterReceiver(commandReceiver);
                commandReceiver = null;
            }
        } catch (Exception ignored) {
        }
    }
}
