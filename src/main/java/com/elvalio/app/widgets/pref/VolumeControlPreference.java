/*
 * Settings row with a seek bar that sets the music stream volume while the user drags it. The seek
 * bar is created once in the constructor from the preference's own attributes, starting at the
 * current music volume with the stream's maximum as its range. Each bind moves that same seek bar
 * into the container of the newly inflated layout and refreshes its range and position. Every
 * progress change is written straight to the AudioManager, and releasing the thumb calls
 * notifyChanged.
 */
package com.elvalio.app.widgets.pref;

import android.content.Context;
import android.media.AudioManager;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.elvalio.app.R;
import com.elvalio.kit.development.DebugLog;

public class VolumeControlPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private final String TAG = "VolumeControlPreference";	
			
	/**
	 * Last volume set through the seek bar, seeded with the stream volume at construction;
	 * updateView restores the bar's position from it after each bind.
	 */
	private int mCurrentValue;
	private SeekBar mSeekBar;
	final AudioManager manager;
	
	public VolumeControlPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		initPreference(context, attrs);
	}
	
	public VolumeControlPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		initPreference(context, attrs);
	}
	
	private void initPreference(Context context, AttributeSet attrs) {
		mSeekBar = new SeekBar(context, attrs);
		mCurrentValue = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mSeekBar.setMax(manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));		
		mSeekBar.setProgress(manager.getStreamVolume(AudioManager.STREAM_MUSIC));
		mSeekBar.setOnSeekBarChangeListener(this);
	}
	
	@Override 
	protected View onCreateView (ViewGroup parent) {
		RelativeLayout layout = null;
		
		try {
			LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (RelativeLayout) mInflater.inflate(R.layout.volume_control_preference, parent, false);
		}catch (Exception e) {
			DebugLog.e(TAG,"Error creating seek bar preference"+e);
		}

		return layout;
	}
	
	@Override
	public void onBindView (View view) {
		super.onBindView(view);
		try {
			// A view can have only one parent, so the single seek bar is detached from its old row
			// before joining the new container; if it is already there, nothing moves.
			ViewParent oldContainer = mSeekBar.getParent();
			ViewGroup newContainer = (ViewGroup) view.findViewById(R.id.seekBarPrefBarContainer);
			
			if (oldContainer != newContainer) {
				if (oldContainer != null) {
					((ViewGroup)oldContainer).removeView(mSeekBar);
				}
				// Clears whatever the layout placed in the container so the seek bar is its only
				// child.
				newContainer.removeAllViews();
				newContainer.addView(mSeekBar, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}catch (Exception ex) {
			DebugLog.e(TAG,"Error binding view: "+ex.toString());
		}
		updateView(view);
	}
	
	protected void updateView (View view) {
	
		try {		
			// The maximum is re-read from the AudioManager on every bind rather than kept from
			// construction.
			mSeekBar.setMax(manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));		
			mSeekBar.setProgress(mCurrentValue);
		}catch (Exception e) {
			DebugLog.e(TAG,"Error updating seek bar preference"+e);
		}
	}
	@Override
	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
		DebugLog.i(TAG, "Volume level " + newValue + " out of 15 ");
		
		mCurrentValue = newValue;
		// Applied on every change, including mid-drag, with the flag that removes queued or
		// playing volume-change sounds and vibration.
		manager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentValue, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		// Tells the preference hierarchy this row changed once the drag ends.
		notifyChanged();
	}
}
