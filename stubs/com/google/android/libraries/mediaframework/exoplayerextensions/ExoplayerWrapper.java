// Stand-in for the media framework's ExoplayerWrapper (not served): only the listener interface
// through which a player reports its state changes and errors.
package com.google.android.libraries.mediaframework.exoplayerextensions;

public class ExoplayerWrapper {

    public interface PlaybackListener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }
}
