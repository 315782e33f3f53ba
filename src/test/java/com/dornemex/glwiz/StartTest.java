/*
 * Checks launch: the video frame and ad place exist, and the page loads from the bundled
 * index.html, which defines onAuthResult. Both bridges are set, one service is bound, and sign-in
 * starts three seconds later with getURL.
 */
package com.dornemex.glwiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class StartTest extends AppHost {
    @Test
    public void launcherOpensThePageWithBothBridgesTheServiceAndSignsInThreeSecondsLater() throws Exception {
        launch();
        assertNotNull(activity.findViewById(R.id.video_frame));
        assertNotNull(activity.findViewById(R.id.adPlace));
        assertTrue(pageGot("file:///android_asset/index.html"));
        assertNotNull(glJS);
        assertNotNull(auth);
        assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
        assertTrue(new java.util.Scanner(activity.getAssets().open("index.html")).useDelimiter("\\A").next()
                .contains("function onAuthResult("));
        // No server call at 2900 ms; once 3000 ms have passed, sign-in begins.
        idle(2900);
        assertTrue(server.calls.isEmpty());
        idle(100);
        waitFor("onAuthResult", () -> pageGot("javascript:onAuthResult("));
        assertEquals("getURL", server.calls.get(0));
    }
}
