/*
 * Holds app-wide settings and playback state as mutable public statics that any class can read or
 * change. It also provides helpers that add credentials and app identity to an API request object,
 * give the local time-zone offset, generate a random string and gather device identifiers.
 * BackgroundService reads and writes mPlaybackState and isPlaybackPaused here to coordinate with
 * the rest of the app.
 */
package com.dornemex.glwiz;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Common {
	public static int applicationType = 5, deviceType = 5;
	public static String appVersion = "5.3";
	public static String pk = "", ps = "";
	public static String appName = "AndroidMobile";
	public static int glAdPriority = 1, googleAdPriority = 2;
	/**
	 * Null until first assigned. Checks such as "!= PLAYING" therefore treat the unset state as
	 * not playing.
	 */
	public static PlaybackState mPlaybackState; 
	/**
	 * A boxed Boolean starting at false; comparisons with false unbox it.
	 */
	public static Boolean isPlaybackPaused = false;
	public static JSONObject deviceJSON = new JSONObject();
	public static int useDFPBanner = 1, useDFPInterstitial = 1, useDFPVideo = 1;

	public static int TrackAudio = 0;
    public static int interstitialSkip = 0, interstitialSkipSeconds = 60;
    public static int prerollSkip = 0, prerollSkipSeconds = 60;

	public static int midrollSkipSeconds = 120, midrollSkipSecondsMovies = 120;

   public static int useVODFormula = 1; 
    public static double vodYIntercept = 1.6, vodYSlope = 0.06;

	public static String BannerAdID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	public static String InterstitialAdID="ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
	public static String AdSenseURL = "https://googleads.g.doubleclick.net/pagead/ads?ad_type=video&client=ca-video-pub-XXXXXXXXXXXXXXXX&description_url=http%3A%2F%2Fapp.example&videoad_start_delay=0&hl=en";
	
	public static String BannerAdIDDFP="/00000000/YOUR_BANNER_AD_UNIT";
	public static String InterstitialAdIDDFP="/00000000/YOUR_INTERSTITIAL_AD_UNIT";
	public static String AdSenseURLDFP="https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/00000000/YOUR_PREROLL_AD_UNIT&impl=s&gdfp_req=1&env=vp&output=vast&unviewed_position_start=1&url=http%3A%2F%2Fapp.example&description_url=http%3A%2F%2Fapp.example&correlator=[crltr]";
	public static String MidRollURLDFP="https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/00000000/YOUR_MIDROLL_AD_UNIT&impl=s&gdfp_req=1&env=vp&output=vast&unviewed_position_start=1&url=http%3A%2F%2Fapp.example&description_url=http%3A%2F%2Fapp.example&correlator=[crltr]";
	public static String adReplacementDFP = "https://pubads.g.doubleclick.net/gampad/live/ads?sz=640x480&iu=/00000000/YOUR_AD_REPLACEMENT_AD_UNIT&impl=s&gdfp_req=1&env=vp&output=vast&unviewed_position_start=1&url=http%3A%2F%2Fapp.example&description_url=http%3A%2F%2Fapp.example&correlator=[crltr]";
	public static int bannerDuration = 20, bannerInterval = 60;
	public static int skipConstant = 3000, skipVariable = 900;
	
	public static String vodPreroll = "", livePreroll = ""; 
	public static String vodMidroll = ""; 
	public static String midrollDefault = "";
	public static String shouldSkipFirstPreroll = "NO";

	public static double videoPrerollRatio = 0.8;

	public static enum PlaybackState  {
		STOPPED,
		PAUSED,
		PLAYING
	}; 




	/* ***************************************************************************************************************************
	 * Function Name	: addAPIKeys
	 * Arguments		: JSONObjceT class, strPageName
	 * ReturnType		: 
	 * Description		: simple function to add APIKeys
				
	  ***************************************************************************************************************************/
	public static JSONObject addAPIKeys(JSONObject oJSON, String strAction) {
	try {
		// Mutates and returns the same object, overwriting any keys with these names. If put
		// throws, the keys after the failing one are not added, and the partly filled object is
		// still returned.
		oJSON.put("APIKey", pk); 
		oJSON.put("APIPassword", ps);
		oJSON.put("action", strAction);
		oJSON.put("appVersion", appVersion);
		oJSON.put("deviceType", deviceType ); 
		oJSON.put("appName", appName); 
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return oJSON;
  }
	
	/* ***************************************************************************************************************************
	 * Function Name	: getTimeZoneOffset
	 * Arguments		: 
	 * ReturnType		: int
	 * Description		: It returns time difference between current time zone and GMT Time zone
			 
 	***************************************************************************************************************************/
	public static int getTimeZoneOffset() {
		int intDiff = 0;
		try {
		    TimeZone tz = TimeZone.getDefault();
		    Date now = Calendar.getInstance().getTime();
		    // getOffset includes daylight saving for the current instant, and the division turns
		    // milliseconds into seconds. For example, a zone at UTC+2 gives 7,200,000 ms, so the
		    // result is 7200; zones west of GMT give negative values.
		    intDiff = (tz.getOffset(now.getTime())/1000);

		} catch (Exception e) { e.printStackTrace(); }
		return intDiff;
	} 
	private Common() {
		
	}
	private static Common instance = new Common();
	public static Common getInstance() {
		return instance;
	}
 
	
	/* ***************************************************************************************************************************
	 * Function Name	: getRandomString
	 * Arguments		: 
	 * ReturnType		: String
	 * Description		: It returns a randomonly generated string with 20 characters
			 
 	***************************************************************************************************************************/
	    public static String getRandomString() 
	    {

	        Random generator = new Random(); 
	            StringBuilder randomStringBuilder = new StringBuilder();
	            for (int i = 0; i < 20; i++) {
	                // nextInt(96) yields 0 to 95, so each character code lies from 32 to 127
	                // inclusive.
	                char tempChar = (char) (generator.nextInt(96) + 32);
	                randomStringBuilder.append(tempChar);
	            }
	            return randomStringBuilder.toString();  
	    }
	   
	    
		/* ***************************************************************************************************************************
		 * Function Name	: getDeviceProperties
		 * Arguments		:  Context
		 * ReturnType		: deviceProperties
		 * Description		: It returns deviceProperties class containing about various device properties
				 
	 	***************************************************************************************************************************/
		public static deviceProperties getDeviceProperties(Context oContext) {
			deviceProperties oProperties = new deviceProperties();
			oProperties.deviceFirmware = android.os.Build.VERSION.RELEASE;
			// Joins brand, device, hardware and the SDK string with hyphens into one identifier.
			oProperties.deviceInfo = android.os.Build.BRAND + "-" + android.os.Build.DEVICE + "-" + android.os.Build.HARDWARE + "-" +  android.os.Build.VERSION.SDK;
			oProperties.deviceModel = android.os.Build.MODEL;
			oProperties.macAddress = getMac(oContext);
			oProperties.serialNumber = getSerialNumber(oContext);
			return oProperties;
		}
	    public static String getSerialNumber(Context oContext) {
	    	// The context is ignored; the value comes from Build.SERIAL.
	    	return android.os.Build.SERIAL;
	    }
	    public static String getMac(Context oContext) {
			String strEth0 = ""; 
				try {
					strEth0 = getMacAddr("eth0");
				} catch(Exception ex) {} 
				String strWlan0 = ""; 
			try {
				WifiManager wifiMan = (WifiManager) oContext.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInf = wifiMan.getConnectionInfo();
				// If there is no connection info or no MAC address, the exception is caught and
				// strWlan0 stays empty. Colons are stripped to match the format of readSysFile.
				strWlan0 = wifiInf.getMacAddress().replaceAll(":", "");
			} catch(Exception ex) {} 
			 String strToRet = strEth0; 
			// The eth0 address is preferred, and the Wi-Fi address is used only when the eth0 read
			// produced an empty string.
			if ("".equals(strEth0)) strToRet = strWlan0;
			 return strToRet;
		}
	    
	    private static String getMacAddr(String strETH) {
	    return readSysFile("/sys/class/net/" + strETH + "/address");
		} 
		public static String readSysFile(String strFilePath) { 
		StringBuffer fileData = new StringBuffer(1000); 
		String strToRet = ""; 
		try {
		BufferedReader reader = new BufferedReader(
		new FileReader(strFilePath));
		char[] buf = new char[1024];
		int numRead=0;
		// Reads the whole file in chunks of up to 1024 characters.
		while((numRead=reader.read(buf)) != -1){
		fileData.append(buf, 0, numRead);
		}
		reader.close();
		// Removes every colon and line break, so a multi-line file collapses into one string.
		strToRet = fileData.toString().replace(":", "").replace("\n", ""); 
		}
		catch(FileNotFoundException ex) {}
		catch(IOException ex) { } 
		return strToRet;
		}
		
}
