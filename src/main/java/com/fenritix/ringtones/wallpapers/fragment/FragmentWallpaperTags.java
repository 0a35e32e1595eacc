/*
 * Shows a list of wallpaper tags loaded from ApiServer on a background thread, and opens
 * ActivityWallpaperTag for the tapped tag. onCreateView builds the list, a loading footer and a
 * network-error footer, and an adapter over an empty list, then calls getCategories. getCategories
 * shows the loading footer while it fetches. On success it hands the new list to the adapter and
 * drops any retry receiver. On failure it shows the error footer and registers a CommandReceiver,
 * which runs getCategories again when an "internet_status" broadcast carries the command
 * "CONNECT". The receiver is unregistered after a later success or in onDestroy.
 */
package com.fenritix.ringtones.wallpapers.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.activity.ActivityWallpaper;
import com.fenritix.ringtones.wallpapers.activity.ActivityWallpaperTag;
import com.fenritix.ringtones.wallpapers.adapter.AdapterTags;
import com.fenritix.ringtones.wallpapers.classes.str_tag;
import com.fenritix.ringtones.wallpapers.function.ApiServer;
import com.fenritix.ringtones.wallpapers.function.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentWallpaperTags extends Fragment {

    private AdapterTags adapterCategories;
    private List<str_tag> list;
    private ListView lvList;
    private CommandReceiver commandReceiver;

    /**
     * Stores the flag in the arguments so it survives fragment recreation; onCreateView reads it
     * back with false as the default.
     */
    public static FragmentWallpaperTags newInstance(boolean viewTabs) {
        FragmentWallpaperTags fragmentWallpaperTags = new FragmentWallpaperTags();
        Bundle args = new Bundle();
        args.putBoolean("viewTabs", viewTabs);
        fragmentWallpaperTags.setArguments(args);
        return fragmentWallpaperTags;
    }

    /**
     * footer is the loading row and footerInternet the error row; getCategories swaps them on
     * lvList as the fetch state changes, so at most one is attached at a time.
     */
    private View footer;
    private View footerInternet;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view, container, false);

        // Requires arguments, as newInstance sets them; a fragment built without arguments gets
        // null here and throws.
        boolean isViewTabs = getArguments().getBoolean("viewTabs", false);
        if (isViewTabs) {
            LinearLayout llTabs = (LinearLayout) view.findViewById(R.id.TAB);
            llTabs.setVisibility(View.VISIBLE);
            AppCompatButton btnNew = (AppCompatButton) view.findViewById(R.id.TAB_NEW);
            AppCompatButton btnPopular = (AppCompatButton) view.findViewById(R.id.TAB_POPULAR);

            btnNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), ActivityWallpaper.class).putExtra("tab_posotion", 3));
                }
            });

            btnPopular.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), ActivityWallpaper.class).putExtra("tab_posotion", 2));
                }
            });
        }

        lvList = (ListView) view.findViewById(R.id.RINGTONES_LIST);

        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActivityWallpaperTag.class);
                // Both footers are added as not selectable, so clicks reach only real rows and
                // position indexes list directly. The cast requires str_tag to be Serializable, or
                // it throws ClassCastException.
                intent.putExtra("tag", (Serializable) list.get(position));
                startActivity(intent);
            }
        });

        Typeface ROBOTO_REGULAR = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, lvList, false);
        footerInternet = getActivity().getLayoutInflater().inflate(R.layout.footer_internet_error, lvList, false);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int statusBar = Utils.getStatusBarHeight(getActivity(), getResources());
        int navBar = Utils.getNavigationBarHeightForAll(getActivity(), 1);
        // One 48dp bar plus one pixel; at density 3.0 this is 48 * 3 + 1 = 145 px.
        int heightToolbar = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()) + 1;

        // The error footer fills the screen space left below the bars
        LinearLayout LYT_LIST = (LinearLayout) footerInternet.findViewById(R.id.FOOTER_LAYOUT);
        ViewGroup.LayoutParams params = LYT_LIST.getLayoutParams();
        // Example: a 1920 px screen with a 72 px status bar, a 144 px navigation bar and 145 px
        // bars gives 1920 - 72 - 144 - 290 = 1414 px.
        params.height = height - statusBar - navBar - (heightToolbar * 2);

        TextView footerTitle = (TextView) footer.findViewById(R.id.FOOTER_TITLE);
        TextView footerInternetTitle = (TextView) footerInternet.findViewById(R.id.FOOTER_TITLE);
        footerInternetTitle.setCompoundDrawablesWithIntrinsicBounds(null, Utils.setImageColor(ContextCompat.getDrawable(getActivity(), R.drawable.ic_warning_144dp), ContextCompat.getColor(getActivity(), R.color.colorAccent)), null, null);
        footerTitle.setTypeface(ROBOTO_REGULAR);
        footerInternetTitle.setTypeface(ROBOTO_REGULAR);

        list = new ArrayList<>();
        adapterCategories = new AdapterTags(getActivity(), list);

        // On older platforms a footer must be added before setAdapter so the ListView wraps the
        // adapter for footers. Adding one and then removing it keeps that wrapper, so the later
        // addFooterView calls in getCategories still work.
        lvList.addFooterView(footer, null, false);
        lvList.setAdapter(adapterCategories);
        lvList.removeFooterView(footer);

        getCategories();


        return view;
    }

    @Override
    public void onDestroy() {
        // Drops a receiver that a failed fetch left registered, so the activity does not keep
        // delivering broadcasts to a destroyed fragment.
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * Runs on THREAD_POOL_EXECUTOR, so the fetch runs in parallel and does not queue behind other
     * AsyncTasks on the serial executor; NewApi is suppressed for that call.
     */
    @SuppressLint("NewApi")
    private void getCategories() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                // Both footers are removed first so a retry never attaches a second copy; removing
                // a footer that is not attached only returns false.
                lvList.removeFooterView(footer);
                lvList.removeFooterView(footerInternet);
                lvList.addFooterView(footer, null, false);
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    ApiServer api = new ApiServer();
                    // Replaces the list field on the background thread; the adapter sees the new
                    // list only through updateList in onPostExecute. Any exception, including a
                    // network failure, yields 1.
                    list = api.getWallpapersTags();
                    return 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 1;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // The fragment may have been detached while the task ran, which makes getActivity
                // null, so no views are touched then.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    lvList.removeFooterView(footer);
                    if (result == 0) {
                        adapterCategories.updateList(list);
                        unregisterReceiver();
                    } else {
                        lvList.addFooterView(footerInternet, null, false);
                        // Retry once connectivity comes back
                        if (commandReceiver == null) {
                            IntentFilter intf = new IntentFilter("internet_status");
                            commandReceiver = new CommandReceiver();
                            getActivity().registerReceiver(commandReceiver, intf);
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reacts only to the command "CONNECT". A missing command extra throws inside the try and is
     * only printed. The receiver stays registered across retries until a fetch succeeds.
     */
    public class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getStringExtra("command").equals("CONNECT")) {
                    getCategories();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the field so that a later failure registers a fresh receiver. Failures, such as a
     * null activity or an already unregistered receiver, are swallowed.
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
