/*
 * Builds one spoken message as an ordered list of String clip keys, with a "BEGIN_VOICE_MESSAGE"
 * marker first and an "END_VOICE_MESSAGE" marker last, then hands the whole object to the
 * VoiceFeedback queue. Call begin() first, because it creates the list that addClipComponent and
 * end append to.
 */
package com.elvalio.kit.voice;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;

import java.util.ArrayList;

public class VoiceMessage {	
	
    private static final String TAG = "VoiceMessage";
    private int messageType;
	private ArrayList<String> voiceMessageComponents;
	private long messageTimestamp;
	private Context context;
	
    
    // MARK - Lifecycle
	public VoiceMessage(Context context) {
		// Keeps the application context, which play() later passes to VoiceFeedback.getInstance.
		this.context = context.getApplicationContext();
	}
	
	/**
	 * Calling begin() again drops any earlier clips and restamps the time.
	 */
	public VoiceMessage begin() {
		messageTimestamp = System.currentTimeMillis();
		voiceMessageComponents = new ArrayList<String>();
		voiceMessageComponents.add("BEGIN_VOICE_MESSAGE");
		return this;
	}
	
	public VoiceMessage addClipComponent(String clip) {
		voiceMessageComponents.add(clip);
		DebugLog.i(TAG, voiceMessageComponents.get(voiceMessageComponents.size()-1));
		return this;
	}
	
	
	public VoiceMessage end() {
		voiceMessageComponents.add("END_VOICE_MESSAGE");
		return this;
	}
	
	public void play() {
		VoiceFeedback.getInstance(context).enqueueVoiceMessage(this);
	}
	
	/**
	 * Puts "::" after every component, including the last. For example, begin, "5", end gives
	 * "BEGIN_VOICE_MESSAGE::5::END_VOICE_MESSAGE::".
	 */
	public String messageComponentsAsString() {
		String componentString = "";
		for (int i=0; i<voiceMessageComponents.size(); i++) {
			componentString+=voiceMessageComponents.get(i)+"::";
		}
		return componentString;
	}
	
	/**
	 * The count includes both markers, so begin, one clip and end gives 3.
	 */
	public int messageClipCount() {
		return voiceMessageComponents.size();
	}
	
	
	// MARK - Accessors
	public ArrayList<String> getVoiceMessageComponents() {
		return voiceMessageComponents;
	}
	
	public void setVoiceMessageComponents(
			ArrayList<String> voiceMessageComponents) {
		this.voiceMessageComponents = voiceMessageComponents;
	}

	public long getMessageTimestamp() {
		return messageTimestamp;
	}

	public void setMessageTimestamp(long messageTimestamp) {
		this.messageTimestamp = messageTimestamp;
	}
}
