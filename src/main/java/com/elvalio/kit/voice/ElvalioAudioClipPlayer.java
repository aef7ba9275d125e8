/*
 * Plays one voice message as a gapless chain of asset clips. The caller fills clipQueue and calls
 * play. play strips any marker entries, creates one MediaPlayer per clip, requests transient audio
 * focus, prepares each clip from the app assets, and links each player to the next before starting
 * the first. The last clip completing, an error on a current player, a preparation failure, denied
 * focus, or an empty player list all end in finishQueue. finishQueue releases the players and
 * focus, then hands control back to VoiceFeedback so the next queued message can start.
 */
package com.elvalio.kit.voice;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.elvalio.kit.development.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ElvalioAudioClipPlayer
implements MediaPlayer.OnErrorListener {

	//This class plays the queued audio clips by chaining media players together.
	public static final String TAG = "ElvalioAudioClipPlayer";
	/**
	 * The audio manager is used both for focus requests and for reading the music stream volume.
	 */
	private AudioManager am;

	/**
	 * This listener only logs focus changes; playback continues whatever the change.
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener  = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
		       
				if (focusChange ==  AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
				{
					DebugLog.i(TAG, "AudioFocus LossTransient");
				}
				else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
				{
					DebugLog.i(TAG, "AudioFocus Loss");

				}
				else if (focusChange ==  AudioManager.AUDIOFOCUS_GAIN)
				{
					DebugLog.i(TAG, "AudioFocus Gain");
				}
		 }};
		 	
	/**
	 * Holds one player per clip of the current message, in the same order as clipQueue. It is
	 * emptied by finishQueue.
	 */
	private ArrayList<MediaPlayer> mediaPlayers;
	private float volume;
	private Context context;
	/**
	 * Holds the descriptor of the clip currently being opened; it is closed once that clip is
	 * prepared.
	 */
	private AssetFileDescriptor afd;
	private AssetManager assets;
	/**
	 * Stores ordered asset paths, possibly with begin and end markers at the ends. It is
	 * package-visible so VoiceFeedback can fill it directly before calling play.
	 */
	ArrayList<String> clipQueue;
	
	/**
	 * Created on the first getInstance call and reused after that; VoiceFeedback obtains its
	 * player through getInstance.
	 */
	public static ElvalioAudioClipPlayer sharedPlayer = null;

	public ElvalioAudioClipPlayer(Context context) {
		super();
		// The application context is kept, so the shared instance does not hold on to the caller's
		// context.
		this.context = context.getApplicationContext();
		this.assets =  context.getAssets();
		clipQueue = new ArrayList<String>();
		am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		mediaPlayers = new ArrayList<MediaPlayer>();
	
	}

	public static ElvalioAudioClipPlayer getInstance(Context context) {
		if(sharedPlayer == null)
		{
			sharedPlayer = new ElvalioAudioClipPlayer(context);
		}
		
		return sharedPlayer;
	}
	public void cancelAll() {
		clipQueue.clear();
		finishQueue();
	}

		/**
		 * Returns false only when the queue is empty on entry. Every other path returns true, even
		 * when playback was abandoned.
		 */
		public boolean play() {
			DebugLog.i(TAG,"Play New Apis");
			ArrayList<String> sounds = this.clipQueue;
			if(sounds.size() == 0)
			{
			    DebugLog.e(TAG,"play(): clipQueue is empty");
			    return false;
            }
            else
            {
                // Check for begin and end of message
                if (clipQueue.get(0).equals("BEGIN_VOICE_MESSAGE"))
				{
                    DebugLog.i(TAG,"Begin voice message");
                    clipQueue.remove(0);
                }
                if (clipQueue.get(clipQueue.size()-1).equals("END_VOICE_MESSAGE"))
                {
                    clipQueue.remove(clipQueue.size()-1);
                }

				// Players are created before focus is requested so that setVolume has players to
				// act on.
				for(int i=0; i<clipQueue.size();i++)
				{
					MediaPlayer p = new MediaPlayer();
					p.setLooping(false);
					p.setOnErrorListener(this);
					mediaPlayers.add(p);
				}			
	
				setVolume(volume);
				
				int result = am.requestAudioFocus(afChangeListener,
				                                 // use music stream for media playback
				                                 AudioManager.STREAM_MUSIC,
				                                 // Request transient focus, letting others duck.
				                                 AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
				
				if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
				{
					for (int i=0;i<clipQueue.size();i++) {
		
						  String clipName = clipQueue.get(i);
						  MediaPlayer mp = mediaPlayers.get(i);
			  		      try {  
							  // Paths are relative to the assets root. prepare runs synchronously,
							  // so every clip is ready before the first one starts.
							  afd = assets.openFd(clipName);
			    			  mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			    		      mp.prepare();
			    		      afd.close();
			    		      
			  		      }  catch (IllegalArgumentException e) {  
			    			   // Any failure to open or prepare a clip abandons the whole message
			    			   // rather than playing the clips that are left.
			    			   DebugLog.i(TAG,e.getMessage());  
			    			   finishQueue();
			    			   return true;
			    		      } catch (IllegalStateException e) {  
			    			   DebugLog.i(TAG,e.getMessage());  
			    			   finishQueue();
			    			   return true;
			    		      } catch (IOException e) {  
			    			   DebugLog.i(TAG,e.getMessage());  
			    			   finishQueue();
			    			   return true;
			    		      }
		  		      
			    		  // Each player after the first is set as the next of the one before it,
			    		  // so the platform starts it as soon as the previous clip ends.
			    		  if (i != 0) {
					  		      MediaPlayer lastmp = mediaPlayers.get(i-1);
					  		     lastmp.setNextMediaPlayer(mp);
		    		      }
			    		  // Only the last player gets a completion listener; its completion ends
			    		  // the message.
			    		  if(i == clipQueue.size()-1)
						  {
							  mp.setOnCompletionListener(new NewMediaPlayerOnCompletionListener());
						  }
					} 
				}
				
				else
				{
					finishQueue();
					return true;
				}
		    	// Players are only started here once focus was granted and every clip prepared.
		    	if(!mediaPlayers.isEmpty())
		    	{
		    		MediaPlayer aplayer = mediaPlayers.get(0);
		    		aplayer.start();
		    	}
		    	else
		    	{
		    		finishQueue();
		    	}
				return true;
            }
        }

		private class NewMediaPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

			@Override
			public void onCompletion(MediaPlayer mp) {
				DebugLog.i(TAG,"end voice message");
				// Completion clears the queue and releases all players through finishQueue.
				cancelAll();
			}
		}
		
		/**
		 * The volume for each player is the current music stream level divided by its maximum. For
		 * example, 9 of 15 gives 0.6 on both channels.
		 */
		public void setVolume( float pctVolume)
		{
			
			//set the volume for each clip from the current music stream volume
			float actualVolume = (float)am.getStreamVolume(AudioManager.STREAM_MUSIC); 
			float maxVolume = (float)am.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
			float volume = actualVolume / maxVolume;
			
			for (Iterator<MediaPlayer> iterator = mediaPlayers.iterator(); iterator.hasNext();) {
				
				MediaPlayer aPlayer =  iterator.next();
				aPlayer.setVolume(volume, volume);
				
			}
			
		}
		/**
		 * Players are released and the list is cleared before VoiceFeedback is notified. That call
		 * may start the next message at once, and play then fills mediaPlayers from index 0.
		 */
		public void finishQueue()
		{		
			clipQueue.clear();

			am.abandonAudioFocus(afChangeListener);
			for (Iterator<MediaPlayer> iterator = mediaPlayers.iterator(); iterator.hasNext();) {
				MediaPlayer map =  iterator.next();	
				if(map.isPlaying())
				{
					map.stop();
				}
				map.reset();
				map.release();
			}
			mediaPlayers.clear();
			VoiceFeedback.getInstance(this.context).onPlayerComplete();
		}


	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		DebugLog.i(TAG,"MediaPlayer Error: " + what +"," + extra);
		// Errors from players that are not part of the current message are ignored. Returning true
		// marks the error as handled, so MediaPlayer does not call the completion listener as
		// well.
		if (mediaPlayers.contains(mp)) {
			finishQueue();
		}
		return true;
	} 

}
