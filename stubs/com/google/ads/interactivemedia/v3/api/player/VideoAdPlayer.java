// Stand-in for the IMA SDK's VideoAdPlayer (ad services are not rebuilt): the player that plays ads.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
    void pauseAd();

    void resumeAd();
}
