/*
 * Tests how audio moves to BackgroundService's MediaPlayer and how that player handles pause,
 * resume, stream end, failures and repeated play requests. Each test checks Common.mPlaybackState,
 * the page calls recorded and the shadow players.
 */
package com.dornemex.glwiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

public class BackgroundAudioTest extends AppHost {
    /**
     * AppHost does not register these streams, so the tests that use them call media() first.
     */
    static final String MP3 = "http://media.test/stream.mp3";
    static final String ARCHIVE = "http://media.test/archive.aac";

    private boolean bannerVisible() {
        // The banner is the first child of adPlace.
        return ((RelativeLayout) activity.findViewById(R.id.adPlace)).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    @Test
    public void radioGoesToTheBackgroundWhenTheActivityStops() {
        signIn();
        playContent(RADIO, "Radio");
        // Pausing then stopping matches the lifecycle steps of an activity leaving the foreground.
        controller.pause().stop();
        idle(0);
        assertEquals("the content player is released", 0, ((FrameLayout) activity.findViewById(R.id.video_frame)).getChildCount());
        assertTrue(shadowOf(service.mMediaPlayer).isReallyPlaying());
        assertEquals(Common.PlaybackState.PLAYING, Common.mPlaybackState);
        assertTrue(bannerVisible());
        assertTrue(pageGot("javascript:oHeader.showNowPlaying();"));
        assertTrue(glJS.isPlayingBackground());

        glJS.Pause();
        assertTrue(glJS.isPausedBackground());
        assertFalse(shadowOf(service.mMediaPlayer).isReallyPlaying());
        glJS.Resume();
        assertTrue(shadowOf(service.mMediaPlayer).isReallyPlaying());
        assertFalse(glJS.isPausedBackground());

        // 500000 ms is the whole length of RADIO, so the stream ends and the state becomes
        // STOPPED.
        idle(500000);
        assertEquals(Common.PlaybackState.STOPPED, Common.mPlaybackState);
    }

    @Test
    public void refreshedMp3StreamPlaysInTheBackgroundPlayer() {
        media(MP3, 500000);
        signIn();
        glJS.refreshRadioPlayback(MP3);
        idle(0);
        assertTrue(service.isStreamMP3);
        assertTrue(playing(MP3));
        assertEquals(Common.PlaybackState.PLAYING, Common.mPlaybackState);
        assertTrue(bannerVisible());
        assertTrue(pageGot("javascript:oHeader.showNowPlaying();"));
    }

    @Test
    public void archiveResumesAtItsSavedPosition() {
        media(ARCHIVE, 500000);
        signIn();
        playContent(ARCHIVE, "Archive");
        // Plays 5 s of looper time before the activity stops; the background player must start
        // from that position.
        idle(5000);
        controller.pause().stop();
        idle(0);
        assertEquals(5000, service.mMediaPlayer.getCurrentPosition());
    }

    @Test
    public void aFailingStreamHidesNowPlaying() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(500000, 0);
        // The error fires 1000 ms into playback, which idle(1000) below reaches.
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.test/failing.aac"), info);
        // This stream throws IOException as soon as the player is given it.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://media.test/unreachable.aac"), new IOException("unreachable"));
        // Calls a device would refuse fail the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        signIn();
        glJS.refreshRadioPlayback("http://media.test/failing.aac");
        idle(0);
        assertEquals(Common.PlaybackState.PLAYING, Common.mPlaybackState);
        idle(1000);
        assertTrue(pageGot("javascript:oHeader.hideNowPlaying();"));
        assertEquals(Common.PlaybackState.STOPPED, Common.mPlaybackState);
        // After the failure, either background playback is off or the player is gone.
        assertFalse(glJS.isPlayingBackground() && service.mMediaPlayer != null);

        glJS.refreshRadioPlayback("http://media.test/unreachable.aac");
        idle(0);
        // The last page call must be hideNowPlaying, so nothing was sent after the failure.
        assertEquals("javascript:oHeader.hideNowPlaying();", page().get(page().size() - 1));
        assertEquals(null, service.mMediaPlayer);
    }

    @Test
    public void serviceStateRules() {
        // A separate service instance, not bound to any activity and with no sign-in.
        BackgroundService background = Robolectric.setupService(BackgroundService.class);
        // Setting the pause flag before playing makes preparation end in PAUSED.
        Common.isPlaybackPaused = true;
        background.playInBackground(RADIO, null, null);
        idle(0);
        assertEquals("a user pause during preparation pauses at once", Common.PlaybackState.PAUSED, Common.mPlaybackState);
        MediaPlayer first = background.mMediaPlayer;
        background.setVolume(0.3f);
        // A volume change while paused leaves the player's volume at 1.
        assertEquals(1f, shadowOf(first).getLeftVolume(), 0);

        Common.isPlaybackPaused = false;
        // With PAUSED, a request for another URL resumes the existing player instead of opening
        // LIVE.
        background.playInBackground(LIVE, null, null);
        assertSame("PAUSED resumes", first, background.mMediaPlayer);
        assertEquals(Common.PlaybackState.PLAYING, Common.mPlaybackState);
        assertTrue(shadowOf(first).isReallyPlaying());
        background.setVolume(0.3f);
        assertEquals(0.3f, shadowOf(first).getLeftVolume(), 0);

        background.playInBackground(LIVE, null, null);
        assertSame("PLAYING is left alone", first, background.mMediaPlayer);
        assertEquals(DataSource.toDataSource(RADIO), shadowOf(first).getDataSource());

        background.stopBackgroundPlay();
        assertEquals(Common.PlaybackState.STOPPED, Common.mPlaybackState);
        assertEquals(null, background.mMediaPlayer);

        background.playInBackground(RADIO, null, null);
        idle(0);
        MediaPlayer last = background.mMediaPlayer;
        // Simulates the end of the service's last binding.
        background.onDestroy();
        assertEquals("destroyed with its last client, the service releases its player", ShadowMediaPlayer.State.END, shadowOf(last).getState());
        assertEquals(null, background.mMediaPlayer);
    }
}
