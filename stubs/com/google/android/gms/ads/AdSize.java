// Stand-in for the Google Mobile Ads SDK's AdSize (ad services are not rebuilt): the banner sizes
// the app names; the stand-in shows no ad, so it keeps none of them.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    public AdSize(int width, int height) {
    }
}
