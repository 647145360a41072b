/*
 * Plays a bundled song that the user toggles by tapping, and shows a rotating ad banner. The song
 * is paused when the screen goes to the background and restarted on return only if it was playing.
 * Ads come from a nested AsyncTask whose ad client delivers images through a Handler, and the task
 * is detached on pause and reattached on resume. The task is handed across configuration changes
 * through onRetainNonConfigurationInstance. Accelerometer listening runs between onResume and
 * onPause, but both of its callbacks do nothing.
 */
package com.galrolio.fightsong.jmu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.galrolio.lib.AccelerometerListener;
import com.galrolio.lib.AccelerometerManager;
import com.welsavel.adserver.AdServerClient;

public class FightSong extends Activity implements AccelerometerListener {
	public static final String TAG = "CarrierFightsongJMU";
	private static final float THRESHOLD = 0.005f; // Shake threshold
	private static final int INTERVAL = 1; // Accelerometer interval

    private MediaPlayer mplayer;
    /**
     * Set only in onPause when the song was actually playing, so onResume restarts the song only
     * if the user had it going.
     */
    private boolean wasPlaying = false;

    /**
     * Outlives this activity instance across configuration changes, so it must be detached before
     * the old instance goes away and attached to the new one.
     */
    private AdRotationTask task = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
    	// AdServerClient Params
    	String appid = getString(R.string.adserver_key);
    	String udid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    	// ANDROID_ID can come back null or empty, and the status_unavailable string is then sent
    	// to the ad client instead.
    	if (TextUtils.isEmpty(udid)){ 
    		udid = getString(R.string.status_unavailable);
    	}

        // Holds the task the previous instance returned from onRetainNonConfigurationInstance, or
        // null on a fresh start.
        task = (AdRotationTask)getLastNonConfigurationInstance();
  	  
        // Instantiating a new AsyncTask for pulling down ads
        if (task == null) {
      	  Log.v(TAG, "Creating new ad task!");
      	  // The constructor already attaches this activity and starts rotation, before execute
      	  // runs.
      	  task = new AdRotationTask(this,appid, udid);
      	  task.execute();
        }
        else {
      	  Log.v(TAG, "Attaching To Existing task!");
      	  // Reattaching restarts the rotation that detach paused while the configuration changed.
      	  task.attach(this);
        }

