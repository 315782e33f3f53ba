package com.dornemex.glwiz;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;

/**
 * Frequency capping for interstitial, pre-roll and mid-roll ads.
 *
 * A pre-roll or interstitial is allowed once more than the configured number of
 * seconds has passed since its last reset, or once more than the configured number
 * of ads has been displayed. A mid-roll is allowed once its interval has elapsed.
 */
public class adParams {
    // Interstitial values, times in seconds
    public int interstitialSkip = 0; // number of ads
    public int interstitialSkipSeconds = 60 ; // number of seconds
    public int interstitialDisplays = 0;
    public long interstitialMillis = 0;

    // Preroll values, times in seconds
    public int prerollSkip = 0; // number of ads
    public int prerollSkipSeconds = 60; // number of seconds
    public int prerollDisplays = 0;
    public long prerollMillis = 0;


    // Mid-roll values, times in seconds
    public long midrollMillis = 0;
    public int midrollSkipSeconds = 600;
    public int midrollSkipSecondsMovies = 900;
    public int vodLengthSeconds = 0;

    public String fileSaveTime = "mfsavetime";
    private Context mContext;


    public adParams(Context aContext) {
        mContext  = aContext;
    }

    public void saveSkipTime () {

        try {
            // Save the day of month in a file
            int intCurrentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            FileHandler oFile = new FileHandler(fileSaveTime,mContext);
            oFile.write(intCurrentDay + "");
        } catch (Exception e) {
        }
    }

    public String getSkipDay () {

        String strTime = "";
        try {
            // Read the saved day from the file
            FileHandler oFile = new FileHandler(fileSaveTime, mContext);
            strTime = oFile.read();
        } catch (Exception e) {
        }

        return  strTime;
    }

    public boolean isSkipTimeExpired () {

        // Default it to expired
        boolean isExpired = true;

        try {
            int intCurrentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            String strDay = getSkipDay();
            // An empty or non-numeric file makes parsing throw, leaving the result expired.
            int intSaveDay  = Integer.parseInt(strDay);

            // Only the day of month is compared, so the same day in another month counts as not
            // expired.
            if (intSaveDay!=intCurrentDay) {
                isExpired = true;
            } else {
                isExpired = false;
            }

        } catch (Exception e) { }

        return isExpired;
    }


    // Restart the preroll and mid-roll timers
    public void resetPreroll() {
        prerollMillis = System.currentTimeMillis();
        // The mid-roll timer restarts too, so no mid-roll falls due right after a pre-roll.
        midrollMillis = System.currentTimeMillis();
        prerollDisplays = 0;
    }

    // check if preroll conditions are OK
    public boolean isPrerollOK() {

        boolean isOK = false;

        // Integer division truncates before rounding, so 1999 ms counts as 1 s. While
        // prerollMillis is still 0, time is counted from the epoch and the check passes.
        int intSecsFromLastPreroll = Math.round((System.currentTimeMillis() - prerollMillis) /1000);
        Log.i ("isPrerollOK","intSecsFromLastPreroll: " + intSecsFromLastPreroll+" prerollSkipSeconds: " + prerollSkipSeconds + " prerollDisplays: "
        + prerollDisplays + " prerollSkip:" + prerollSkip+" ------------------------------------") ;

        // Both tests are strict: with prerollSkip at 0 at least one display is needed, and exactly
        // 60 s elapsed is not enough.
        if (intSecsFromLastPreroll > prerollSkipSeconds || prerollDisplays > prerollSkip ) {
            isOK = true;
        }

        Log.i ("isPrerollOK","isOK: " + isOK+" --------------------") ;
        return isOK;
    }

    // Restart the interstitial timer
    public void resetInterstitial() {
        interstitialMillis = System.currentTimeMillis();
        interstitialDisplays = 0;
    }

    // check if interstitial ad conditions are OK
    public boolean isInterstitialOK() {

        boolean isOK = false;

        int intSecsFromLastInterstitial = Math.round((System.currentTimeMillis() - interstitialMillis) /1000);

        if (intSecsFromLastInterstitial > interstitialSkipSeconds || interstitialDisplays > interstitialSkip  ) {
            isOK = true;
        }

        return isOK;
    }

    // Restart the mid-roll timer
    public void resetMidRoll() {
        midrollMillis = System.currentTimeMillis();
    }

    // For long VODs the interval is derived from a linear formula on the length in minutes;
    // otherwise a fixed interval is used, a longer one for movies
    public boolean isMidRollOk(String playMode) {

        boolean isOK = false;

        int intSecsFromLastMidRoll = Math.round((System.currentTimeMillis() - midrollMillis) /1000);
        int skipSeconds = midrollSkipSeconds;
        if (Common.useVODFormula > 0 && vodLengthSeconds > 600)  {
            // First get the number of breaks
            double dblNumberOfBreaks = Common.vodYIntercept + Common.vodYSlope * (vodLengthSeconds/60);
            // For example, 5400 s with 3 breaks gives 1800 s between mid-rolls. A zero break count
            // gives infinity, which the cast turns into Integer.MAX_VALUE, so no mid-roll is
            // allowed.
            double dblIntervalLength = vodLengthSeconds/dblNumberOfBreaks;
            skipSeconds = (int)dblIntervalLength;
        }
        else if (playMode.indexOf("Movies")>=0) {
            skipSeconds = midrollSkipSecondsMovies;
        }

        int secsToPlayAd = (skipSeconds-intSecsFromLastMidRoll);

        // Unlike the pre-roll check, reaching the interval exactly is enough.
        if (secsToPlayAd<=0) {
            isOK = true;
        }

        return isOK;
    }
}
