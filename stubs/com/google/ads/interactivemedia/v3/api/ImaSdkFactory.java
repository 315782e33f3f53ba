// Stand-in for the IMA SDK's ImaSdkFactory (ad services are not rebuilt).
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public AdsLoader createAdsLoader(Context context) {
        return new AdsLoader(context);
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }
}
