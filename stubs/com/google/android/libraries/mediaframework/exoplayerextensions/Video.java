// Stand-in for the media framework's Video (the library is not served): a stream URL (its type
// is not needed by the stand-in player), with the fields this app adds to it.
package com.google.android.libraries.mediaframework.exoplayerextensions;

public class Video {

    public enum VideoType { HLS, MP4 }

    private final String url;

    public String mPlayMode = "";
    public String mChannelTag = "";
    public boolean hasPreroll = true;

    public Video(String url, VideoType videoType) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
