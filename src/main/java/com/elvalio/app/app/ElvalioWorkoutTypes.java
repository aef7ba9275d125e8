/*
 * Maps a workout type definition to a drawable resource id in three styles: large, small and
 * white. Each method returns 0 for null. For original types it switches on the numeric type code;
 * otherwise it looks up a drawable by the definition's icon name at runtime.
 */
package com.elvalio.app.app;

import android.content.Context;

import com.elvalio.app.R;
import com.elvalio.kit.workout.WorkoutTypeDef;

public class ElvalioWorkoutTypes
{
	public static int getImageResourceByWorkoutType(Context context, WorkoutTypeDef workoutType)
	{
		// Original type codes with no case below, such as 4, keep this cardio image.
		int wTypeResId = R.drawable.workout_type_cardio;

		if (workoutType == null)
		{
			// 0 is never a valid resource id, so callers can test for it.
			return 0;
		}

		// Check for original workoutType
		if (workoutType.isWorkoutTypeDefinitionAnOriginalWorkoutType())
		{
			switch(workoutType.getWorkoutType())
			{
				case 1:
					wTypeResId = R.drawable.workout_type_cardio;
				break;

				case 2:
					wTypeResId = R.drawable.workout_type_biker;
					break;

				case 128:
					wTypeResId = R.drawable.workout_type_runner;
					break;
				case 256:
					wTypeResId = R.drawable.workout_type_walker;
					break;
				case 512:
					wTypeResId = R.drawable.workout_type_hiker;
					break;
				case 1024:
					wTypeResId = R.drawable.workout_type_other;
					break;
			}
		}

		// Step 2: Its not the original 6 activities, use String matching.
		else
		{
			String resName = workoutType.getIconName();

			// getIdentifier returns 0 when no drawable has that name, so an unknown icon name
			// yields 0, not the cardio default.
			wTypeResId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
		}

		return wTypeResId;
	}

	public static int getSmallImageResourceByWorkoutType(Context context, WorkoutTypeDef workoutType)
	{
		// The default case below also resets to this heart icon, so any unlisted original code
		// gets it.
		int wTypeResId = R.drawable.icon_heart_small;

		if (workoutType == null)
		{
			return 0;
		}

		// Check for original workoutType
		if (workoutType.isWorkoutTypeDefinitionAnOriginalWorkoutType())
		{
			switch(workoutType.getWorkoutType())
			{
				case 1:
					wTypeResId = R.drawable.icon_heart_small;
					break;

				case 2:
					wTypeResId = R.drawable.icon_bike_small;
					break;

				case 4:
					wTypeResId = R.drawable.icon_spin_white_small;
					break;

				case 128:
					wTypeResId = R.drawable.icon_run_small;
					break;
				case 256:
					wTypeResId = R.drawable.icon_walk_small;
					break;
				case 512:
					wTypeResId = R.drawable.icon_hike_small;
					break;
				case 1024:
					wTypeResId = R.drawable.icon_other_small;
					break;

				default:
					wTypeResId = R.drawable.icon_heart_small;
					break;
			}
		}

		// Step 2: Its not the original activities, use String matching.
		else
		{
			String resName = workoutType.getIconName();

			wTypeResId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
		}

		return wTypeResId;
	}


	// White icon for the workout type; falls back to the heart icon.
	public static int getWhiteWorkoutIconForWorkoutType(Context context, WorkoutTypeDef workoutType)
	{
		// With no case for code 1, that code and any unlisted code keep this heart icon.
		int wTypeResId = R.drawable.white_icon_heart;

		if (workoutType == null)
		{
			return 0;
		}

		// Check for original workoutType
		if (workoutType.isWorkoutTypeDefinitionAnOriginalWorkoutType())
		{
			switch(workoutType.getWorkoutType())
			{
				case 2:
					wTypeResId = R.drawable.white_icon_bike;
					break;

				case 4:
					wTypeResId = R.drawable.white_icon_spin;
					break;

				case 128:
					wTypeResId = R.drawable.white_icon_runner;
					break;
				case 256:
					wTypeResId = R.drawable.white_icon_walker;
					break;
				case 512:
					wTypeResId = R.drawable.white_icon_hiker;
					break;
				case 1024:
					wTypeResId = R.drawable.white_icon_other;
					break;
			}
		}

		// Step 2: Its not the original activities, use String matching.
		else
		{
			String resName = workoutType.getIconName();

			// An icon name with no matching drawable gives 0 here as well.
			wTypeResId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
		}

		return wTypeResId;
	}

}
