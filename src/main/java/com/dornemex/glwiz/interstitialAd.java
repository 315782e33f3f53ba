/*
 * Shows full-screen Google Mobile Ads interstitials, using a DFP PublisherInterstitialAd when
 * Common.useDFPInterstitial is positive and an AdMob InterstitialAd otherwise. The constructor
 * builds the chosen ad object, attaches a listener and loads the first ad. open shows the ad if it
 * is loaded. Both a close and a show attempt with nothing loaded start a new load and broadcast
 * INTERSTITIAL_CLOSED. IsActive is set by open and cleared by each requestNew.
 */
package com.dornemex.glwiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class interstitialAd
{


    /**
     * Bound to the context's main looper; only runOnUiThread uses it.
     */
    private Handler mHandler;
    public boolean IsActive = false;



    private boolean mAdIsLoading = false;
    private InterstitialAd mInterstitialAd;
    private PublisherInterstitialAd mInterstitialAdDFP;
    private Context mContext;
    /**
     * Stored from the constructor; this class never reads it.
     */
    public int webViewWidth = 0;

    public interstitialAd(Context c, int browserWidth)
    {
        mContext = c;
        mHandler  = new Handler(mContext.getMainLooper());
        webViewWidth = browserWidth;

        if(Common.useDFPInterstitial>0)
            setUpDFPInterstitial();
        else
            setUpAdMobInterstitial();


    }

    private void setUpDFPInterstitial()
    {
        // The context must be an Activity, or this cast throws ClassCastException during
        // construction.
        Activity oActivity = (Activity)mContext;
        mInterstitialAdDFP = new PublisherInterstitialAd(oActivity);
        mInterstitialAdDFP.setAdUnitId(Common.InterstitialAdIDDFP);
        mInterstitialAdDFP.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading before broadcasting means receivers see IsActive already false and a
                // new load under way.
                requestNew();
                mContext.sendBroadcast(new Intent("INTERSTITIAL_CLOSED"));
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
            @Override
            public void onAdLoaded() {
            }

        });


        requestNew();

    }




    private void setUpAdMobInterstitial()
    {
        Activity oActivity = (Activity)mContext;



        mInterstitialAd = new InterstitialAd(oActivity);
        mInterstitialAd.setAdUnitId(Common.InterstitialAdID);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("AdMobInterstitial", "onAdFailedToLoad -----------------");
            }
            @Override
            public void onAdClosed() {
                requestNew();
                mContext.sendBroadcast(new Intent("INTERSTITIAL_CLOSED"));
            }
        });

        requestNew();
    }





    public void requestNew()
    {
        // Any exception from loading is swallowed, so a failed request leaves the ad unloaded
        // without telling the caller.
        try {
            Log.i("mInterstitial", "requestNew -----------------");
            onClosedInterstitial();

            if(Common.useDFPInterstitial>0)
                loadDFPInterstitial();
            else
                loadAdMobInterstitial();

        }catch (Exception e) {}
    }


    private void loadDFPInterstitial()
    {
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
        mInterstitialAdDFP.loadAd(adRequestBuilder.build());
    }


    private void loadAdMobInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


    private void onClosedInterstitial()
    {
        IsActive = false;
    }



    public void open()
    {
        // IsActive stays true until requestNew runs from a close or from the not-loaded fallback.
        IsActive = true;

        if(Common.useDFPInterstitial>0)
            showDFPInterstitial();
        else
            showAdMobInterstitial();
    }



    public boolean isInterstitialLoaded()
    {
        boolean isLoaded = false;

        if(Common.useDFPInterstitial>0)
        {
            if(mInterstitialAdDFP.isLoaded())
                isLoaded = true;
        }
        else
        {
            if(mInterstitialAd.isLoaded())
                isLoaded = true;
        }

        return isLoaded;
    }




    private void showDFPInterstitial()
    {
        if (mInterstitialAdDFP.isLoaded()) {
            mInterstitialAdDFP.show();
        } else {
            // With nothing loaded, start a load and broadcast the closed event at once, so
            // receivers get the same signal as after a shown ad.
            requestNew();
            mContext.sendBroadcast(new Intent("INTERSTITIAL_CLOSED"));
        }
    }


    private void showAdMobInterstitial()
    {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            requestNew();
            mContext.sendBroadcast(new Intent("INTERSTITIAL_CLOSED"));
        }
    }



    private void runOnUiThread(Runnable runnable) {
        // Removing before posting keeps at most one pending copy of the same Runnable instance.
        mHandler.removeCallbacks(runnable);
        mHandler.post(runnable);
    }



}
