/*
 * Receives the video URL forwarded unchanged by JSInterface.playVideo.
 */
package com.miveto.adtivity.internal;

public interface OnPlayVideoListener {
	public void onPlayVideo(String url);
}
