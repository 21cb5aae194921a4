/*
 * Full-screen activity that plays the video URL from its launch intent and reports playback
 * progress through an EventManager. The intent also carries five progress flags. onCreate reads
 * them, the prepared listener fires the start event and begins a self-reposting poll, the poll
 * fires the 25, 50 and 75 percent events in that order, and completion fires the end event. Each
 * event fires only while its flag is false, and finish() returns all five flags as the result, so
 * a caller can pass them back on a relaunch without repeating events.
 */
package com.miveto.adtivity.internal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.miveto.adtivity.internal.EventManager.Event;

public class CustomVideoPlayer extends Activity 
{
	private VideoView		mVideoView;
	private RelativeLayout 	rl;
	private RelativeLayout.LayoutParams	lpVideo;
	/**
	 * Static, so one dialog slot is shared by every instance; it is created in onCreate and
	 * dismissed on prepare, error, back press or a missing URL.
	 */
	private static ProgressDialog progressDialog;
	private String			_videoUrl;
	private String			_activityId;
	private String			_campaignId;
	private String			_creativeId;
	private String			_sessionId;
	private String			_puid;
	private EventManager	_eventManager;
	
	/**
	 * Each flag records whether its event has fired; seeded from the intent extras and returned by
	 * finish().
	 */
	private boolean			checkVideoStart;
	private boolean			checkVideo25;
	private boolean			checkVideo50;
	private boolean			checkVideo75;
	private boolean			checkVideoEnd;
	
    /**
     * Duration in milliseconds, captured once in onPrepared; every quartile window is computed
     * from it.
     */
    private int 			videoDuration;
    
	
	Handler 		fireEventHandler =  new Handler();
	
	// Polls the playback position and fires the quartile events once each
	private Runnable  fireEventTask = new Runnable()
	{
		public void run()
		{
			try
			{
				int timeTillVideoComplete = 0;
				// Remaining milliseconds, used only in the log messages.
				timeTillVideoComplete = mVideoView.getDuration() - mVideoView.getCurrentPosition();
				
				// The branches are chained, so the midpoint is checked only after the 25 percent
				// flag is set, and 75 only after the midpoint. Each event fires only inside a
				// narrow window: for a 10000 ms video that is 2439 to 2500 ms, 4761 to 5000 ms and
				// 7500 to 9000 ms, all exclusive.
				if(!checkVideo25)
				{
					if(((int)(videoDuration / 4.1) < mVideoView.getCurrentPosition()) && mVideoView.getCurrentPosition()  < (videoDuration / 4))
					{
						_eventManager.fireEvents(Event.VIDEO_QUARTILE_1, null);
						Log.e("Video completed 25%", Integer.toString(timeTillVideoComplete));
						checkVideo25 = true;
					}
				}
				else if(!checkVideo50)
				{
					if(((int)(videoDuration / 2.1) < mVideoView.getCurrentPosition()) && mVideoView.getCurrentPosition() < (videoDuration / 2))
					{
						_eventManager.fireEvents(Event.VIDEO_MIDPOINT, null);
						Log.e("Video completed 50%", Integer.toString(timeTillVideoComplete));
						checkVideo50 = true;
					}
				}
				else if(!checkVideo75)
				{	
					if(((int)(videoDuration * 0.75) < mVideoView.getCurrentPosition()) && mVideoView.getCurrentPosition() < (int)(videoDuration * 0.9))
					{
						_eventManager.fireEvents(Event.VIDEO_QUARTILE_3, null);
						Log.e("Video completed 75%", Integer.toString(timeTillVideoComplete));
						checkVideo75 = true;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// Re-posts with no delay, so the check repeats on every pass of the handler's looper
			// until finish() removes it.
			fireEventHandler.post(this);
		}
	};
	
	/** Called when the activity is first created. */
    @Override 
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);   
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        
	    progressDialog = ProgressDialog.show(this, "", "Loading...", true);
		progressDialog.setCancelable(true);
		rl = new RelativeLayout(this);
		rl.setBackgroundColor(Color.BLACK);
		
		// Without extras the URL stays null, so the check below closes the activity at once.
		Bundle extras = getIntent().getExtras();
        if (extras != null) 
        {
        	_videoUrl			= extras.getString("videoPath");
        	_activityId	  		= extras.getString("activityId");
        	_campaignId			= extras.getString("campaignId");
        	_creativeId			= extras.getString("creativeId");
        	_sessionId			= extras.getString("sessionId");
        	_puid				= extras.getString("puid");
        	checkVideoStart		= extras.getBoolean("videoStart");
        	checkVideo25		= extras.getBoolean("video25");
        	checkVideo50		= extras.getBoolean("video50");
        	checkVideo75		= extras.getBoolean("video75");
        	checkVideoEnd		= extras.getBoolean("videoEnd");
        }
        
        _eventManager = new EventManager(_activityId, FileUtils.getUserAgent() ,this, _campaignId ,_creativeId, _sessionId, _puid);
        
		mVideoView = new VideoView(this);
		rl.addView(mVideoView, getVideoPlayer());
		
		setContentView(rl);
		
		progressDialog.setOnCancelListener(new OnCancelListener() 
		{
			public void onCancel(DialogInterface dialog) 
			{
				finish();
			}
		});
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
		{
		    public void onPrepared(MediaPlayer mediaPlayer) 
		    {
		    	progressDialog.dismiss();
		    	videoDuration = mVideoView.getDuration();
		    	// The quartile poll starts one second after the media is ready.
		    	fireEventHandler.postDelayed(fireEventTask, 1000);
		    	
		    	// VIDEO_START fires only if the caller did not report it as already sent.
		    	if(!checkVideoStart)
		    	{
			    	try
					{
						_eventManager.fireEvents(Event.VIDEO_START, null);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
			    	checkVideoStart = true;
		    	}
		    }
		});  
        
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
        {
            @Override
            public void onCompletion(MediaPlayer mp) 
            {
            	try
				{
            		// Set before firing, so it is already true when finish() copies it into the
            		// result.
            		checkVideoEnd = true;
	            	_eventManager.fireEvents(Event.VIDEO_COMPLETE, null);
					finish();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
            }
        });
        
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() 
        {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) 
			{
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener and VIDEO_COMPLETE is not fired.
				progressDialog.dismiss();
				finish();
				return true;
			}
		});
    
