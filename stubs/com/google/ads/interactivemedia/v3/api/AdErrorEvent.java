// Stand-in for the IMA SDK's AdErrorEvent (ad services are not rebuilt): the "no ad" answer.
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {
    AdErrorEvent() {
    }

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
