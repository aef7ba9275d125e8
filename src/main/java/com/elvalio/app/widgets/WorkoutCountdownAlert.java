/*
 * Shows a dialog with no title bar that holds a countdown text and a line of tap instructions,
 * both updated through their setters. Touches go to a gesture detector built by setTapListener, so
 * that must be called before the dialog receives any touch. A back press or forceStop dismisses
 * the dialog, and countDownCount is only stored for callers.
 */
package com.elvalio.app.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.kit.development.DebugLog;

public class WorkoutCountdownAlert extends Dialog
{
	
	private static final String TAG = "WorkoutCountdownAlert";
	private TextView currentTextToDisplay;
	private TextView tapInstructionsText;
	int countDownCount;
	private GestureDetector tapDetector;
	
	// constructor
	public WorkoutCountdownAlert(Context context)
	{
		super(context);
		
		// The no-title feature has to be requested before initDialog sets the content view,
		// because Android rejects feature requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initDialog();
	}
	
	public WorkoutCountdownAlert(Context context, int theme)
	{
		super(context, theme);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initDialog();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		forceStop();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The detector's result is ignored, and the dialog's own handling decides the return
		// value.
		tapDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	public void initDialog()
	{	
		this.setContentView(R.layout.workout_countdown_alert_dialog);
		
		currentTextToDisplay = (TextView)this.findViewById(R.id.workout_countdown_display);
		tapInstructionsText = (TextView)this.findViewById(R.id.workout_countdown_tap_instructions);
	}
	
	public void setTapListener(GestureDetector.OnGestureListener listener)
	{
		tapDetector = new GestureDetector(this.getContext(), listener);
	}

	public void setDisplay(String _textToDisplay)
	{
		DebugLog.i(TAG, "setDisplay: " + _textToDisplay);
		currentTextToDisplay.setText(_textToDisplay);
	}
	
	public void setTapInstructionsText(String _textToDisplay)
	{
		tapInstructionsText.setText(_textToDisplay);
	}
	
	public void forceStop()
	{
		DebugLog.i(TAG, "forceStop()");
		
		// The isShowing guard lets forceStop run even after the back press may already have closed
		// the dialog.
		if(this.isShowing())
			this.dismiss();
	}

	public int getCountDownCount() {
		return countDownCount;
	}

	public void setCountDownCount(int countDownCount) {
		this.countDownCount = countDownCount;
	}
}
