package com.fenritix.ringtones.wallpapers.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenritix.ringtones.wallpapers.MobogemApp;
import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.classes.Const;
import com.fenritix.ringtones.wallpapers.classes.str_report;
import com.fenritix.ringtones.wallpapers.classes.str_ringtone;
import com.fenritix.ringtones.wallpapers.function.ApiServer;
import com.fenritix.ringtones.wallpapers.function.Download;
import com.fenritix.ringtones.wallpapers.function.MStreamer;
import com.fenritix.ringtones.wallpapers.function.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * One ringtone (extra "str_ringtone"): preview, favorite, download, set as ringtone, notification,
 * alarm or for a contact, rate, and more by its artist or user.
 */
public class ActivityRingtoneView extends AppCompatActivity {
    public static final String PARAM_RINGTONE = "str_ringtone";

    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_DWNLD = 1;
    private final int PERMISSIONS_WRITE_SETTINGS_RINGTONE = 2;

    private Handler handler = new Handler();
    private str_ringtone ringtone;
    private MStreamer streamer;
    private Button btnPlay;
    private ProgressBar pbProgress;
    private Button btnLike;
    private Button btnDownload;
    private LinearLayout llSetAs;
    /** The RingtoneManager type waiting for the WRITE_SETTINGS grant. */
    private int setAsType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ringtone = (str_ringtone) getIntent().getSerializableExtra(PARAM_RINGTONE);
        if (ringtone == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_ringtone_view);
        FlurryAgent.init(this, getString(R.string.flurry_analytics));
        ActivityRingtones.database = Utils.checkDatabase(getApplicationContext(), ActivityRingtones.database);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(ringtone.getTitle());

        ((TextView) findViewById(R.id.ITEM_TITLE)).setText(ringtone.getTitle());
        ((TextView) findViewById(R.id.ITEM_SUBTITLE)).setText(ringtone.getArtist());
        ((TextView) findViewById(R.id.ITEM_CATEGORY)).setText(getString(R.string.ringtone_category, ringtone.getCategory_name()));
        ((RatingBar) findViewById(R.id.ITEM_RATING)).setRating(ringtone.getAvg_rating());
        ((TextView) findViewById(R.id.ITEM_COUNT)).setText(getString(R.string.ringtone_downloads, ringtone.getDownload_count()));

        pbProgress = (ProgressBar) findViewById(R.id.ITEM_PROGRESS);
        btnPlay = (Button) findViewById(R.id.ITEM_PLAY);
        streamer = new MStreamer(this, new MStreamer.MStreamerInterface() {
            @Override
            public void onComplete() {
                btnPlay.setText(R.string.ringtone_play);
                pbProgress.setProgress(0);
            }

            @Override
            public void onProgress(int time, int sec) {
                pbProgress.setMax(time);
                pbProgress.setProgress(sec);
            }
        });
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

