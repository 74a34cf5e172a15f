/*
 * Plays a raw sound resource by starting an AsyncTask whose background step creates a MediaPlayer,
 * starts it, and releases it when playback completes. Each call builds its own task and player, so
 * sounds can overlap, and any failure is caught so the caller never sees an error.
 */
package app.torch;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;

/**
 * Plays a raw sound resource off the UI thread.
 */
abstract public class SoundPlayer {

    public static void play(Context context, int soundId) {
        // AsyncTask.execute must be called on the main thread; player creation then runs on the
        // background thread.
        new PlaySoundTask(context, soundId).execute();
    }

    private static class PlaySoundTask extends AsyncTask<Void, Void, Boolean> {

        int soundResourceId;
        Context context;

        public PlaySoundTask(Context context, int soundResourceId) {
            this.soundResourceId = soundResourceId;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // MediaPlayer.create returns null when the resource cannot be prepared, and
                // startAndRelease skips a null player.
                MediaPlayer mp = MediaPlayer.create(context,
                        soundResourceId);
                startAndRelease(mp);
            } catch (Exception e) {
                // ignore player failure
            }

            return true;
        }
    }

    private static void startAndRelease(MediaPlayer mp) {
        if (mp != null) {
            try {
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mp != null) {
                            try {
                                mp.release();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                mp.start();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