        // A null or empty URL closes the activity without playing; the incoming flags are returned
        // unchanged.
        if(_videoUrl != null && _videoUrl.length() > 0)
        {
	        MediaController mediaController = new MediaController(this);
	
	        mVideoView.setMediaController(mediaController);
	        mVideoView.setVideoURI(Uri.parse(_videoUrl));
	        mVideoView.requestFocus();
	        mVideoView.start();
        }
        else
        {
        	progressDialog.dismiss();
        	finish();
        }
        
    }
    public void onBackPressed()
    {
    	if(progressDialog!=null)
    		progressDialog.dismiss();
    	finish();
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
	 // Back while the dialog shows dismisses it and closes; the key is still passed on to the
	 // superclass.
	 if (keyCode == KeyEvent.KEYCODE_BACK && progressDialog.isShowing()) {
	  progressDialog.dismiss();
	  finish();
	 }
	
	 return super.onKeyDown(keyCode, e);
    }
 
    protected void onStart() {
 super.onStart();
    }
    protected void onResume() {
 super.onResume();
    }
    /**
     * The flags are packed into the result before super.finish() so the caller receives them, and
     * the poll is stopped so it no longer reads the video view.
     */
    public void finish() 
    {
    	 Intent returnIntent = new Intent();
    	 returnIntent.putExtra("videoStart", checkVideoStart);
    	 returnIntent.putExtra("video25", checkVideo25);
    	 returnIntent.putExtra("video50", checkVideo50);
    	 returnIntent.putExtra("video75", checkVideo75);
    	 returnIntent.putExtra("videoEnd", checkVideoEnd);
    	 setResult(RESULT_OK,returnIntent); 
    	 
    	 fireEventHandler.removeCallbacks(fireEventTask);
    	 
    	 super.finish();
    }
    protected void onPause() {
 super.onPause();
    }
    protected void onDestroy() {
 super.onDestroy();
    }
    
	/**
	 * Full-size params, vertically centred; the instance is also kept in lpVideo.
	 */
	private RelativeLayout.LayoutParams getVideoPlayer()
	{
		lpVideo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lpVideo.addRule(RelativeLayout.CENTER_VERTICAL);
		return lpVideo;
	}
}
