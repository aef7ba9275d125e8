package com.elvalio.kit.voice;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Serializes voice messages: one message plays at a time and the rest wait in a FIFO queue.
 */
public class VoiceFeedback {

    private static final String TAG = "VoiceFeedback";
    private static VoiceFeedback feedback;
    private ElvalioAudioVoices mAudioVoices;

    private ElvalioAudioClipPlayer thePlayer;
    private String strVoiceName; // The voice to use
    private boolean disableMessageQueue; //A flag that can disable the messageQueue

    private Queue<VoiceMessage> messageQueue; // A queue that contains previously enqueued message

	private VoiceMessage messageInPlay; // The message currently being played
	private String messageInPlayStatus; // The status of the message that is currently in play
    /**
     * Messages older than 15 seconds when they reach the front are skipped, not spoken.
     */
    private final static int MAXIMUM_AGE_OF_MESSAGE = 15 * 1000;

	public VoiceFeedback(Context context) {
		super();
		this.thePlayer = ElvalioAudioClipPlayer.getInstance(context);
		this.mAudioVoices = new ElvalioAudioVoices(context);
        setDisableMessageQueue(false);
        messageQueue = new LinkedList<VoiceMessage>();
        setMessageInPlayStatus("COMPLETE");
        setMessageInPlay(null);
	}

	public static VoiceFeedback getInstance(Context context)
	{
		if (feedback == null)
		{
			feedback = new VoiceFeedback(context);
		}
		return feedback;
	}
	
	/**
	 * This selects which voice clip set to use.
	 * @param voiceName
	 */
	public void selectVoice(String voiceName) {
	
			mAudioVoices.selectVoice(voiceName);	
			strVoiceName = voiceName;
	}
	
	public String getVoiceName() {
		return strVoiceName;
	}
	
	// Main enqueue method from other classes
    public void enqueueVoiceMessage(VoiceMessage message)
    {
		int messageCount = 0;
		if (!disableMessageQueue)
		{
			// Add a new message to the end of the queue.
			messageQueue.add(message);

			// If we have no message in play and status was not compete then process it.
			if (messageInPlay == null || !messageInPlayStatus.equals("STARTED"))
			{
				//If we have messages to process then process it.
				if (messageQueue.size() > 0)
				{
					DebugLog.i(TAG, "no messageinplay and status is complete " +messageCount);
					//Get the next message in the queue and set it in play.
					messageInPlay = messageQueue.poll();
					messageInPlayStatus = "STARTED";
				}

				//If status has been set to started then process the message that is now in play.
				if (messageInPlayStatus.equals("STARTED"))
				{
					processMessageInPlay();
				}
			}
		}
	}
    
    /**
     * The queue is disabled while clearing, because thePlayer.cancelAll calls back into
     * onPlayerComplete; that callback then finds the new empty queue and starts nothing.
     */
    public void cancelAll()
    {
		DebugLog.i(TAG, "cancelAll(): disableMessageQueue");
    	this.disableMessageQueue = true;
    	this.messageQueue = null;
    	this.messageQueue = new LinkedList<VoiceMessage>();
        setMessageInPlayStatus("COMPLETE");
        setMessageInPlay(null);

        thePlayer.cancelAll();
        
        this.disableMessageQueue = false;
    	
    }

	// Play the message in play, or skip it if it is too old
	public void processMessageInPlay()
	{
		if (!disableMessageQueue)
		{
			if (isMessageTooOld(messageInPlay))
			{
				// A stale message is skipped by the same path as a finished one, which moves on to
				// the next message.
				onPlayerComplete();
			}
			else
			{
				preparePlayerAndPlayMessageWithClips();
			}
		}
	}

	// Callback from the player after a message in play has been dealt with
	public void onPlayerComplete()
	{
		//Message in play should be complete.
		DebugLog.i(TAG, "onPlayerComplete");
        messageInPlayStatus = "COMPLETE";
        messageInPlay = null;

		// If there is still something in the queue...
		if (messageQueue.size() > 0)
		{
			DebugLog.i(TAG, "play next message");
			// Get the next message in the queue and process it as message in play.
			messageInPlay = messageQueue.poll();
			messageInPlayStatus = "STARTED";
		}

		// Process the next message in the queue as message in play.
        if (messageInPlayStatus.equals("STARTED"))
		{
            processMessageInPlay();
        }
		//If the queue is empty then do nothing.
	}
    
	//Fills the player's clip queue from the message in play and starts playback
    public void preparePlayerAndPlayMessageWithClips()
    {
		DebugLog.i(TAG, "preparedPlayerAndPlayMessageWithClips");
		if (!disableMessageQueue)
		{
			ArrayList<String> voiceMessageComponents = messageInPlay.getVoiceMessageComponents();
			for (int i = 0; i < voiceMessageComponents.size(); i++)
			{
				if ((voiceMessageComponents.get(i)).equals("BEGIN_VOICE_MESSAGE"))
				{
					// Add the BEGIN_VOICE_MESSAGE marker to the queue.
					thePlayer.clipQueue.add(voiceMessageComponents.get(i));
				}
				else if ((voiceMessageComponents.get(i)).equals("END_VOICE_MESSAGE"))
				{
					// Add the END_VOICE_MESSAGE marker to the queue.
					thePlayer.clipQueue.add(voiceMessageComponents.get(i));
				}
				else
				{
					String path = mAudioVoices.getPathToClipByName(voiceMessageComponents.get(i));
					DebugLog.i(TAG, "addVoiceMessage: path = " + path);
					// Components with no matching .ogg in the current voice are dropped silently.
					if (path != null) thePlayer.clipQueue.add(path);
				}
			}
            thePlayer.play();
		}
	}
    

    boolean isMessageTooOld(VoiceMessage aMessage)
    {
        boolean messageTooOld = false;

        // Assumes the message timestamp is in System.currentTimeMillis milliseconds.
        long current_time = System.currentTimeMillis();
        long difference = current_time - aMessage.getMessageTimestamp();
        if (difference > MAXIMUM_AGE_OF_MESSAGE)
        {
            DebugLog.i(TAG, "Message: " + aMessage.messageComponentsAsString() + " is too old!");
            messageTooOld = true;
        }

        return messageTooOld;
    }

    public boolean isMessageQueueEmpty()
    {
        return (messageQueue.size() == 0);
    }

    public VoiceMessage getMessageInPlay() {
        return messageInPlay;
    }

    public void setMessageInPlay(VoiceMessage aMessageInPlay) {
        this.messageInPlay = aMessageInPlay;
    }

    public Queue<VoiceMessage> getMessageQueue() {
        return messageQueue;
    }

    public String getMessageInPlayStatus() {
        return (messageInPlayStatus);
    }
    public void setMessageInPlayStatus(String aStatus)
    {
        messageInPlayStatus = aStatus;
    }

    public boolean isDisableMessageQueue() {
        return disableMessageQueue;
    }

    public void setDisableMessageQueue(boolean disableMessageQueue) {
        this.disableMessageQueue = disableMessageQueue;
    }
}
