/*
 * Shows the ringtone categories loaded from the server, with an optional promo header and a
 * loading or network-error footer. onCreateView builds the list and its extra views, then starts
 * getCategories, which loads the categories on a worker thread and updates the UI on the main
 * thread. If the load fails, the error footer is shown and a CommandReceiver is registered for
 * "internet_status" broadcasts; a "CONNECT" command runs the load again. The receiver is
 * unregistered once a load succeeds or the fragment is destroyed. Whether the promo header shows
 * depends on the "settings" shared preferences, which onResume reads and the header's done button
 * changes.
 */
package com.fenritix.ringtones.wallpapers.fragment;

import android.annotation.SuppressLint;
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
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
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

import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.activity.ActivityRingtones;
import com.fenritix.ringtones.wallpapers.activity.ActivityRingtonesCategory;
import com.fenritix.ringtones.wallpapers.adapter.AdapterCategories;
import com.fenritix.ringtones.wallpapers.classes.str_categories;
import com.fenritix.ringtones.wallpapers.classes.str_category;
import com.fenritix.ringtones.wallpapers.function.ApiServer;
import com.fenritix.ringtones.wallpapers.function.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentRingtonesCategories extends Fragment {

    /**
     * Non-null only while registered after a failed load; unregisterReceiver clears it.
     */
    private CommandReceiver commandReceiver;

    private AdapterCategories adapterCategories;

    private ListView lvList;
    private View footer;
    private View footerInternet;
    private View headerPromo;
    private TextView tvHeaderPromoTitle;

    /**
     * doInBackground replaces this field with the server's list, and item clicks index into
     * whichever list it holds at that moment.
     */
    private List<str_category> list;

    /**
     * @param viewTabs - whether to display tabs or not
     * @return A new instance of fragment FragmentRingtonesCategories.
     */
    public static FragmentRingtonesCategories newInstance(boolean viewTabs) {
        FragmentRingtonesCategories f = new FragmentRingtonesCategories();
        Bundle args = new Bundle();
        // onCreateView reads this key with a default of false.
        args.putBoolean("viewTabs", viewTabs);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_view, container, false);

        // Tab buttons appear only when newInstance was given true; otherwise the tab row keeps its
        // layout visibility.
        boolean isViewTabs = getArguments().getBoolean("viewTabs", false);
        if (isViewTabs) {
            LinearLayout llTabs = (LinearLayout) view.findViewById(R.id.TAB);
            llTabs.setVisibility(View.VISIBLE);
            AppCompatButton btnNew = (AppCompatButton) view.findViewById(R.id.TAB_NEW);
            AppCompatButton btnPopular = (AppCompatButton) view.findViewById(R.id.TAB_POPULAR);
            btnNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens ActivityRingtones with "tab_posotion" 3; the Popular button below
                    // passes 2.
                    startActivity(new Intent(
                            getActivity(), ActivityRingtones.class)
                            .putExtra("tab_posotion", 3)
                    );
                }
            });
            btnPopular.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(
                            getActivity(), ActivityRingtones.class)
                            .putExtra("tab_posotion", 2)
                    );
                }
            });
        }

        lvList = (ListView) view.findViewById(R.id.RINGTONES_LIST);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows shift the list positions, so the header count is subtracted; with
                // the promo header shown, position 1 maps to list index 0.
                position = position - lvList.getHeaderViewsCount();
                Intent intent = new Intent(getActivity(), ActivityRingtonesCategory.class);
                intent.putExtra("str_category", (Serializable) list.get(position));
                startActivity(intent);
            }
        });
        // The adapter starts with this empty list; a successful load hands it the new list through
        // updateList.
        list = new ArrayList<>();
        adapterCategories = new AdapterCategories(getActivity(), list);

        Typeface robotoRegular = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Regular.ttf");

        footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, lvList, false);

        footerInternet = getActivity().getLayoutInflater().inflate(R.layout.footer_internet_error, lvList, false);

        headerPromo = getActivity().getLayoutInflater().inflate(R.layout.header_promo, lvList, false);

        // The error footer is sized to fill the visible area below the bars.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int statusHeight = Utils.getStatusBarHeight(getActivity(), getResources());
        int navigationHeight = Utils.getNavigationBarHeightForAll(getActivity(), 1);
        // 48dp converted to pixels plus one; at density 3 that is 145 px, so a 1920 px screen with
        // a 72 px status bar and a 144 px navigation bar gives 1920-72-144-290 = 1414 px.
        int actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()) + 1;

        LinearLayout llFooterLayout = (LinearLayout) footerInternet.findViewById(R.id.FOOTER_LAYOUT);
        llFooterLayout.getLayoutParams().height = screenHeight - statusHeight - navigationHeight - (actionBarHeight * 2);

        TextView tvFooterTitle = (TextView) footer.findViewById(R.id.FOOTER_TITLE);
        TextView tvFooterInternetTitle = (TextView) footerInternet.findViewById(R.id.FOOTER_TITLE);
        tvHeaderPromoTitle = (TextView) headerPromo.findViewById(R.id.HEADER_TITLE);
        ImageView ivHeaderDone = (ImageView) headerPromo.findViewById(R.id.HEADER_DONE);

        tvFooterTitle.setTypeface(robotoRegular);
        tvFooterInternetTitle.setTypeface(robotoRegular);
        tvHeaderPromoTitle.setTypeface(robotoRegular);

        ivHeaderDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header is hidden at once, and the stored false flag stops onResume from
                // adding it back later.
                lvList.removeHeaderView(headerPromo);
                SharedPreferences sp = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("message_promo_visible", false);
                editor.commit();
            }
        });

        SharedPreferences sp = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The text is set here, but the header only appears when onResume finds the promo visible
        // and non-empty.
        String promo = sp.getString("message_promo", "");
        tvHeaderPromoTitle.setText(promo);

        // Each extra view is added once before setAdapter, which makes the ListView wrap the
        // adapter so views can be added and removed later. Older platform versions do not allow
        // this after setAdapter.
        lvList.addHeaderView(headerPromo, null, false);
        lvList.addFooterView(footer, null, false);
        lvList.addFooterView(footerInternet, null, false);
        lvList.setAdapter(adapterCategories);

        // Remove initial
        lvList.removeFooterView(footer);
        lvList.removeFooterView(footerInternet);
        lvList.removeHeaderView(headerPromo);

        getCategories();

        return view;
    }

    @Override
    public void onResume() {
        // The visibility flag defaults to true, so a promo shows until its done button is tapped.
        SharedPreferences sp = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        String promo = sp.getString("message_promo", "");
        boolean isPromo = sp.getBoolean("message_promo_visible", true);
        if (isPromo && !promo.equals("")) {
            // The header is removed before it is added, so repeated resumes never add it twice.
            lvList.removeHeaderView(headerPromo);
            lvList.addHeaderView(headerPromo, null, false);
            tvHeaderPromoTitle.setText(promo);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Drops any receiver still waiting after a failed load.
        unregisterReceiver();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private void getCategories() {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                // Both footers are removed before the loading footer is added, so exactly one
                // footer shows, even on a retry after an error.
                lvList.removeFooterView(footer);
                lvList.removeFooterView(footerInternet);
                lvList.addFooterView(footer, null, false);
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    ApiServer api = new ApiServer();
                    // This runs on a worker thread. Any exception while fetching or reading the
                    // result gives 1, and the list field is then left as it was.
                    final str_categories result = api.getRingtonesList(getActivity());
                    list = result.getCategoriesList();
                } catch (Exception e) {
                    e.printStackTrace();
                    return 1;
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // The load can finish after the fragment has left its activity; the UI is then
                // left alone.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                lvList.removeFooterView(footer);
                if (result == 0) {
                    // Success: the adapter receives the new list, and the retry receiver is no
                    // longer needed.
                    adapterCategories.updateList(list);
                    unregisterReceiver();
                } else {
                    lvList.addFooterView(footerInternet, null, false);
                    // Registered only once, so repeated failures keep the same receiver.
                    if (commandReceiver == null) {
                        IntentFilter intf = new IntentFilter("internet_status");
                        commandReceiver = new CommandReceiver();
                        getActivity().registerReceiver(commandReceiver, intf);
                    }
                }
            }
        };
        // From API 11 onward, plain execute() runs tasks one at a time, so the thread pool
        // executor is picked explicitly there.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Listens for "internet_status" broadcasts while a load has failed. Only the "CONNECT" command
     * starts a new load.
     */
    public class CommandReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast with no "command" extra throws inside the try and is only logged.
                if (intent.getStringExtra("command").equals("CONNECT")) {
                    getCategories();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when no receiver is held. Any exception, for example when the fragment is no
     * longer attached, is swallowed, and the field then stays set.
     */
    private void unregisterReceiver() {
        try {
            if (commandReceiver != null) {
                getActivity().unregisterReceiver(commandReceiver);
                commandReceiver = null;
            }
        } catch (Exception e) {  }
    }

}
