/*
 * Plays one content video in a shared FrameLayout and runs its ad breaks. A break starts in
 * requestAd, which pauses the content and sets mIsInAdBreak. nextAdProvider then moves through the
 * providers: a "google" step sends an IMA request, and its error listener moves on again. A "glad"
 * step asks the WebView page for ads. playGLAds plays the returned URLs one by one in adPlayer.
 * Any other provider, or the replacement timer running out, ends the break in resumeContent.
 * mIsInAdBreak, mIsAdPlaying and the counters in mAdManager are the state these paths share.
 */
package com.dornemex.glwiz.adplayer;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.libraries.mediaframework.exoplayerextensions.ExoplayerWrapper.PlaybackListener;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;
import com.google.android.libraries.mediaframework.layeredvideo.SimpleVideoPlayer;
import com.dornemex.glwiz.Common;
import com.dornemex.glwiz.R;

import org.json.JSONArray;

/**
 * Plays one Video in the video frame, with its ad breaks. A break asks the providers in the
 * order glAdManager.getAdProvider gives: "google" (an IMA ad request), "glad" (the page's own
 * ads, played here one after another) and "resume" (the content).
 */
public class ImaPlayer
{
    /**
     * Set by play and cleared by stopPlayBack; nothing in this class reads it.
     */
    public boolean mIsPlaying = false;
    public boolean mIsAdPlaying = false;
    public boolean isInPhonecall = false;

    /**
     * Built on the first resumeContent and reused for later resumes; it becomes null again only in
     * stopPlayBack.
     */
    public SimpleVideoPlayer contentPlayer = null;
    /**
     * Holds at most one GL ad at a time, because playNextGLAd releases the previous one before it
     * builds the next.
     */
    public SimpleVideoPlayer adPlayer = null;

    /**
     * Forwards IMA's pause and resume to the current GL ad player; with no ad player both calls do
     * nothing.
     */
    public VideoAdPlayer videoAdPlayer = new VideoAdPlayer() {
        @Override
        public void pauseAd() {
            if (adPlayer != null) adPlayer.pause();
        }

        @Override
        public void resumeAd() {
            if (adPlayer != null) adPlayer.play();
        }
    };

    private Activity mActivity;
    private FrameLayout mVideoFrame;
    private Video mVideo;
    private glAdManager mAdManager;
    private ImaSdkFactory mSdkFactory;
    private AdsLoader mAdsLoader;
    private Handler mHandler;
    /**
     * True from requestAd until resumeContent or stopPlayBack. It gates the IMA error listener and
     * the replacement timeout.
     */
    private boolean mIsInAdBreak = false;

    /**
     * Added to each GL ad player. Both the end of an ad and a playback error move on to the next
     * URL, so one broken ad does not stall the break.
     */
    private final PlaybackListener adPlaybackListener = new PlaybackListener() {
        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            // Only STATE_ENDED advances; buffering and ready changes are ignored.
            if (playbackState == ExoPlayer.STATE_ENDED) playNextGLAd();
        }

