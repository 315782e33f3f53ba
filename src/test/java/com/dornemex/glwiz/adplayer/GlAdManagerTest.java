/*
 * Checks glAdManager over a HLS Video whose URL carries group_id=5. It checks the order in which
 * the manager names ad providers, and the ad tag URL it builds for each play mode, ad type and
 * channel, with and without DFP. Tests pick priorities and URL templates by setting static fields
 * in Common.
 */
package com.dornemex.glwiz.adplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornemex.glwiz.AppHost;
import com.dornemex.glwiz.Common;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;

import org.junit.Test;

public class GlAdManagerTest extends AppHost {

    private static glAdManager manager(String playMode, String channelTag) {
        Video video = new Video("http://media.test/live.m3u8?group_id=5", Video.VideoType.HLS);
        video.mPlayMode = playMode;
        video.mChannelTag = channelTag;
        return new glAdManager(video);
    }

    private static String providers(glAdManager manager) {
        StringBuilder order = new StringBuilder();
        // Asks for providers until resume, acting as a break would: google fetches the tag URL and
        // glad marks a GL ad as found, so the next answer moves on. Returns the names in order and
        // loops until resume is named.
        for (String provider = manager.getAdProvider(); ; provider = manager.getAdProvider()) {
            order.append(provider).append(' ');
            if (provider.equals("resume")) return order.toString().trim();
            if (provider.equals("google")) manager.getAdTagURL();
            if (provider.equals("glad")) manager.hasGLAd = true;
        }
    }

    @Test
    public void providersGoByPriorityAndReplacementAsksOnlyGoogle() {
        glAdManager manager = manager("LiveTV", "");
        // With default priorities, Google comes first.
        assertEquals("google glad resume", providers(manager));
        manager.reset();
        // glAdPriority 3 puts glad first; raising googleAdPriority to 3 as well puts google first
        // again.
        Common.glAdPriority = 3;
        assertEquals("glad google resume", providers(manager));
        manager.reset();
        Common.googleAdPriority = 3;
        assertEquals("google glad resume", providers(manager));
        manager.reset();
        // A replacement asks only Google, and its error URL swaps group_id=5 for reperr=5.
        manager.adType = "replacement";
        assertEquals("google resume", providers(manager));
        assertEquals("http://media.test/live.m3u8?reperr=5", manager.strErrorVideoURL);
    }

    @Test
    public void tagUrlsPerModeWithDfp() {
        Common.AdSenseURLDFP = "dfp?iu=GLWiz_Android_Preroll&correlator=[crltr]";
        Common.MidRollURLDFP = "dfp?iu=GLWiz_Android_Midroll&correlator=[crltr]";
        Common.adReplacementDFP = "live?correlator=[crltr]";
        Common.midrollDefault = "default";
        // With DFP, [crltr] becomes digits, Movies adds VOD to the preroll unit, and a TVSeries
        // midroll uses the midroll unit with VOD.
        assertTrue(manager("LiveTV", "").getAdTagURL().matches("dfp\\?iu=GLWiz_Android_Preroll&correlator=\\d+"));
        assertTrue(manager("Movies", "").getAdTagURL().matches("dfp\\?iu=GLWiz_Android_PrerollVOD&correlator=\\d+"));
        glAdManager series = manager("TVSeries", "");
        series.adType = "midroll";
        assertTrue(series.getAdTagURL().matches("dfp\\?iu=GLWiz_Android_MidrollVOD&correlator=\\d+"));
        glAdManager live = manager("LiveTV", "news");
        live.adType = "replacement";
        // Replacement tags keep [crltr] and add the channel tag, or midrollDefault when the tag is
        // empty; building one sets hasGoogleAd.
        assertEquals("live?correlator=[crltr]&channel=news", live.getAdTagURL());
        live.mVideo.mChannelTag = "";
        assertEquals("live?correlator=[crltr]&channel=default", live.getAdTagURL());
        assertTrue(live.hasGoogleAd);
    }

    @Test
    public void tagUrlsPerModeWithoutDfp() {
        // Without DFP, the tag is AdSenseURL plus a channel chosen by mode and ad type, and
        // hasGoogleAd turns true only once the tag is built.
        Common.useDFPVideo = 0;
        Common.AdSenseURL = "ads?x=1";
        Common.livePreroll = "live";
        Common.vodPreroll = "vod";
        Common.vodMidroll = "mid";
        assertEquals("ads?x=1&channel=live", manager("LiveTV", "").getAdTagURL());
        assertEquals("ads?x=1&channel=vod", manager("Movies", "").getAdTagURL());
        glAdManager midroll = manager("Movies", "");
        midroll.adType = "midroll";
        assertFalse(midroll.hasGoogleAd);
        assertEquals("ads?x=1&channel=mid", midroll.getAdTagURL());
        assertTrue(midroll.hasGoogleAd);
    }
}
