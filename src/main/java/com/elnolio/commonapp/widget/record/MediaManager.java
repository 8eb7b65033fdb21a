/*
 * Keeps all state in static fields shared by both playSound variants: reset either creates the
 * single player or resets it and clears the pause and prepared flags, then each variant sets a
 * source and prepares. isPrepared and isPause together let pause and resume work on a stream that
 * is still loading: a pause before preparation only sets isPause, and onPrepared then skips start.
 */
package com.elnolio.commonapp.widget.record;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * One shared MediaPlayer for recordings: play a local file or a URL, pause, resume, release.
 */
public class MediaManager {

    private static MediaPlayer mMediaPlayer;
    private static boolean isPause, isPrepared;

    /** Plays a local file from the start. */
    public static void playSound(String filePath, MediaPlayer.OnCompletionListener listener) {
        try {
            reset(listener).setDataSource(filePath);
            // prepare is synchronous, so the file is ready here and isPrepared can be set at once.
            mMediaPlayer.prepare();
            isPrepared = true;
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Streams a URL from the start; playback begins once enough has loaded. */
    public static void playSound(Context context, String url, MediaPlayer.OnCompletionListener listener) {
        try {
            reset(listener).setDataSource(context, Uri.parse(url));
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isPrepared = true;
                    if (!isPause) {
                        mp.start();
                    }
                }
            });
            // prepareAsync returns at once; onPrepared later sets isPrepared and starts playback
            // unless pause came first.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static MediaPlayer reset(MediaPlayer.OnCompletionListener listener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.reset();
        }
        isPause = false;
        isPrepared = false;
        mMediaPlayer.setOnCompletionListener(listener);
        return mMediaPlayer;
    }

    /** Pauses playback, or keeps a stream that is still loading from starting. */
    public static void pause() {
        // Acts only while a stream is still preparing or the player is playing; a prepared player
        // that has finished is left alone, so isPause stays false and resume will not restart a
        // completed sound.
        if (mMediaPlayer != null && (!isPrepared || mMediaPlayer.isPlaying())) {
            if (isPrepared) {
                mMediaPlayer.pause();
            }
            isPause = true;
        }
    }

    public static void resume() {
        if (mMediaPlayer != null && isPause) {
            isPause = false;
            // Before preparation only the flag is cleared; onPrepared then starts playback itself.
            if (isPrepared) {
                mMediaPlayer.start();
            }
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPause = false;
        isPrepared = false;
    }
}
