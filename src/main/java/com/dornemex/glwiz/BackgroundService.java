/*
 * Plays an audio stream in the background from a URL, using one of two players. URLs that contain
 * "mp3" after their first character go to a SimpleVideoPlayer built on the activity's frame; all
 * others go to a platform MediaPlayer that is prepared asynchronously. Both paths share the static
 * Common.mPlaybackState and Common.isPlaybackPaused with the rest of the app. When a player
 * becomes ready, the code marks the state PLAYING, starts the stream or pauses it at once, and
 * calls the registered callbacks. Clients bind through LocalBinder, call setCallbacks and then
 * playInBackground; pause, resume and setVolume act on whichever player isStreamMP3 selects.
 */
package com.dornemex.glwiz;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.libraries.mediaframework.exoplayerextensions.ExoplayerWrapper.PlaybackListener;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;
import com.google.android.libraries.mediaframework.layeredvideo.SimpleVideoPlayer;
import com.dornemex.glwiz.Common.PlaybackState;

import java.io.IOException;

public class BackgroundService extends Service implements OnPreparedListener , OnErrorListener,OnInfoListener, OnCompletionListener {
	 public MediaPlayer mMediaPlayer = null;
	 private String mContentURL;
	 /**
	  * Becomes true on the first ready or prepared event after a start. Stop, completion, error
	  * and clearMediaPlayer set it back to false.
	  */
	 public boolean mIsBackgroundStarted = false;
	 private BackgroundServiceCallbacks serviceCallbacks;
	 public MainActivity mActivity;
	 public FrameLayout mVideoFrame;
	 public Video mVideo;
	 /**
	  * Set only by playInBackground. It tells pause, resume and setVolume whether to act on
	  * contentPlayerBgr or on mMediaPlayer.
	  */
	 public boolean isStreamMP3 = false;
	 public SimpleVideoPlayer contentPlayerBgr;

