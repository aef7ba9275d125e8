/*
 * Shows the saved notes of a finished workout: title, comments, star rating, mood, weather and
 * intensity icons, tags, and the achievements the workout earned. The host passes the presenter
 * through setDataModel and the listener through setListener. onCreateView looks up the views and
 * fills them only if the presenter is already set, and refresh fills them again from the
 * presenter. The edit button opens a NotesEditor built with the same workout and listener. The
 * presenter, listener and view fields are shared by these methods, so refresh needs a presenter
 * and a created view.
 */
package com.elvalio.app.fragment.workout.viewer;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.model.activitybests.ActivityBests;
import com.elvalio.app.model.activitybests.ActivityBestsList;
import com.elvalio.app.view.AchievementNotes;
import com.elvalio.app.view.NotesEditor;
import com.elvalio.app.view.WorkoutFragment;
import com.elvalio.app.view.WorkoutView;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.util.StringUtil;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutNotes;
import com.elvalio.kit.workout.WorkoutPresenter;

import java.util.ArrayList;
import java.util.List;

public class HistoricalNotesView extends Fragment implements WorkoutFragment {

	private static final String TAG = "HistoricalNotesView";
	
	
    // ------------------------------
	// Model
	// ------------------------------
    private WorkoutPresenter workout;
    /**
     * Handed to NotesEditor when the edit button is tapped; it stays null if setListener was never
     * called.
     */
    private WorkoutView.WorkoutViewListener listener;
	
	// ------------------------------
	// Views
	// ------------------------------
    
    // Notes
    ImageView notes_intensity, notes_mood, notes_weather, notes_rating[];
    /**
     * Made visible by setUpAchievements only when the workout has at least one achievement.
     */
    AchievementNotes notes_achievements;
    TextView notes_title, notes_comments, workout_tags;
    
    ScrollView scrollView;
    
    Button editButton;
    
    
    public HistoricalNotesView() {
    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.workout_notes, container, false);
        scrollView = (ScrollView) v.findViewById(R.id.workout_notes_scrollview);
        scrollView.setVerticalScrollBarEnabled(false);
        
        // ---------------------------
        // NOTES TAB
        // ---------------------------
        editButton = (Button) v.findViewById(R.id.workout_notes_edit_button);
        
        notes_title = (TextView) v.findViewById(R.id.workout_notes_title);
        // Five star views, index 0 being the first star; setUpNotes lights the first notes.rating
        // of them.
        notes_rating = new ImageView[5];
        notes_rating[0] = (ImageView) v.findViewById(R.id.workout_notes_rating_1);
        notes_rating[1] = (ImageView) v.findViewById(R.id.workout_notes_rating_2);
        notes_rating[2] = (ImageView) v.findViewById(R.id.workout_notes_rating_3);
        notes_rating[3] = (ImageView) v.findViewById(R.id.workout_notes_rating_4);
        notes_rating[4] = (ImageView) v.findViewById(R.id.workout_notes_rating_5);
        notes_mood = (ImageView) v.findViewById(R.id.workout_notes_mood);
        notes_weather = (ImageView) v.findViewById(R.id.workout_notes_weather);
        notes_intensity = (ImageView) v.findViewById(R.id.workout_notes_intensity);
        notes_comments = (TextView) v.findViewById(R.id.workout_notes_comments);
        workout_tags = (TextView) v.findViewById(R.id.workout_notes_tags);
        notes_achievements = (AchievementNotes) v.findViewById(R.id.workout_notes_achievements);
        
        // Before setDataModel the presenter is null, so the views keep their layout contents until
        // refresh fills them.
        if (workout != null) {
        	setUpNotes();
        	setUpAchievements(v);
        }
        
