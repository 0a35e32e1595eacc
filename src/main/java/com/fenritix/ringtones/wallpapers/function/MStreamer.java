/*
 * Wraps one MediaPlayer that streams an audio source and reports progress and completion to a
 * listener. StartLoad creates and synchronously prepares a player, and play starts it along with a
 * 200 ms polling loop that calls onProgress. On completion, onComplete is called 300 ms later.
 * Both callbacks are posted through the Handler field.
 */
package com.fenritix.ringtones.wallpapers.function;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

public class MStreamer {

    private MediaPlayer mp = null;

    public interface MStreamerInterface{
        public void onComplete();
        public void onProgress(int time,int sec);
    }

    private MStreamerInterface streamerInterface;
    public MStreamer(Context context, MStreamerInterface streamerInterface){
        this.streamerInterface=streamerInterface;
    }

    /**
     * Each call assigns a new player to the field. prepare blocks until the source is ready, and
     * it and setDataSource throw on sources that cannot be read.
     */
    public void StartLoad(String s) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {

        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setDataSource(s);

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {

                Runnable update = new Runnable() {
                    public void run() {
                        streamerInterface.onComplete();
                    }
                };
                handler.postDelayed(update,300);

            }
        });

        mp.prepare();
    }

    public void play() {
        if (mp != null){
            mp.start();
            statusUpdate();
        }
    }

    public void pause() {
        if (mp != null) {mp.pause();}
    }

    public void reset(){if(mp!=null){mp.reset();}}

    /**
     * After release the field is null, so isNull returns true and play, pause and reset do nothing
     * until StartLoad runs again.
     */
    public void release(){if(mp!=null){mp.release();mp=null;}}

    public boolean isNull(){return mp==null;}

    public boolean isPlaying(){return mp==null?false:mp.isPlaying();}

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * constructs MStreamer, and all callbacks run on that thread.
     */
    private Handler handler = new Handler();
    // reports progress and reschedules itself while playing
    private void statusUpdate() {
        try{
            if (mp != null && mp.isPlaying()){
                // Position and duration are divided by the same 200, so their ratio still gives
                // the played fraction. For example, 10000 ms of 30000 ms gives sec 50 and time
                // 150.
                int sec = mp.getCurrentPosition() / 200;
                int time = mp.getDuration() / 200;
                streamerInterface.onProgress(time,sec);

                // The loop ends by itself once playback pauses or finishes, because no further
                // update is posted while isPlaying is false.
                if (mp.isPlaying()) {
                    try{
                        Runnable update = new Runnable() {
                            public void run() {
                                statusUpdate();
                            }
                        };
                        handler.postDelayed(update, 200);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
