// Stand-in for the media framework's SimpleVideoPlayer (not served): a small player that plays
// the Video with android.media.MediaPlayer on a SurfaceView in the given frame, and tells its
// PlaybackListeners STATE_BUFFERING, STATE_READY, STATE_ENDED and errors.
package com.google.android.libraries.mediaframework.layeredvideo;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.libraries.mediaframework.exoplayerextensions.ExoplayerWrapper.PlaybackListener;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the media framework's player, which stacks layers including on-screen playback controls
 * over the video, this stub adds only a bare SurfaceView to the frame.
 */
public class SimpleVideoPlayer {

    private final List<PlaybackListener> listeners = new ArrayList<PlaybackListener>();
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final FrameLayout frame;
    private final SurfaceView surfaceView;
    private final Handler handler;
    private boolean playWhenReady;
    private boolean prepared = false;
    private boolean released = false;

    public SimpleVideoPlayer(Activity activity, FrameLayout frame, Video video, boolean autoplay) {
        this.frame = frame;
        this.playWhenReady = autoplay;
        handler = new Handler(activity.getMainLooper());
        surfaceView = new SurfaceView(activity);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                if (!released) mediaPlayer.setDisplay(holder);
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                if (!released) mediaPlayer.setDisplay(null);
            }
        });
        frame.addView(surfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Listeners hear STATE_BUFFERING once, then only STATE_READY and STATE_ENDED, and play()
        // and pause() report nothing; the ExoPlayer wrapper also reports when playWhenReady
        // changes and when playback buffers again.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (playWhenReady) mp.start();
                report(ExoPlayer.STATE_READY);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                report(ExoPlayer.STATE_ENDED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                reportError(new Exception("MediaPlayer error " + what + ", " + extra));
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(video.getUrl());
            mediaPlayer.prepareAsync();
        } catch (final Exception e) {
            // Listeners are added after construction, so the failure reaches them from the looper.
            handler.post(new Runnable() {
                public void run() {
                    reportError(e);
                }
            });
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                if (!prepared) report(ExoPlayer.STATE_BUFFERING);
            }
        });
    }

    /**
     * This stub never calls onVideoSizeChanged, whereas the ExoPlayer wrapper passes each video
     * size change on to its listeners.
     */
    public void addPlaybackListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    public void removePlaybackListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    public void play() {
        playWhenReady = true;
        if (prepared && !released) mediaPlayer.start();
    }

    public void pause() {
        playWhenReady = false;
        if (prepared && !released && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public void seek(int positionMs) {
        if (prepared && !released) mediaPlayer.seekTo(positionMs);
    }

    public int getCurrentPosition() {
        return prepared && !released ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared && !released ? mediaPlayer.getDuration() : -1;
    }

    public void setVolume(float volume) {
        if (!released) mediaPlayer.setVolume(volume, volume);
    }

    public void release() {
        if (released) return;
        released = true;
        mediaPlayer.release();
        frame.removeView(surfaceView);
    }

    private void report(int state) {
        if (released) return;
        for (PlaybackListener listener : new ArrayList<PlaybackListener>(listeners)) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    private void reportError(Exception e) {
        if (released) return;
        for (PlaybackListener listener : new ArrayList<PlaybackListener>(listeners)) {
            listener.onError(e);
        }
    }
}
