/*
 * Drives the ad break flow through the page bridge. A play with ads not skipped asks the page for
 * GL ads, plays each one in turn, and then plays the content. The tests cover a failed or skipped
 * GL ad, a mid-roll after long enough content, a replacement break timed by seconds from the page,
 * and pause and resume. Both ads are registered as 1000 ms media before sign-in, so idling 1000 ms
 * finishes one ad.
 */
package com.dornemex.glwiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

public class ImaPlayerTest extends AppHost {
    /**
     * Short ads whose 1000 ms duration, set in signedIn, lets a test end each one by idling that
     * long.
     */
    static final String AD1 = "http://ads.test/one.mp4";
    static final String AD2 = "http://ads.test/two.mp4";

    @Before
    public void signedIn() {
        media(AD1, 1000);
        media(AD2, 1000);
        signIn();
    }

    /** Plays LIVE with a pre-roll and waits for the page to be asked for GL ads. */
    private void playWithPreroll() {
        // "false" means ads are not skipped, so a break comes before the content.
        play(LIVE, "false", "LiveTV");
        waitFor("getGLAd", () -> pageGot("javascript:Player.getGLAd('preroll');"));
    }

    @Test
    public void prerollAsksGoogleThenTheGLAdsThenPlaysTheContent() {
        playWithPreroll();
        // The content has no player while the break is pending; an error from the GL ad request
        // ends the break.
        assertNull(player(LIVE));
        glJS.onGLAdError();
        idle(0);
        assertTrue(playing(LIVE));
    }

    @Test
    public void glAdsPlayInTurnThenTheContent() {
        playWithPreroll();
        glJS.playGLAd("[\"" + AD1 + "\",\"" + AD2 + "\"]");
        idle(0);
        assertTrue(playing(AD1));
        assertEquals("true", glJS.isAdPlaying());
        // AD1 lasts 1000 ms, so idling that long completes it and AD2 starts while the content
        // still waits.
        idle(1000);
        assertTrue(playing(AD2));
        assertNull(player(LIVE));
        idle(1000);
        assertTrue(playing(LIVE));
        assertEquals("false", glJS.isAdPlaying());
    }

    @Test
    public void aFailingGLAdMovesOnToTheNext() {
        String bad = "http://ads.test/broken.mp4";
        // Setting this URL as a data source throws, so the break must move on to AD2 rather than
        // stall.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("no such ad"));
        playWithPreroll();
        glJS.playGLAd("[\"" + bad + "\",\"" + AD2 + "\"]");
        idle(0);
        assertTrue(playing(AD2));
    }

    @Test
    public void skippingTheGLAdEndsTheBreak() {
        playWithPreroll();
        glJS.playGLAd("[\"" + AD1 + "\"]");
        idle(0);
        glJS.onGLAdSkip();
        idle(0);
        // Skipping releases the ad player, which reaches END, and the content starts.
        assertEquals(ShadowMediaPlayer.State.END, player(AD1).getState());
        assertTrue(playing(LIVE));
    }

    @Test
    public void midrollPausesTheContentAndResumesIt() {
        playContent(LIVE, "LiveTV");
        // After 121 s of content, checkForMidRoll pauses it and asks the page for a mid-roll.
        idle(121000);
        glJS.checkForMidRoll();
        idle(0);
        assertFalse(playing(LIVE));
        waitFor("midroll getGLAd", () -> pageGot("javascript:Player.getGLAd('midroll');"));
        glJS.onGLAdError();
        idle(0);
        assertTrue(playing(LIVE));
    }

    @Test
    public void noMidrollWithAdsSkippedOrWhilePaused() {
        // With ads skipped no mid-roll starts even after 121 s; a paused content then gets none
        // either.
        play(LIVE, "true", "LiveTV");
        idle(121000);
        glJS.checkForMidRoll();
        idle(0);
        assertTrue(playing(LIVE));

        playContent(LIVE, "LiveTV");
        glJS.Pause();
        idle(121000);
        glJS.checkForMidRoll();
        idle(0);
        assertFalse(pageGot("javascript:Player.getGLAd('midroll');"));
    }

    @Test
    public void replacementBreakResumesTheContentWhenItsSecondsHavePassed() throws InterruptedException {
        media("http://ads.test/long.mp4", 60000);
        play(LIVE, "true", "LiveTV");
        // The page sends a non-numeric value from a thread other than the main one. The test only
        // requires that this breaks nothing that follows.
        Thread page = new Thread(() -> glJS.onGetAdResolution("soon"));
        page.start();
        page.join();
        idle(0);
        // The replacement ad lasts 60 s, but 30 s ends the break: the content still waits at 29 s
        // and plays at 30 s.
        glJS.onGetAdResolution("30");
        glJS.playGLAd("[\"http://ads.test/long.mp4\"]");
        idle(29000);
        assertFalse(playing(LIVE));
        assertTrue(playing("http://ads.test/long.mp4"));
        idle(1000);
        assertTrue(playing(LIVE));
        assertEquals("false", glJS.isAdPlaying());
    }

    @Test
    public void pauseAndResumeOfTheContentAndOfAnAd() {
        playContent(LIVE, "LiveTV");
        glJS.Pause();
        assertFalse(playing(LIVE));
        glJS.Resume();
        assertTrue(playing(LIVE));

        idle(121000);
        glJS.checkForMidRoll();
        waitFor("midroll getGLAd", () -> pageGot("javascript:Player.getGLAd('midroll');"));
        glJS.playGLAd("[\"" + AD1 + "\"]");
        idle(0);
        // Pausing the activity during an ad pauses the ad player, and resuming restarts it.
        controller.pause();
        assertFalse(playing(AD1));
        controller.resume();
        assertTrue(playing(AD1));
    }
}
