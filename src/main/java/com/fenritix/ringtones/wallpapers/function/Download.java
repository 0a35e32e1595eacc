package com.fenritix.ringtones.wallpapers.function;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.classes.str_ringtone;
import com.fenritix.ringtones.wallpapers.classes.str_wallpaper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a wallpaper or ringtone file from the app's server into the device's public pictures or
 * ringtones folder, reporting progress as it goes. Both calls block: run them off the main thread.
 */
public class Download {

    public interface DownloadInterface {
        void onLoad(int download, int size);

        void onComplete();
    }

    private Context context;
    private volatile boolean cancelled;

    public Download(Context context) {
        this.context = context;
    }

    /** Stops the download, which then removes its file and returns the item with no download path. */
    public void cancelDownload() {
        cancelled = true;
    }

    /**
     * @return the wallpaper with its download path set, with no download path when the download was
     * cancelled, or null when it failed
     */
    public str_wallpaper downloadWallpaper(str_wallpaper wallpaper, Activity activity, DownloadInterface listener) {
        File file = new File(folder(Environment.DIRECTORY_PICTURES), wallpaper.getId() + "_" + new File(wallpaper.getWallpaper()).getName());
        if (!download(ApiServer.base_url + ApiServer.wallpaper_download + "?id=" + wallpaper.getId(), file, listener)) {
            return null;
        }
        wallpaper.setDownloadPath(cancelled ? null : file.getAbsolutePath());
        return wallpaper;
    }

    /**
     * @return the ringtone with its download path set, with no download path when the download was
     * cancelled, or null when it failed
     */
    public str_ringtone downloadRingtone(str_ringtone ringtone, Activity activity, DownloadInterface listener) {
        File file = new File(folder(Environment.DIRECTORY_RINGTONES), ringtone.getId() + "_" + new File(ringtone.getRingtone()).getName());
        if (!download(ApiServer.base_url + ApiServer.ringtones_download + "?id=" + ringtone.getId(), file, listener)) {
            return null;
        }
        ringtone.setDownloadPath(cancelled ? null : file.getAbsolutePath());
        return ringtone;
    }

    private File folder(String type) {
        File folder = new File(new File(Environment.getExternalStorageDirectory(), type), context.getString(R.string.app_name));
        folder.mkdirs();
        return folder;
    }

    /** @return false when the download failed; a cancelled one has removed its file. */
    private boolean download(String url, File file, DownloadInterface listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() >= 400) {
                return false;
            }
            int size = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int total = 0;
            int read;
            try {
                while (!cancelled && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    total += read;
                    listener.onLoad(total, size);
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) file.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
            listener.onComplete();
        }
    }
}
