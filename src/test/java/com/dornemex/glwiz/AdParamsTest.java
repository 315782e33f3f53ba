/*
 * Tests adParams' display thresholds for preroll, interstitial and midroll, and the day stored by
 * saveSkipTime. Times are set relative to Robolectric's clock, so each limit can be tested on both
 * sides.
 */
package com.dornemex.glwiz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.util.Calendar;

public class AdParamsTest extends AppHost {
    /**
     * JUnit builds a new test instance for each test, so each test starts with a fresh adParams.
     */
    private final adParams params = new adParams(RuntimeEnvironment.getApplication());

    private static long secondsAgo(int seconds) {
        // the app's clock, as Robolectric gives it
        return ShadowSystem.currentTimeMillis() - seconds * 1000L;
    }

    @Test
    public void prerollAndInterstitialNeedStrictlyMoreSecondsOrDisplays() {
        params.prerollMillis = secondsAgo(60);
        // 60 s is rejected and 61 s accepted, so the interval must be strictly exceeded.
        assertFalse(params.isPrerollOK());
        params.prerollMillis = secondsAgo(61);
        assertTrue(params.isPrerollOK());
        params.resetPreroll();
        params.prerollDisplays = 1;
        // After a reset, one preroll display already allows another. The interstitial case below
        // is refused with one skip and one display.
        assertTrue(params.isPrerollOK());

        params.interstitialMillis = secondsAgo(60);
        assertFalse(params.isInterstitialOK());
        params.interstitialMillis = secondsAgo(61);
        assertTrue(params.isInterstitialOK());
        params.resetInterstitial();
        params.interstitialSkip = 1;
        params.interstitialDisplays = 1;
        assertFalse(params.isInterstitialOK());
    }

    @Test
    public void midrollIntervalReachedExactlyIsEnough() {
        params.midrollMillis = secondsAgo(599);
        // LiveTV needs 600 s and Movies 900 s; reaching the limit exactly is enough.
        assertFalse(params.isMidRollOk("LiveTV"));
        params.midrollMillis = secondsAgo(600);
        assertTrue(params.isMidRollOk("LiveTV"));
        assertFalse(params.isMidRollOk("Movies"));
        params.midrollMillis = secondsAgo(900);
        assertTrue(params.isMidRollOk("Movies"));
    }

    @Test
    public void longVodsTakeTheirIntervalFromTheFormula() {
        // 5400 s: 1.6 + 0.06 * 90 = 7 breaks, one every 771 s
        params.vodLengthSeconds = 5400;
        params.midrollMillis = secondsAgo(770);
        assertFalse(params.isMidRollOk("Movies"));
        params.midrollMillis = secondsAgo(771);
        assertTrue(params.isMidRollOk("Movies"));
        // AppHost restores this Common field before the next test. Without the formula Movies
        // falls back to 900 s, so 771 s fails.
        Common.useVODFormula = 0;
        assertFalse(params.isMidRollOk("Movies"));
    }

    @Test
    public void savedDayExpiresOnAnotherDay() {
        assertTrue(params.isSkipTimeExpired());
        params.saveSkipTime();
        assertFalse(params.isSkipTimeExpired());
        // Maps day d to d%28+1, which never equals d: 27 gives 28, 28 gives 1 and 31 gives 4.
        int otherDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 28 + 1;
        // Overwrites the file saveSkipTime wrote, so the stored day no longer matches today.
        new FileHandler(params.fileSaveTime, RuntimeEnvironment.getApplication()).write("" + otherDay);
        assertTrue(params.isSkipTimeExpired());
    }
}
