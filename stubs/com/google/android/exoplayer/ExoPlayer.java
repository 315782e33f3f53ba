// Stand-in for ExoPlayer (not served): the playback states a PlaybackListener is told.
package com.google.android.exoplayer;

public interface ExoPlayer {
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
}