        btnLike = (Button) findViewById(R.id.ITEM_LIKE);
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityRingtones.database.getRingtoneFavorite(ringtone) != null) {
                    ActivityRingtones.database.removeRingtoneFavorites(ringtone);
                } else {
                    ActivityRingtones.database.addRingtoneFavorites(ringtone);
                }
                changeCounters();
            }
        });

        btnDownload = (Button) findViewById(R.id.ITEM_DOWNLOAD);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadRingtone();
            }
        });

        llSetAs = (LinearLayout) findViewById(R.id.ITEM_SET_AS);
        findViewById(R.id.ITEM_SET_RINGTONE).setOnClickListener(setAsListener(RingtoneManager.TYPE_RINGTONE));
        findViewById(R.id.ITEM_SET_NOTIFICATION).setOnClickListener(setAsListener(RingtoneManager.TYPE_NOTIFICATION));
        findViewById(R.id.ITEM_SET_ALARM).setOnClickListener(setAsListener(RingtoneManager.TYPE_ALARM));
        findViewById(R.id.ITEM_SET_CONTACT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_ringtone download = ActivityRingtones.database.getRingtoneDownload(ringtone);
                if (download != null) {
                    startActivity(new Intent(getApplicationContext(), ChooseContactActivity.class).setData(mediaUri(download, RingtoneManager.TYPE_RINGTONE)));
                }
            }
        });

        ((RatingBar) findViewById(R.id.ITEM_RATE)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    rate(rating);
                }
            }
        });

        Button btnArtist = (Button) findViewById(R.id.ITEM_MORE_ARTIST);
        btnArtist.setText(getString(R.string.ringtone_more_artist, ringtone.getArtist()));
        btnArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ActivityRingtonesMore.class).putExtra(ActivityRingtonesMore.ARTIST_NAME, ringtone.getArtist()));
            }
        });
        Button btnUser = (Button) findViewById(R.id.ITEM_MORE_USER);
        btnUser.setText(getString(R.string.ringtone_more_user, ringtone.getUser_name()));
        btnUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ActivityRingtonesMore.class).putExtra(ActivityRingtonesMore.USER_NAME, ringtone.getUser_name()));
            }
        });

        changeCounters();
    }

    /**
     * Shows the favorite state, and set-as instead of download once the file is on the device.
     */
    private void changeCounters() {
        boolean favorite = ActivityRingtones.database.getRingtoneFavorite(ringtone) != null;
        btnLike.setText(favorite ? R.string.ringtone_unfavorite : R.string.ringtone_favorite);
        btnLike.setCompoundDrawablesWithIntrinsicBounds(favorite ? R.drawable.ic_favorite_white_24dp_red : R.drawable.ic_favorite_white_24dp, 0, 0, 0);

        boolean downloaded = ActivityRingtones.database.getRingtoneDownload(ringtone) != null;
        btnDownload.setVisibility(downloaded ? View.GONE : View.VISIBLE);
        llSetAs.setVisibility(downloaded ? View.VISIBLE : View.GONE);
    }

    /**
     * The first tap loads the preview from the server on a worker thread, then plays it; later
     * taps pause and resume.
     */
    private void play() {
        if (streamer.isPlaying()) {
            streamer.pause();
            btnPlay.setText(R.string.ringtone_play);
        } else if (!streamer.isNull()) {
            streamer.play();
            btnPlay.setText(R.string.ringtone_pause);
        } else {
            btnPlay.setEnabled(false);
            new Thread() {
                public void run() {
                    boolean loaded = false;
                    try {
                        streamer.StartLoad(ApiServer.base_url + ApiServer.ringtones_download + "?id=" + ringtone.getId());
                        loaded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        streamer.release();
                    }
                    final boolean start = loaded;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) return;
                            btnPlay.setEnabled(true);
                            if (start) {
                                streamer.play();
                                btnPlay.setText(R.string.ringtone_pause);
                            } else {
                                Toast.makeText(ActivityRingtoneView.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    private void downloadRingtone() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_EXTERNAL_STORAGE_DWNLD);
            }
            return;
        }

        View view = View.inflate(this, R.layout.dialog_download, null);
        final TextView tvProgressKB = (TextView) view.findViewById(R.id.DIALOG_PROGRESS_KB);
        final TextView tvProgressPercent = (TextView) view.findViewById(R.id.DIALOG_PROGRESS_PERCENT);
        final ProgressBar pbDownload = (ProgressBar) view.findViewById(R.id.DIALOG_PROGRESS);
        tvProgressKB.setText(R.string.dialog_waitings);
        tvProgressPercent.setText("0%");

        final Download downloader = new Download(getApplicationContext());
        final AlertDialog dialogDownload = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.dialog_download)
                .setCancelable(false)
                .setView(view)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloader.cancelDownload();
                    }
                }).show();

        new Thread() {
            public void run() {
                final str_ringtone save = downloader.downloadRingtone(ringtone, ActivityRingtoneView.this, new Download.DownloadInterface() {
                    @Override
                    public void onLoad(final int download, final int size) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                int percent = (int) ((100.0 / size) * download);
                                tvProgressKB.setText(getString(R.string.progress, download / 1024, size / 1024));
                                tvProgressPercent.setText(percent + "%");
                                pbDownload.setProgress(percent);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialogDownload.dismiss();
                            }
                        });
                    }
                });
                // A cancelled download comes back with no path: nothing is recorded or reported.
                if (save != null && save.getDownloadPath() != null) {
                    ActivityRingtones.database.addRingtoneDownloads(save);
                    track(Const.ANALISTICS_RINGTONE_DOWNLOAD);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        if (save == null) {
                            Toast.makeText(ActivityRingtoneView.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
                        }
                        changeCounters();
                    }
                });
            }
        }.start();
    }

    private View.OnClickListener setAsListener(final int type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAs(type);
            }
        };
    }

    /**
     * Makes the downloaded file the default sound of the type; on API 23+ this first needs
     * WRITE_SETTINGS, asked for on the system settings screen.
     */
    private void setAs(int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            setAsType = type;
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())), PERMISSIONS_WRITE_SETTINGS_RINGTONE);
            return;
        }
        str_ringtone download = ActivityRingtones.database.getRingtoneDownload(ringtone);
        if (download == null) {
            changeCounters();
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, type, mediaUri(download, type));
        Toast.makeText(this, R.string.ringtone_set_done, Toast.LENGTH_SHORT).show();
        track(Const.ANALISTICS_RINGTONE_SET_AS);
    }

    /**
     * A MediaStore entry for the downloaded file, marked for the given sound type. From API 29 the
     * store keeps its own copy of the file, so the bytes are written through it.
     */
    private Uri mediaUri(str_ringtone download, int type) {
        File file = new File(download.getDownloadPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, download.getTitle());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
        values.put(MediaStore.Audio.Media.ARTIST, download.getArtist());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        boolean ownCopy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (!ownCopy) values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
        if (uri == null) return Uri.fromFile(file);
        if (ownCopy) {
            try {
                InputStream in = new FileInputStream(file);
                OutputStream out = getContentResolver().openOutputStream(uri);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return uri;
    }

    @SuppressLint("NewApi")
    private void rate(final float rating) {
        new AsyncTask<Void, Void, str_report>() {
            @Override
            protected str_report doInBackground(Void... params) {
                try {
                    return new ApiServer().setRingtoneRating(ringtone.getId(), rating, getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(str_report result) {
                if (isFinishing()) return;
                Toast.makeText(ActivityRingtoneView.this, result != null && result.isResponse() ? R.string.ringtone_rate_done : R.string.error_internet, Toast.LENGTH_SHORT).show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void track(String action) {
        if (getResources().getBoolean(R.bool.analytics)) {
            Tracker t = ((MobogemApp) getApplication()).getTracker();
            t.setScreenName(ActivityRingtoneView.class.getName());
            t.send(new HitBuilders.EventBuilder(Const.ANALISTICS_CATEGOTY_RINGTONE, action).build());
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("ScreenName", ActivityRingtoneView.class.getName());
            articleParams.put("Action", action);
            FlurryAgent.onEvent(Const.ANALISTICS_CATEGOTY_RINGTONE, articleParams);
            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityRingtoneView.this, getString(R.string.facebook_app_id));
            Bundle parameters = new Bundle();
            parameters.putString("fb_description", action);
            logger.logEvent(Const.ANALISTICS_CATEGOTY_RINGTONE, parameters);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_WRITE_EXTERNAL_STORAGE_DWNLD) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        downloadRingtone();
                    }
                    break;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PERMISSIONS_WRITE_SETTINGS_RINGTONE && Settings.System.canWrite(this)) {
            setAs(setAsType);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (streamer.isPlaying()) {
            streamer.pause();
            btnPlay.setText(R.string.ringtone_play);
        }
    }

    @Override
    protected void onDestroy() {
        if (streamer != null) {
            streamer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (getResources().getBoolean(R.bool.analytics)) {
            if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        if (getResources().getBoolean(R.bool.analytics)) {
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStart(this);
            Tracker mTracker = ((MobogemApp) getApplication()).getTracker();
            mTracker.setScreenName(getClass().getName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurry_analytics));
            FlurryAgent.onPageView();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (getResources().getBoolean(R.bool.analytics)) {
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStop(this);
            FlurryAgent.onEndSession(getApplicationContext());
        }
        super.onStop();
    }
}
