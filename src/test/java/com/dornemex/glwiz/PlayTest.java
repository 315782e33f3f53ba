/*
 * Checks what Play does to the content player: where the video view goes, the volume, ending the
 * previous player, duration and position, and rotation. It also checks when a play gets a
 * pre-roll, which depends on settings, the play mode and the day stored in the mfsavetime file.
 * playedWithPreroll clears the recorded page URLs first, so each call judges only its own play.
 */
package com.dornemex.glwiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;

public class PlayTest extends AppHost {
    static final String PREROLL = "javascript:Player.getGLAd('preroll');";

    /** True when this play went through a pre-roll break (the page was asked for GL ads). */
    private boolean playedWithPreroll(String url, String playMode) {
        // Without this, an earlier play's getGLAd call would make this play look like it had a
        // pre-roll.
        PageRecorder.urls.clear();
        play(url, "false", playMode);
        // Waits for whichever comes first, a pre-roll request or the content playing; the answer
        // is then read from the page calls alone.
        waitFor("the break or the content", () -> pageGot(PREROLL) || playing(url));
        return pageGot(PREROLL);
    }

    @Test
    public void skippedAdsPlayTheContentAtOnceInTheVideoFrameAtTheGivenVolume() {
        signIn();
        // The fourth argument is the volume as a fraction of the stream maximum. The expected
        // level is that maximum divided by two in integer math, so an odd maximum rounds down.
        glJS.Play("[{\"url\":\"" + LIVE + "\"}]", "true", "LiveTV", "0.5", "news");
        idle(0);
        assertTrue(playing(LIVE));
        FrameLayout frame = activity.findViewById(R.id.video_frame);
        assertEquals(1, frame.getChildCount());
        assertTrue(pageGot("javascript:oPage.showNetworkStatus("));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        play(RADIO, "true", "Radio");
        // Starting a new play releases the previous player.
        assertEquals(ShadowMediaPlayer.State.END, player(LIVE).getState());
        assertTrue(playing(RADIO));
    }

    @Test
    public void anEmptyUrlListPlaysNothing() {
        signIn();
        // An empty list adds no view to the video frame.
        glJS.Play("[]", "false", "LiveTV", "1", "");
        idle(0);
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.video_frame)).getChildCount());
    }

    @Test
    public void firstAudioPlaySkipsItsAdAndSavesTheDay() {
        signIn();
        assertFalse(playedWithPreroll(RADIO, "Radio"));
        // The first audio play skips its ad and stores today's day of month, so a second play on
        // the same day gets a pre-roll.
        assertEquals("" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH), new FileHandler("mfsavetime", activity).read());
        assertTrue(playedWithPreroll(RADIO, "Radio"));
    }

    @Test
    public void shouldSkipFirstPrerollSkipsOncePerDay() throws Exception {
        // With shouldSkipFirstPreroll set, only the first play of the day skips its pre-roll.
        useSettings(settings().put("shouldSkipFirstPreroll", "YES").put("prerollSkip", 5).put("prerollSkipSeconds", 600));
        signIn();
        assertFalse(playedWithPreroll(LIVE, "LiveTV"));

        // Signing in again keeps the stored day, so the skip does not repeat.
        signIn();
        assertTrue("the day is saved: no skip again today", playedWithPreroll(LIVE, "LiveTV"));
    }

    @Test
    public void seriesAndMoviesAlwaysGetAPreroll() throws Exception {
        // With prerollSkip set, a LiveTV play skips its pre-roll, but Movies and TVSeries plays
        // still get one.
        useSettings(settings().put("prerollSkip", 5).put("prerollSkipSeconds", 600));
        signIn();
        assertFalse(playedWithPreroll(LIVE, "LiveTV"));
        assertTrue(playedWithPreroll(LIVE, "Movies"));
        assertTrue(playedWithPreroll(LIVE, "TVSeries"));
    }

    @Test
    public void aLoadedInterstitialStandsInForThePreroll() throws Exception {
        // A ratio of -1 makes the loaded interstitial appear in place of a video pre-roll, seen by
        // its closing broadcast.
        useSettings(settings().put("videoPrerollRatio", -1));
        signIn();
        assertFalse(playedWithPreroll(LIVE, "LiveTV"));
        assertTrue(broadcastSent("INTERSTITIAL_CLOSED"));
    }

    @Test
    public void durationPositionAndSeekOfTheContent() {
        signIn();
        // -1 means no content player exists yet.
        assertEquals(-1, glJS.getDuration());
        assertEquals(-1, glJS.getCurrentPosition());
        play(LIVE, "true", "LiveTV");
        idle(5000);
        // The media registered for LIVE reports 500000 ms; after 5000 ms of idling, the position
        // is 5000.
        assertEquals(500000, glJS.getDuration());
        assertEquals(5000, glJS.getCurrentPosition());
        glJS.seekTo(100000);
        idle(0);
        assertEquals(100000, glJS.getCurrentPosition());
    }

    @Test
    public void rotationWhilePlayingFitsTheVideoFrameToTheScreen() {
        signIn();
        play(LIVE, "true", "LiveTV");
        // Switching to landscape and delivering the configuration change must make the video frame
        // take the full screen width and height.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        ViewGroup.LayoutParams params = activity.findViewById(R.id.video_frame).getLayoutParams();
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, params.width);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, params.height);
        assertTrue(params.width > params.height);
    }
}
