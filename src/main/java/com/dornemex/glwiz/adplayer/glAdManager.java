/*
 * Builds ad tag request URLs for a video and decides which ad source plays next. getAdTagURL
 * dispatches on adType to a preroll, midroll or replacement builder. Each builder sets hasGoogleAd
 * as a side effect, and getAdProvider reads hasGoogleAd and hasGLAd, so building a URL changes the
 * provider answer. reset clears both flags.
 */
package com.dornemex.glwiz.adplayer;

import com.google.android.libraries.mediaframework.exoplayerextensions.Video;
import com.dornemex.glwiz.Common;

import org.json.JSONArray;

public class glAdManager
{

    public int intMidrollDuration = 60;
    public long lngReplacementStart = 0L;

    public Video mVideo = null;

    public boolean hasGoogleAd = false;
    public boolean hasGLAd = false;

    /**
     * Only preroll, midroll and replacement pick a builder in getAdTagURL.
     */
    public String adType = "preroll";
    public JSONArray glJSONAdUrls = new JSONArray();
    public int glAdCounter = 0;
    public boolean isAllAdsError = false;


    public String strOriginalVideoURL = "";
    public String strErrorVideoURL = "";

    public long playStartMillis = 0;
    public long bannerStartMillis = 0;
    public boolean isBannerActive = false;


    glAdManager(Video oVideo)
    {
        mVideo = oVideo;

        strOriginalVideoURL = oVideo.getUrl();
        // Every group_id= becomes reperr=, so a URL ending ?group_id=5 gives ?reperr=5; a URL
        // without group_id= is copied unchanged.
        strErrorVideoURL = strOriginalVideoURL.replace("group_id=","reperr=");
    }


    public void reset()
    {
        hasGoogleAd = false;
        hasGLAd = false;
    }



    public String getAdTagURL()
    {
        // Any other adType keeps this base URL and leaves hasGoogleAd untouched.
        String adTagURL = Common.AdSenseURL;

        if(adType.equals("preroll"))
            adTagURL = getPreRollAdTagURL();

        if(adType.equals("midroll"))
            adTagURL = getMidRollAdTagURL();

        if(adType.equals("replacement"))
            adTagURL = getReplacementAdTagURL();

        return adTagURL;
    }



    public String getReplacementAdTagURL()
    {
        String adTagURL = Common.AdSenseURL;
        hasGoogleAd = true;

        if (Common.useDFPVideo>0)
        {
            adTagURL = Common.adReplacementDFP;

            // Both branches append the same channel, which is the video's tag or midrollDefault
            // when the tag is empty; only the base URL differs.
            if(mVideo.mChannelTag.length() > 0)
                adTagURL += "&channel="+mVideo.mChannelTag;
            else
                adTagURL += "&channel="+Common.midrollDefault;

        }
        else
        {
            if(mVideo.mChannelTag.length() > 0)
                adTagURL += "&channel="+mVideo.mChannelTag;
            else
                adTagURL += "&channel="+Common.midrollDefault;
        }

        return adTagURL;
    }




    public String getPreRollAdTagURL()
    {
        String adTagURL = Common.AdSenseURL;
        hasGoogleAd = true;

        if (Common.useDFPVideo>0)
        {
            adTagURL = Common.AdSenseURLDFP;

            // TVSeries and Movies switch the placement name to its VOD variant; [crltr] becomes
            // the current time in milliseconds, so each call yields a fresh value.
            if (mVideo.mPlayMode.equals("TVSeries") || mVideo.mPlayMode.equals("Movies"))
                adTagURL = adTagURL.replace("GLWiz_Android_Preroll","GLWiz_Android_PrerollVOD");

            adTagURL = adTagURL.replace("[crltr]",""+System.currentTimeMillis());
        }
        else
        {
            if(mVideo.mPlayMode.equals("TVSeries") || mVideo.mPlayMode.equals("Movies"))
                adTagURL += "&channel="+Common.vodPreroll;
            else
                adTagURL += "&channel="+Common.livePreroll;
        }

        return adTagURL;
    }



    public String getMidRollAdTagURL()
    {
        String adTagURL = Common.AdSenseURL;
        hasGoogleAd = true;

        if (Common.useDFPVideo>0)
        {
            adTagURL = Common.MidRollURLDFP;
            if (mVideo.mPlayMode.equals("TVSeries") || mVideo.mPlayMode.equals("Movies"))
                adTagURL = adTagURL.replace("GLWiz_Android_Midroll","GLWiz_Android_MidrollVOD");

            adTagURL = adTagURL.replace("[crltr]",""+System.currentTimeMillis());
        }
        else
        {
            adTagURL += "&channel="+Common.vodMidroll;
        }

        return adTagURL;
    }






    public String getAdProvider()
    {
        String strProvider = "";

        // Replacement gives google until a Google URL has been built, then resume.
        if(adType.equals("replacement"))
        {
            strProvider = "google";
            if(hasGoogleAd)
                strProvider = "resume";
        }
        else
        {
            // Ties go to google. With google first, no flags gives google, hasGoogleAd alone gives
            // glad, and both give resume; hasGLAd alone still gives google. The else branch
            // mirrors this with glad first.
            if(Common.googleAdPriority >= Common.glAdPriority)
            {
                strProvider = "google";
                if(hasGoogleAd)
                {
                    strProvider = "glad";
                    if (hasGLAd)
                        strProvider = "resume";
                }

            }
            else
            {
                strProvider = "glad";
                if(hasGLAd)
                {
                    strProvider = "google";
                    if (hasGoogleAd)
                        strProvider = "resume";
                }
            }
        }
        return strProvider;
    }




}
