package com.elvalio.kit.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.elvalio.kit.development.DebugLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is based on a Singleton that will be used to play Sounds and Vibrations
 */
public class SoundUtil implements SoundPool.OnLoadCompleteListener 
{
	private static final String TAG = "SoundUtil";
	
	public static final String SOUND_BASSO = "Basso";
	public static final String SOUND_BLOW = "Blow";
	public static final String SOUND_BOTTLE = "Bottle";
	public static final String SOUND_COWBELL = "Cowbell";
	public static final String SOUND_FROG = "Frog";
	public static final String SOUND_FUNK = "Funk";
	public static final String SOUND_GLASS = "Glass";
	public static final String SOUND_HERO = "Hero";
	public static final String SOUND_MAILSENT = "mail-sent";
	public static final String SOUND_MORSE = "Morse";
	public static final String SOUND_PING = "Ping";
	public static final String SOUND_POP = "Pop";
	public static final String SOUND_PURR = "Purr";
	public static final String SOUND_SOSUMI = "Sosumi";
	public static final String SOUND_SUBMARINE = "Submarine";
	public static final String SOUND_TINK = "Tink";
	public static final String SOUND_SILENCE = "MMPSilence";
	public static final String SOUND_SPLASH = "splashSound";

	/**
	 * The singleton is created lazily without synchronization, so it should be obtained from a
	 * single thread.
	 */
	private static SoundUtil instance;
	private Vibrator vibrator;
	private SoundPool soundPool;
	Map<String, Integer> soundPoolMap;
	private Context context;
	
	@SuppressWarnings("deprecation")
	SoundUtil(Context context) 
	{	
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// At most two sounds play at once on the music stream; any further play call stops the
		// oldest stream.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(this);
		soundPoolMap = new HashMap<String, Integer>();
		// Keeps the application context so the singleton does not hold on to an Activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Static method to get a singleton instance of this class 
	 * @param context - Android Context
	 * @return the instance of this class
	 */	
	public static SoundUtil getInstance(Context context) 
	{	
		if (instance == null)
		{		
			instance = new SoundUtil(context);			
		}
						
		return instance;
	}
	
	/**
	 * Runs when the instance is no longer needed	
	 */
	public static void releaseInstance() 
	{
		DebugLog.i(TAG, "Releasing instance");
		if (instance != null) 
		{
			instance.vibrator.cancel();
			instance.vibrator = null;
			instance.soundPool.release();
			instance.soundPool = null;
			instance = null; 
		}		
	}
		
	/**
	 * Plays a vibration with the System Vibrator service for the given number of milliseconds
	 */
	public void playVibrate(long millis)
	{	
		vibrator.vibrate(millis);		
	}
			
	/**
	 * Plays an internal sound Mmmp Sound Files named with standardized names
	 * The files MUST be placed in a "Sounds" folder under the assets folder to be played
	 * 
	 * Mmmp Sounds should be created per the following requirements:
	 * Format: .OGG (preferably no dithering)
	 * Sounds should be trimmed up so there is no blank space before or after (this causes delay on devices)
	 * File is mono, recorded with 44100 Hz
	 */		
	@SuppressWarnings("deprecation")
	public void playInternalSound(String fileNameWithNoExtension)
	{
		//Using Non-Static Play method of Sound Pool.  Need to check volume before playing Sound
		
		//calculate the volume we want 
		AudioManager mgr = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
		// Volume is the current music stream level as a fraction of its maximum, such as 7 of 15
		// giving about 0.47.
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);	
    	float volume = streamVolumeCurrent/streamVolumeMax;

		// The first request for a name only starts an asynchronous load, and onLoadComplete plays
		// it once loaded; later requests play straight from the pool.
		if(soundPoolMap.get(fileNameWithNoExtension)==null)
		{
	    	//if the sound is not loaded into the pool, then we need to add it into the pool and then play it in the onLoadComplete method (see that method for stated purpose)
	    	
	    	//need to grab the correct soundID based on the filepath
	    	AssetFileDescriptor afd=null;
	       	 try 
	       	 {
	       		 afd = context.getAssets().openFd("Sounds/"+fileNameWithNoExtension+".ogg");

	   		 } 
	       	 catch (IOException e) 
	       	 {
	   			DebugLog.i(TAG, "IOException: " + e);
	   		}  	    	    	
	    	
	    	int soundId = soundPool.load(afd, 1);	    	
	    	// The id is stored before loading finishes, so a second request that comes in while
	    	// the first is still loading can try to play a sample that is not ready yet.
	    	soundPoolMap.put(fileNameWithNoExtension,soundId);
	    	
	    	//because it hasn't finished loaded yet, we can't play the sound here, we have to do it in the onLoadComplete method when the sound has successfully loaded

		}
		else
		{
	    	//sound IS already loaded!  Let's go ahead and play it.			
			soundPool.play(soundPoolMap.get(fileNameWithNoExtension), volume, volume, 1, 0, 1f);					
		}
		
		
	}

	/**
	 * called when a soundId has successfully been loaded
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onLoadComplete(SoundPool pool, int sampleId, int status) 
	{
		DebugLog.i(TAG, "onLoadComplete: " + sampleId + " and the status: " + status);
		
		// A status of 0 means the sample loaded, and every load, not only the first request,
		// triggers playback here.
		if(status == 0)
		{
			//success!
			
	    	//Getting Volume
	    	AudioManager mgr = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
	    	float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	    	float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    	float volume = streamVolumeCurrent/streamVolumeMax;
	    	
	    	//finally we can play the sound since it has been loaded
	    	pool.play(sampleId, volume,volume, 1, 0, 1f);
		}
	}			
}
