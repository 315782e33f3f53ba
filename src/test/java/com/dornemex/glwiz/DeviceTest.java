/*
 * Tests MainActivity's reactions to the device and the page bridge: volume, connectivity
 * broadcasts, lifecycle, outside links, phone calls, audio focus, Bluetooth broadcasts, the back
 * key, exit and page queries. It ends with Common.readSysFile on a temporary file.
 */
package com.dornemex.glwiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileWriter;

public class DeviceTest extends AppHost {

    private AudioManager audio() {
        return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void setVolumeSetsTheMusicStream() {
        signIn();
        glJS.setVolume("0.5");
        idle(0);
        // Half of the music stream's maximum, rounded down by integer division; a maximum of 15
        // gives 7.
        assertEquals(audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Reports a network state the way Android does. Page records and broadcasts are cleared first,
     * so each call's assertions see only its own effects.
     */
    private void network(boolean wifi, boolean mobile) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobileInfo = ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
        // Wi-Fi is the active network when both are up, mobile when only it is up, and none
        // otherwise.
        shadowOf(manager).setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
        PageRecorder.urls.clear();
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
    }

    @Test
    public void connectivityChangesReachThePageAndRefreshTheRadio() {
        signIn();
        playContent(RADIO, "Radio");
        network(true, true);
        assertTrue(glJS.isNetworkAvailable());
        assertTrue(pageGot("javascript:oPage.showNetworkStatus('wifi');"));
        assertTrue(pageGot("javascript:Player.getNewRadioURL();"));
        assertTrue(broadcastSent("CONNECTED_WIFI"));

        // Sending the same state again must not request a new radio URL.
        network(true, true);
        assertFalse("no change of state", pageGot("javascript:Player.getNewRadioURL();"));

        network(false, true);
        // A mobile connection is reported to the page as 'lte'.
        assertTrue(pageGot("javascript:oPage.showNetworkStatus('lte');"));
        assertTrue(pageGot("javascript:Player.getNewRadioURL();"));
        assertTrue(broadcastSent("CONNECTED_MOBILE"));

        network(false, false);
        assertFalse(glJS.isNetworkAvailable());
        assertTrue(pageGot("javascript:oPage.showNetworkStatus('noConnection');"));
        // With no network the radio URL is not refreshed.
        assertFalse(pageGot("javascript:Player.getNewRadioURL();"));
        assertTrue(broadcastSent("CONNECTED_NOT"));
    }

    @Test
    public void stoppingWithNoPlayerUnregistersTheReceiver() {
        signIn();
        controller.pause().stop().start().resume();
        network(true, false);
        // Exactly one status report after a full stop/start cycle shows the receiver is not
        // registered twice.
        assertEquals(1, page().stream().filter(url -> url.startsWith("javascript:oPage.showNetworkStatus(")).count());
    }

    @Test
    public void onlyTheAppsOwnPagesLoadInTheWebView() {
        launch();
        WebViewClient client = shadowOf(activity.Wv).getWebViewClient();
        PageRecorder.urls.clear();
        // An outside URL is not loaded in the WebView; it is handed to another activity as its
        // data.
        client.shouldOverrideUrlLoading(activity.Wv, "https://other.test/");
        assertTrue(page().isEmpty());
        assertEquals("https://other.test/", shadowOf(activity).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(activity.Wv, "file:///android_asset/index.html");
        assertTrue(pageGot("file:///android_asset/index.html"));
    }

    @Test
    public void aRingingCallPausesAndIdleResumes() {
        // Enabled before signIn because the activity is created there.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        signIn();
        playContent(LIVE, "LiveTV");
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(0);
        // A ringing call must pause the live stream.
        assertFalse(playing(LIVE));
        controller.pause();
        // Leaving the activity during a call must not ask the page to switch back.
        assertFalse("no switchBack during a call", pageGot("javascript:switchBack();"));
        controller.resume();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(0);
        assertTrue(playing(LIVE));
    }

    @Test
    public void audioFocusPausesAndResumesBackgroundAudio() {
        signIn();
        glJS.refreshRadioPlayback(RADIO);
        idle(0);
        // Drives the listener from the latest audio focus request directly.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio()).getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(Common.PlaybackState.PAUSED, Common.mPlaybackState);
        assertFalse(shadowOf(service.mMediaPlayer).isReallyPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(Common.PlaybackState.PLAYING, Common.mPlaybackState);
        assertTrue(shadowOf(service.mMediaPlayer).isReallyPlaying());
    }

    @Test
    public void bluetoothLossAndReturn() {
        signIn();
        playContent(LIVE, "LiveTV");
        activity.sendBroadcast(new Intent("BLUETOOTH_LOST"));
        idle(0);
        assertTrue(pageGot("javascript:switchBack();"));
        // During LiveTV a Bluetooth loss only asks the page to switch back; the stream keeps
        // playing.
        assertTrue(playing(LIVE));

        playContent(RADIO, "Radio");
        activity.sendBroadcast(new Intent("BLUETOOTH_LOST"));
        idle(0);
        // During Radio the same loss pauses the stream, and reconnecting resumes it.
        assertFalse(playing(RADIO));
        assertTrue(pageGot("javascript:Player.btPause();"));
        activity.sendBroadcast(new Intent("BLUETOOTH_CONNECTED"));
        idle(0);
        assertTrue(playing(RADIO));
        assertTrue(pageGot("javascript:Player.btResume();"));
    }

    @Test
    public void backAsksThePageToSwitchBackButNotDuringAnAd() {
        signIn();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(pageGot("javascript:switchBack();"));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));

        // A 10 s ad stream the GL ad player can play.
        media("http://ads.test/one.mp4", 10000);
        PageRecorder.urls.clear();
        play(LIVE, "false", "LiveTV");
        waitFor("getGLAd", () -> pageGot("javascript:Player.getGLAd("));
        glJS.playGLAd("[\"http://ads.test/one.mp4\"]");
        idle(0);
        assertEquals("true", glJS.isAdPlaying());
        // Page records were cleared before the ad, so any switchBack seen here would come from
        // this key press.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(pageGot("javascript:switchBack();"));
    }

    @Test
    public void exitAppUnbindsTheServiceAndFinishes() {
        signIn();
        glJS.ExitApp();
        assertTrue(activity.isFinishing());
        // Exactly one service connection must be unbound.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void pageQueries() {
        launch();
        glJS.setBrowserWidth("wide");
        // A non-numeric width leaves browserWidth at 0.
        assertEquals(0, activity.browserWidth);
        glJS.setBrowserWidth("800");
        idle(3000);
        waitFor("onAuthResult", () -> pageGot("javascript:onAuthResult("));
        assertEquals(800, activity.oBanner.webViewWidth);
        // 36 characters is the length of a hyphenated UUID.
        waitFor("GAID", () -> glJS.getDeviceGAID().length() == 36);
        assertTrue(glJS.getPlayerWidth() >= glJS.getPlayerHeight());
        assertEquals("false", glJS.isAdPlaying());
        assertFalse(glJS.isNoExceptionStop());
        glJS.LogEvent("page shown");
        assertEquals("page shown", ShadowLog.getLogsForTag("LogEvent").get(0).msg);
        glJS.hideSystemButtonsJS();
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void sysFilesLoseTheirColonsAndNewlines() throws Exception {
        File file = File.createTempFile("address", null);
        try (FileWriter writer = new FileWriter(file)) {
            // Both the colons and the trailing newline must be removed.
            writer.write("00:11:22:33:44:55\n");
        }
        assertEquals("001122334455", Common.readSysFile(file.getPath()));
        assertTrue(file.delete());
        // Once the file is gone, readSysFile returns an empty string.
        assertEquals("", Common.readSysFile(file.getPath()));
    }
}
