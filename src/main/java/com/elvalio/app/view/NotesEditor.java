/*
 * A dialog for editing a saved workout's notes (title, comments, four rating selectors, tags) and,
 * behind a More button, its distance, calories, duration and activity type. onCreate inflates the
 * layout and setUpWidgets fills every widget from the workout; haveNotesChanged then compares
 * widget state against the workout to decide whether onSave or the back-press prompt has anything
 * to do. onSave copies the edits into the workout, builds a JSON body and starts a
 * SaveWorkoutTask, whose callbacks show a progress dialog, update WorkoutHistory and tell the
 * listener to refresh, or mark connectionError on failure. Duration lives in three NumberPickers,
 * and the chosen type in currentActivityDefinition until a save applies it.
 */
package com.elvalio.app.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.app.app.ElvalioWorkoutTypes;
import com.elvalio.app.widgets.ActivitySelector;
import com.elvalio.app.widgets.NotesIntensitySelector;
import com.elvalio.app.widgets.NotesMoodSelector;
import com.elvalio.app.widgets.NotesRatingSelector;
import com.elvalio.app.widgets.NotesWeatherSelector;
import com.elvalio.app.widgets.pref.NumberPicker;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.asynctasks.SaveWorkoutTask;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.util.AlertUtil;
import com.elvalio.kit.util.DensityTool;
import com.elvalio.kit.util.StringUtil;
import com.elvalio.kit.util.UnitsUtil;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutTypeDef;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own save-task callback and activity-selector delegate, so task progress and type
 * changes come back to this instance; views are only bound once onCreate has set the layout.
 */
public class NotesEditor extends Dialog implements SaveWorkoutTask.SaveWorkoutTaskInterface, ActivitySelector.DigifitActivitySelectorDelegate 
{
    private static final String TAG = "NotesEditor";

    private WorkoutView.WorkoutViewListener listener;
    private ScrollView scroll;

    private EditText edit_title;
    private EditText edit_comments;
    private NotesRatingSelector rating_selector;
    private NotesIntensitySelector intensity_selector;
    private NotesMoodSelector mood_selector;
    private NotesWeatherSelector weather_selector;
    private EditText edit_tags;
	/**
	 * Set by any edit to the tags field and never reset, so typing and then restoring the original
	 * text still counts as a change; the initial setText runs before the watcher is added and does
	 * not set it.
	 */
	private boolean tagsChanged = false;
	private EditText workoutDistance;
	private EditText workoutCalories;
    private TextView workoutDurationTextView;
    private ActivitySelector workoutTypeSelector;
    private ImageView workoutTypeSelectorImageView;
    private TextView workoutTypeSelectorTextView;
	private Button moreButton;
	private Button deleteButton;

    /**
     * Created with no looper argument, so it posts to the thread that built the dialog; the
     * save-task callbacks use it to touch views from that thread.
     */
    private Handler handler;
    private Workout workout;
    private ProgressDialog progDialog;
    private SaveWorkoutTask mSaveTask;
	private AlertDialog workoutDurationDialog;
	private LinearLayout workoutDurationDialogLayout;
	private NumberPicker workoutDurationHours;
	private NumberPicker workoutDurationMinutes;
	private NumberPicker workoutDurationSeconds;
	private InputMethodManager imm;
	private LinearLayout workoutTypeSelectorDialogLayout;
	private AlertDialog workoutTypeSelectorDialog;
	/**
	 * Starts as the workout's own type, is replaced by selectorDidChange while the user scrolls
	 * the selector, and reaches the workout only in onSave.
	 */
	private WorkoutTypeDef currentActivityDefinition;
	private Profile profile;
	/**
	 * Once a save fails this stays true, which makes haveNotesChanged report true so a later save
	 * is sent even when no widget differs from the workout.
	 */
	private boolean connectionError;
	
