/*
 * Shows a list of game promotions. The first time the page becomes visible it sends a native-ad
 * request for 10 game ads, then hands the results and two fixed local game entries to
 * AdapterGames. The ListView has two footers that swap places: a loading footer while a request is
 * pending and a full-height error footer after a failure. onCreateView builds the views and resets
 * isLoad, and setUserVisibleHint then starts the request. Because the request needs listGames, it
 * only runs once the fragment is added and its view exists.
 */
package com.fenritix.ringtones.wallpapers.fragment;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.adapter.AdapterGames;
import com.fenritix.ringtones.wallpapers.classes.str_local_game;
import com.fenritix.ringtones.wallpapers.function.Utils;

import java.util.ArrayList;
import java.util.List;

import net.pubnative.library.request.PubnativeRequest;
import net.pubnative.library.request.model.PubnativeAdModel;

public class FragmentGames extends Fragment {

    //Views
    private ListView listGames;
    private AdapterGames adapterGames;
    private View footer;
    private View footerInternet;

    /**
     * False until a request succeeds; onCreateView resets it, so a recreated view loads again.
     */
    private boolean isLoad;

    //Sets
    public static FragmentGames newInstance() {
        Bundle args = new Bundle();
        FragmentGames fragment = new FragmentGames();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view, container, false);

        //Set
        isLoad = false;

        //Init View
        listGames = (ListView) view.findViewById(R.id.RINGTONES_LIST);

        //Font
        final Typeface typefaceRoboto = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        //Footer
        footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, listGames, false);
        footerInternet = getActivity().getLayoutInflater().inflate(R.layout.footer_internet_error, listGames, false);

        //Footer Height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int statusBarHeight = Utils.getStatusBarHeight(getActivity(), getResources());
        int navigationBarHeight = Utils.getNavigationBarHeightForAll(getActivity(), Configuration.ORIENTATION_PORTRAIT);
        // Height of one 48dp bar in pixels plus one, e.g. at density 3 this is 144 + 1 = 145.
        int actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()) + 1;
        LinearLayout footerInternetLayout = (LinearLayout) footerInternet.findViewById(R.id.FOOTER_LAYOUT);
        // The error footer fills the space left under the bars, e.g. 1920 - 72 status - 144
        // navigation - 2 * 145 = 1414 px, so it reads as a full-page message rather than a thin
        // row.
        footerInternetLayout.getLayoutParams().height = displayHeight - statusBarHeight - navigationBarHeight - (actionBarHeight * 2);

        TextView footerTitle = (TextView) footer.findViewById(R.id.FOOTER_TITLE);
        TextView footerInternetTitle = (TextView) footerInternet.findViewById(R.id.FOOTER_TITLE);
        Drawable icDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_warning_144dp);
        icDrawable = Utils.setImageColor(icDrawable, ContextCompat.getColor(getActivity(), R.color.colorAccent));
        footerInternetTitle.setCompoundDrawablesWithIntrinsicBounds(null, icDrawable, null, null);

        footerTitle.setTypeface(typefaceRoboto);
        footerInternetTitle.setTypeface(typefaceRoboto);

        //Adapter
        adapterGames = new AdapterGames(getActivity(), null, null);

        //Bind Adapter
        listGames.addFooterView(footer, null, false);
        listGames.addFooterView(footerInternet, null, false);
        listGames.setAdapter(adapterGames);
        listGames.removeFooterView(footerInternet);

        // A visibility hint set before the view existed did nothing, so it is replayed here now
        // that listGames and the footers are in place.
        if (getUserVisibleHint()) setUserVisibleHint(true);

        return view;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Requests only while the tab is visible and nothing has loaded yet. isLoad turns true
        // only on success, so a failed load is retried the next time the tab is shown. A page
        // shown before it is attached (a tap on its tab) loads from onCreateView instead.
        if (isVisibleToUser && !isLoad && isAdded()) {
            //Set Params
            PubnativeRequest mPubnativeRequest = new PubnativeRequest();
            mPubnativeRequest.setParameter("app_token", getString(R.string.pubnative_token));
            // Asks for 10 ads, combined with the keyword below.
            mPubnativeRequest.setParameter("ad_count", String.valueOf(10));
            mPubnativeRequest.setParameter("keywords", "Games");
            // A retry after a failure shows the loading footer again in place of the error footer.
            if (listGames.removeFooterView(footerInternet)) listGames.addFooterView(footer, null, false);

            mPubnativeRequest.start(getContext(), PubnativeRequest.Endpoint.NATIVE, new PubnativeRequest.Listener() {
                @Override
                public void onPubnativeRequestSuccess(PubnativeRequest request, List<PubnativeAdModel> ads) {
                    // Marked loaded before the list is filled, so later visibility changes send no
                    // new request.
                    isLoad = true;

                    //Local Game
                    List<str_local_game> localGames = new ArrayList<>();
                    // On every success two fixed entries are passed along with the ads, each with
                    // a store link, a title, descriptions in two languages and an icon resource.
                    localGames.add(new str_local_game("https://play.google.com/store/apps/details?id=com.example.helicopter",
                            "Cave Copter",
                            "Cave Copter - it's a game where you have to control the helicopter.",
                            "Cave Copter - это игра, в которой вам предстоит управлять вертолетом.",
                            R.mipmap.ic_game_copter));
                    localGames.add(new str_local_game("https://play.google.com/store/apps/details?id=com.example.triangle",
                            "Area Triangle",
                            "Set by a finite number of points. Players take turns. In one move, the player can connect any two points in a straight line. The line should not intersect other triangles.",
                            "На плоскости задано некоторое конечное число точек. Игроки ходят по очереди. За один ход игрок может соединить любые две точки прямой линией. Линия не должна пересекать другие фигуры.",
                            R.mipmap.ic_game_triangle));

                    //UpdateList
                    listGames.removeFooterView(footer);
                    adapterGames.updateList(ads, localGames);
                }

                @Override
                public void onPubnativeRequestFailed(PubnativeRequest request, Exception ex) {
                    //Footer
                    listGames.addFooterView(footerInternet, null, false);
                    listGames.removeFooterView(footer);
                }
            });
        }
    }
}
