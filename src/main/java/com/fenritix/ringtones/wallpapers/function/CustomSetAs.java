/*
 * Offers a dialog for using a local image file in another app. The file is exposed through this
 * app's FileProvider, and an ATTACH_DATA intent for it is resolved against the installed
 * activities. Each match becomes a str_app_item with its label, its icon and its own explicit
 * intent. Picking a row starts that row's intent.
 */
package com.fenritix.ringtones.wallpapers.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.adapter.AdapterAppList;
import com.fenritix.ringtones.wallpapers.classes.str_app_item;

import java.io.File;
import java.util.ArrayList;

/**
 * The "set as" chooser: the apps that accept an image to attach (wallpaper, contact photo, …),
 * listed through AdapterAppList; choosing one hands it the downloaded file.
 */
public class CustomSetAs {

    public static void customDialogSetAs(String path, final Activity activity) {
        // The authority is the package name plus ".fileprovider", so it must match the provider
        // declared for this app; a path outside that provider's configured roots makes
        // getUriForFile throw.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("mimeType", "image/*");
        // The read grant is copied into every row's intent, letting the chosen app open the
        // content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PackageManager pm = activity.getPackageManager();
        final ArrayList<str_app_item> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            str_app_item item = new str_app_item();
            item.title = info.loadLabel(pm);
            item.icon = info.loadIcon(pm);
            // Copying the base intent and pinning it to one component makes the row start exactly
            // that app instead of another chooser.
            item.appIntent = new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            apps.add(item);
        }

        new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(R.string.set_as)
                .setAdapter(new AdapterAppList(activity, apps), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(apps.get(which).appIntent);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }
}
