/*
 * Authenticates the device against a remote service and passes the results to a WebView page.
 * checkAuth is the entry point. Its first call posts getURL to initialCheckURL, and that reply
 * replaces strURL and calls checkAuth again. Later calls fetch the API keys into Common.pk/ps,
 * reuse a fresh cached device file, or post checkLogin. Every reply reaches onPostSuccess, which
 * hands it to a JavaScript callback through callBackJS or to jsonCallBack for these internal
 * steps. startDevice runs once: it stores the returned keys, copies server settings into Common,
 * and reports onAuthResult to the page.
 */
package com.dornemex.glwiz;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class glAuth implements onPostSuccess
{
	// properties
	public boolean isInTestMode = false;
	public  boolean isInTestAdMode = false;
	/**
	 * FileHandler file names: fileKey holds the token, filePass the pw, and fileDev the last good
	 * checkLogin reply with its DevStored stamp.
	 */
	private String fileKey = "mfksystem";
	private String filePass = "mfpsystem";
	private String fileMac = "mfmacsystem";
	private String fileSerial = "mfserialsystem";
	private String fileDev = "mfdevsystem";
	public  String strKey = "";
	public  String strPW = "";
	public  WebView oWebView = null;
	private String strCallBack = "glAuth";
	/**
	 * Default endpoint until a getURL reply replaces it. getAuthKeys also derives its own endpoint
	 * from this value.
	 */
	public  String strURL = "https://api.auth-service.example/authMobile.aspx";
	/**
	 * Each endpoint can be overridden through a JVM system property; the literal is used only when
	 * the property is absent.
	 */
	public  String initialCheckURL = System.getProperty("glwiz.initialCheckURL", "http://203.0.113.10/startglmob.aspx");
	public  String strCheckIP = System.getProperty("glwiz.checkIP", "http://203.0.113.11:7777/ip.aspx");
	/**
	 * Set before getURL is posted, so any later checkAuth call, including the one made on failure,
	 * goes straight to the login path.
	 */
	public  boolean isInitialURLChecked = false;
	
	/**
	 * Device JSON shared with the page through getDevice/setDevice. startDevice sets it to the
	 * resp object without its keys, and checkAuth overwrites it with the raw file contents.
	 */
	private String strDeviceJSON = "";
	/**
	 * Counts getAuthKeys posts. Only jsonCall resets it to zero.
	 */
	private int numberOfTries = 0;
	/**
	 * Guards startDevice so the settings sync and onAuthResult happen at most once.
	 */
	private boolean isAppStarted = false;
	private Context mContext;
	private Handler mHandler;
	
	
	glAuth(Context c) {
		mContext = c;
		// A main-looper Handler lets runOnUiThread touch views whatever thread the reply arrives
		// on.
		mHandler = new Handler(mContext.getMainLooper());
	}
	
	public void setWebView(WebView oView) {
		oWebView = oView;
	}

	
	/**
	 * Posts a getKeys request with the device parameters. strAction picks the follow-up in
	 * jsonCallBack: "getAuthKeys" re-runs checkAuth, while "getOnlyAuthKeys" only stores the keys.
	 */
	public void getAuthKeys( String strAction ) {
		try {
			if ( numberOfTries < 3 ) {
				numberOfTries++;
				JSONObject oJSON = getDeviceParamsJSON();
				oJSON.remove("action");
				oJSON.put("action", "getKeys");
				// The whole URL is lowercased before the swap, e.g. ".../authMobile.aspx" becomes
				// ".../getparams.aspx".
				jsonPostParams oParams = new jsonPostParams( 10000, strURL.toLowerCase().replace("authmobile.aspx", "getparams.aspx"), oJSON, strAction );
				new jsonPost(this).execute(oParams);
			} else {
				// From the fourth call on, no request is sent and the app starts from the device
				// cached in fileDev, if there is one.
				startAppWithStoredDevice();
			}
		} catch ( Exception e ) {
			
		}
	}
	
	/**
	 * Asks initialCheckURL which endpoint to use; the reply is handled under "getURL" in
	 * jsonCallBack.
	 */
	private void checkInitialURL()
	{
		isInitialURLChecked = true;
		
		try
		{
			String strAction = "getURL";
			
			JSONObject oJSON = getDeviceParamsJSON(); 
			
			oJSON.remove("action");
			oJSON.put("action", strAction );
			
			jsonPostParams oParams = new jsonPostParams( 10000, initialCheckURL, oJSON, strAction );
			new jsonPost(this).execute(oParams);
		}
		catch(Exception e)
		{
			// The flag is already set, so this falls through to the key and login checks with the
			// default strURL.
			this.checkAuth();
		}
		
		
	}
	
	/**
	 * Runs in stages: getURL once, then the API keys, then either the cached device or a
	 * checkLogin request. Each reply calls back into this method or into startDevice.
	 */
	public void checkAuth( )
	{
		if ( ! this.isInitialURLChecked )
		{
			this.checkInitialURL();
		}
		else
		{
			boolean mustStartDevice = true;
			
			// Without both API keys nothing else can be requested. The "getAuthKeys" reply fills
			// them and calls checkAuth again.
			if ( Common.pk.length() == 0 || Common.ps.length() == 0 ) getAuthKeys( "getAuthKeys" );
			else
			{
				strDeviceJSON = "";
				// Cache lifetime in seconds: 21600 is six hours.
				int intInterval = 21600;
				JSONObject jsonDev = new JSONObject();
				
				try
				{
					FileHandler oFile = new FileHandler(fileDev, mContext);
					strDeviceJSON = oFile.read();
					
					if( strDeviceJSON.length() > 0)
					{
						jsonDev = new JSONObject( strDeviceJSON );
						String timeStoredDevice = jsonDev.getJSONObject("resp").getString("DevStored");
						long timeDevice = 0;
						long timeNow = System.currentTimeMillis();
						
						 timeDevice = Long.parseLong(timeStoredDevice);
						 // Example: a file stamped 3 hours ago gives 10800 seconds, which is under
						 // 21600, so the cache is used if deviceID is above 100.
						 int intSecsFromSave = Math.round((timeNow-timeDevice)/(1000));
						 
						 int intDeviceID = Integer.parseInt(jsonDev.getJSONObject("resp").getJSONObject("devicebox").getString("deviceID"));
						 
						// A stale cache, a deviceID of 100 or less, or any parse failure leaves
						// mustStartDevice true and forces a fresh login.
						if ( intSecsFromSave < intInterval && intDeviceID > 100 ) {
							mustStartDevice = false;
						}
						
					}
					
				}
				catch(Exception e) { e.printStackTrace();}
				
				if( mustStartDevice )
				{
					JSONObject jsonKeys = getJsonKeys();
					
					if ( jsonKeys == null ) {
						// No stored token/pw: register with the full device parameters instead.
						getDeviceObjectWithDeviceParams(); 
					} else {
						// Sends the stored token and pw, so the server can validate them without
						// the full device profile.
						jsonKeys = Common.addAPIKeys(jsonKeys, "checkTokens");
		
						try {
							jsonKeys.put("gmt", "" + Common.getTimeZoneOffset() );
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						jsonPostParams oParams = new jsonPostParams( 10000, strURL, jsonKeys, "checkLogin" );
						new jsonPost(this).execute(oParams);						
					}
					
					
				}
				else
				{
					// jsonDev is the whole stored reply, which still contains the "resp" object
					// that startDevice expects.
					this.startDevice(jsonDev);
				}
			}	
		}
	}
	
	public void getDeviceObjectWithDeviceParams( ) {
		try {
			JSONObject oJSON = getDeviceParamsJSON(); 
			jsonPostParams oParams = new jsonPostParams( 10000, strURL, oJSON, "checkLogin" );
			new jsonPost(this).execute(oParams);			
		} catch ( Exception e ) { e.printStackTrace(); }
	}
	
	
	/**
	 * Returns true only when resp.Error is a non-empty string, after sending the whole reply to
	 * the page's onAuthResult. A missing resp or Error yields false.
	 */
	private boolean isResponseError(  JSONObject jsonData  )
	{
		try
		{
			String strError = jsonData.getJSONObject("resp").getString("Error");
			
			if (strError.length() > 0) {
				jsonPostParams oParams = new jsonPostParams(  15000, "", null, "onAuthResult", "" );
				this.callBackJS(oParams, jsonData);
				return true;
			}
		}
		catch( Exception ex)
		{
			ex.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Handles replies whose onSuccess is empty, dispatching on the internal action name held in
	 * onSuccessJava.
	 */
	private void jsonCallBack(  jsonPostParams oParams, JSONObject jsonData )
	{
		if( oParams.onSuccessJava == "getURL" )
		{
			try
			{
				this.strURL = jsonData.getString("resp");
			}
			catch(Exception ex) {ex.printStackTrace();}
			
			if ( this.isInTestMode )
			{
				strURL = "http://172.25.250.140/samsungssl/authMobile.aspx";
			}
			
			// Continues the checkAuth stages now that isInitialURLChecked is set.
			this.checkAuth();			
		}
		
		// Refetch triggered from onPostSuccess after a connect error. Unlike "getAuthKeys", it
		// does not restart checkAuth.
		if (oParams.onSuccessJava == "getOnlyAuthKeys" )
		{
			try
			{
				Common.pk = jsonData.getJSONArray("resp").getJSONObject(0).getString("APIKey");
				Common.ps = jsonData.getJSONArray("resp").getJSONObject(0).getString("APIPassword");
			}
			catch( Exception e ) {}
		}
		
		if ( oParams.onSuccessJava == "getAuthKeys" )
		{
			try {
				Common.pk = jsonData.getJSONArray("resp").getJSONObject(0).getString("APIKey");
				Common.ps = jsonData.getJSONArray("resp").getJSONObject(0).getString("APIPassword");
				this.checkAuth( );
			}
			catch ( Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		if ( oParams.onSuccessJava == "checkLogin" ) {
			try {
				if ( ! isResponseError( jsonData ) ) {
					long devMillis = System.currentTimeMillis();
								
					// Stamps the local save time, which checkAuth compares against the six-hour
					// limit.
					jsonData.getJSONObject("resp").put("DevStored",  "" + devMillis );
					
					FileHandler oFile = new FileHandler(fileDev, mContext);
					// The reply is written before startDevice strips "keys", so the file keeps the
					// token and pw.
					oFile.write( jsonData.toString() );
					
					startDevice( jsonData  );
				} 
			}
			catch ( Exception ex) { ex.printStackTrace(); }
		}
	}
	
	/**
	 * Each typed getter reads devicebox.Settings from Common.deviceJSON and returns the caller's
	 * default when the path or key is missing. Passing the current Common value keeps it unchanged
	 * in that case.
	 */
	private String getCommonPropertyString( String strPropertyName, String strDefault )
	{
		String strProperty = strDefault;
		
		try {
			strProperty = Common.deviceJSON.getJSONObject("devicebox").getJSONObject("Settings").getString(strPropertyName);
		} catch (Exception ex) { ex.printStackTrace(); }
		
		return strProperty;
	}
	
	private Integer getCommonPropertyInteger( String strPropertyName, int intDefault )
	{
		Integer intProperty = intDefault;
		
		try {
			intProperty = Common.deviceJSON.getJSONObject("devicebox").getJSONObject("Settings").getInt(strPropertyName);
		} catch (Exception ex) { ex.printStackTrace(); }
		
		return intProperty;
	}
	
	
	private double getCommonPropertyDouble( String strPropertyName, double dblDefault )
	{
		double dblProperty = dblDefault;
		
		try {
			dblProperty = Common.deviceJSON.getJSONObject("devicebox").getJSONObject("Settings").getDouble(strPropertyName);
		} catch (Exception ex) { ex.printStackTrace(); }
		
		return dblProperty;
	}
	
	
	/**
	 * Fallback used when key fetching gives up. It does nothing if the app has already started or
	 * fileDev is empty.
	 */
	private void startAppWithStoredDevice()
	{
		if ( ! isAppStarted ) {
			try {
				FileHandler oFile = new FileHandler(fileDev, mContext);
				strDeviceJSON = oFile.read();
				
				if(strDeviceJSON.length() > 0) {
					JSONObject jsonDevice = new JSONObject(strDeviceJSON);
					this.startDevice(jsonDevice);
				}
			} catch (Exception e) {}		
		}
	}
	
	/**
	 * Expects an object with a "resp" member. Any failure before the final assignment leaves
	 * isAppStarted false, so a later call can try again.
	 */
	public void startDevice( JSONObject jsonData )
	{
		try
		{
			if(! isAppStarted )
			{
				
				JSONObject jsonObject = jsonData.getJSONObject("resp");
				
				try
				{
					this.refreshStoredKeys(jsonObject);
					// Keys are saved to their own files first, so removing them keeps the token
					// and pw out of strDeviceJSON and the page callback.
					jsonObject.remove("keys");
				}
				catch(Exception ex1){
					ex1.printStackTrace();
				}
				
				strDeviceJSON = jsonObject.toString();
				
				try {
					// Must be assigned before the getters below, because they read
					// Common.deviceJSON.
					Common.deviceJSON = jsonObject;
					
					/* 
					 * BEGIN Sync common with deviceJSON
					 * */
					
					Common.BannerAdID = getCommonPropertyString( "BannerAdID", Common.BannerAdID );
					Common.InterstitialAdID = getCommonPropertyString( "InterstitialAdID",Common.InterstitialAdID );
					Common.AdSenseURL = getCommonPropertyString( "AdSenseURL", Common.AdSenseURL );
					
					
					
					
					Common.BannerAdIDDFP = getCommonPropertyString( "BannerAdIDDFP", Common.BannerAdIDDFP );
					Common.InterstitialAdIDDFP = getCommonPropertyString( "InterstitialAdIDDFP", Common.InterstitialAdIDDFP );
					Common.AdSenseURLDFP = getCommonPropertyString( "AdSenseURLDFP", Common.AdSenseURLDFP );
					Common.MidRollURLDFP = getCommonPropertyString( "MidRollURLDFP", Common.MidRollURLDFP );
					Common.adReplacementDFP = getCommonPropertyString( "adReplacementDFP", Common.adReplacementDFP );
					Common.vodPreroll = getCommonPropertyString( "vodPreroll", Common.vodPreroll );
					Common.livePreroll = getCommonPropertyString( "livePreroll",  Common.livePreroll );
					Common.vodMidroll = getCommonPropertyString( "vodMidroll", Common.vodMidroll );
					Common.midrollDefault = getCommonPropertyString( "midrollDefault", Common.midrollDefault );
					Common.shouldSkipFirstPreroll = getCommonPropertyString( "shouldSkipFirstPreroll", Common.shouldSkipFirstPreroll );
					
					
					Common.videoPrerollRatio = getCommonPropertyDouble( "videoPrerollRatio", Common.videoPrerollRatio );
					
					// In test-ad mode these ad-mix and skip settings keep their current values;
					// the values below are always synced.
					if( ! isInTestAdMode )
					{
						Common.useDFPBanner = getCommonPropertyInteger( "useDFPBanner", Common.useDFPBanner );
						Common.useDFPInterstitial = getCommonPropertyInteger( "useDFPInterstitial", Common.useDFPInterstitial );
						Common.useDFPVideo = getCommonPropertyInteger( "useDFPVideo", Common.useDFPVideo );
						
						Common.midrollSkipSeconds = getCommonPropertyInteger( "midrollSkipSeconds", Common.midrollSkipSeconds );
						Common.midrollSkipSecondsMovies = getCommonPropertyInteger( "midrollSkipSecondsMovies", Common.midrollSkipSecondsMovies );
						
						Common.bannerDuration = getCommonPropertyInteger( "bannerDuration", Common.bannerDuration );
						Common.bannerInterval = getCommonPropertyInteger( "bannerInterval", Common.bannerInterval );
						
						Common.glAdPriority = getCommonPropertyInteger( "glAdPriority", Common.glAdPriority );
						Common.googleAdPriority = getCommonPropertyInteger( "googleAdPriority", Common.googleAdPriority );
					
						Common.useVODFormula = getCommonPropertyInteger( "useVODFormula", Common.useVODFormula );
						
						Common.vodYSlope = getCommonPropertyDouble( "vodYSlope", Common.vodYSlope );
						Common.vodYIntercept = getCommonPropertyDouble( "vodYIntercept", Common.vodYIntercept );
						
						Common.skipConstant = getCommonPropertyInteger( "skipConstant", Common.skipConstant );
						Common.skipVariable = getCommonPropertyInteger( "skipVariable", Common.skipVariable );
						
					}
						Common.TrackAudio = getCommonPropertyInteger( "TrackAudio", Common.TrackAudio );
						
						Common.interstitialSkip = getCommonPropertyInteger( "interstitialSkip", Common.interstitialSkip );
						Common.interstitialSkipSeconds = getCommonPropertyInteger( "interstitialSkipSeconds", Common.interstitialSkipSeconds );
					
						Common.prerollSkip = getCommonPropertyInteger( "prerollSkip", Common.prerollSkip );
						Common.prerollSkipSeconds = getCommonPropertyInteger( "prerollSkipSeconds", Common.prerollSkipSeconds );
						
					/* 
					 * END Sync Common with deviceJSON
					 * */
					
					
				} catch (Exception exSettings) {
					exSettings.printStackTrace();
				}			
				
				
				// The cast needs mContext to be a MainActivity. Ad setup runs after the Common
				// values above are set.
				runOnUiThread(new Runnable() {
	                public void run() {
	                	((MainActivity) mContext).setUpAds();
	                }
	            });
				
				jsonPostParams oParams = new jsonPostParams( 15000, "", null, "onAuthResult", "" );
				this.callBackJS(oParams, jsonObject);
				// Set only after the page has been notified, so any earlier exception lets
				// startDevice run again.
				isAppStarted = true;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	
		
		
	}

	
	
	/**
	 * Persists resp.keys.pw and resp.keys.token. If pw is missing, neither file is written; if
	 * only token is missing, pw is already written.
	 */
	public void refreshStoredKeys( JSONObject jsonData )
	{
		try
		{
			FileHandler oFile = new FileHandler(filePass, mContext);
			oFile.write(jsonData.getJSONObject("keys").getString("pw"));
			
			FileHandler oFile1 = new FileHandler(fileKey, mContext);
			oFile1.write(jsonData.getJSONObject("keys").getString("token"));
		}
		catch( Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds the device profile used by getKeys, getURL and checkLogin. Property failures are
	 * logged and the fields set so far are still returned.
	 */
	public JSONObject getDeviceParamsJSON( )
	{
		deviceProperties oProperties = Common.getDeviceProperties(mContext);
		
		JSONObject oJSON = Common.addAPIKeys( new JSONObject(), "checkNewDevice" );
		
		try {
			oJSON.put("applicationType", "" + Common.applicationType );
			oJSON.put("deviceType", "" + Common.deviceType );
			oJSON.put("appVersion", Common.appVersion );
			oJSON.put("gmt", "" + Common.getTimeZoneOffset() );
			oJSON.put("deviceFirmware", oProperties.deviceFirmware);
			oJSON.put("deviceInfo", oProperties.deviceInfo);
			oJSON.put("deviceModel", oProperties.deviceModel);
			oJSON.put("macAddress", oProperties.macAddress);
			oJSON.put("serialNumber", oProperties.serialNumber);
			
			oJSON.put("appName", Common.appName);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return oJSON;
		
	}
	
	/**
	 * Returns {token, pw} from the key files, or null when either file is empty or unreadable.
	 * Callers treat null as "no stored login".
	 */
	public JSONObject getJsonKeys( ) {
		JSONObject oJSON = new JSONObject();
		
		try
		{
			// READ PASS
			FileHandler oFile = new FileHandler(filePass, mContext);
			String strPass = oFile.read();
			if ( strPass.length() != 0 )
			{
				// READ KEY
				FileHandler oFile1 = new FileHandler(fileKey, mContext);
				String strKey = oFile1.read();
				if ( strKey.length() != 0 )
				{
					oJSON.put("token", strKey);
					oJSON.put("pw", strPass);		
				} else {
					throw new Exception("Key is empty");
				}
				
			} else {
				throw new Exception("Pass is empty");
			}
		}
		catch ( Exception ex )
		{
			return null;
		}
		
		return oJSON;
	}


	
	/**
	 * MULTHREAD
	 */
	
	
	private void runOnUiThread(Runnable r) {
		// Drops any pending post of the same Runnable instance before posting it again.
		mHandler.removeCallbacks(r);
		mHandler.post(r);
	}
	
	/**
	 * Calls a page function by loading a javascript: URL. The reply's top-level Error decides
	 * between onSuccess and onError.
	 */
	private void callBackJS( jsonPostParams oParams, JSONObject jsonData )
	{
		try
		{
			String ajaxCallBack = oParams.onSuccess;
			
			try
			{
				if ( jsonData.getString("Error").length() > 0 )
				{
					ajaxCallBack = oParams.onError;
				}
				
			}
			catch( Exception e ){}
			
			final String strRetData = jsonData.toString();
			final String strRetCallBack = ajaxCallBack;

			// WebView calls must run on the UI thread, so the call is posted through mHandler.
			runOnUiThread(new Runnable() {
                public void run() {
                   // The WebView percent-decodes a javascript: URL, so a literal % is sent as %25.
                   String strCall = "javascript:" + strRetCallBack + "(" + strRetData.replace("%", "%25") + ")";
                   oWebView.loadUrl(strCall);
                }
            });
		}
		catch( Exception e) {}
	}


/**
 * Turns "x.aspx?f=getList&id=5" into {token, pw, f:"getList", id:"5"}, then adds the API keys for
 * action "getList".
 */
public 	JSONObject getJSONFromQuery(  String strQuery )
{
	int intQMarkIx = strQuery.indexOf("?");
	// With no "?" indexOf gives -1, so the whole string is parsed as pairs.
	String[] qsPairs = strQuery.substring(intQMarkIx+1, strQuery.length()).split("&");
	JSONObject oJSON = getJsonKeys();
		
	if ( oJSON == null ) oJSON = new JSONObject();
	
	try {
		for(int i = 0; i < qsPairs.length; i++)
		  {
		    String[] qsPair = qsPairs[i].split("=");
		    String strValue = "";
		    
		    try
		    {
		    	// A pair without "=" gets an empty value. In "a=b=c" only "b" is kept.
		    	strValue = qsPair[1];
		    } catch ( Exception e ){}
		    
		    oJSON.put(qsPair[0], strValue);
		  }
		
		// Without an "f" pair, getString throws and the object is returned without API keys.
		oJSON = Common.addAPIKeys(oJSON, oJSON.getString("f"));
		
		
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
	return oJSON;
	
	
}


/**
 * Parses every reply and routes it: a non-empty onSuccess means a page request answered through
 * callBackJS, otherwise an internal step handled by jsonCallBack. Unparseable replies are only
 * logged.
 */
@Override
public void onPostSuccess(String results, jsonPostParams oParams )
{	
	try
    {
		JSONObject oJSON = new JSONObject(results);
		
	  try
	  {
		  String strMsg = oJSON.getString("Error");
		  
		  // A top-level Error mentioning "connect" clears the API keys and refetches them, while
		  // the reply is still passed on below.
		  if ( strMsg.indexOf("connect") >= 0 )
		  {
			  Common.pk = "";
			  Common.ps = "";
			  getAuthKeys("getOnlyAuthKeys"); 
		  }
	  } catch (Exception e) {}
	  
      if ( oParams.onSuccess.length() > 0 )
      {
    	  this.callBackJS(oParams, oJSON);
      }
      else
      {
    	  this.jsonCallBack( oParams, oJSON );
      }
    } 
    catch (JSONException e) 
    {
      Log.i("JSONException: ", e.getMessage());
    }
	
}


/**
 * 	WEBVIEW
 */

@SuppressWarnings("unused")
@JavascriptInterface
public void tryAuth( )
{
	// Page entry point; exceptions are logged rather than thrown back across the JavaScript
	// bridge.
	try{
		this.checkAuth();
	} catch(Exception ex) { ex.printStackTrace(); }
}

/**
 * Runs a page request: the query becomes JSON, is posted, and the reply goes to the named
 * onSuccess or onError function.
 */
@SuppressWarnings("unused")
@JavascriptInterface
public void jsonCall( final String strQuery, final String onSuccess, final String onError )
{
	
	try
	{
		// A page request re-arms the three-try limit in getAuthKeys.
		numberOfTries = 0;
		
		String URLToCall = strURL;
		
		// The test is "> 0", so the marker must not start the string; "?f=getCurrentIP" matches at
		// index 1.
		if ( strQuery.indexOf("f=getCurrentIP") > 0 )
		{
			URLToCall = strCheckIP;
		}
		
		JSONObject oJSON = getJSONFromQuery( strQuery );
		
	 jsonPostParams oParams = new jsonPostParams( 10000, URLToCall, oJSON, onSuccess, onError );
	 new jsonPost(this).execute(oParams);
	}
	catch(Exception ex) { ex.printStackTrace();}
	
}

/**
 * Returns the last device JSON, or "" before any device has been loaded.
 */
@SuppressWarnings("unused")
@JavascriptInterface
public String getDevice( )
{
	return strDeviceJSON;
}

/**
 * The page can replace the shared device JSON. checkAuth and startDevice overwrite it later.
 */
@SuppressWarnings("unused")
@JavascriptInterface
public void setDevice( String strDevice )
{
	strDeviceJSON = strDevice;
}

@SuppressWarnings("unused")
@JavascriptInterface
public void setCallBack( String callBackFunction )
{
	strCallBack = callBackFunction;
}

}
