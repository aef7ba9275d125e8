/*
 * Shows a workout type's personal bests as a header plus up to ten left/right text rows from a
 * layout inflated by each constructor. setAchievements only stores the list, and setWorkoutType
 * derives the header text and icon and then fills the view at once. So the list must be set before
 * the type, or setup reads a null list. Each achievement fills one row, and the row after the last
 * one holds an "All Time Best!" label.
 */
package com.elvalio.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.app.app.ElvalioWorkoutTypes;
import com.elvalio.app.model.activitybests.ActivityBests;
import com.elvalio.kit.util.ColorUtil;
import com.elvalio.kit.workout.WorkoutTypeDef;

import java.util.List;

public class AchievementNotes extends LinearLayout
{

    /**
     * Row ids in display order: index i addresses row i+1, paired with the same index in
     * rightTextViews.
     */
    private int[] leftTextViews = {
            R.id.row1_left,
            R.id.row2_left,
            R.id.row3_left,
            R.id.row4_left,
            R.id.row5_left,
            R.id.row6_left,
            R.id.row7_left,
            R.id.row8_left,
            R.id.row9_left,
            R.id.row10_left
    };
    private int[] rightTextViews = {
            R.id.row1_right,
            R.id.row2_right,
            R.id.row3_right,
            R.id.row4_right,
            R.id.row5_right,
            R.id.row6_right,
            R.id.row7_right,
            R.id.row8_right,
            R.id.row9_right,
            R.id.row10_right
    };
    
	private List<ActivityBests.Achievement> achievements;
	private WorkoutTypeDef workoutType;
	private String workoutString;
	private int imageResource;
	
	public AchievementNotes(Context context)
	{
		super(context);
		View.inflate(context, R.layout.notes_achievements_layout, this);		
	}

	public AchievementNotes(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		View.inflate(context, R.layout.notes_achievements_layout, this);		
	}

	public void setAchievements(List<ActivityBests.Achievement> achievements)
	{
		this.achievements = achievements;
	}
	
	public void setWorkoutType(WorkoutTypeDef workoutType)
	{
		this.workoutType = workoutType;
 		// The prefix is joined to the type's display title, so a title of "Run" gives "My Best
 		// Run".
 		this.workoutString = "My Best " + workoutType.getDisplayTitle();
		this.imageResource = ElvalioWorkoutTypes.getImageResourceByWorkoutType(getContext(), workoutType);
		setup();
	}
	
	private void setup()
	{
		Drawable d = ResourcesCompat.getDrawable(getResources(), imageResource, null);
		((TextView)findViewById(R.id.workout_type_title)).setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		((TextView)findViewById(R.id.workout_type_title)).setText(workoutString);
		((TextView)findViewById(R.id.workout_type_title)).setTextColor(ColorUtil.getColorForWorkoutType(workoutType.getWorkoutType(), false));
		
		// Each achievement's best measure goes on the left and its description on the right of the
		// row with the same index.
		for(int i = 0; i < achievements.size(); i++)
		{
			ActivityBests.Achievement a = achievements.get(i);
			TextView left = (TextView) findViewById(leftTextViews[i]);
			TextView right = (TextView) findViewById(rightTextViews[i]);
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
			left.setText(a.getBestMeasure());
			right.setText(a.getDescription());
		}
		
		// The row just past the last achievement gets the label. With 3 achievements, rows 1 to 3
		// hold data and row 4 shows only the right-hand label. Because this index must stay below
		// 10, the list can hold at most nine entries.
		findViewById(leftTextViews[achievements.size()]).setVisibility(View.INVISIBLE);
		findViewById(rightTextViews[achievements.size()]).setVisibility(View.VISIBLE);
		((TextView)findViewById(rightTextViews[achievements.size()])).setText("All Time Best!");
		((TextView)findViewById(rightTextViews[achievements.size()])).setTextColor(ColorUtil.getColorForWorkoutType(workoutType.getWorkoutType(), false));
	}

}