        return v;
    } // onCreateView
    
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
    
	@Override
	public void onResume() {
		super.onResume();
		
	} // onResume
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Copies the presenter's notes into the views. Each call replaces the edit button's click
	 * listener, so repeated calls from refresh never stack a second handler.
	 */
	void setUpNotes() {
		DebugLog.i(TAG, "setUpNotes()");
		
		WorkoutNotes notes = workout.getNotes();
		
		// Edit Button
		// Edit Notes selected
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				// The presenter is cast to Workout, so a tap only works when the data model is a
				// Workout instance.
				NotesEditor ne = new NotesEditor(HistoricalNotesView.this.getActivity(), (Workout) workout, listener);
				ne.show();
			}
		});
		
		// Null and empty titles both clear the text; a present title is drawn in opaque white.
		if (notes.title != null && !notes.title.equals("")) {
			notes_title.setTextColor(0xFFFFFFFF);
			
			notes_title.setText(notes.title);
		} else {
			notes_title.setText("");
		}
		
		if (notes.comments != null && !notes.comments.equals("")) {
			notes_comments.setText(notes.comments);
		} else {
			notes_comments.setText("");
		}
		
		// Ratings outside 0..5 change no stars. Stars above the rating go back to the off star the
		// layout starts with, so a lower rating after refresh shows correctly.
		if (notes.rating >= 0 && notes.rating <= 5) {
			for (int i=0;i<5;i++) {
				// Example: rating 3 lights indices 0, 1 and 2 and turns off 3 and 4; rating 0
				// turns all five off.
				if (i < notes.rating) {
					notes_rating[i].setImageResource(R.drawable.notes_star_on);
				} else {
					notes_rating[i].setImageResource(R.drawable.notes_star_off);
				}
			}
		}
		
		// Mood 1..5 picks index mood-1, e.g. mood 4 gives the smile icon. Zero or out-of-range
		// values leave the image as it was, so a cleared mood keeps an icon set by an earlier
		// call.
		if (notes.mood > 0 && notes.mood <= 5) {
			final int[] moodImages = {R.drawable.notes_smiley_bad_on, R.drawable.notes_smiley_frown_on, R.drawable.notes_smiley_medium_on, R.drawable.notes_smiley_smile_on, R.drawable.notes_smiley_bigsmile_on};
			notes_mood.setImageResource(moodImages[notes.mood-1]);
		}
		// Weather uses the same scheme over seven icons, e.g. weather 6 gives the indoor icon.
		if (notes.weather > 0 && notes.weather <= 7) {
			final int[] weatherImages = {R.drawable.notes_weather_snow_on, R.drawable.notes_weather_rain_on, R.drawable.notes_weather_cloudy_on,
										 R.drawable.notes_weather_partly_sunny_on, R.drawable.notes_weather_sunny_on, R.drawable.notes_weather_indoor_on, R.drawable.notes_weather_night_on};
			notes_weather.setImageResource(weatherImages[notes.weather-1]);
		}
		// Five intensity levels, e.g. intensity 4 gives the hard icon.
		if (notes.intensity > 0 && notes.intensity <= 5) {
			final int[] intensityImages = {R.drawable.notes_intensity_easy, R.drawable.notes_intensity_moderate, R.drawable.notes_intensity_medium, R.drawable.notes_intensity_hard,
										   R.drawable.notes_intensity_intense};
			notes_intensity.setImageResource(intensityImages[notes.intensity-1]);		
		}
		// WORKOUT TAGS
		if (workout.hasTags()) {
			// Working on a new list keeps the removals and recasing out of the presenter's own tag
			// collection.
			ArrayList<String> tagsArray = new ArrayList<String>();
			tagsArray.addAll(workout.getTags());
			
			for (int i=0;i<tagsArray.size();i++) {
				String tag = tagsArray.get(i);
				
				// Tags quickstart and manual, in any letter case, are dropped, and the rest get an
				// upper-case first character. Example: [manual, tempo, Quickstart] becomes
				// [Tempo], and an all-dropped list clears the text.
				if (tag.equalsIgnoreCase("quickstart") || tag.equalsIgnoreCase("manual")) {
					tagsArray.remove(tag);
					// Stay on this index, the next tag moved into it
					i--;
				} else {
					tag = StringUtil.upperCaseFirstCharacter(tag);
					
					tagsArray.set(i, tag);
				}
			}
			if (tagsArray.size() > 0) {
				// ArrayList.toString adds the brackets and comma separators, e.g. [Tempo, Long].
				workout_tags.setText(tagsArray.toString());
			} else {
				workout_tags.setText("");
			}
			// The yellow text color is set only on this path.
			workout_tags.setTextColor(0xFFFFFF00);

			
		} else {
			workout_tags.setText("");
		}
		
	} // setUpNotes
	
	/**
	 * Asks the shared ActivityBestsList for this workout's all-time achievements by workout id. If
	 * there are any, it shows the divider and the AchievementNotes view and passes it the list and
	 * the workout type. With none, nothing is hidden, so views shown by an earlier call stay
	 * visible. The view parameter is the fragment's root, used only to find the divider.
	 */
	public void setUpAchievements(View view) {
        
		ActivityBestsList activityBestsList = ActivityBestsList.getInstance(getActivity());
		
        List<ActivityBests.Achievement> achievements = activityBestsList.evaluateAchievementsForWorkout(workout.getWorkoutId(), ActivityBestsList.ActivityBestsType.ALL_TIME);
        DebugLog.i(TAG, "workout achievements size: " + achievements.size());
        
        if (achievements.size() > 0) {
    	   View divider = view.findViewById(R.id.workout_notes_achievements_divider);
    	   divider.setVisibility(View.VISIBLE);
    	   notes_achievements.setVisibility(View.VISIBLE);
        	
    	   notes_achievements.setAchievements(achievements);
    	   notes_achievements.setWorkoutType(workout.getWorkoutTypeDef());
        }
        
	} // setUpAchievements
	
	
    @Override
	public void refresh() {
		// Runs both fill steps again on the existing views. getView() is null before onCreateView,
		// so refresh is only meant for when the view exists.
		DebugLog.i(TAG, "refreshWidgets()");
		
		setUpNotes();
		setUpAchievements(getView());
		
	}
	@Override
	public void onActiveWorkoutSnapshot(WSnapshot snap, boolean isCurrent, boolean isUserScrolling) {

	}
	@Override
	public void setListener(WorkoutView.WorkoutViewListener listener) {
		this.listener = listener;
	}
	@Override
	public void setDataModel(WorkoutPresenter workout) {
		// Only stores the presenter; the views change at onCreateView or the next refresh.
		this.workout = workout;
	}
	@Override
	public void setSeriesType(int selectedSeries) {
		
	}
	@Override
	public void setDaylightMode(boolean isDaylightEnabled) {
		
	}
	@Override
	public void onSelected(boolean isSelected) {
		
	}

    
}