	 /**
	  * Receives state changes from contentPlayerBgr. STATE_READY can arrive again, for example
	  * after buffering, so the PLAYING check below lets only the first ready event after a start
	  * run the setup.
	  */
	 private final PlaybackListener contentPlaybackListener = new PlaybackListener() {
		    @Override
		    public void onStateChanged(boolean playWhenReady, int playbackState) {
		      if (playbackState == ExoPlayer.STATE_ENDED) {
		    	  Log.i("bgplay", "STATE_ENDED -------------------"); 
		      try {
		    	 mIsBackgroundStarted = false;
		    	 Common.mPlaybackState = PlaybackState.STOPPED; 
		      }
		      catch(Exception ex) { ex.printStackTrace(); }

		      }
		      if (playbackState == ExoPlayer.STATE_READY) { 
		    	  Log.i("bgplay", "STATE_READY -------------------");
		    	 if (Common.mPlaybackState != PlaybackState.PLAYING) { 
		        Common.mPlaybackState = PlaybackState.PLAYING;
		        mIsBackgroundStarted = true;     
			    	    // If the user paused while the stream was loading, pauseBackgroundPlay
			    	    // sees PLAYING and switches the state to PAUSED. The setVolume(1) call
			    	    // that follows then returns early because the state is no longer PLAYING.
			    	    if (Common.isPlaybackPaused) 
			    	    	pauseBackgroundPlay(); 
					    else {
					    	contentPlayerBgr.play(); 
					    }
					    
		       setVolume(1);
		       if (serviceCallbacks != null) 
		     	  serviceCallbacks.startAudioBackground();  
		    	 }
		      } 
		      if (playbackState == ExoPlayer.STATE_BUFFERING) { 
		    	  Log.i("bgplay", "STATE_BUFFERING -------------------");
		      }
		    }
		    @Override
		    public void onError(Exception e) {
		    	Log.i("bgplay", "onError: "+e.getMessage()+" ----------------------");
		    	try {
		    		// setCallbacks must have run before an error arrives. Otherwise this call
		    		// throws, and the catch only sets STOPPED without releasing the player.
		    		serviceCallbacks.onErrorPlayBackground();
		    		Common.mPlaybackState = PlaybackState.STOPPED; 
		    		mIsBackgroundStarted = false;   
		    		clearMediaPlayer();
		    	}
		    	catch(Exception ex) {
		    		Common.mPlaybackState = PlaybackState.STOPPED;
		    		ex.printStackTrace(); }
		    	
		    }
		    @Override
		    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) { 
		    	 
		    }
		  };

		 
	 
	/**
	 * The callbacks hear startAudioBackground when playback first becomes ready, and
	 * onErrorPlayBackground when either player fails.
	 */
	public void setCallbacks(BackgroundServiceCallbacks callbacks) {
		 serviceCallbacks = callbacks;
	 }
	
	  /* Class used for the client Binder. */
	  public class LocalBinder extends Binder {
		  /**
		   * Returns the running service itself, so a client in the same process calls its methods
		   * directly.
		   */
		  BackgroundService getService() {  
	      return BackgroundService.this; 
	    }
	  } 

	 /**
	  * Acts when the state is PLAYING or the started flag is set. The state becomes PAUSED before
	  * the player is paused, so if the player call throws, the exception is swallowed and the
	  * state stays PAUSED.
	  */
	 public void pauseBackgroundPlay() {
		 try {
		 if (Common.mPlaybackState == Common.PlaybackState.PLAYING || mIsBackgroundStarted) {
		 Common.mPlaybackState = Common.PlaybackState.PAUSED;
		if (isStreamMP3 && contentPlayerBgr != null) { 
			contentPlayerBgr.pause();  
		}
		else { 
		mMediaPlayer.pause(); }
		 }
		 }
		 catch(Exception ex) {}
	 }
		 
	 public void resumeBackgroundPlay() {
		 try {
		 Log.i("resumeBackgroundPlay", "Common.isPlaybackPaused: "+Common.isPlaybackPaused+" --------");
		 // Resumes only when the user has not asked for a pause and the stream was paused by this
		 // service. A user-requested pause leaves the stream paused.
		 if (Common.isPlaybackPaused == false && Common.mPlaybackState == Common.PlaybackState.PAUSED) {
		Common.mPlaybackState = Common.PlaybackState.PLAYING;
		 if (isStreamMP3 && contentPlayerBgr != null) { 
				contentPlayerBgr.play(); 
			}
			else { 
		mMediaPlayer.start(); }
	     }    
		 }
		 catch(Exception ex) {}
	 }
  public void stopBackgroundPlay() { 

	Common.mPlaybackState = PlaybackState.STOPPED;
	   clearMediaPlayer(); 
  }
  
  /**
   * Does nothing unless the state is PLAYING. For MediaPlayer, the same level is applied to the
   * left and right channels.
   */
  public void setVolume(float fltVolume) {
	  
	  if (Common.mPlaybackState != PlaybackState.PLAYING) return;
	  try { 
     if (isStreamMP3 && contentPlayerBgr != null) { 
    	 contentPlayerBgr.setVolume(fltVolume);  
     }
     else { 
      mMediaPlayer.setVolume(fltVolume, fltVolume); 
     }
	  }
      catch(Exception ex) {}  
     
  }
  
	 /**
	  * A PAUSED stream is resumed without reading the new URL, so the old stream continues. A
	  * PLAYING stream is left alone. The STOPPED state, and the null that Common.mPlaybackState
	  * holds before its first assignment, both lead to a fresh start.
	  */
	 public void playInBackground(String strContentURL,MainActivity oActivity, FrameLayout oView) { 
		 this.mContentURL = strContentURL;
		 this.mActivity = oActivity;
		 this.mVideoFrame = oView;
		 Log.i("playInBackground", strContentURL+" ------------------------");
			 if (Common.mPlaybackState == PlaybackState.PAUSED) { 
			 resumeBackgroundPlay(); 
			 }
			 else {
				 if (Common.mPlaybackState != PlaybackState.PLAYING) {  
			 clearMediaPlayer(); 
			 // The match is made after lowercasing and must start past index 0. A URL ending in
			 // ".MP3" goes to the ExoPlayer path, while one whose text merely begins with "mp3"
			 // goes to MediaPlayer.
			 if (mContentURL.toLowerCase().indexOf("mp3") > 0)
			 isStreamMP3 = true;
			 else isStreamMP3 = false;
			 if (isStreamMP3) { playExoPlayer(); }
			 else { 
				 playMediaPlayer(); 
			}  
			  }
			 
			 } 
	 }
	 /**
	  * Reached from playInBackground right after clearMediaPlayer has set STOPPED, so in that path
	  * a new player is always built.
	  */
	 private void playMediaPlayer() {
	 if (Common.mPlaybackState == PlaybackState.PAUSED) { 
		 resumeBackgroundPlay(); 
		 }
		 else { 
		 
		 if (Common.mPlaybackState != PlaybackState.PLAYING) {
		 clearMediaPlayer();

		 mMediaPlayer = new MediaPlayer();
		 try {
			mMediaPlayer.setDataSource(mContentURL);
		} catch (IOException e) {
			e.printStackTrace();
			// Reported as the player reports its errors: later, once the caller has shown the stream.
			final MediaPlayer oFailedPlayer = mMediaPlayer;
			// The identity check drops the posted report if clearMediaPlayer or a new start has
			// replaced mMediaPlayer before the task runs.
			new Handler(getMainLooper()).post(new Runnable() {
				public void run() { if (oFailedPlayer == mMediaPlayer) onError(oFailedPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0); }
			});
			return;
		}
		 mMediaPlayer.setOnPreparedListener(this);
		 mMediaPlayer.setOnInfoListener(this);
		 mMediaPlayer.setOnErrorListener(this);
		 mMediaPlayer.setOnCompletionListener(this);
		 mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		 // All listeners and the stream type are set before this call. The result arrives later
		 // through onPrepared or onError.
		 mMediaPlayer.prepareAsync();
		 }
		 }

	 } 
	 /**
	  * Builds a new Video on every call, but creates a player only when none exists. It uses the
	  * activity and frame stored by playInBackground, so those must be set first.
	  */
	 private void playExoPlayer() 
	 {
	 
		 Video.VideoType oVideoStreamType = Video.VideoType.MP4;
		 mVideo = new Video(mContentURL, oVideoStreamType);  
		 mVideo.mPlayMode = "Radio";
		 mVideo.mChannelTag = ""; 
		 if (contentPlayerBgr == null) {
		 Log.i("mContentURL", mContentURL+" creating player ------------------------------");
		 contentPlayerBgr = new SimpleVideoPlayer( mActivity, mVideoFrame, mVideo, true);
		 contentPlayerBgr.addPlaybackListener(contentPlaybackListener); 
		 contentPlayerBgr.setVolume(1);
		 }
		 else 
		 {
			contentPlayerBgr.play(); 
		}
	 }
	 /**
	  * Sets STOPPED and clears the flag first. The playback listener is removed before release, so
	  * the released player delivers no further state changes. Both references are set to null so
	  * that the next start builds new players.
	  */
	 private void clearMediaPlayer() { 
		 Log.i("contentPlayerBgr", "contentPlayerBgr ------------");
		 Common.mPlaybackState = PlaybackState.STOPPED;
		 mIsBackgroundStarted = false; 
		 if (contentPlayerBgr != null) {
		 contentPlayerBgr.pause();  
		 contentPlayerBgr.removePlaybackListener(contentPlaybackListener);
		 contentPlayerBgr.release();
		 contentPlayerBgr = null;
		 }

		 if (mMediaPlayer != null) 
		 {
		 // reset() is valid in every state, the Error state included, where stop() throws.
		 mMediaPlayer.reset();
		 mMediaPlayer.release();
		 mMediaPlayer = null;
		 }

	 }

	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
		 // The system recreates the service after killing it, but this method starts no playback,
		 // so the stream is not restored.
		 return START_STICKY;
	 }

	 @Override
	 public IBinder onBind(Intent intent) {
		 
		 return binder;
		 
	 }
	 
	 /**
	  * A single binder is handed to every client that binds.
	  */
	 private final IBinder binder = new LocalBinder();

	 @Override
	 public void onCreate() {
		 super.onCreate();
	 }

	 @Override
	 public void onDestroy() {
		 clearMediaPlayer();
		 super.onDestroy();
	 }
 
	 
	 /**
	  * Only the state is updated here. The finished MediaPlayer is released on the next
	  * clearMediaPlayer.
	  */
	 @Override
	 public void onCompletion(MediaPlayer mp) {
    	 try {
 			mIsBackgroundStarted = false;
 			Common.mPlaybackState = PlaybackState.STOPPED;
    	 } catch (Exception ex) { ex.printStackTrace(); }

		
	 }
	 @Override
	 public void onPrepared(MediaPlayer player) {
		 if (Common.mPlaybackState != PlaybackState.PLAYING) {
			 
		Common.mPlaybackState = PlaybackState.PLAYING;
		mIsBackgroundStarted = true;
			
		     player.start();
		 
		    // Runs after start() has set the state to PLAYING, so the volume is applied. The user
		    // pause check comes afterwards.
		    setVolume(1); 
		   if (serviceCallbacks != null)
		   serviceCallbacks.startAudioBackground(); 
		   if (Common.isPlaybackPaused ) pauseBackgroundPlay();
		 }
	 }
	 @Override
	 public boolean onError(MediaPlayer mp, int what, int extra) {
		try {
		
			serviceCallbacks.onErrorPlayBackground();
			Common.mPlaybackState = PlaybackState.STOPPED;
			mIsBackgroundStarted = false;
			
		    clearMediaPlayer();
		} 
		catch(Exception ex) {
			Common.mPlaybackState = PlaybackState.STOPPED;
			ex.printStackTrace(); }
		 // Returning true marks the error as handled, so MediaPlayer does not follow it with
		 // onCompletion.
		 return true;
	 }

	 @Override
	 public boolean onInfo(MediaPlayer mp, int what, int extra) {
		 // Returns false for every info code, meaning none is handled here.
		 switch (what) { 
		 default:
			 return false;
		 }

	 }
}
