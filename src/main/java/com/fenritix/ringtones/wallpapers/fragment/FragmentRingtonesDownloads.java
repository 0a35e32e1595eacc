/*
 * Shows the user's downloaded ringtones in a list with MoPub native ads mixed in, and lets the
 * user open or delete each one. onCreateView builds the list, a loading footer, an empty-list
 * footer and a MoPubAdAdapter wrapping AdapterRingtones, then calls getRingtones. getRingtones
 * reads the downloads from ActivityRingtones.database on a background thread and hands the result
 * to the adapter. The list field is shared by the click handler, the delete dialog and the loader,
 * and ad rows shift positions, so clicks are mapped back through the ad adapter. Ads are requested
 * in onResume and destroyed in onDestroyView, which also clears the ad adapter reference.
 */
package com.fenritix.ringtones.wallpapers.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenritix.ringtones.wallpapers.activity.ActivityRingtones;
import com.fenritix.ringtones.wallpapers.adapter.AdapterRingtones;
import com.fenritix.ringtones.wallpapers.classes.str_ringtone;
import com.fenritix.ringtones.wallpapers.function.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentRingtonesDownloads extends Fragment {
    // VARIABLE MOPUB NATIVE ADS
    private MoPubAdAdapter mAdAdapter;

    private ListView lvList;

    /**
     * Backing data for the rows; replaced as a whole by the background load and shrunk by
     * deletions.
     */
    private List<str_ringtone> list;
    private AdapterRingtones adapterRingtones;

    /**
     * footer shows while loading; footerEmpty appears only when a finished load or a deletion
     * leaves zero ringtones.
     */
    private View footer, footerEmpty;

    public FragmentRingtonesDownloads() {
    }

    public static FragmentRingtonesDownloads newInstance() {
        return new FragmentRingtonesDownloads();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view, container, false);

        // INIT VIEW
        lvList = (ListView) view.findViewById(R.id.RINGTONES_LIST);

        // OPEN RINGTONE VIEW WITH SHARED ELEMENT TRANSITION
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions also count ad rows, so the position is mapped back to an
                // index in list; with an ad at row 2, tapping row 3 gives index 2.
                int pos = mAdAdapter.getOriginalPosition(position);

                // The whole ringtone object is passed as a Serializable extra under
                // "str_ringtone", so str_ringtone must implement Serializable or this cast throws.
                Intent intent = new Intent(getActivity(), ActivityRingtoneView.class).putExtra("str_ringtone", (Serializable) list.get(pos));
                String transitionName = getString(R.string.transition_ringtone);

                // The tapped row becomes the shared element, matched in the opened screen by the
                // transition name string.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, transitionName);
                ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
            }
        });

        final Typeface typefaceRoboto = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        // CREATE FOOTER
        footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, lvList, false);
        footerEmpty = getActivity().getLayoutInflater().inflate(R.layout.footer_list_empty, lvList, false);

        // EMPTY FOOTER FILLS THE VISIBLE SCREEN AREA
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int mStatusBarHeight = Utils.getStatusBarHeight(getActivity(), getResources());
        int mNavigationBarHeight = Utils.getNavigationBarHeightForAll(getActivity(), 1);
        // 48dp converted to pixels plus one, truncated to int; at density 3.0 that is 144 + 1 =
        // 145.
        int mActionBarHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()) + 1);

        LinearLayout llFooter = (LinearLayout) footerEmpty.findViewById(R.id.FOOTER_LAYOUT);
        // Screen height minus status bar, navigation bar and two 48dp bars; for example 1920 - 72
        // - 144 - 2 * 145 = 1414 pixels.
        llFooter.getLayoutParams().height = height - mStatusBarHeight - mNavigationBarHeight - (mActionBarHeight * 2);

        TextView tvFooterTitle = (TextView) footer.findViewById(R.id.FOOTER_TITLE);

        TextView tvFooterInternetTitle = (TextView) footerEmpty.findViewById(R.id.FOOTER_TITLE);
        // Tints the warning icon with the accent color and places it above the empty-list title.
        tvFooterInternetTitle.setCompoundDrawablesWithIntrinsicBounds(null, Utils.setImageColor(ContextCompat.getDrawable(getActivity(), R.drawable.ic_warning_144dp), ContextCompat.getColor(getActivity(), R.color.colorAccent)), null, null);

        // LOAD TYPEFACE
        tvFooterTitle.setTypeface(typefaceRoboto);
        tvFooterInternetTitle.setTypeface(typefaceRoboto);

        list = new ArrayList<>();
        adapterRingtones = new AdapterRingtones(getActivity(), list, true, new AdapterRingtones.DialogInterface() {
            @Override
            public void onDelete(final str_ringtone ringtone) {
                // The dialog is not cancelable, so only its two buttons close it; confirming
                // removes the database entry, then the file, then the list row.
                new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                        .setTitle(R.string.dialog_remove_ringtone_title)
                        .setMessage(getString(R.string.dialog_remove_ringtone_text,ringtone.getTitle()))
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_rate_done, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // REMOVE RINGTONE FROM DOWNLOADS DATABASE
                                ActivityRingtones.database.removeRingtoneDownloads(ringtone);

                                // DELETE FILE
                                File ringtoneFile = new File(ringtone.getDownloadPath());
                                // The boolean result of delete is ignored, so the database and
                                // list updates go ahead whether or not the file existed.
                                ringtoneFile.delete();

                                // REMOVE RINGTONE FROM LIST
                                list.remove(ringtone);
                                // The adapter is given the same list object again so it redraws;
                                // when the last item goes, the empty footer is added.
                                adapterRingtones.updateList(list);

                                // CHECK LIST EMPTY
                                if (list.size() == 0)
                                    lvList.addFooterView(footerEmpty, null, false);
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // DO NOTHING
                            }
                        })
                        .show();
            }
        });

        // ADD FOOTER VIEWS
        lvList.addFooterView(footer, null, false);
        // Adding footers before setAdapter makes the ListView wrap the adapter in a header/footer
        // adapter. Older Android versions need this for addFooterView and removeFooterView to work
        // after the adapter is set. Both footers are removed again right after setAdapter.
        lvList.addFooterView(footerEmpty, null, false);

        // INIT AD VIEW BUILDER
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.ads_native)
                .iconImageId(R.id.native_ad_icon_image)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text)
                .privacyInformationIconImageId(R.id.native_ad_daa_icon_image)
                .build();

        // CREATE POSITIONING
        MoPubNativeAdPositioning.MoPubServerPositioning adPositioning = MoPubNativeAdPositioning.serverPositioning();

        // CREATE CUSTOM AD RENDERER USING THE VIEW BINDER
        final MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

        // SET CUSTOM AD RENDERER TO AD ADAPTER
        mAdAdapter = new MoPubAdAdapter(getActivity(), adapterRingtones, adPositioning);
        // The renderer is registered here, before onResume calls loadAds, so the ad adapter has a
        // layout to bind ads into.
        mAdAdapter.registerAdRenderer(adRenderer);

        lvList.setAdapter(mAdAdapter);

        // REMOVE FOOTER VIEWS
        lvList.removeFooterView(footer);
        lvList.removeFooterView(footerEmpty);

        // Until this asynchronous load finishes, list is empty and only the loading footer shows.
        getRingtones();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // LOAD MoPub NATIVE ADS
        mAdAdapter.loadAds(getString(R.string.mopub_native_ringtones));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // DESTROY MoPub NATIVE ADS
        if (mAdAdapter != null) {
            // Clearing the field after destroy lets the null check skip destroy when no adapter is
            // held.
            mAdAdapter.destroy();
            mAdAdapter = null;
        }
    }

    @SuppressLint("NewApi")
    private void getRingtones() {
        // onPreExecute and onPostExecute run on the main thread and touch the ListView, while
        // doInBackground only queries the database. THREAD_POOL_EXECUTOR lets the task run in
        // parallel with other AsyncTasks instead of waiting on the serial default executor.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                // RESET FOOTER VIEWS AND SHOW LOADING FOOTER
                lvList.removeFooterView(footer);
                lvList.removeFooterView(footerEmpty);
                // Both footers are removed first so repeated loads never stack duplicates, then
                // only the loading footer is shown.
                lvList.addFooterView(footer, null, false);

                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    // REFRESH LIST FROM DATABASE
                    list = ActivityRingtones.database.getRingtoneDownloads();
                } catch (Exception e) {
                    e.printStackTrace();

                    // 1 marks a failed query and 0 success; onPostExecute branches on this code.
                    return 1;
                }

                return 0;
            }

            @Override
            protected void onPostExecute(Integer success) {
                super.onPostExecute(success);

                // The result is dropped when the fragment has no activity or the activity is
                // finishing, because its views may be gone.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // REMOVE LOADING FOOTER
                    lvList.removeFooterView(footer);

                    // On failure only the loading footer is removed, so the previous rows stay and
                    // no empty footer appears.
                    if (success == 0) {
                        adapterRingtones.updateList(list);

                        // CHECK LIST EMPTY
                        if (list.size() == 0)
                            lvList.addFooterView(footerEmpty, null, false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
