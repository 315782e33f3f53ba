// Stand-in for the IMA SDK's AdsRequest (ad services are not rebuilt): the ad tag to ask, which the
// stand-in AdsLoader never fetches.
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
    public void setAdTagUrl(String url) {
    }
}