        @Override
        public void onError(Exception e) {
            playNextGLAd();
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        }
    };

    public ImaPlayer(Activity activity, FrameLayout videoFrame, Video video)
    {
        mActivity = activity;
        mVideoFrame = videoFrame;
        mVideo = video;
        mAdManager = new glAdManager(video);
        // Bound to the main looper, so the replacement timeout in onGetAdResolution runs on the UI
        // thread.
        mHandler = new Handler(activity.getMainLooper());

        mSdkFactory = ImaSdkFactory.getInstance();
        // One AdsLoader serves every "google" step of every break.
        mAdsLoader = mSdkFactory.createAdsLoader(activity);
        mAdsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent event) {
                // An answer that comes after the break ended, or while the GL ads play, is left alone.
                if (mIsInAdBreak && !mIsAdPlaying) nextAdProvider();
            }
        });
    }

    public void play()
    {
        mIsPlaying = true;

        // With hasPreroll the content waits behind a "preroll" break; without it, content starts
        // at once.
        if (mVideo.hasPreroll)
            requestAd("preroll");
        else
            resumeContent();
    }

    public void requestAd(String adType)
    {
        // The ad type is stored first because the "glad" step later reads it back from mAdManager
        // when it builds the page call.
        mAdManager.adType = adType;
        mAdManager.reset();
        mIsInAdBreak = true;
        // Only pauses the content player; it stays alive so resumeContent can continue it with
        // play().
        pause();
        nextAdProvider();
    }

    private void nextAdProvider()
    {
        // Any value other than "google" or "glad" ends the break and resumes the content.
        String strProvider = mAdManager.getAdProvider();

        if (strProvider.equals("google"))
        {
            AdsRequest request = mSdkFactory.createAdsRequest();
            request.setAdTagUrl(mAdManager.getAdTagURL());
            mAdsLoader.requestAds(request);
        }
        else if (strProvider.equals("glad"))
        {
            WebView oWebView = mActivity.findViewById(R.id.glWebView);
            // The ad type is placed in single quotes, e.g. "preroll" gives
            // javascript:Player.getGLAd('preroll');.
            oWebView.loadUrl("javascript:Player.getGLAd('" + mAdManager.adType + "');");
        }
        else
        {
            resumeContent();
        }
    }

    public void playGLAds(JSONArray jsonAdUrls)
    {
        mAdManager.glJSONAdUrls = jsonAdUrls;
        // Restarting at 0 plays a newly given list from its first URL.
        mAdManager.glAdCounter = 0;
        playNextGLAd();
    }

    private void playNextGLAd()
    {
        // Runs before the bounds check, so once the list is used up no ad player is left behind.
        releaseAdPlayer();

        // With two URLs, counter 0 and 1 each play one ad and counter 2 goes to onGLAdError. An
        // empty array goes there at once.
        if (mAdManager.glAdCounter >= mAdManager.glJSONAdUrls.length())
        {
            onGLAdError();
            return;
        }

        String strAdURL = mAdManager.glJSONAdUrls.optString(mAdManager.glAdCounter);
        mAdManager.glAdCounter++;
        mIsAdPlaying = true;
        // The ad is played in the same video frame as the content.
        adPlayer = new SimpleVideoPlayer(mActivity, mVideoFrame, new Video(strAdURL, Video.VideoType.MP4), true);
        adPlayer.addPlaybackListener(adPlaybackListener);
    }

    public void onGLAdError()
    {
        releaseAdPlayer();
        // Both an exhausted list and a page report of no ad come here, so both set the same flag
        // before the next provider is asked.
        mAdManager.hasGLAd = true;
        nextAdProvider();
    }

    public void onGLAdSkip()
    {
        // A skip is handled like the end of the list: the URLs that are left are dropped.
        onGLAdError();
    }

    public void onGetAdResolution(int intSeconds)
    {
        // Stamps this replacement request. For example, a 30 s break started at t=1000 is followed
        // by another at t=20000. The first timer fires at t=31000, sees 20000 instead of 1000, and
        // leaves the newer break running.
        final long lngStart = System.currentTimeMillis();
        mAdManager.intMidrollDuration = intSeconds;
        mAdManager.lngReplacementStart = lngStart;
        requestAd("replacement");

        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (mIsInAdBreak && mAdManager.lngReplacementStart == lngStart) resumeContent();
            }
        }, intSeconds * 1000L);
    }

    public void resumeContent()
    {
        releaseAdPlayer();
        // Clearing the flag makes late IMA errors and pending replacement timers do nothing.
        mIsInAdBreak = false;

        if (contentPlayer == null)
            contentPlayer = new SimpleVideoPlayer(mActivity, mVideoFrame, mVideo, true);
        else
            contentPlayer.play();
    }

    public void resumeContentPlayback()
    {
        // Continues the content only when no ad is playing, no break is open and the user has not
        // paused (Common.isPlaybackPaused).
        if (mIsAdPlaying || mIsInAdBreak || Common.isPlaybackPaused) return;

        if (contentPlayer != null) contentPlayer.play();
    }

    public void pauseContent()
    {
        pause();
    }

    public void pause()
    {
        if (contentPlayer != null) contentPlayer.pause();
    }

    /**
     * Requires contentPlayer, so it is valid only between the first resumeContent and
     * stopPlayBack; the same holds for the two methods below.
     */
    public int getDuration()
    {
        return contentPlayer.getDuration();
    }

    public int getCurrentPosition()
    {
        return contentPlayer.getCurrentPosition();
    }

    public void seekTo(int intPositionMs)
    {
        contentPlayer.seek(intPositionMs);
    }

    public void setSizes()
    {
        // Sizes the frame to the full display in pixels.
        DisplayMetrics oDispMetrics = mActivity.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams oParams = mVideoFrame.getLayoutParams();
        oParams.width = oDispMetrics.widthPixels;
        oParams.height = oDispMetrics.heightPixels;
        mVideoFrame.setLayoutParams(oParams);
    }

    public void stopPlayBack()
    {
        // Drops any pending replacement timeout along with every other message on this handler.
        mHandler.removeCallbacksAndMessages(null);
        mIsInAdBreak = false;
        releaseAdPlayer();

        if (contentPlayer != null)
        {
            contentPlayer.release();
            contentPlayer = null;
        }

        mIsPlaying = false;
    }

    public void release()
    {
        stopPlayBack();
    }

    private void releaseAdPlayer()
    {
        if (adPlayer != null)
        {
            // The listener is detached first, so no event from the released player can reach
            // playNextGLAd.
            adPlayer.removePlaybackListener(adPlaybackListener);
            adPlayer.release();
            adPlayer = null;
        }

        // Cleared even when there was no ad player, so callers can rely on it after any release.
        mIsAdPlaying = false;
    }
}
