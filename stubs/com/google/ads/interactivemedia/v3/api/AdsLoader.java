// Stand-in for the IMA SDK's AdsLoader (ad services are not rebuilt): it asks no network and
// answers every ad request with "no ad" through its error listeners, from the main looper.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
    private final Handler handler;

    AdsLoader(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void requestAds(AdsRequest request) {
        handler.post(new Runnable() {
            public void run() {
                AdErrorEvent event = new AdErrorEvent();
                for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(errorListeners)) {
                    listener.onAdError(event);
                }
            }
        });
    }
}
