/*
 * Checks the stop calls after content has played through a pre-roll. For each, it checks whether
 * the player is released, the interstitial appears, the banner returns, and audio keeps playing in
 * the background, as Common.mPlaybackState shows. It also checks banner show, hide and refresh for
 * the DFP and AdMob banners, and that the interstitial takes its ad unit from settings. banner and
 * bannerShown read the first child of adPlace; shown means visible with a dark gray background.
 */
package com.dornemex.glwiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

public class StopTest extends AppHost {
    private View banner() {
        return ((RelativeLayout) activity.findViewById(R.id.adPlace)).getChildAt(0);
    }

    private boolean bannerShown() {
        RelativeLayout adPlace = activity.findViewById(R.id.adPlace);
        // The cast expects adPlace's background to be a ColorDrawable.
        return banner().getVisibility() == View.VISIBLE
                && ((ColorDrawable) adPlace.getBackground()).getColor() == Color.DKGRAY;
    }

    /** Plays through a pre-roll break; the banner is hidden meanwhile. */
    @Override
    protected void playContent(String url, String playMode) {
        // Every play in this class also requires the banner to be hidden while the content runs.
        super.playContent(url, playMode);
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void stopShowsTheInterstitialThenTheBanner() {
        signIn();
        playContent(LIVE, "LiveTV");
        glJS.stopPlayer();
        idle(0);
        assertEquals(ShadowMediaPlayer.State.END, player(LIVE).getState());
        // Stopping returns to portrait and shows the interstitial, whose closing broadcast is
        // seen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(broadcastSent("INTERSTITIAL_CLOSED"));
        assertTrue(bannerShown());
        assertEquals(Common.PlaybackState.STOPPED, Common.mPlaybackState);
    }

    @Test
    public void cappedInterstitialGivesTheBannerAndBackgroundAudio() throws Exception {
        // With interstitialSkip 1 and 600 s, the first stop shows no interstitial and keeps the
        // radio playing in the background; the second stop shows it.
        useSettings(settings().put("interstitialSkip", 1).put("interstitialSkipSeconds", 600));
        signIn();
        playContent(RADIO, "Radio");
        glJS.stopPlayer();
        idle(0);
        assertFalse(broadcastSent("INTERSTITIAL_CLOSED"));
        assertTrue(bannerShown());
        assertEquals(Common.PlaybackState.PLAYING, Common.mPlaybackState);
        assertTrue(pageGot("javascript:oHeader.showNowPlaying();"));

        playContent(RADIO, "Radio");
        glJS.stopPlayer();
        idle(0);
        assertTrue(broadcastSent("INTERSTITIAL_CLOSED"));
    }

    @Test
    public void interstitialClosedGivesBackgroundAudioUnlessStoppedWithNoException() {
        signIn();
        playContent(RADIO, "Radio");
        // This stop sets the flag read by isNoExceptionStop, so the closed interstitial leaves
        // audio stopped; a later plain stop clears the flag and audio resumes.
        glJS.stopPlayerNoException();
        idle(0);
        assertTrue(glJS.isNoExceptionStop());
        assertTrue(bannerShown());
        assertEquals(Common.PlaybackState.STOPPED, Common.mPlaybackState);

        playContent(RADIO, "Radio");
        glJS.stopPlayer();
        idle(0);
        assertFalse(glJS.isNoExceptionStop());
        assertEquals(Common.PlaybackState.PLAYING, Common.mPlaybackState);
    }

    @Test
    public void stopPlayerOnlyStopsAndShowsTheBanner() {
        signIn();
        playContent(RADIO, "Radio");
        // Releases the player and shows the banner without any interstitial.
        glJS.stopPlayerOnly();
        idle(0);
        assertEquals(ShadowMediaPlayer.State.END, player(RADIO).getState());
        assertFalse(broadcastSent("INTERSTITIAL_CLOSED"));
        assertTrue(bannerShown());
        assertEquals(Common.PlaybackState.STOPPED, Common.mPlaybackState);
    }

    @Test
    public void bannerShowsHidesAndRefreshesForDfpAndAdMob() throws Exception {
        // Runs with DFP (1), then AdMob (0); each pass signs in again so the new setting builds a
        // new banner.
        for (int dfp = 1; dfp >= 0; dfp--) {
            useSettings(settings().put("useDFPBanner", dfp));
            signIn();
            assertEquals(dfp == 1 ? PublisherAdView.class : AdView.class, banner().getClass());
            glJS.hideBanner();
            idle(0);
            assertEquals(View.GONE, banner().getVisibility());
            glJS.showBanner();
            idle(0);
            assertTrue(bannerShown());
            glJS.hideBanner();
            // refreshBanner shows a hidden banner again.
            glJS.refreshBanner();
            idle(0);
            assertTrue(bannerShown());
        }
    }

    /**
     * Reads a private field by reflection; only fields declared on the object's own class are
     * found.
     */
    private Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void interstitialUsesItsUnitForDfpAndAdMob() throws Exception {
        useSettings(settings().put("InterstitialAdIDDFP", "/1/dfp-unit").put("InterstitialAdID", "admob-unit"));
        signIn();
        // The DFP interstitial is the default and takes its unit from InterstitialAdIDDFP.
        assertEquals("/1/dfp-unit", ((PublisherInterstitialAd) field(activity.mInterstitial, "mInterstitialAdDFP")).getAdUnitId());

        // With useDFPInterstitial 0, the AdMob interstitial is built with InterstitialAdID and
        // loaded.
        useSettings(settings().put("useDFPInterstitial", 0).put("InterstitialAdID", "admob-unit"));
        signIn();
        assertEquals("admob-unit", ((InterstitialAd) field(activity.mInterstitial, "mInterstitialAd")).getAdUnitId());
        assertTrue(activity.mInterstitial.isInterstitialLoaded());
    }
}
