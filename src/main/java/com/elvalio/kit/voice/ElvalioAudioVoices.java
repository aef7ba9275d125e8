/*
 * Tracks which asset folder holds the active voice's clips and maps clip names to paths inside it.
 * selectVoice picks the folder from the voice name, then rebuilds the cached list of file names in
 * that folder. getPathToClipByName looks up "<name>.ogg" in that list and returns the
 * folder-relative path, or null if it is not listed. The list must be built before any lookup.
 */
package com.elvalio.kit.voice;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

public class ElvalioAudioVoices {
	private Context context;
	private String extension8000;
    
	private ArrayList<String> mVoiceClips;

	public ElvalioAudioVoices(Context context) {
		super();
		this.context = context.getApplicationContext();
	}




	/**
	 * Builds the list on first use only. A failed asset listing leaves it empty rather than null.
	 */
	public ArrayList<String> getAvailableVoiceClips() {
		if (mVoiceClips == null) {
			mVoiceClips = new ArrayList<String>();
			String[] fileNames = null;
			try {
			
				fileNames = context.getAssets().list(extension8000);
			} catch (IOException e) {
                DebugLog.i("ElvalioAudioVoices", e.getMessage());
			}
			if (fileNames != null) {
			    int count = fileNames.length;
			    for (int i = 0; i < count; i++) {
			    	String filePath = fileNames[i];
			    	mVoiceClips.add(filePath);
			        
			    }
			}
		    
		    
		}
		return mVoiceClips;
		
	}

	public void selectVoice(String voiceName) {
		
		if(voiceName.equals("female"))
		{
			extension8000 = "FemaleVoice";
		}
		else if(voiceName.equals("male"))
		{
			extension8000 = "MaleVoice";
		}
		else
		{
			// Any name other than "female" or "male" falls back to the "Assessment" folder.
			extension8000 = "Assessment";
		}
		
		// The cache is cleared first so that the listing comes from the newly chosen folder.
		clearVoiceClips();
		getAvailableVoiceClips();
	}
	public String getPathToClipByName(String aClipName) {
		  // For example, "Zone" is found only if "Zone.ogg" is listed, and then maps to
		  // "MaleVoice/Zone.ogg".
		  if (mVoiceClips.contains(aClipName + ".ogg")) {
		      return extension8000 + "/" + aClipName + ".ogg";
		    }
		  return null;
	}
	void clearVoiceClips() {
		this.mVoiceClips = null;
	}




	public ArrayList<String> getVoiceClips() {
		return mVoiceClips;
	}




	public void setVoiceClips(ArrayList<String> mVoiceClips) {
		this.mVoiceClips = mVoiceClips;
	}




	public String getExtension() {
		return extension8000;
	}




	public void setExtension(String extension) {
		this.extension8000 = extension;
	}
	
	
}
