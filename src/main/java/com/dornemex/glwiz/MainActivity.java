/*
 * Hosts a full-screen WebView that loads a bundled HTML page and runs native video and audio
 * playback, ads, downloads and device-state handling for that page. The page calls into the
 * JsInterface bridge, registered as glJS, and the glAuth object. Bridge calls that touch views are
 * posted to the UI thread, where they either build an ImaPlayer inside videoFrame or hand the
 * current URL to the bound BackgroundService for background audio. Native events go back to the
 * page by loading javascript: URLs into Wv: lifecycle changes, Bluetooth and connectivity
 * broadcasts, call state and finished downloads. Playback state is shared across these paths in
 * mPlayMode, mContentURL, imaPlayer and mIsBackgroundPlayBack. The service and each receiver are
 * attached and detached in matching lifecycle pairs.
 */
package com.dornemex.glwiz;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;
import com.dornemex.glwiz.adplayer.ImaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;

/**
 * Implements BackgroundServiceCallbacks so the bound service can call back into
 * startAudioBackground, stopAudioBackground and onErrorPlayBackground once setCallbacks has
 * registered this activity.
 */
public class MainActivity extends Activity implements BackgroundServiceCallbacks {

    /**
     * Reset by every Play call and then set from the page's skipAds string. When true,
     * shouldPlayPreroll returns false, midrolls are not requested, and stopping goes straight to
     * the banner instead of an interstitial.
     */
    private boolean mSkipAds = false;
    private glAuth oAuth;
    private ImaPlayer imaPlayer;
    private FrameLayout videoFrame;
    private RelativeLayout videoFrameWrapper;
    private Handler mHandler;
    public  glBanner oBanner;
    /**
     * Set to this in onCreate so anonymous runnables, receivers and the bridge can reach the
     * activity.
     */
    public MainActivity mActivity;
    public interstitialAd mInterstitial;
    private adParams mAdParams;

    /**
     * Holds the mode string from the latest Play call. The code branches on LiveTV, TVSeries,
     * Movies, Radio, Audio and Archive; LiveTV applies until the page sends another value.
     */
    public String mPlayMode="LiveTV";
    public String mChannelTag="";
    /**
     * Stays 0 until the page calls setBrowserWidth. It is read when the banner and the
     * interstitial are constructed, so setBrowserWidth must run before setUpAds to give them a
     * nonzero width.
     */
    public int browserWidth=0;
    /**
     * Holds the first URL of the latest Play call, or the URL sent by refreshRadioPlayback.
     * playerLoadVideo rewrites it in place for mp3 sources, and playerGoBackground passes that
     * rewritten value to the service.
     */
    private String mContentURL;
    public WebView Wv;

    /**
     * Kept in a field because the permission-result path calls startDownLoad with no arguments and
     * reads the URL back from here.
     */
    private String strDownloadURL = "";
    /**
     * Holds only the id of the most recent enqueue. downloadReceiver queries this id, so a
     * completion broadcast for an earlier download is looked up under the newer id.
     */
    long downloadID;
    private DownloadManager downloadManager;
    /**
     * Serves as the file name stem for downloads and local playback. It stays -1 until downloadMP3
     * parses a number, and keeps its previous value when parsing fails.
     */
    public int intVID = -1;
    public boolean isPhoneEnabled = false;

    /**
     * Fraction of the music stream's maximum that setDeviceVolume applies. Play resets it to 1
     * before parsing the page's value, so an unparsable string means full volume.
     */
    public float mInitialVolume;
    /**
     * Captured from ImaPlayer when Archive playback moves to the service. startAudioBackground
     * uses it to seek the service's player to the same point.
     */
    public int mArchivePosition = 0;
    /**
     * Holds the last state accepted by checkNetworkState. Its starting value "notKnown" is never
     * returned by getNetworkStatus, so the first connectivity check always counts as a change.
     */
    public String networkState = "notKnown";
    public String deviceGAID = "";

    /**
     * These defaults apply only until populateScreenParams runs in onCreate and puts the longer
     * screen side into playerWidth.
     */
    public int playerWidth = 720;
    public int playerHeight = 405;

    /**
     * Set by stopPlayerNoException and cleared by each playerLoadVideo. While it is set, a closed
     * interstitial does not move audio playback to the background service.
     */
    private boolean isNoExceptionStop = false;
    /**
     * Set in shouldPlayPreroll and never cleared in this class, so the first-ad skip applies once
     * per activity instance.
     */
    private boolean didSkipFirstAd = false;
    /**
     * True while an interstitial stands in for a preroll. INTERSTITIAL_CLOSED uses it to start the
     * content instead of showing the banner.
     */
    private boolean isInPrerollInterstitial = false;

