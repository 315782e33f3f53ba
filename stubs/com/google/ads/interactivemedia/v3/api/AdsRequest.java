// Stand-in for the IMA SDK's AdsRequest (ad services are not rebuilt): the ad tag to ask.
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
    private String adTagUrl;

    public void setAdTagUrl(String url) {
        adTagUrl = url;
    }
}
