/*
 * Builds the navigation drawer's menu list and routes each tap either to another screen or to a
 * dialog, then closes the drawer. menuCreate fills a list of entries, binds it to the ListView
 * through the adapter and installs a click listener. The listener looks up the tapped entry,
 * branches on its id, and hands off to closeDrawer, which closes the drawer after a delay. The
 * activity passed to menuCreate is kept in a field that closeDrawer later reads, so menuCreate
 * must run before any tap can be handled.
 */
package com.fenritix.ringtones.wallpapers.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.activity.ActivityDownloads;
import com.fenritix.ringtones.wallpapers.activity.ActivityFavorites;
import com.fenritix.ringtones.wallpapers.activity.ActivityMain;
import com.fenritix.ringtones.wallpapers.activity.ActivityRingtones;
import com.fenritix.ringtones.wallpapers.activity.ActivitySettings;
import com.fenritix.ringtones.wallpapers.activity.ActivityWallpaper;
import com.fenritix.ringtones.wallpapers.adapter.AdapterMenu;
import com.fenritix.ringtones.wallpapers.classes.str_menu;

import java.util.ArrayList;
import java.util.List;

public class DrawerMenu {

    /**
     * These ids are keys stored inside each entry and matched in the click switch. They are not
     * list positions: the list starts with ID_HOME (8) at index 0.
     */
    public static final int ID_RINGTONES = 0;
    public static final int ID_WALLPAPER = 1;
    public static final int ID_FAVORITES = 3;
    public static final int ID_DOWNLOADS = 4;
    public static final int ID_CREATE = 6;
    public static final int ID_SETTINGS = 7;
    public static final int ID_HOME = 8;

    /**
     * Set by menuCreate and read by the delayed close in closeDrawer to check that the screen is
     * still alive.
     */
    private Activity activity = null;
    private ListView lvMenu = null;
    private AdapterMenu adapterMenu = null;


    /**
     * Must be called after the activity's layout is inflated, because it looks up the drawer frame
     * by id and casts it to FrameLayout. A missing view or a view of another type makes this
     * throw.
     */
    public void menuCreate(final ListView lvMenu, final Activity activity, final DrawerLayout drawerLayout) {
        this.activity = activity;
        this.lvMenu = lvMenu;


        // The order of additions is the order shown in the drawer. The click listener captures
        // this list, so it must stay in step with what the adapter displays.
        final List<str_menu> menu = new ArrayList<>();

        menu.add(new str_menu(ID_HOME, activity.getString(R.string.menu_home), R.mipmap.ic_home_white_24dp, ActivityMain.class));
        menu.add(new str_menu(ID_RINGTONES, activity.getString(R.string.menu_ringtones), R.drawable.ic_notifications_white_24dp, ActivityRingtones.class));
        menu.add(new str_menu(ID_WALLPAPER, activity.getString(R.string.menu_wallpapers), R.drawable.ic_crop_original_white_24dp, ActivityWallpaper.class));
        menu.add(new str_menu(ID_FAVORITES, activity.getString(R.string.menu_favorites), R.drawable.ic_favorite_menu_24dp, ActivityFavorites.class));
        menu.add(new str_menu(ID_DOWNLOADS, activity.getString(R.string.menu_downloads), R.drawable.ic_file_download_menu_24dp, ActivityDownloads.class));
        menu.add(new str_menu(ID_CREATE, activity.getString(R.string.menu_create), R.mipmap.ic_content_cut_white_24dp, ActivityRingtones.class));
        menu.add(new str_menu(ID_SETTINGS, activity.getString(R.string.menu_settings), R.drawable.ic_settings_white_24dp, ActivitySettings.class));

        // Kept final so the click listener can pass it as the shared element of the scene
        // transition.
        final FrameLayout flDrawer = (FrameLayout) activity.findViewById(R.id.lv_navigation_drawer);
        // consume clicks so they don't fall through the drawer
        flDrawer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });

        adapterMenu = new AdapterMenu(activity, menu);

        lvMenu.setAdapter(adapterMenu);

        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Header rows take the first list positions, so subtracting their count turns a
                // list position into an index into menu. With one header, position 1 maps to index
                // 0, the home entry.
                int pos = position - lvMenu.getHeaderViewsCount();

                // An entry with no target class only shows a short toast and leaves the drawer
                // open.
                if (menu.get(pos).getActivity() == null) {
                    Toast toast = Toast.makeText(activity, "I'am working ^_^", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    switch (menu.get(pos).getId()) {
                        // The create entry carries a target class but never launches it. Instead
                        // it shows a dialog that back presses and outside taps cannot dismiss, so
                        // the user must pick one of the two buttons.
                        case ID_CREATE:
                            AlertDialog.Builder builder6 = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                            builder6.setTitle(R.string.menu_create)
                                    .setMessage(R.string.dialog_create_message)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.dialog_create_download, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // ACTION_VIEW on the store address lets the system
                                            // choose a handler for the link.
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fenritix.ringtone.maker"));
                                            activity.startActivity(browserIntent);
                                        }
                                    })
                                    .setNegativeButton(R.string.dialog_create_no_thanks, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                                    .show();
                            break;
                        default:
                            Intent intent = new Intent(activity, menu.get(pos).getActivity());
                            // With CLEAR_TOP plus SINGLE_TOP, if the target screen is already in
                            // the task, the screens above it are removed and the existing instance
                            // receives the intent instead of a new copy being stacked.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            String transitionName = activity.getString(R.string.transition_menu);
                            // The drawer frame and the transition name from resources form the
                            // shared element, so the target layout needs a view with the same
                            // transition name for the animation to pair up.
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, flDrawer, transitionName);
                            ActivityCompat.startActivity(activity, intent, options.toBundle());
                            break;
                    }
                    // Runs for both the dialog branch and the navigation branch, but not for the
                    // toast branch above.
                    closeDrawer(view, drawerLayout);
                }
            }
        });

    }

    /**
     * Closing is delayed 400 ms by posting on the tapped row's view, so the drawer stays visible
     * while the dialog or transition starts.
     */
    private void closeDrawer(final View view, final DrawerLayout drawerLayout) {

        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                // When the delayed task runs, the activity may already be finishing after
                // navigation, so closing is skipped in that case. Any exception from closing is
                // printed and swallowed.
                if (activity != null && !activity.isFinishing()) {
                    try {
                        drawerLayout.closeDrawers();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 400);

    }

}
