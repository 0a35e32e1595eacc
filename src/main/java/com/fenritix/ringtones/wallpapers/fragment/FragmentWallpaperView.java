/*
 * A full-screen pager over a list of wallpapers, with buttons that act on the wallpaper on screen.
 * The arguments carry the start position and each wallpaper under its own key; onCreateView
 * rebuilds the list from them and gives it to ImagePageFragment. Page changes and the download,
 * delete and like buttons do not act themselves: each sends a broadcast with action
 * BROADCAST_ACTION, a COMMAND extra, the position and, for the buttons, the wallpaper. The host
 * pushes changes back through updateList and updatePosition. changeCounters sets button labels and
 * visibility from the item and from ActivityRingtones.database.
 */
package com.fenritix.ringtones.wallpapers.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenritix.ringtones.wallpapers.MobogemApp;
import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.activity.ActivityRingtones;
import com.fenritix.ringtones.wallpapers.activity.ActivityWallpaperInfo;
import com.fenritix.ringtones.wallpapers.classes.str_wallpaper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentWallpaperView extends Fragment {

    /**
     * BROADCAST_ACTION_POSITION and BROADCAST_PARAM_POSITION are the same string. The code uses
     * BROADCAST_ACTION_POSITION both as a COMMAND value and as the key of the position extra.
     */
    public static final String BROADCAST_ACTION = "FragmentWallpaperView";
    public static final String COMMAND = "command";
    public static final String BROADCAST_ACTION_POSITION = "position";
    public static final String BROADCAST_ACTION_DOWNLOAD = "download";
    public static final String BROADCAST_ACTION_DELETE = "delete";
    public static final String BROADCAST_ACTION_LIKE = "like";
    public static final String BROADCAST_PARAM_WALLPAPER = "wallpaper";
    public static final String BROADCAST_PARAM_POSITION = "position";



    private ViewPager pager;

    /**
     * mPosition changes only through the arguments or updatePosition, not on swipes, so the click
     * handlers read the pager's current item instead. mList is the same list object the adapter
     * pages over.
     */
    private int mPosition;
    private List<str_wallpaper> mList;
    private Button btn_download;
    private Button btn_wide_tile;
    private Button  btn_like;
    private ImageButton btn_info;
    private ImageButton btn_delete;
    /**
     * Each wallpaper goes under "str_wallpaper" plus its index; a null list stores none, which
     * gives an empty pager. Example: three items are stored as str_wallpaper0 to str_wallpaper2,
     * and onCreateView stops at the missing str_wallpaper3. A null element ends the list read back
     * at that index.
     */
    public static FragmentWallpaperView newInstance(int position, List<str_wallpaper> list) {
        Bundle args = new Bundle();
        args.putInt("mPosition", position);
        for(int i=0;list != null && i<list.size();i++){
            args.putSerializable("str_wallpaper"+i, list.get(i));
        }
        FragmentWallpaperView fragmentWallpaper = new FragmentWallpaperView();
        fragmentWallpaper.setArguments(args);
        return fragmentWallpaper;
    }
    /**
     * Created in onCreateView, so updateList must not be called before the view exists.
     */
    public ImagePageFragment adapter;

    /**
     * mPosition must lie within the new list; the get runs outside changeCounters' try, so an
     * out-of-range position throws here.
     */
    public void updateList(List<str_wallpaper> list) {
        mList = list;
        adapter.updateList(list);
        str_wallpaper item = mList.get(mPosition);
        changeCounters(item);
    }

    /**
     * setCurrentItem fires onPageSelected when the page really changes, which broadcasts the
     * position and refreshes the counters. The explicit refresh covers an unchanged page, and the
     * size check keeps an out-of-range position from throwing.
     */
    public void updatePosition(int position) {
        mPosition = position;
        pager.setCurrentItem(mPosition);
        if(mList.size()>mPosition) {
            str_wallpaper item = mList.get(mPosition);
            changeCounters(item);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mPosition = getArguments().getInt("mPosition", 0);
        mList = new ArrayList<>();
        // Wallpapers are stored under consecutive keys until the first missing one
        for(int i=0;true;i++){
            str_wallpaper add = (str_wallpaper) getArguments().getSerializable("str_wallpaper"+i);
            if(add==null){
                break;
            }else {
                mList.add(add);
            }
        }
        View view = inflater.inflate(R.layout.activity_wallpaper_view, container, false);

        pager = (ViewPager) view.findViewById(R.id.pager);
        btn_download = (Button) view.findViewById(R.id.ITEM_DOWNLOAD);
        btn_like = (Button) view.findViewById(R.id.ITEM_LIKE);
        btn_info = (ImageButton) view.findViewById(R.id.ITEM_MORE_INFO);
        btn_delete = (ImageButton) view.findViewById(R.id.ITEM_MORE_DELETE);
        btn_wide_tile = (Button) view.findViewById(R.id.ITEM_WIDE_TILE);
        ImageButton btn_share = (ImageButton) view.findViewById(R.id.ITEM_SHARE);

        // The toggle's labels, arrows_h and arrows_w from the string resources, are drawn with
        // this FontAwesome font.
        Typeface ROBOTO_LIGHT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FontAwesome.otf");
        btn_wide_tile.setTypeface(ROBOTO_LIGHT);


        // Every selected page, including one chosen by updatePosition, is reported by broadcast
        // before the buttons are refreshed for it.
        pager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Intent intent = new Intent(BROADCAST_ACTION);
                intent.putExtra(COMMAND, BROADCAST_ACTION_POSITION);
                intent.putExtra(BROADCAST_ACTION_POSITION, position);
                getActivity().sendBroadcast(intent);

                str_wallpaper item = mList.get(position);
                changeCounters(item);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        adapter = new ImagePageFragment(getActivity().getSupportFragmentManager(), mList);
        pager.setAdapter(adapter);
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the pager's current item, because mPosition is not updated when the user
                // swipes.
                int position = pager.getCurrentItem();
                str_wallpaper item = mList.get(position);
                Intent intent = new Intent(getActivity(), ActivityWallpaperInfo.class);
                intent.putExtra(BROADCAST_PARAM_WALLPAPER, item);
                startActivity(intent);
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = pager.getCurrentItem();
                str_wallpaper item = mList.get(position);

                // Only spaces in the title are replaced. Example: id 42 and title "Blue Sky" give
                // ".../wallpaper-42-Blue_Sky.htm" followed by the hashtags.
                String urlShare = "http://wallshare.example/wallpaper-" + item.getId() + "-" + item.getTitle().replace(" ", "_") + ".htm \n\n #Wallshare #Wallpapers";
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "");
                share.putExtra(Intent.EXTRA_TEXT, urlShare);
                startActivity(Intent.createChooser(share, getString(R.string.share)));

                // When the analytics resource is true, the same share event goes to three
                // trackers: Google Analytics, Flurry and the Facebook logger.
                if (getResources().getBoolean(R.bool.analytics)) {
                    Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                    t.setScreenName(FragmentWallpaperView.class.getName());
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("Wallpaper")
                            .setAction("Wallpaper share")
                            .build());
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put("ScreenName", FragmentWallpaperView.class.getName());
                    articleParams.put("Action", "Wallpaper share");
                    FlurryAgent.onEvent("Wallpaper", articleParams);


                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_description", "Wallpaper share");
                    logger.logEvent("Wallpaper", parameters);
                }

            }
        });
        btn_wide_tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = pager.getCurrentItem();
                adapter.zoomImage(position);
                // changeCounters sets the tag for each shown item. Each click flips the tag
                // between 0 and 1 and shows the matching label, while zoomImage toggles the view
                // tags on both image layers.
                int tag = (int) btn_wide_tile.getTag();

                if (tag == 1) {
                    btn_wide_tile.setText(getString(R.string.arrows_h));
                    btn_wide_tile.setTag(0);
                } else {
                    btn_wide_tile.setText(getString(R.string.arrows_w));
                    btn_wide_tile.setTag(1);
                }
            }
        });
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = pager.getCurrentItem();
                str_wallpaper wallpaper = mList.get(position);
                // mList is not changed here; a changed list reaches this fragment only through
                // updateList.
                Intent intent = new Intent(BROADCAST_ACTION);
                intent.putExtra(COMMAND, BROADCAST_ACTION_DELETE);
                intent.putExtra(BROADCAST_ACTION_POSITION, position);
                intent.putExtra(BROADCAST_PARAM_WALLPAPER, wallpaper);
                getActivity().sendBroadcast(intent);

            }
        });
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = pager.getCurrentItem();
                str_wallpaper wallpaper = mList.get(position);
                Intent intent = new Intent(BROADCAST_ACTION);
                intent.putExtra(COMMAND, BROADCAST_ACTION_DOWNLOAD);
                intent.putExtra(BROADCAST_ACTION_POSITION, position);
                intent.putExtra(BROADCAST_PARAM_WALLPAPER, wallpaper);
                getActivity().sendBroadcast(intent);

            }
        });
        btn_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = pager.getCurrentItem();
                str_wallpaper wallpaper = mList.get(position);
                Intent intent = new Intent(BROADCAST_ACTION);
                intent.putExtra(COMMAND, BROADCAST_ACTION_LIKE);
                intent.putExtra(BROADCAST_ACTION_POSITION, position);
                intent.putExtra(BROADCAST_PARAM_WALLPAPER, wallpaper);
                getActivity().sendBroadcast(intent);

            }
        });

        // The size check keeps an empty list or an out-of-range position from reaching
        // changeCounters.
        pager.setCurrentItem(mPosition);
        if(mList!=null && mList.size()>mPosition) {
            str_wallpaper item = mList.get(mPosition);
            changeCounters(item);
        }

        return view;
    }

    @SuppressLint("NewApi")
    private void changeCounters(str_wallpaper item){
        // Skips all view work once the fragment is detached or its activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                if (item.getDownload_count().equals("-1000")) {
                    btn_download.setVisibility(View.GONE);
                    btn_like.setVisibility(View.GONE);
                } else {
                    btn_download.setVisibility(View.VISIBLE);
                    btn_like.setVisibility(View.VISIBLE);

                }

                Drawable myIcon;
                // A null result from the static database means the wallpaper has no favorite
                // record.
                if(  ActivityRingtones.database.getWallpaperFavorite(item)==null) {
                    btn_like.setText(item.getLikes_count());
                    btn_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_white_24dp, 0, 0, 0);
                }else{
                    btn_like.setText(String.valueOf(Integer.parseInt(item.getLikes_count())+1));
                    // Lollipop and newer resolve the drawable against the activity theme; older
                    // versions use the overload without a theme. SRC_ATOP then tints the icon with
                    // red_A700.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        myIcon = getResources().getDrawable( R.drawable.ic_favorite_white_24dp_red, getActivity().getTheme() );
                    }else {
                        myIcon = getResources().getDrawable(R.drawable.ic_favorite_white_24dp_red);
                    }
                    PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
                    myIcon.setColorFilter(getResources().getColor(R.color.red_A700), mMode);

                    btn_like.setCompoundDrawablesWithIntrinsicBounds(myIcon, null, null, null);
                }

                if(  ActivityRingtones.database.getWallpaperDownload(item)==null) {
                    btn_download.setText(item.getDownload_count());
                    btn_download.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_download_white_24dp,0,0,0);
                    btn_delete.setVisibility(View.GONE);
                }else{
                    btn_download.setText(String.valueOf(Integer.parseInt(item.getDownload_count())+1));
                    btn_download.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_adjust_white_24dp,0,0,0);
                    // The delete button is shown only for wallpapers that have a download record.
                    btn_delete.setVisibility(View.VISIBLE);
                }



                // Example: 1080 x 1920 gives tag 0 and arrows_h; 1920 x 1080, or a square image,
                // gives tag 1 and arrows_w.
                if (item.getWidth() < item.getHeight()) {
                    btn_wide_tile.setText(getString(R.string.arrows_h));
                    btn_wide_tile.setTag(0);
                } else {
                    btn_wide_tile.setText(getString(R.string.arrows_w));
                    btn_wide_tile.setTag(1);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
