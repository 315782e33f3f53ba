/*
 * Shows a banner ad in the activity's adPlace layout, using Google Ad Manager when
 * Common.useDFPBanner is above zero and AdMob otherwise. The constructor builds one view of the
 * chosen kind. show, showTransparent and hide then load, pause or hide that view on the UI thread
 * through mHandler. Each of these reads the flag again when called.
 */
package com.dornemex.glwiz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

public class glBanner {

	private Context mContext;
	private Handler mHandler;
	private RelativeLayout adPlace;
	/**
	 * Width used to pick the Ad Manager sizes that may be served.
	 */
	public int webViewWidth = 0;
	
	private AdView mAdView;
	private PublisherAdView mPublisherAdView;
	
	/**
	 * mContext must be an Activity whose layout contains R.id.adPlace. The flag is read as Common
	 * holds it at this moment; glAuth.startDevice overwrites it from server settings.
	 */
	public glBanner( Context c, int browserWidth) {
		mContext = c;		
		mHandler = new Handler(mContext.getMainLooper());
		webViewWidth = browserWidth;		
		adPlace = ((Activity) mContext).findViewById(R.id.adPlace);	
		
		// make the banner
		if( Common.useDFPBanner > 0 ) {
			setDFPView();
		} else {
			setAdMobView();
		}
		
		// set place and transparent
		
		adPlace.bringToFront();
		// Kept transparent until show gives it a background.
		adPlace.setBackgroundColor(Color.TRANSPARENT);
		
	}
	
	/**
	 * Any earlier view is removed from its parent first, so adPlace holds one view.
	 */
	private void setDFPView() {
		if (mPublisherAdView != null) {
			ViewManager parentViewGroup = (ViewManager) mPublisherAdView.getParent();
			parentViewGroup.removeView(mPublisherAdView);
		}
		
		
		mPublisherAdView = new PublisherAdView(mContext);
		List<AdSize> sizeList = new ArrayList<AdSize>();		
		
		// Widths must exceed the ad widths: 800 allows leaderboard, full banner, banner and
		// 300x50; 500 drops leaderboard; 468 leaves banner and 300x50.
		if ( this.webViewWidth > 728 ) sizeList.add(AdSize.LEADERBOARD);
		if ( this.webViewWidth > 468 ) sizeList.add(AdSize.FULL_BANNER);
		
		sizeList.add(AdSize.BANNER); 
        sizeList.add(new AdSize( 300, 50 ) );
		mPublisherAdView.setAdSizes(sizeList.toArray(new AdSize[sizeList.size()]));
		mPublisherAdView.setAdUnitId(Common.BannerAdIDDFP);
		adPlace.addView(mPublisherAdView);
	}

	private void setAdMobView() {
		if (mAdView != null) {
			ViewManager parentViewGroup = (ViewManager) mAdView.getParent();
			parentViewGroup.removeView(mAdView);
		}
		// SMART_BANNER sizes itself to the screen, so no width check is needed.
		mAdView = new AdView(mContext);
		mAdView.setAdUnitId(Common.BannerAdID);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		adPlace.addView(mAdView);
	}
	

	/**
	 * Loads a fresh ad on every call and gives the area a dark gray background.
	 */
	public void show( )
	{

		Log.i( "Banner.show", "Banner.show ---------------" );
		
		
		if( Common.useDFPBanner > 0 ) {
			showDFPBanner();
		} else {
			showAdMobBanner();
		}

		adPlace.setBackgroundColor( Color.DKGRAY  );	
		
	}
	
	/**
	 * Same as show, but the area behind the ad stays transparent.
	 */
	public void showTransparent( )
	{
		if( Common.useDFPBanner > 0 ) {
			showDFPBanner();
		} else {
			showAdMobBanner();
		}

		adPlace.setBackgroundColor( Color.TRANSPARENT );	
		
	}
	
	private void showDFPBanner() {
		Log.i( "showDFPBanner", "showDFPBanner -------------" );
		runOnUiThread(new Runnable() {
            public void run() {
            	adPlace.bringToFront();
        		mPublisherAdView.setVisibility(View.VISIBLE);
        		mPublisherAdView.resume();
        		// A new request is built on each show, so every call asks for a new ad.
        		PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
    			PublisherAdRequest adRequest = adRequestBuilder.build();
    			mPublisherAdView.loadAd(adRequest);
            }
        });
	}

	private void showAdMobBanner() {
		runOnUiThread(new Runnable() {
            public void run() {
            	adPlace.bringToFront();
        		mAdView.setVisibility(View.VISIBLE);
        		mAdView.resume();
        		
        		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
     			AdRequest oAdRequest = adRequestBuilder.build();

        		mAdView.loadAd(oAdRequest);
            }
        });
	}
	

	/**
	 * Pauses the active view and sets it to GONE so it takes no layout space.
	 */
	public void hide( ){
		if( Common.useDFPBanner > 0 ) {
			hideDFPBanner();
		} else {
			hideAdMobBanner();
		}
	}
	
	private void hideDFPBanner() {

		runOnUiThread(new Runnable() {
            public void run() {
            	mPublisherAdView.pause();
				mPublisherAdView.setVisibility(View.GONE);
            }
        });
	}

	private void hideAdMobBanner() {
		runOnUiThread(new Runnable() {
            public void run() {
            	mAdView.pause();
       		 	mAdView.setVisibility(View.GONE);
            }
        });
	}	
	
	/**
	 * Same posting helper as in glAuth; view calls must happen on the main looper.
	 */
	private void runOnUiThread(Runnable codeToRun ) {
		mHandler.removeCallbacks(codeToRun);
		mHandler.post(codeToRun);
	}
}