        // Lets the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        findViewById(R.id.infobtn).setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 Log.v(TAG,"Info Button Clicked!");
					startActivity(new Intent(FightSong.this, Info.class));
	         }
	     });
        
      	// The tap-to-play view and the main graphic share one toggle, so tapping either plays or
      	// pauses the same player.
      	findViewById(R.id.taptoplay).setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 manageSong();
	         }
	     });

      	findViewById(R.id.maingraphic).setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 manageSong();
	         }
	     });
        
      	//OnClick listener added
      	findViewById(R.id.AdBannerBtn).setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
					Log.v(TAG,"Info Button Clicked!");
					// The ad client decides the click target, and a null result means there is
					// nothing to open.
					Intent next = task.click();
					if (next != null)
						startActivity(next);
	         }
	     });

        /* SONG HANDLER  */
        	mplayer = MediaPlayer.create(FightSong.this, R.raw.fightsong);
      	
    }
    
    /** This is used to update the Ad View (Can be called from a Handler)**/
    public void updateAdImage(Drawable dImg){
    	// Called from the task's onProgressUpdate, which runs on the UI thread, so the view can be
    	// touched directly.
    	ImageButton adButton = (ImageButton)findViewById(R.id.AdBannerBtn);
        adButton.setImageDrawable(dImg);
    }
    
    /** This is in case you need to do something when the last image from Ad Server is pulled down **/
    public void markAsDone() {
    	Log.v(TAG,"markAsDone");
    }
    
	@Override
    public Object onRetainNonConfigurationInstance() {
      task.detach();
      return (task);
    }
    
    @Override
	protected void onResume() {
        super.onResume();
        Log.v(TAG,"BEING RESUMED");
    	if (wasPlaying) {
    		// Cleared first because manageSong only toggles, so with the player paused this call
    		// starts it.
    		wasPlaying = false;
    		manageSong();
    	}
    	// After onPause the task is detached and its activity is null, so it is reattached here.
    	// On the first resume after onCreate it is already attached and is skipped.
    	if ((task != null) && (task.activity == null)) {
            task.attach(this);
        }
    	if (AccelerometerManager.isSupported(this)) {
			AccelerometerManager.startListening(this, THRESHOLD, INTERVAL, this);
		}
    }
    
    @Override
	protected void onPause() {
        super.onPause();
        Log.v(TAG,"BEING PAUSED");
    	if (mplayer.isPlaying()) {
    		wasPlaying = true;
    		mplayer.pause();
    	}
    	task.detach();
    	if (AccelerometerManager.isListening()) {
			AccelerometerManager.stopListening();
		}
    }
    
    @Override
	protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG,"BEING DESTROYED");
    	if (mplayer.isPlaying()) {
    		mplayer.pause();
    	}
    	// After release the player cannot be used again, so this must stay the last use of
    	// mplayer.
    	mplayer.release();
    	task.detach();
    	if (AccelerometerManager.isListening()) {
			AccelerometerManager.stopListening();
		}
    }

    private void manageSong() {
		if (mplayer.isPlaying()) {
			mplayer.pause();
		} else {
			mplayer.start();
		}
	}
    
    /**
     * Static, so the task holds no hidden reference to an activity. The activity field is its only
     * link, and it is nulled while detached.
     */
    static class AdRotationTask extends AsyncTask<Void, Void, Void> {
      private String appid, udid;
      private AdServerClient adClient;
      FightSong activity=null;
	  Drawable dImg;
      int progress = 0;
      String mediaURL = "";
      /**
       * Starts true so the first manageRotation(true) actually starts the client.
       */
      private Boolean rotationPaused = true;
      
    /**
     * The Handler is created where the task is constructed, on the UI thread in onCreate. The ad
     * client posts messages to it, and a nonzero what carries a Drawable in obj. publishProgress
     * then routes that image through onProgressUpdate to the attached activity.
     */
    private Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
          if (msg.what != 0){
	        Log.v(TAG,"DRAWIN AD!");
    	    dImg = (Drawable)msg.obj;
	        publishProgress(); 
          }
        }
      };
  	  
      AdRotationTask(FightSong activity, String appid, String udid) {
    	this.appid = appid;
    	this.udid = udid;
      	adClient = new AdServerClient(this.appid, this.udid, activity, handler);
        attach(activity);
      }
      
      @Override
      protected Void doInBackground(Void... unused) {
      	// Rotation is driven by the handler, so this returns at once and onPostExecute follows
      	// soon after. A task that was detached before this runs stays paused.
      	synchronized (this) {
      	  if (activity != null)
      	    manageRotation(true);
      	}
        return(null);
      }

      @Override
      protected void onProgressUpdate(Void... unused) { 
        if (activity == null) {
      	  Log.w(TAG, "onProgressUpdate() skipped -- no activity");
      	}else
      	  activity.updateAdImage(dImg);
      }

      // Finish up the Rotation
      @Override
      protected void onPostExecute(Void unused) {
      	if (activity == null) {
        	  Log.w(TAG, "onPostExecute() skipped -- no activity");
        }else
          activity.markAsDone();
      }
      
      /**
       * Synchronized with attach and with the block in doInBackground, so a detach and a rotation
       * start cannot interleave.
       */
      synchronized void detach() {
    	  activity = null;
    	  pauseRotation();
      }
      
      synchronized void attach(FightSong activity) {
    	this.activity = activity;
    	manageRotation(true);  
      }	
      
      String getCurrentAd() {
    	return mediaURL;
      }
      
	  void pauseRotation() {
		manageRotation(false);
	  }

	  /**
	   * The client is called only on a state change. For example, two attach calls start rotation
	   * once, and two pauses stop it once.
	   */
	  void manageRotation(Boolean rotate){
		if(rotationPaused && rotate){
			adClient.startRotation();
			rotationPaused = false;
		}else if(!rotationPaused && !rotate){
			adClient.stopRotation();
			rotationPaused  = true;
		}
	  }
      
	Intent click(){
	  return adClient.click();	
	}
      
    }

	@Override
	public void onAccelerationChanged(float x, float y, float z) {
		//Nothing
	}

	@Override
	public void onShake(float force) {
	}
	
}
