/*
 * Base class for the app's Robolectric tests. Before each test it restores every public, static,
 * non-final Common field to its load-time value. It also clears the recorded page URLs, registers
 * two streams and starts a new AuthServer. Tests then call launch or signIn and drive the page
 * bridge glJS. Outcomes are checked through PageRecorder.urls, sent broadcasts and the
 * ShadowMediaPlayers created so far. The main looper moves only when idle or waitFor advance it.
 */
package com.dornemex.glwiz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import authservice.AuthServer;

/**
 * Does the host's part: starts the sign-in stand-in, points glAuth at it, binds BackgroundService
 * as Android would, launches MainActivity and runs its main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    /**
     * Both streams are registered in startHost with a length of 500000 ms.
     */
    protected static final String LIVE = "http://media.test/live.m3u8";
    protected static final String RADIO = "http://media.test/radio.aac";
    /**
     * Captured once at class load, before any test has changed Common.
     */
    private static final Map<Field, Object> COMMON_DEFAULTS = commonFields();

    protected AuthServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected BackgroundService service;
    protected MainActivity.JsInterface glJS;
    protected glAuth auth;
    /**
     * Every shadow player created during the test, in creation order; player(url) searches it.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    /** The Settings the stand-in hands every device. */
    protected JSONObject settings() throws Exception {
        // Subclasses override this to give every test in them other Settings.
        return new JSONObject().put("useDFPBanner", 1).put("useDFPInterstitial", 1)
                .put("interstitialSkipSeconds", 30).put("videoPrerollRatio", 1);
    }

    @Before
    public void startHost() throws Exception {
        server = null;
        // Keeps one test's Common changes, such as useVODFormula = 0, from reaching the next test.
        for (Map.Entry<Field, Object> entry : COMMON_DEFAULTS.entrySet()) entry.getKey().set(null, entry.getValue());
        PageRecorder.urls.clear();
        // A test that installs its own create listener replaces this one, and player() then sees
        // no new players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        media(LIVE, 500000);
        media(RADIO, 500000);
        useSettings(settings());
    }

    /** Starts the stand-in anew, handing devices these Settings; the device has never signed in to it. */
    protected void useSettings(JSONObject settings) throws Exception {
        // Only one AuthServer runs at a time; the earlier one is stopped first.
        if (server != null) server.stop();
        Common.pk = "";
        Common.ps = "";
        for (String file : new String[] {"mfdevsystem", "mfksystem", "mfpsystem"}) {
            new FileHandler(file, RuntimeEnvironment.getApplication()).delete();
        }
        server = new AuthServer(settings);
        System.setProperty("glwiz.initialCheckURL", server.url("startglmob.aspx"));
        System.setProperty("glwiz.checkIP", server.url("ip.aspx"));
    }

    @After
    public void stopHost() {
        server.stop();
    }

    protected MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(BackgroundService.class);
        // Makes bindService hand the activity the binder of this same service instance, so tests
        // can inspect service directly.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundService.class), service.onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Both bridges are fetched from the WebView shadow under the names the page uses.
        glJS = (MainActivity.JsInterface) shadowOf(activity.Wv).getJavascriptInterface("glJS");
        auth = (glAuth) shadowOf(activity.Wv).getJavascriptInterface("glAuth");
        idle(0);
        return activity;
    }

    /** Launches the app (anew) and waits for the page to get the sign-in result and the ads to be set up. */
    protected MainActivity signIn() {
        PageRecorder.urls.clear();
        // Clears earlier records so waitFor sees only the results of this launch.
        server.calls.clear();
        launch();
        idle(3000);
        waitFor("onAuthResult", () -> pageGot("javascript:onAuthResult("));
        idle(2000);
        return activity;
    }

    protected void idle(long millis) {
        // idleFor advances the looper clock and runs tasks that become due; idle then runs
        // whatever is left at the new time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background tasks post to it. */
    protected void waitFor(String what, BooleanSupplier condition) {
        // The 20 s deadline is wall-clock time, not looper time. The 5 ms sleep gives background
        // threads time to post their results.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(0);
        }
    }

    protected static List<String> page() {
        synchronized (PageRecorder.urls) {
            // The copy is taken under the recorder's lock, so callers can iterate while background
            // threads keep recording.
            return new ArrayList<String>(PageRecorder.urls);
        }
    }

    protected static boolean pageGot(String prefix) {
        for (String url : page()) if (url.startsWith(prefix)) return true;
        return false;
    }

    protected static String lastPageCall(String prefix) {
        String last = null;
        // Keeps overwriting the match, so the latest matching call wins, or null if none matched.
        for (String url : page()) if (url.startsWith(prefix)) last = url;
        return last;
    }

    protected static boolean broadcastSent(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return true;
        }
        return false;
    }

    /** Registers a stream the players can play, of the given length. */
    protected static void media(String url, int durationMillis) {
        // The second argument is the preparation delay, here none.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
    }

    /** The newest player given this stream, or null. */
    protected ShadowMediaPlayer player(String url) {
        ShadowMediaPlayer found = null;
        for (ShadowMediaPlayer shadow : players) {
            // Later matches replace earlier ones, so the newest player for the URL is returned.
            if (DataSource.toDataSource(url).equals(shadow.getDataSource())) found = shadow;
        }
        return found;
    }

    protected boolean playing(String url) {
        ShadowMediaPlayer shadow = player(url);
        // Only STARTED counts, so prepared, paused or stopped players read as not playing.
        return shadow != null && shadow.getState() == ShadowMediaPlayer.State.STARTED;
    }

    /** Plays a stream as the page does: glJS.Play(urlsJson, skipAds, playMode, volume, channelTag). */
    protected void play(String url, String skipAds, String playMode) {
        // Wraps the URL in a one-element JSON array, at volume "1" with an empty channel tag.
        glJS.Play("[{\"url\":\"" + url + "\"}]", skipAds, playMode, "1", "");
        idle(0);
    }

    /** Plays through a pre-roll break the page has no GL ads for. */
    protected void playContent(String url, String playMode) {
        PageRecorder.urls.clear();
        play(url, "false", playMode);
        // Waits until either the content plays or the page is asked for GL ads.
        waitFor("content", () -> playing(url) || pageGot("javascript:Player.getGLAd("));
        // Reports that there are no GL ads; the assertion below then expects the content to be
        // playing.
        glJS.onGLAdError();
        idle(0);
        assertTrue(playing(url));
    }

    private static Map<Field, Object> commonFields() {
        Map<Field, Object> fields = new HashMap<Field, Object>();
        try {
            for (Field field : Common.class.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only public, static, non-final fields are saved, since only those can be set
                // back with set(null, value).
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && Modifier.isPublic(modifiers)) {
                    fields.put(field, field.get(null));
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        return fields;
    }
}