    /**
     * Only stores state here; no view exists yet because the content view is set in onCreate.
     */
    public NotesEditor(Context context, Workout workout, WorkoutView.WorkoutViewListener listener) 
    {
        super(context);
        
        this.handler = new Handler();
        this.connectionError = false;
        this.workout = workout;
		this.currentActivityDefinition = workout.getWorkoutTypeDef();
        this.listener = listener;
        this.profile = Profile.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Logged each time the dialog is created.
        AppAnalyticsManager.getInstance().trackPageView("/workoutResultsNotesEditor");

        // We're showing our own title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Needs to be in this order...
        setContentView(R.layout.notes_editor);
        // Resize mode lets the soft keyboard shrink the window so the scroll view can still bring
        // the lower fields into view.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        // Input Method Manager
		imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
        // Set up the UI
        setUpWidgets();
        
        // With select-all-on-focus set in setUpWidgets, focusing the title selects its whole text
        // so typing replaces it.
        edit_title.setSelected(true);
        edit_title.requestFocus();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; it also creates
     * the duration pickers and activity selector that the dialogs add later.
     */
    void setUpWidgets()
    {
    	ImageView workoutTypeImage = (ImageView) findViewById(R.id.notes_editor_workout_type_image);
    	workoutTypeImage.setImageResource(ElvalioWorkoutTypes.getImageResourceByWorkoutType(getContext(), workout.getWorkoutTypeDef()));
    	
        Button save_btn = (Button) findViewById(R.id.notes_editor_save_button);
        save_btn.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                onSave();
            }
        });
        
        // Allows clicking outside the input box
        this.scroll = (ScrollView) this.findViewById(R.id.notes_editor_scrollview);
        // Returning false leaves the touch unconsumed, so the scroll view still scrolls after the
        // text fields lose focus.
        this.scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (edit_title.hasFocus())
					edit_title.clearFocus();
				if (edit_comments.hasFocus())
					edit_comments.clearFocus();

				return false;
			}
        });

        this.edit_title = (EditText) findViewById(R.id.notes_editor_workout_title);
        this.edit_title.setText(workout.getNotes().title);
        this.edit_title.setSingleLine();
    	this.edit_title.setSelectAllOnFocus(true);

        this.edit_comments = (EditText) findViewById(R.id.notes_editor_workout_comments);
        this.edit_comments.setText(workout.getNotes().comments);
    	this.edit_comments.setSingleLine(false);
    	
    	// Makes it so you can click below the EditText for comments directly to the EditText
    	final LinearLayout commentLayout = (LinearLayout) findViewById(R.id.notes_editor_workout_comments_layout);
    	commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggleSoftInput flips the keyboard's visibility, so the flip is skipped while
				// the title holds focus.
				if(!edit_title.hasFocus())
					imm.toggleSoftInput(0, 0);
				edit_comments.requestFocus();
			}        		
        });

        this.rating_selector = (NotesRatingSelector) this.findViewById(R.id.notes_editor_overall_rating);
        this.rating_selector.setRating(this.workout.getNotes().rating);
        this.intensity_selector = (NotesIntensitySelector) this.findViewById(R.id.notes_editor_intensity);
        this.intensity_selector.setRating(this.workout.getNotes().intensity);
        this.mood_selector = (NotesMoodSelector) this.findViewById(R.id.notes_editor_mood);
        this.mood_selector.setRating(this.workout.getNotes().mood);
        this.weather_selector = (NotesWeatherSelector) this.findViewById(R.id.notes_editor_weather);
        this.weather_selector.setRating(this.workout.getNotes().weather);

        this.edit_tags = (EditText) findViewById(R.id.notes_editor_workout_tags);
        edit_tags.setSingleLine();
        // ArrayList.toString gives "[a, b]" and the substring drops the brackets, e.g. ["run",
        // "park"] becomes "[run, park]" and then "run, park", the same comma form onSave splits
        // again.
        if (this.workout.hasTags())
        {
            // Set tags if edit
			ArrayList <String> tagsArray = this.workout.getTags();
			String tags = tagsArray.toString();
			String tagsSeparatedByCommas = tags.substring(1, tags.length() - 1);
			this.edit_tags.setText(tagsSeparatedByCommas);
        }
        edit_tags.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) { }
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				DebugLog.i(TAG, "onTextChanged(): " + arg0);
				tagsChanged = true;
			}
        	
        });
          
    	this.workoutDistance = (EditText) findViewById(R.id.notes_editor_workout_summary_edit_distance); 
    	// The hint names the unit the user types in; onSave converts kilometres to miles when the
    	// profile is metric.
    	this.workoutDistance.setHint(profile.isUnitOfMeasureStandard() ? "miles" : "kilometers");
    	String totalDistance = this.workout.getTotalDistance();
    	// The workout reports "-.--" when it has no distance, which would not parse as a number,
    	// so the field starts at "0.0" instead.
    	if("-.--".equals(totalDistance))
    		totalDistance = "0.0";
    	this.workoutDistance.setText(totalDistance);
    	// Makes it so you can click below the distance EditText directly to the EditText
    	final LinearLayout distanceArea = (LinearLayout) findViewById(R.id.notes_editor_workout_summary_edit_distance_layout);
    	distanceArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				workoutDistance.requestFocus();
				imm.toggleSoftInput(0, 0);
			}        		
        });
    	
    	
    	this.workoutCalories = (EditText) findViewById(R.id.notes_editor_workout_summary_edit_calories); 
    	this.workoutCalories.setText(this.workout.getCalories());
    	// Makes it so you can click below the calories EditText directly to the EditText
    	final LinearLayout caloriesArea = (LinearLayout) findViewById(R.id.notes_editor_workout_summary_edit_calories_layout);
    	caloriesArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				workoutCalories.requestFocus();
				imm.toggleSoftInput(0, 0);
			}        		
        });
    	
    	this.workoutDurationTextView = (TextView) findViewById(R.id.notes_editor_workout_summary_edit_duration);
    	final LinearLayout durationArea = (LinearLayout) findViewById(R.id.notes_editor_workout_summary_edit_duration_layout);
    	durationArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWorkoutDurationDialog();
			}        		
        }); 	
    	
    	// Hours run 0 to 12 and minutes and seconds 0 to 59, so the pickers can express at most
    	// 12:59:59.
    	this.workoutDurationHours =  new NumberPicker(getContext(), false);
    	this.workoutDurationMinutes = new NumberPicker(getContext(), true);
    	this.workoutDurationSeconds = new NumberPicker(getContext(), true);
    	
    	this.workoutDurationHours.setRange(0, 12);
    	this.workoutDurationMinutes.setRange(0, 59);
    	this.workoutDurationSeconds.setRange(0, 59);
    	
    	this.workoutDurationHours.setUnitsText("Hours");
    	this.workoutDurationMinutes.setUnitsText("Minutes");
    	this.workoutDurationSeconds.setUnitsText("Seconds");
    	
    	// Splits elapsed seconds across the pickers, e.g. 5025 gives 5025 / 3600 = 1 hour, (5025 /
    	// 60) % 60 = 83 % 60 = 23 minutes and 5025 % 60 = 45 seconds.
    	int elapsedSeconds = workout.getElapsedTimeValue();
    	this.workoutDurationHours.setValue(elapsedSeconds / 3600);
    	this.workoutDurationMinutes.setValue((elapsedSeconds / 60) % 60);
    	this.workoutDurationSeconds.setValue((elapsedSeconds % 60));
		// Shows the workout's own formatted time until the duration dialog's Set button replaces
		// it.
		this.workoutDurationTextView.setText(workout.getElapsedTime());
		
		this.workoutTypeSelectorImageView =  (ImageView) findViewById(R.id.notes_editor_workout_summary_edit_workout_type_image);
		this.workoutTypeSelectorImageView.setImageResource(ElvalioWorkoutTypes.getImageResourceByWorkoutType(getContext(), workout.getWorkoutTypeDef()));
		this.workoutTypeSelectorTextView =  (TextView) findViewById(R.id.notes_editor_workout_summary_edit_workout_type_text);
		this.workoutTypeSelectorTextView.setText(workout.getWorkoutTypeDef().getDisplayTitle());
		final LinearLayout workoutTypeSelectorArea = (LinearLayout) findViewById(R.id.notes_editor_workout_summary_edit_workout_type_layout);


		workoutTypeSelectorArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWorkoutTypeSelectorDialog();
			}        		
        }); 	
		
		// Built here but placed inside the type dialog only when that dialog is first opened; as
		// delegate, this dialog receives every selection change.
		this.workoutTypeSelector = new ActivitySelector(this.getContext(), false);
		this.workoutTypeSelector.setSelectionByWorkoutType(workout.getWorkoutTypeDef());
		this.workoutTypeSelector.setDelegate(this);
		    	
    	// Buttons to reveal more editing options
    	this.moreButton = (Button) findViewById(R.id.notes_editor_more_button);
    	this.moreButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                onMoreButton();
            }
        });
        this.deleteButton = (Button) findViewById(R.id.notes_editor_delete_workout_button);
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteWorkoutButton();
			}
		});
    }
    
    /**
     * show() does not block, so super.onBackPressed runs right after it and closes this dialog
     * while the confirmation stays on screen; Yes then calls onSave, which reads the widgets'
     * current values.
     */
    @Override
    public void onBackPressed() 
    {
    	if(haveNotesChanged())
    	{
    		// Confirmation dialog
	        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	        builder.setCancelable(false);
	        builder.setTitle("Notes");
	        builder.setMessage("Save Changes?")
	        		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	        			@Override
	        			public void onClick(DialogInterface dialog, int id) {
	        				dialog.dismiss();
	        				onSave();
	        			}
	        		})
	        		.setNegativeButton("No", new DialogInterface.OnClickListener() {
	        			@Override
	        			public void onClick(DialogInterface dialog, int id) {
		        			dialog.dismiss();
	        			}
	        		})
	        		.show();
    	}
    	
        super.onBackPressed();
    }

    /**
     * Does nothing unless haveNotesChanged is true; otherwise it writes every notes field from the
     * widgets, then the optional summary fields, then the type, and finally hands the JSON edits
     * to a SaveWorkoutTask.
     */
    void onSave() 
    {
    	// The page name records whether anything changed, e.g.
    	// "/workoutResultsNotesEditorSave_changesmade".
    	AppAnalyticsManager.getInstance().trackPageView(String.format("/workoutResultsNotesEditorSave_%s", haveNotesChanged() ? "changesmade" : "nochangesmade"));
    	if(this.haveNotesChanged())
    	{
	        if (verifyData()) 
	        {
	        	this.workout.getNotes().title = this.edit_title.getText().toString();
	            this.workout.getNotes().comments = this.edit_comments.getText().toString();
	            this.workout.getNotes().rating = this.rating_selector.getRating();
	            this.workout.getNotes().intensity = this.intensity_selector.getRating();
	            this.workout.getNotes().mood = this.mood_selector.getRating();
	            this.workout.getNotes().weather = this.weather_selector.getRating();
	            
	            // Update tags only if they have changed
	            if (this.tagsChanged)
	            {
	            	this.workout.clearTags();
		            String [] tags = this.edit_tags.getText().toString().split(",");
					for (String tag : tags) 
					{
						tag = tag.trim();
						if (tag.length() > 0) 
						{
							this.workout.addTag(tag);
	            		}
	            	}
	            }
	            
	            // Update workout time if it was changed
	            DebugLog.i(TAG, "Duration inputted: " + getCurrentDuration());
	            // Zero means "not set" here, so a duration cleared with Reset leaves the notes
	            // untouched; otherwise the seconds are stored as a plain decimal string, e.g.
	            // 1:23:45 is stored as "5025".
	            if(getCurrentDuration() > 0 && getCurrentDuration()  != this.workout.getElapsedTimeValue())
	            {
	            	this.workout.getNotes().elapsedSeconds = String.format(Locale.US,"%d", getCurrentDuration());
	            }
	
	            // Update workout distance if it was changed
	            DebugLog.i(TAG, workoutDistance.getText().toString());
	            // Compares the raw text with the workout's distance string, so an empty field or
	            // unchanged text skips the update; the value is stored in miles with two decimals,
	            // and Locale.US keeps the decimal point a '.', e.g. 3.456 becomes "3.46".
	            if(this.workoutDistance.getText().length() != 0 && !this.workoutDistance.getText().toString().equals(this.workout.getTotalDistance()))
	            {
	            	// Inputted distance is in the user's preferred unit; it is stored in miles.
	            	float miles = StringUtil.stringToFloat(workoutDistance.getText().toString());
	            	if (!this.profile.isUnitOfMeasureStandard()) {
	            		miles = UnitsUtil.kilometersToMiles(miles);
	            	}
	            	
	            	this.workout.getNotes().distance = String.format(Locale.US, "%1.2f", miles);
	            }

	            // Update workout calories if they were changed
	            DebugLog.i(TAG, workoutCalories.getText().toString());
	            // Same rule as distance: empty or unchanged text is skipped, otherwise it is
	            // stored with two decimals, e.g. "250" becomes "250.00".
	            if(workoutCalories.getText().length() != 0 && !workoutCalories.getText().toString().equals(workout.getCalories()))
	            {
	            	float cals = StringUtil.stringToFloat(this.workoutCalories.getText().toString());
	            	this.workout.getNotes().calories = String.format(Locale.US, "%1.2f", cals);
	            }
	            
				// Apply the selected workout type
				this.workout.setWorkoutType(this.currentActivityDefinition);
	
	            // Send new notes to database
	            DebugLog.i(TAG, "TAGS: " + this.workout.getTags().toString());	                                                                                                            
	            
	            // create a JSONObject to store tags and workoutInfo, that we then post to the server
	            JSONObject jsonEdits = new JSONObject();
	            JSONUtils.put(jsonEdits, "description", this.workout.getNotes().toJson());
	
	            // make tags a JSONArray and append to jsonEdits
	            JSONArray jsonTags = new JSONArray();
	            for (int i = 0; i < this.workout.getTags().size(); i++) 
	            {
	            	String nextTag = this.workout.getTags().get(i);
	                // encode the specific tag string for json (e.g., will escape quotes, etc.)
	            	nextTag = StringUtil.encodeStringForJSON(nextTag);
	            	jsonTags.put(nextTag);
	        	}
	            JSONUtils.put(jsonEdits, "tags", jsonTags);

				// Convert the JSONObject into a string to be parsed out on the server
				String jsonStringEdits = jsonEdits.toString();

				// Strip off the enclosing {} brackets
				String jsonPost = jsonStringEdits.substring(1, jsonStringEdits.length() - 1);

	            // The dialog is dismissed right after the task starts; the task's callbacks still
	            // use this instance's progress dialog, handler and listener.
	            mSaveTask = new SaveWorkoutTask(getContext(), this, this.workout);
	            mSaveTask.setWorkoutEdits(jsonPost);
	            mSaveTask.execute();
	            dismiss();
	        } 
    	}
    }
    
    /**
     * Hides the More button and reveals the summary editor; the scroll is posted so it runs after
     * layout has measured the newly visible section, otherwise it would stop at the old bottom.
     */
    void onMoreButton()
    {
    	DebugLog.i(TAG, "onMoreButton()");
    	this.moreButton.setVisibility(View.GONE);
    	final LinearLayout workoutSummaryEditor = (LinearLayout) findViewById(R.id.notes_editor_workout_summary_edit_layout);
    	workoutSummaryEditor.setVisibility(View.VISIBLE);
    	this.scroll.post(new Runnable() {

    	    @Override
    	    public void run() {
    	    	scroll.fullScroll(ScrollView.FOCUS_DOWN);

    	    }
    	});
    }
    
    /**
     * Only the OK choice reaches listener.onDeleteWorkout; cancelling just closes the alert and
     * leaves the workout and this dialog as they are.
     */
    void onDeleteWorkoutButton()
    {
    	DebugLog.i(TAG, "onDeleteWorkoutButton()");
    	AlertUtil.showWithCancel(this.getContext(), "Workout Delete", "You are about to delete the entire workout and all related details.", "OK",
    			new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				DebugLog.i(TAG, "Delete Workout Confirmed");
				listener.onDeleteWorkout();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				DebugLog.i(TAG, "Delete Workout Cancelled");
			}
		});
    }

    /**
     * Each widget is compared with the workout's stored value: text with equals, ratings with !=,
     * activity by workout type. Picker values count even if the duration dialog was cancelled,
     * since Cancel does not revert them, and the tagsChanged and connectionError flags force true
     * on their own.
     */
    boolean haveNotesChanged() 
    {
        return !this.edit_title.getText().toString().equals(this.workout.getNotes().title)                                       ||
               !this.edit_comments.getText().toString().equals(this.workout.getNotes().comments)                                 ||
               this.workout.getNotes().rating    != this.rating_selector.getRating()                                             ||
			   this.workout.getNotes().intensity != this.intensity_selector.getRating()                             ||
			   this.workout.getNotes().mood      != this.mood_selector.getRating()                    ||
			   this.workout.getNotes().weather   != this.weather_selector.getRating()  			   ||
               this.tagsChanged                                                                                                  ||
               this.getCurrentDuration() != this.workout.getElapsedTimeValue()													 ||
               !this.workoutDistance.getText().toString().equals(this.workout.getTotalDistance())								 ||
               !this.workoutCalories.getText().toString().equals(this.workout.getCalories())										 ||
               this.currentActivityDefinition.getWorkoutType() != this.workout.getWorkoutType()										 ||
               this.connectionError;

    }

    private boolean verifyData() 
    {
    	DebugLog.i(TAG, "verifyData()");
    	boolean b = true;
        DebugLog.i(TAG, "Data Verified: " + b);
    	return b;
    }
    
    private void showError(String title, String error)
    {
    	AlertUtil.show(getContext(), title, error, null);
    }
    
    /**
     * The dialog and its layout are built on first use and reused afterwards, so the pickers keep
     * their values between openings. Set writes the formatted picker total to the duration text,
     * Reset zeroes everything, and Cancel closes without touching the pickers.
     */
    private void showWorkoutDurationDialog()
	{
		if (workoutDurationDialog == null)
		{		
			workoutDurationDialogLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			workoutDurationDialogLayout.setOrientation(LinearLayout.HORIZONTAL);
			workoutDurationDialogLayout.setLayoutParams(params);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			workoutDurationHours.setLayoutParams(params1);
			workoutDurationMinutes.setLayoutParams(params1);
			workoutDurationSeconds.setLayoutParams(params1);
			workoutDurationDialogLayout.setGravity(Gravity.CENTER);
			workoutDurationDialogLayout.addView(workoutDurationHours);
			workoutDurationDialogLayout.addView(workoutDurationMinutes);
			workoutDurationDialogLayout.addView(workoutDurationSeconds);
	
			AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
	
			alert.setView(workoutDurationDialogLayout);
	
			alert.setTitle("Set Workout Duration");
	
			alert.setPositiveButton("Set", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
						workoutDurationTextView.setText(StringUtil.getFormattedDuration(getCurrentDuration()));
				}
			});
				
			alert.setNeutralButton("Reset", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					resetDurationPickers();
				}
			});
			
	
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
	
			workoutDurationDialog = alert.create();
			workoutDurationDialog.show();
		}
		else
		{
			workoutDurationDialog.show();
		}
	}
    
    /**
     * Combines the pickers into seconds, e.g. 1 h 23 min 45 s gives 3600 + 1380 + 45 = 5025; with
     * the picker ranges the largest value is 12 * 3600 + 59 * 60 + 59 = 46799.
     */
    private int getCurrentDuration()
    {
		int hours = workoutDurationHours.getValue();
		int minutes = workoutDurationMinutes.getValue();
		int seconds = workoutDurationSeconds.getValue();
		
		return ((hours * 3600) + (minutes * 60) + (seconds));    	
    }
    
    /**
     * After this getCurrentDuration returns 0, which onSave treats as "leave the duration
     * unchanged".
     */
    private void resetDurationPickers()
    {
    	workoutDurationHours.setValue(0);
		workoutDurationMinutes.setValue(0);
		workoutDurationSeconds.setValue(0);
		workoutDurationTextView.setText("0:00:00");
    }
    
    /**
     * Built once and reused, and not cancelable, so OK is its only exit. OK only redraws the image
     * and title from currentActivityDefinition, which selectorDidChange has already updated while
     * the user scrolled.
     */
    void showWorkoutTypeSelectorDialog()
	{
		
		if (this.workoutTypeSelectorDialog == null)
		{
			this.workoutTypeSelectorDialogLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			this.workoutTypeSelectorDialogLayout.setOrientation(LinearLayout.VERTICAL);
			this.workoutTypeSelectorDialogLayout.setLayoutParams(params);
			// The height of 140 is scaled for screen density, while the padding below is in raw
			// pixels.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityTool.adjustToDensity(getContext(),140));
			params1.gravity = Gravity.CENTER_VERTICAL;

			this.workoutTypeSelector.setLayoutParams(params1);
			this.workoutTypeSelector.setFadingEdgeLength(0);
			this.workoutTypeSelector.setSpacing(0);
			this.workoutTypeSelector.setPadding(0, 10, 0, 10);
			this.workoutTypeSelectorDialogLayout.setGravity(Gravity.CENTER);
			this.workoutTypeSelectorDialogLayout.addView(this.workoutTypeSelector);
	
			AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
			alert.setView(this.workoutTypeSelectorDialogLayout);
			alert.setTitle("Set Workout Type");
	
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					DebugLog.i(TAG, "Set workout type selection");
					
					int imageResource = ElvalioWorkoutTypes.getImageResourceByWorkoutType(getContext(), currentActivityDefinition);
					workoutTypeSelectorImageView.setImageResource(imageResource);
					workoutTypeSelectorTextView.setText(currentActivityDefinition.getDisplayTitle());
					
				}
			});
			alert.setCancelable(false);
			
			workoutTypeSelectorDialog = alert.create();
			workoutTypeSelectorDialog.show();
		}
		else
		{
			workoutTypeSelectorDialog.show();			
		}
	}
    
    /**
     * A new spinner is created for each save and cannot be dismissed by back; its Cancel button
     * stops the running task through onCancelSave.
     */
    @Override
	public void onSaveStarted() 
	{
    	progDialog = new ProgressDialog(this.getContext());
        progDialog.setCancelable(false);
        progDialog.setTitle("Notes");
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setMessage("Saving...");
        progDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
            	onCancelSave();
            }
        });                        
        progDialog.show();
	}
    
	
	/**
	 * Runs the follow-up on the handler's thread: ids containing "TID" are updated as local
	 * workouts, all others as cloud workouts, and the listener then redraws the workout views.
	 */
	@Override
	public void onSaveFinished() 
	{
		handler.post(new Runnable() {

			@Override
			public void run() 
			{
				progDialog.dismiss();
		        Toast.makeText(getContext(), "Notes Edited", Toast.LENGTH_SHORT).show();
		        // this updates the workout in history
				if (!workout.getWorkoutId().contains("TID")) {
			        WorkoutHistory.getInstance(getContext()).updateCloudWorkout(workout);
				}
				else {
					WorkoutHistory.getInstance(getContext()).updateLocalWorkout(workout);
				}
		        
				// this refreshes the workout inside the view
		        listener.onRefreshViews();
			}
		});
		
	}
	
	/**
	 * Forwards to onCancelSave, which expects onSaveStarted to have created the progress dialog.
	 */
	@Override
	public void onSaveCancelled() 
	{
		onCancelSave();
	}

	/**
	 * Marks connectionError before closing, so if the dialog is shown again haveNotesChanged
	 * reports a change and a retry sends the save.
	 */
	@Override
	public void onSaveError(String error) 
	{
		handler.post(new Runnable() {

			@Override
			public void run() 
			{
				connectionError = true;
				onCancelSave();
		        Toast.makeText(getContext(), "Connection Error: Please Try Again", Toast.LENGTH_LONG).show();
		        dismiss();
			}
		});
		
	}

    /**
     * Needs progDialog set by onSaveStarted. The task is cancelled with interruption only while
     * its status is RUNNING, and the reference is then cleared.
     */
    void onCancelSave() 
    {
        progDialog.dismiss();
        if (this.mSaveTask != null && this.mSaveTask.getStatus() == AsyncTask.Status.RUNNING) 
        {
            this.mSaveTask.cancel(true);
            this.mSaveTask = null;
        }
    }

	/**
	 * A null definition is ignored; otherwise the type is only held here and applied to the
	 * workout in onSave.
	 */
	@Override
	public void selectorDidChange(ActivitySelector.DigifitActivityDefinition didef) 
	{
        if (didef != null)
        {
        	DebugLog.i(TAG, "selectorDidChange: " + didef.getTitle());
        	this.currentActivityDefinition = didef.getWorkoutTypeDef();
        }
	}

 	/**
 	 * Only logs; the type is taken from selectorDidChange instead.
 	 */
 	@Override
 	public void selectorDidSelect(ActivitySelector.DigifitActivityDefinition didef) 
 	{ 
 	    DebugLog.i(TAG, "homescreen: selectorDidSelect: " + didef);
 	}

}