    /**
     * Acts only while the background service is playing. Focus changes never pause or resume an
     * in-app ImaPlayer here, and a duckable transient loss is only logged.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            final AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // resume playback
                    Log.i("onAudioFocusChange", " AUDIOFOCUS_GAIN ----------------------");
                    if(mIsBackgroundPlayBack){
                        backgroundService.resumeBackgroundPlay();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.i("onAudioFocusChange", " AUDIOFOCUS_LOSS ----------------------");
                    if(mIsBackgroundPlayBack){
                        playBackPause();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if(mIsBackgroundPlayBack){
                        playBackPause();
                    }
                    Log.i("onAudioFocusChange", " AUDIOFOCUS_LOSS_TRANSIENT ----------------------");
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.i("onAudioFocusChange", " AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ----------------------");
                    break;
            }
        }
    };

    /**
     * bound tracks the service connection. mIsBackgroundPlayBack is set by playerGoBackground and
     * cleared by playerStopAllPlayback, and it gates the service calls made from the focus, phone,
     * Bluetooth and bridge paths.
     */
    private BackgroundService backgroundService;
    private boolean bound = false;
    private boolean mIsBackgroundPlayBack = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Log.i("onServiceConnected", "onServiceConnected --------------------");
            BackgroundService.LocalBinder binder = (BackgroundService.LocalBinder)service;
            backgroundService = binder.getService();
            bound = true;
            // Registering this activity lets the service call startAudioBackground and
            // onErrorPlayBackground. ExitAppMain clears the registration before unbinding.
            backgroundService.setCallbacks(MainActivity.this); // register
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared here; backgroundService keeps its last reference.
            bound = false;
        }
    };

    /**
     * Fetches the advertising id in the background because
     * AdvertisingIdClient.getAdvertisingIdInfo may not be called on the main thread. Until the
     * task finishes, getDeviceGAID returns "".
     */
    private class GetGAIDTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                // With limited ad tracking turned on, a fixed message string is returned instead
                // of an id.
                if ( adInfo.isLimitAdTrackingEnabled() ) {
                    return "did not found GAID... sorry";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            // When any of the caught exceptions left adInfo null, the page receives "".
            return adInfo != null ? adInfo.getId() : "";
        }

        @Override
        protected void onPostExecute(String strGaid) {
            // onPostExecute runs on the main thread, while the bridge later reads this field from
            // the WebView's JavaScript thread.
            deviceGAID = strGaid;
        }
    }

    // ===========================================================
    // Android Activity methods
    // ===========================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity=this;
        this.mHandler = new Handler(getMainLooper());
        // setActivity must run first. It calls requestWindowFeature before setContentView, as
        // Android requires, and setBrowser looks up glWebView in the layout it installs.
        setActivity();
        setBrowser();
        this.oAuth= new glAuth(this);
        this.oAuth.setWebView(Wv);
        JsInterface jsInterface= new JsInterface(this);
        // Both bridges are attached before loadUrl so the page's scripts can see glAuth and glJS
        // on their first load.
        Wv.addJavascriptInterface(this.oAuth, "glAuth");
        Wv.addJavascriptInterface(jsInterface, "glJS");
        Wv.loadUrl("file:///android_asset/index.html");
        Wv.bringToFront();
        Runnable startApp = new Runnable() {
            public void run() {
                oAuth.checkAuth();
            }
        };
        // checkAuth runs 3000 ms later on the main looper, after the bundled page load has been
        // issued.
        setTimeout(startApp, 3000);
        // This flag gates the call-state listener in onResume and onPause and inside the listener
        // itself.
        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
            isPhoneEnabled = true;
        }else{
            isPhoneEnabled = false;
        }

        getAudioFocus();
        new GetGAIDTask().execute();
        populateScreenParams();
    }

    /**
     * Always stores the longer side as the width, giving landscape player sizes whatever the
     * current orientation. For example, a 1080x1920 portrait display gives playerWidth 1920 and
     * playerHeight 1080.
     */
    private void populateScreenParams(){
        Display mDisplay = ((WindowManager) mActivity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics oDispMetrics = new DisplayMetrics();
        mDisplay.getMetrics(oDispMetrics);
        int screenWidth = oDispMetrics.widthPixels;
        int screenHeight = oDispMetrics.heightPixels;
        if(screenHeight > screenWidth) {
            this.playerWidth = screenHeight;
            this.playerHeight = screenWidth;
        }else{
            this.playerWidth = screenWidth;
            this.playerHeight = screenHeight;
        }
        Log.i("populateScreenParams", "playerWidth: " +playerWidth  + " playerHeight: " + playerHeight + " -------------------------");
    }

    /**
     * Called from onCreate, onResume and every playerLoadVideo. Each call re-requests music-stream
     * focus with the same listener and turns on Bluetooth SCO; onDestroy abandons focus and stops
     * SCO.
     */
    private void getAudioFocus(){
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        am.startBluetoothSco();
        am.setBluetoothScoOn(true);
    }

    //Initiate app layout
    private void setActivity() {
        // These flags keep the screen on and let the activity show over the lock screen. The
        // setFlags call with the same mask applies full screen again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Starts in portrait. Play switches to landscape, and stopPlayer and stopPlayerNoException
        // switch back.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is inflated once here, and videoFrame and videoFrameWrapper come from this
        // same view tree that setContentView installs. playerLoadVideo later reuses those
        // instances.
        View view = getLayoutInflater().inflate(R.layout.activity_main, null);
        this.videoFrame = view.findViewById(R.id.video_frame);
        this.videoFrameWrapper = view.findViewById(R.id.video_frame_wrapper);
        ActionBar actionBar =getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(view);
        // mAdParams exists only after this point, so setUpAds and any bridge call that touches
        // mAdParams depend on onCreate having run.
        this.mAdParams = new adParams(this);
    }

    //Initiate WebView
    private void setBrowser() {
        try{
            Wv = findViewById(R.id.glWebView);
            Wv.setBackgroundColor(Color.TRANSPARENT);
            Wv.getSettings().setJavaScriptEnabled(true);
            Wv.getSettings().setAllowContentAccess(true);
            Wv.getSettings().setAllowFileAccessFromFileURLs(true);
            Wv.getSettings().setAllowUniversalAccessFromFileURLs(true);
            Wv.getSettings().setDomStorageEnabled(true);
            Wv.getSettings().setDatabaseEnabled(true);
            Wv.setWebChromeClient(new WebChromeClient());
            Wv.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only the app's own pages get the bridges; other sites open in the browser.
                    if (url.startsWith("file:///android_asset/")) view.loadUrl(url);
                    else startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    // Returning true means the WebView never loads the URL itself; every
                    // navigation goes through the branch above.
                    return true;
                }
            });
        }catch(Exception e){}
    }

    //handle back button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is sent to the page's switchBack and is not passed to super, so the default back
        // handling does not run. While an ad plays, back does nothing at all. Menu is handed to
        // super as a back key, and any exception is logged with false returned.
        boolean bRet = false;
        try{
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    if(imaPlayer != null) {

                        if(imaPlayer.mIsAdPlaying == true){
                            return bRet;
                        }
                        Log.i("KEYCODE_BACK", "switchBack -------------------");
                        Wv.loadUrl("javascript:switchBack();");
                    }
                    else{
                        Wv.loadUrl("javascript:switchBack();");
                    }
                    break;
                }

                case KeyEvent.KEYCODE_HOME: {
                    bRet = super.onKeyDown(keyCode, event);
                    break;
                }
                case KeyEvent.KEYCODE_MENU: {
                    bRet = super.onKeyDown(KeyEvent.KEYCODE_BACK, event);
                    break;
                }
                default: {
                    bRet = super.onKeyDown(keyCode, event);
                }
            }
        }catch(Exception e){
            Log.i("onKeyDown error: ", e.getMessage());
        }
        return bRet;
    }

    //exit app
    public void ExitAppMain(){
        // Callbacks are cleared before unbinding so the service holds no reference to the
        // finishing activity. Because bound becomes false, onDestroy then skips its own unbind.
        Log.i("ExitAppMain ", "ExitAppMain ------------------------");
        if (bound) {
            backgroundService.setCallbacks(null); // unregister
            unbindService(serviceConnection);
            bound = false;
        }
        mActivity.finish();
    }

    /**
     * Example: with mInitialVolume 0.5 and a stream maximum of 15, the cast (int)(7.5) sets volume
     * 7. Flags 0 means no volume UI is shown.
     */
    private void setDeviceVolume(){
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(mInitialVolume * maxVolume), 0);
    }

    /**
     * Immersive sticky lets the bars reappear briefly on a swipe and then hide again without
     * further calls.
     */
    private void hideSystemButtons() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Removing pending posts of the same Runnable object first means reposting one instance
     * restarts its delay instead of queuing it twice.
     */
    private void setTimeout(Runnable codeToRun,int intDelay){
        this.mHandler.removeCallbacks(codeToRun);
        this.mHandler.postDelayed(codeToRun, intDelay);
    }

    /**
     * Copies the skip settings from Common into mAdParams, then builds the banner immediately and
     * the interstitial 2 s later. Until that delayed runnable runs, mInterstitial is still null.
     */
    public void setUpAds(){
        try{
            Log.i("setUpAds", "setUpAds --------------------");
            this.mAdParams.interstitialSkip = Common.interstitialSkip;
            this.mAdParams.interstitialSkipSeconds = Common.interstitialSkipSeconds;
            this.mAdParams.prerollSkip = Common.prerollSkip;
            this.mAdParams.prerollSkipSeconds = Common.prerollSkipSeconds;
            this.mAdParams.midrollSkipSeconds = Common.midrollSkipSeconds;
            this.mAdParams.midrollSkipSecondsMovies = Common.midrollSkipSecondsMovies;

            setUpBannerAd();
            setupInterstitialAD();
        }catch(Exception ex1){
            ex1.printStackTrace();
        }
    }

    /**
     * Android calls this only for configuration changes the activity declares it handles. The
     * player is resized only while content is playing.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (imaPlayer != null && imaPlayer.mIsPlaying == true) {
                imaPlayer.setSizes();
            }
        }catch(Exception e){}
    }

    /**
     * Releases the foreground player and unbinds if ExitAppMain has not already done so. It also
     * undoes what getAudioFocus set up: it abandons focus and stops Bluetooth SCO.
     */
    @Override
    protected void onDestroy() {
        if (imaPlayer != null) {
            imaPlayer.release();
        }
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(focusChangeListener);
        am.stopBluetoothSco();
        super.onDestroy();
    }

    @Override
    public void startAudioBackground() {
        Log.i("startAudioBackground", "startAudioBackground ---------------------");
        if(imaPlayer != null){
            imaPlayer.stopPlayBack();
        }

        try{
            oBanner.show();
            if(mPlayMode.equals("Archive")) {
                backgroundService.mMediaPlayer.seekTo(mArchivePosition);
            }
        }catch(Exception ee){
        }
    }

    @Override
    public void stopAudioBackground() {

    }

    /**
     * Pauses the ad through the ad player when an ad is showing, otherwise pauses the content, and
     * also pauses the service when background playback is active. It is used for focus loss,
     * ringing, onPause and Bluetooth loss.
     */
    public void playBackPause(){
        try{
            Log.i("playBackPause", "playBackPause -----------------------");
            if(imaPlayer != null) {
                if (imaPlayer.mIsAdPlaying) {
                    imaPlayer.videoAdPlayer.pauseAd();
                } else {
                    imaPlayer.pause();
                }
            }
            if(this.mIsBackgroundPlayBack){
                backgroundService.pauseBackgroundPlay();
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when no foreground player exists, so background playback is not resumed from
     * here. The focus, phone and Bluetooth paths resume the service directly instead.
     */
    public void playBackResume(){
        if(imaPlayer != null){
            boolean isAdPlayerNull = (imaPlayer.adPlayer == null);
            boolean isContentPlayerNull = (imaPlayer.contentPlayer == null);
            Log.i("playBackResume", "isAdPlayerNull: " + isAdPlayerNull + " isContentPlayerNull: " + isContentPlayerNull + "  ---------------------");
            if(imaPlayer.mIsAdPlaying){
                imaPlayer.videoAdPlayer.resumeAd();
            }
            if(!imaPlayer.mIsAdPlaying){
                imaPlayer.resumeContentPlayback();
            }

        }
    }

    /**
     * On Android 6.0 and above, write permission is checked at runtime. If it is not yet granted,
     * the download starts only from onRequestPermissionsResult, using the URL stored in
     * strDownloadURL.
     */
    private void fileDownload(final String strURL){
        this.strDownloadURL = strURL;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(hasWritePermission() == true) {
                startDownLoad();
            }else{
                requestWritePermission();
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            startDownLoad();
        }
    }

    /**
     * Uses the same naming as startDownLoad's destination and playerLoadVideo's local path. For
     * example, VID 42 is looked up as 42.mp3 under the public Downloads directory.
     */
    private boolean isFileExist(final int VID){
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS;
        File file = new File(filePath + "/" + VID + ".mp3");
        return file.exists();
    }

    private void startDownLoad(){
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(this.strDownloadURL));
            request.setDescription("GLWiZ Archive download");
            request.setTitle("GLWiZ Archive download");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }

            // The file name comes from intVID at the moment of the call, so downloadMP3 sets
            // intVID before posting fileDownload.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, this.intVID + ".mp3");
            // Hidden from the system Downloads UI. The later setNotificationVisibility call below
            // is the one that takes effect over the one inside the version check.
            request.setVisibleInDownloadsUi(false);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

            // get download service and enqueue file
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // Replacing downloadID means only this latest request is reported by downloadReceiver.
            downloadID = downloadManager.enqueue(request);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean hasWritePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private boolean hasReadPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Read and write requests share one code, so the result handler tells them apart by the
     * permission name.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private void requestWritePermission() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    private void requestReadPermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * Only the first permission and result are examined. For example,
     * "android.permission.READ_EXTERNAL_STORAGE" gives indexOf("READ_EXTERNAL") 19, which is
     * greater than 0, so the deferred local mp3 on the already built imaPlayer starts playing. A
     * WRITE grant starts the pending download.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        Log.i("onReqPermissiResult", Arrays.toString(permission) + " --------------------------------------------");
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted ...", Toast.LENGTH_LONG).show();
                    if(permission[0].indexOf("READ_EXTERNAL") > 0){
                        imaPlayer.play();
                    }
                    if(permission[0].indexOf("WRITE_EXTERNAL") > 0){
                        startDownLoad();
                    }
                }
                else {
                    Toast.makeText(this, "Permission Denied ...", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Reports true only when an active network exists and is connected. The bridge exposes it as
     * isNetworkAvailable.
     */
    private boolean isNetworkAvailableCheck() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("onStart", "onStart ----------------");
        // Binds only when not already bound. BIND_AUTO_CREATE creates the service if needed, and
        // the binder arrives later in onServiceConnected.
        if (!bound) {
            Intent playIntent = new Intent(this, BackgroundService.class);
            bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // One receiver is registered with four separate filters. The single unregisterReceiver in
        // onStop removes all of them, because unregistering drops every filter of a receiver.
        registerReceiver(broadcastReceiver, new IntentFilter("BLUETOOTH_LOST"));
        registerReceiver(broadcastReceiver, new IntentFilter("BLUETOOTH_CONNECTED"));
        registerReceiver(broadcastReceiver, new IntentFilter("INTERSTITIAL_CLOSED"));
        registerReceiver(broadcastReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("onResume", "registerReceiver  -----------------------------------");
        // Paired with the unregister and LISTEN_NONE calls in onPause, so download and call events
        // are handled only while the activity is in the foreground.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        if(isPhoneEnabled == true){
            TelephonyManager t = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            t.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // After coming back, a paused foreground player is resumed and focus is requested again.
        playBackResume();
        getAudioFocus();
    }

    protected void onStop() {
        super.onStop();
        try {
            Log.i("onStop", "mPlayMode: " + mPlayMode + "  --------------------------------");
            // Only modes other than LiveTV, TVSeries and Movies move to the background service,
            // and only when content (not an ad) is playing and no call is in progress. The video
            // modes are handled earlier in onPause through switchBack.
            if (imaPlayer != null && imaPlayer.isInPhonecall == false) {
                if(mPlayMode.equals("LiveTV") == false && mPlayMode.equals("TVSeries") == false &&
                        mPlayMode.equals("Movies") == false && imaPlayer.mIsAdPlaying == false &&
                        imaPlayer.mIsPlaying == true) {
                    playerGoBackground();
                }
            }
            unregisterReceiver(broadcastReceiver);
        }catch (Exception e){

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.i("onPause", "onPauseActivity ----------------");
            if (imaPlayer != null) {
                // During an ad or a call the player is simply paused. Playing LiveTV, TVSeries or
                // Movies content is handed to the page's switchBack, while audio modes keep
                // playing until onStop.
                if (imaPlayer.mIsAdPlaying == true || imaPlayer.isInPhonecall == true) {
                    playBackPause();
                } else {
                    if (imaPlayer.mIsPlaying == true) {
                        if (mPlayMode.equals("LiveTV") || mPlayMode.equals("TVSeries") ||
                                mPlayMode.equals("Movies")) {
                            Wv.loadUrl("javascript:switchBack();");
                        }
                    }
                }

            }
            unregisterReceiver(downloadReceiver);
            if(isPhoneEnabled == true){
                TelephonyManager t = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                t.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }

        } catch (Exception ex) {
            Log.i("onPause", "onPause Error" + ex.getMessage() + " ----------------");
        }
    }

    // ===========================================================
    // Private methods
    // ===========================================================

    private void setUpBannerAd(){
        // The banner takes browserWidth as it stands at this moment; a later setBrowserWidth does
        // not resize it.
        oBanner = new glBanner(mActivity, this.browserWidth);
    }

    private void setupInterstitialAD(){
        Runnable setupInterstitialADDelegate = new Runnable() {
            public void run() {
                mInterstitial=new interstitialAd(mActivity, browserWidth);
            }
        };
        setTimeout(setupInterstitialADDelegate, 2000);
    }

    /**
     * When mAdParams allows it, the interstitial opens and its counter is reset. Otherwise, or on
     * any exception such as a null mInterstitial, the banner shows and a new interstitial is
     * requested.
     */
    public void showInterStitialAd(){
        try{
            Log.i("showInterStitialAd", "showInterStitialAd -----------------");
            if(this.mAdParams.isInterstitialOK() == true){
                Log.i("showInterStitialAd", "isInterstitialOK true -----------------");
                mInterstitial.open();
                this.mAdParams.resetInterstitial();
            }else{
                Log.i("showInterStitialAd", "isInterstitialOK false -----------------");
                showBanner();
                mInterstitial.requestNew();
            }
        }catch (Exception ex){
            Log.i("showInterStitialAd", "Error: " + ex.getMessage() + " -------------------");
            showBanner();
            mInterstitial.requestNew();
        }
    }

    private void checkNetworkState(String networkStateParam)
    {
        try {

            // Gives the shared playback state a starting value so isPlayingBackground and
            // isPausedBackground compare against a non-null state.
            if(Common.mPlaybackState == null){
                Common.mPlaybackState = Common.PlaybackState.STOPPED;
            }

            // Acts only on a change. In Radio mode, a switch to wifi or mobile asks the page for a
            // fresh stream URL, and that page may answer through refreshRadioPlayback. The new
            // state is stored even for other modes.
            if (networkState.equals(networkStateParam) == false) {
                //Do network switch actions here...
                if (mPlayMode.equals("Radio")) {
                    if (networkStateParam.equals("noConnection")) {

                    }
                    if (networkStateParam.equals("wifi")) {
                        Wv.loadUrl("javascript:Player.getNewRadioURL();");
                    }
                    if (networkStateParam.equals("lte")) {
                        Wv.loadUrl("javascript:Player.getNewRadioURL();");
                    }
                }
                networkState = networkStateParam;
            }

        }catch (Exception ex){
            Log.i("checkNetworkState", ex.getMessage() + "   --------------------");
        }
    }


    public void playerGoBackground(){
        Log.i("playerGoBackground", "playerGoBackground ---------------------");

        // The archive position must be read before stopPlayBack, because the player is released
        // and nulled right after.
        if(mPlayMode.equals("Archive")){
            if(imaPlayer != null) {
                mArchivePosition = imaPlayer.getCurrentPosition();
            }
        }
        if(imaPlayer != null) {
            imaPlayer.stopPlayBack();
            imaPlayer = null;
        }

        // The flag is set before the service call, so pause and resume paths already route to the
        // service. The service may later report failure through onErrorPlayBackground, which hides
        // the now-playing header.
        this.mIsBackgroundPlayBack = true;
        backgroundService.playInBackground(this.mContentURL, this.mActivity, this.videoFrame);
        Wv.loadUrl("javascript:oHeader.showNowPlaying();");
    }

    @Override
    public void onErrorPlayBackground() {
        Wv.loadUrl("javascript:oHeader.hideNowPlaying();");
    }

    /**
     * Wifi takes precedence over mobile, and any connected mobile network is reported as "lte".
     * For example, with both connected the result is "wifi", and with neither it is
     * "noConnection".
     */
    private String getNetworkStatus() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        boolean isConnectedWifi = false;
        if (wifi != null && wifi.isConnected()) {
            isConnectedWifi = true;
        }

        boolean isConnectedMobile = false;
        if (mobile != null && mobile.isConnected()) {
            isConnectedMobile = true;
        }

        String strNetworkState = "noConnection";
        if(isConnectedWifi == true){
            strNetworkState = "wifi";
        }
        else if(isConnectedMobile == true){
            strNetworkState = "lte";
        }

        return strNetworkState;
    }

    private void showBanner(){
        Log.i("showBanner", "showBanner ---------------");

        // The adPlace container is raised above the WebView and video views before the banner is
        // shown.
        RelativeLayout viewBanner = mActivity.findViewById(R.id.adPlace);
        viewBanner.bringToFront();
        oBanner.show();
    }

    /**
     * Stops and drops the foreground player and always tells the service to stop, so both kinds of
     * playback end. Play calls this before starting anything new.
     */
    public void playerStopAllPlayback(){
        if(imaPlayer != null) {
            imaPlayer.stopPlayBack();
            imaPlayer = null;
        }

        backgroundService.stopBackgroundPlay();
        this.mIsBackgroundPlayBack = false;
    }

    /**
     * Checks are made in order. Skipped ads return false. Audio, Radio and Archive skip their
     * first preroll and save the skip time. A "YES" first-preroll setting consumes the first
     * check, returning false and saving the time only when the skip time has expired. After that,
     * a preroll plays when mAdParams allows it, and always for TVSeries and Movies.
     */
    private boolean shouldPlayPreroll(){
        boolean shouldPlay = false;

        if(this.mSkipAds == true){
            return shouldPlay;
        }

        if(mPlayMode.equals("Audio") || mPlayMode.equals("Radio") || mPlayMode.equals("Archive")){
            if(didSkipFirstAd == false){
                //Skip the first Ad for audio...
                didSkipFirstAd = true;
                this.mAdParams.saveSkipTime();
                return shouldPlay;
            }
        }

        if(Common.shouldSkipFirstPreroll.equals("YES") && didSkipFirstAd == false){
            didSkipFirstAd = true;
            if(this.mAdParams.isSkipTimeExpired() == true){
                this.mAdParams.saveSkipTime();
                return false;
            }
            return true;
        }

        if(this.mAdParams.isPrerollOK() == true || mPlayMode.equals("TVSeries") || mPlayMode.equals("Movies")){
            shouldPlay = true;
        }

        return shouldPlay;
    }

    public void checkForPrerollAds(){
        try{
            boolean shouldPreroll = this.shouldPlayPreroll();
            Log.i("checkForPrerollAds", "shouldPreroll: " + (shouldPreroll) + " ----------");

            if(shouldPreroll == true){
                // We have a preroll.

                //Check for interstitial random ad
                Random oRandom = new Random();
                // The draw is 0..99 scaled to 0.00..0.99. With videoPrerollRatio 0.7, only draws
                // 71..99, that is 29 of 100, open the interstitial, and only if one has loaded.
                // Its close broadcast then starts the content.
                int intRandom = oRandom.nextInt(100);
                double dblRandom = intRandom / 100.0;

                if(this.mInterstitial.isInterstitialLoaded() == true && dblRandom > Common.videoPrerollRatio){
                    this.mAdParams.resetPreroll();
                    this.isInPrerollInterstitial = true;
                    mInterstitial.open();
                }else{
                    this.isInPrerollInterstitial = false;
                    playerLoadVideo(true);
                }

            }else{
                this.isInPrerollInterstitial = false;
                // Without a preroll the WebView is raised so the page stays on top while loading.
                Wv.bringToFront();
                playerLoadVideo(false);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void playerLoadVideo(boolean shouldPlayVideoPreroll){
        try{

            boolean shouldCheckForPermissions = false;

            if(this.imaPlayer != null){
                // Any previous player is released before a new one is built in the same cleared
                // videoFrame.
                this.imaPlayer.release();
            }

            this.isNoExceptionStop = false;
            videoFrameWrapper.bringToFront();
            videoFrame.removeAllViews();
            Video.VideoType oVideoStreamType = Video.VideoType.HLS;
            if(this.mContentURL.toLowerCase().indexOf("mp3")>0){
                this.mContentURL = this.mContentURL.replace("/;stream.mp3", "");
                oVideoStreamType = Video.VideoType.MP4;
                if(this.mContentURL.indexOf("play_mp3_file_") >= 0){
                    //We have a locally archived mp3. We need to defer running play
                    shouldCheckForPermissions = true;
                    this.mContentURL = this.mContentURL.replace("play_mp3_file_", "");
                    this.mContentURL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + this.mContentURL;
                }
            }

            // .mp4 and .ts URLs play as MP4; every other URL keeps the HLS default.
            if(this.mContentURL.toLowerCase().endsWith(".mp4") ||
                    this.mContentURL.toLowerCase().endsWith(".ts")){
                oVideoStreamType = Video.VideoType.MP4;
            }

            Log.i("mContentURL", this.mContentURL + " ------------------------------");
            Video oVideo = new Video(mContentURL, oVideoStreamType);
            oVideo.mPlayMode = mPlayMode;
            oVideo.mChannelTag = mChannelTag;
            // The midroll timer restarts for every new content item. When no preroll is wanted,
            // the video is marked as having none.
            this.mAdParams.resetMidRoll();
            if(shouldPlayVideoPreroll == true){
                this.mAdParams.resetPreroll();
            }else{
                oVideo.hasPreroll = false;
                Wv.bringToFront();
            }

            // The player is built before the permission check, so onRequestPermissionsResult can
            // call play on this instance once read access is granted.
            imaPlayer = new ImaPlayer(this, videoFrame, oVideo);

            if(shouldCheckForPermissions == true){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (this.hasReadPermission() == true) {
                        imaPlayer.play();
                    } else {
                        this.requestReadPermission();
                    }
                }else{
                    imaPlayer.play();
                }

            }else{
                imaPlayer.play();
            }

            getAudioFocus();
            hideSystemButtons();
            setDeviceVolume();

            // The page's network-status display is updated for live and audio modes but not for
            // TVSeries and Movies.
            if(mPlayMode.equals("TVSeries") == false && mPlayMode.equals("Movies") == false) {
                String strNetworkState = getNetworkStatus();
                Wv.loadUrl("javascript:oPage.showNetworkStatus('" + strNetworkState + "');");
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // ===========================================================
    // Phone State Listener
    // ===========================================================
    private MyPhoneStateListener phoneStateListener = new MyPhoneStateListener() {
        // Registered only between onResume and onPause. Ringing marks the player as in a call,
        // which stops onStop from moving it to the background, and then pauses it. Idle resumes
        // both foreground and background playback. Off-hook changes nothing.
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            Log.i("phoneStateListener", state + " -------------------");
            if(isPhoneEnabled == false) return;

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i("onCallStateChanged", "CALL_STATE_RINGING -------------------");
                    if(imaPlayer != null){
                        imaPlayer.isInPhonecall = true;
                    }
                    playBackPause();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i("onCallStateChanged", "CALL_STATE_OFFHOOK -------------------");
                    // A call is dialing, active or on hold
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i("onCallStateChanged", "CALL_STATE_IDLE -------------------");
                    if(imaPlayer != null){
                        playBackResume();
                        imaPlayer.isInPhonecall = false;
                    }

                    if(mIsBackgroundPlayBack){
                        backgroundService.resumeBackgroundPlay();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // ===========================================================
    // Javascript to native interface
    // ===========================================================
    public class JsInterface {
        Context mContext;
        JsInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void refreshRadioPlayback(final String strNewURL){
            Log.i("refreshRadioPlayback", "strNewURL: " + strNewURL + " ----------------------------------");
            mContentURL = strNewURL;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerGoBackground();
                }
            });
        }

        @JavascriptInterface
        public String getDeviceGAID(){
            return deviceGAID;
        }

        @JavascriptInterface
        public int getPlayerWidth(){
            return playerWidth;
        }

        @JavascriptInterface
        public int getPlayerHeight(){
            return playerHeight;
        }

        @JavascriptInterface
        public void onGetAdResolution(final String adDuration){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int intDuration = Integer.parseInt(adDuration);
                        imaPlayer.onGetAdResolution(intDuration);
                    }catch (Exception e){

                    }
                }
            });
        }

        @JavascriptInterface
        public boolean isNetworkAvailable(){
            return isNetworkAvailableCheck();
        }

        @JavascriptInterface
        public void setBrowserWidth(String strBrowserWidth){
            int intBrowserWidth = 0;
            try{
                intBrowserWidth = Integer.parseInt(strBrowserWidth);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            browserWidth = intBrowserWidth;
        }

        @JavascriptInterface
        public int getDuration(){
            int intDuration = -1;
            try{
                intDuration = imaPlayer.getDuration();
            }catch (Exception ee){}

            return intDuration;
        }

        @JavascriptInterface
        public int getCurrentPosition(){
            int currentPosition = -1;
            try{
                currentPosition = imaPlayer.getCurrentPosition();
            }catch (Exception ee){}

            return currentPosition;
        }

        @JavascriptInterface
        public void seekTo(int seekPosition){
            try{
                imaPlayer.seekTo(seekPosition);
            }catch (Exception ee){}
        }

        @JavascriptInterface
        public void Pause(){
            Common.isPlaybackPaused = true;
            Log.i("Pause", "Common.isPlaybackPaused: " + Common.isPlaybackPaused + " ----------------");
            if(imaPlayer != null) {
                imaPlayer.pauseContent();
            }

            if(mIsBackgroundPlayBack == true){
                backgroundService.pauseBackgroundPlay();
            }
        }

        @JavascriptInterface
        public void Resume(){
            Log.i("Resume", "JavascriptInterface isPlaybackPaused = false; -----------------");
            Common.isPlaybackPaused = false;
            if(imaPlayer != null) {
                imaPlayer.resumeContentPlayback();
            }

            if(mIsBackgroundPlayBack == true){
                backgroundService.resumeBackgroundPlay();
            }
        }

        @JavascriptInterface
        public void checkForMidRoll(){
            if(mAdParams.vodLengthSeconds <= 100){
                mAdParams.vodLengthSeconds = this.getDuration() / 1000;
            }

            if(mAdParams.isMidRollOk(mPlayMode) && mSkipAds == false && Common.isPlaybackPaused == false){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdParams.resetMidRoll();
                        if(imaPlayer!= null)imaPlayer.requestAd("midroll");
                    }
                });
            }
        }

        @JavascriptInterface
        public void playGLAd(final String strAdURL){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        JSONArray jsonAdUrls = new JSONArray(strAdURL);
                        imaPlayer.playGLAds(jsonAdUrls);
                        Wv.setVisibility(View.VISIBLE);
                        Wv.bringToFront();
                    }catch (Exception e){
                        if(imaPlayer != null ){
                            imaPlayer.onGLAdError();
                        }
                    }
                }
            });

        }

        @JavascriptInterface
        public void onGLAdError(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        imaPlayer.onGLAdError();
                    }catch (Exception e){}
                }
            });
        }

        @JavascriptInterface
        public void onGLAdSkip(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        imaPlayer.onGLAdSkip();
                    }catch (Exception e){}
                }
            });
        }

        @JavascriptInterface
        public void resumeContent(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        imaPlayer.resumeContent();
                    }catch (Exception e){}
                }
            });
        }

        @JavascriptInterface
        public void refreshBanner(){
            try{
                oBanner.hide();
                oBanner.show();
            }catch (Exception e){}
        }

        @JavascriptInterface
        public void showBanner(){
            oBanner.show();
        }

        @JavascriptInterface
        public void hideBanner(){
            oBanner.hide();
        }

        @JavascriptInterface
        public void LogEvent(String sEvent) {
            Log.v("LogEvent", sEvent);
        }

        @JavascriptInterface
        public void ExitApp(){
            ExitAppMain();
        }

        @JavascriptInterface
        public String isAdPlaying(){
            return (imaPlayer != null ? (imaPlayer.mIsAdPlaying == true ? "true" : "false") : "false");
        }

        @JavascriptInterface
        public void stopPlayerOnly(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerStopAllPlayback();
                    oBanner.show();
                }
            });
        }

        @JavascriptInterface
        public void stopPlayer(){
            Log.i("stopPlayer", "stopPlayer --------------------------");
            // Ignored while an ad plays. Otherwise it returns to portrait and shows an
            // interstitial when allowed. That interstitial's close broadcast later moves audio
            // modes to the background. With no interstitial, audio modes move to the background
            // right away.
            if(imaPlayer == null || imaPlayer.mIsAdPlaying == false) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playerStopAllPlayback();
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        Log.i("stopPlayer", "mSkipAds: " +mSkipAds + " -----------------");
                        if(mSkipAds == false && mAdParams.isInterstitialOK()) {
                            showInterStitialAd();
                        }else{
                            showBanner();
                            if(mPlayMode.equals("Audio") || mPlayMode.equals("Radio") || mPlayMode.equals("Archive")) {
                                playerGoBackground();
                            }
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void stopPlayerNoException(){
            if(imaPlayer == null || imaPlayer.mIsAdPlaying == false) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playerStopAllPlayback();
                        isNoExceptionStop = true;
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        if(mSkipAds == false && mAdParams.isInterstitialOK()) {
                            showInterStitialAd();
                        }else{
                            showBanner();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public boolean isPlayingBackground(){
            // True when the shared state says PLAYING or when this activity handed playback to the
            // service.
            return (Common.mPlaybackState == Common.PlaybackState.PLAYING || mIsBackgroundPlayBack == true);
        }

        @JavascriptInterface
        public boolean isPausedBackground(){
            return (Common.mPlaybackState == Common.PlaybackState.PAUSED || Common.isPlaybackPaused == true);
        }


        @JavascriptInterface
        public void setVolume(String strVolume){
            // The value is parsed on the JavaScript thread and applied to the stream on the UI
            // thread.
            try{

                mInitialVolume = Float.parseFloat(strVolume);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setDeviceVolume();
                    }
                });
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @JavascriptInterface
        public void hideSystemButtonsJS() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideSystemButtons();
                }
            });
        }

        @JavascriptInterface
        public void downloadMP3(final String strURL, final String vid){
            // intVID is set before fileDownload is posted because startDownLoad names the file
            // from it.
            try
            {
                intVID = Integer.parseInt(vid);
            }catch (Exception ex){}

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fileDownload(strURL);
                }
            });
        }

        @JavascriptInterface
        public void deleteFile(final String strVID){
            try
            {
                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS;
                File baseDir = new File(filePath);
                File file = new File(filePath + "/" + strVID + ".mp3");
                if(!file.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)){
                    return;
                }
                if(file.exists()){
                    file.delete();
                }
            }catch(Exception ee){}
        }

        @JavascriptInterface
        public boolean doesFileExist(String strVID){

            boolean doesExist = false;
            try
            {
                int intVid = Integer.parseInt(strVID);
                doesExist = isFileExist(intVid);
            }catch (Exception ex){}

            return doesExist;
        }

        @JavascriptInterface
        public boolean isNoExceptionStop(){
            return isNoExceptionStop;
        }

        @JavascriptInterface
        public void Play(final String strPlayURLs,final String skipAds,final String playMode,
                         final String initialVolume, final String channelTag) {
            try {
                Log.i("Play", "JavascriptInterface isPlaybackPaused = false; -----------------");
                Common.isPlaybackPaused = false;
                mChannelTag = channelTag;

                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mPlayMode = playMode;
                mSkipAds = false;
                mAdParams.vodLengthSeconds = -1;

                try{mSkipAds = Boolean.parseBoolean(skipAds);}catch (Exception ee){}

                mInitialVolume = 1;
                try {
                    mInitialVolume = Float.parseFloat(initialVolume);
                }catch (Exception ee){}

                JSONArray arURLs = new JSONArray(strPlayURLs);

                mContentURL = arURLs.getJSONObject(0).getString("url");

                try {
                    oBanner.hide();
                    // These display counters sit in the same try as oBanner.hide, so they are not
                    // incremented when the banner is still null before setUpAds.
                    mAdParams.interstitialDisplays ++;
                    mAdParams.prerollDisplays ++;
                }catch (Exception e){}

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playerStopAllPlayback();
                        // Existing playback is stopped before the preroll decision so the
                        // foreground and background players never run together.
                        checkForPrerollAds();
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.i("downloadReceiver", " onReceive ----------------------------------------");
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(downloadID);

                Cursor cursor = downloadManager.query(q);
                if (cursor.moveToFirst()) {
                    String strMessage = "";
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        strMessage = "skin/images/live/download-succ-msg.png";
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        strMessage = "skin/images/live/download-fail-msg.png";
                    }

                    Wv.loadUrl("javascript:oGlobal.showErrMsgImage('" + strMessage + "')");
                    Wv.loadUrl("javascript:oArchive.onPartDownloaded()");
                }
                // Closed after the row has been read; any exception during the query or read is
                // ignored.
                cursor.close();

            } catch (Exception ex) {

            }

        }
    };

    public long radioRefreshMillis = 0;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each branch below maps a broadcast registered in onStart to a change in the player
            // or the page.
            switch (action)
            {
                case "BLUETOOTH_LOST":
                    // LiveTV hands control back to the page. Other modes pause, and Radio also
                    // tells the page about the pause.
                    if(imaPlayer != null) {
                        if (mPlayMode.equals("LiveTV")) {
                            Wv.loadUrl("javascript:switchBack();");
                        } else {
                            playBackPause();
                            if (mPlayMode.equals("Radio")) {
                                Wv.loadUrl("javascript:Player.btPause();");
                            }
                        }
                    }
                    break;

                case "BLUETOOTH_CONNECTED":
                    // Resumes whichever player is active, the service first, and updates the Radio
                    // page.
                    if(mIsBackgroundPlayBack){
                        backgroundService.resumeBackgroundPlay();
                    }else{
                        if(imaPlayer != null) {
                            imaPlayer.resumeContent();
                        }
                    }
                    if (mPlayMode.equals("Radio")) {
                        Wv.loadUrl("javascript:Player.btResume();");
                    }
                    break;

                // This constant equals "android.net.conn.CONNECTIVITY_CHANGE", the filter
                // registered in onStart. TVSeries and Movies ignore connectivity changes.
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    Log.i("CONNECTIVITY_CHANGE", "CONNECTIVITY_CHANGE --------------------");

                    if(mPlayMode.equals("TVSeries") || mPlayMode.equals("Movies")) {

                    }else{
                        String strNetworkState = getNetworkStatus();
                        Wv.loadUrl("javascript:oPage.showNetworkStatus('"+strNetworkState+"');");
                        checkNetworkState(strNetworkState);
                    }
                    break;

                case "INTERSTITIAL_CLOSED" :
                    Log.i("INTERSTITIAL_CLOSED", "Common.isPlaybackPaused: " + Common.isPlaybackPaused + " --------------------------");

                    // A preroll interstitial is followed by the content without a video preroll.
                    // Returning early skips the banner and background steps below.
                    if(isInPrerollInterstitial == true){
                        isInPrerollInterstitial = false;
                        playerLoadVideo(false);
                        return;
                    }

                    showBanner();
                    // After an ordinary stop, audio modes move to the background service unless
                    // the stop came from stopPlayerNoException.
                    if(isNoExceptionStop == false && (mPlayMode.equals("Audio") || mPlayMode.equals("Radio") ||
                            mPlayMode.equals("Archive"))) {
                        playerGoBackground();
                    }
                    break;
            }
        }
    };
}
