/*
 * The player is kept in step with the surface: openVideo and surfaceCreated attach the display
 * when a surface exists, and surfaceDestroyed pauses and detaches it. prepared and
 * startWhenPrepared carry a start request across the asynchronous prepare. release resets
 * prepared, and pause, errors and detaching drop a pending start.
 */
package com.lordemex.channel.utils.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Surface that plays one video through android.media.MediaPlayer, for WVideoView. openVideo
 * prepares the player; start before it is prepared plays as soon as it is. Leaving the window
 * releases the player, and a later start opens the same video again.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "VideoView";

    private Uri uri;
    private MediaPlayer player;
    /**
     * Set only by the prepared callback; isPlaying and start check it so that no call reaches a
     * player that is still preparing.
     */
    private boolean prepared;
    /**
     * Also set when start is called with no uri yet, so a later openVideo starts playing as soon
     * as it is prepared.
     */
    private boolean startWhenPrepared;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer.OnCompletionListener onCompletionListener;

    public VideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void openVideo(Uri uri) {
        // The uri is stored before release so that start can reopen it later; release drops any
        // earlier player, so only one is held at a time.
        this.uri = uri;
        release();
        prepared = false;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (startWhenPrepared) {
                    startWhenPrepared = false;
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "play error " + what + "/" + extra + ": " + VideoView.this.uri);
                startWhenPrepared = false;
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(getContext(), uri);
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot open " + uri, e);
            // The failed player is released and player is left null, so the next start calls
            // openVideo again.
            release();
        }
    }

    public void start() {
        // Reopens after a release, for example after a detach; if that fails, the request is kept
        // in startWhenPrepared.
        if (player == null && uri != null) {
            openVideo(uri);
        }
        if (player != null && prepared) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            // Pausing stops playback while there is no display, and setDisplay(null) lets go of
            // the old holder before surfaceCreated brings a new one.
            pause();
            player.setDisplay(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        startWhenPrepared = false;
        release();
    }
}
