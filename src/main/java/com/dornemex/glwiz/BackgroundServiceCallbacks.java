/*
 * Listener interface through which the background audio service reports playback events.
 */
package com.dornemex.glwiz;

public interface BackgroundServiceCallbacks 
{
	void startAudioBackground();
	void stopAudioBackground();
	void onErrorPlayBackground();
}
