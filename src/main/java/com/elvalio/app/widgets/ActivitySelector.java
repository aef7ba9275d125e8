package com.elvalio.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.elvalio.app.R;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.workout.WorkoutTypeDef;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A custom ActivitySelector view.  This view extends Gallery, and is used in conjunction with the
 * DigifitActivitySelectorDelegate.
 */
public class ActivitySelector extends Gallery implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{

	private static final String TAG = "DigifitActivitySelector";
	private WorkoutTypeSelectorAdapter theAdapter;
	private DigifitActivitySelectorDelegate delegate;
	private ArrayList<WorkoutTypeDef> workoutTypeDefs;
	private boolean includeAddOption = true;

	/**
	 * A constructor
	 * @param context
	 */
	public ActivitySelector(Context context)
	{
		super(context);
		this.setupAdapter();
	}

	/**
	 * A constructor
	 * @param context
	 * @param attrs the AttributeSet to use for this object.
	 */
	public ActivitySelector(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setupAdapter();
	}

	/**
	 * A constructor
	 * @param context
	 * @param attrs the AttributeSet to use for this object.
	 * @param defStyle	The default style to apply to this view. If 0, no style will be applied (beyond what is
	*                   included in the theme.) This may either be an attribute resource, whose value will be 
	*                   retrieved from the current theme, or an explicit style resource.

	 */
	public ActivitySelector(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.setupAdapter();
	}
	
	/**
	 * A constructor
	 * @param context
	 * @param includeAddOption whether the "add" entry is shown among the workout types.
	 */
	public ActivitySelector(Context context, boolean includeAddOption)
	{
		super(context);
		this.includeAddOption = includeAddOption;
		this.setupAdapter();
	}
	
	/**
	 * This method sets up the activity selector.
	 */
	private void setupAdapter()
	{
		WorkoutTypeDefManager.getInstance();
		
		if (includeAddOption)
		{
			// A favourites list of zero entries would make the modulo and division below fail, so
			// it must hold at least one entry.
			workoutTypeDefs = WorkoutTypeDefManager.queryFavoriteWorkoutTypeDefinitionsWithAddOption();
		} else
		{
			workoutTypeDefs = WorkoutTypeDefManager.queryFavoriteWorkoutTypeDefinitions();
		}
		
		DebugLog.i(TAG, "*********  workout type defs size: " + workoutTypeDefs.size());
		
		theAdapter = new WorkoutTypeSelectorAdapter();
		this.setAdapter(theAdapter);

		this.setOnItemClickListener(this);
		this.setOnItemSelectedListener(this);
	}
	
	public void refresh()
	{
		if (includeAddOption)
		{
			workoutTypeDefs = WorkoutTypeDefManager.queryFavoriteWorkoutTypeDefinitionsWithAddOption();
		} else
		{
			workoutTypeDefs = WorkoutTypeDefManager.queryFavoriteWorkoutTypeDefinitions();
		}

		// The cache array is rebuilt at the new list size so stale views and out-of-range slots
		// are dropped before redraw.
		this.theAdapter.clearCachedViews();
		this.theAdapter.notifyDataSetChanged();
	}

	/**
	 * This method sets the DigifitActivitySelectorDelegate that is used to respond to events 
	 * from the selector.  The selected item is reported to the delegate on selection change. 
	 * 
	 * @param newDelegate the new delegate for this activity selector.
	 */
	public void setDelegate(DigifitActivitySelectorDelegate newDelegate)
	{
		this.delegate = newDelegate;
	}

	/**
	 * This method sets the active selection. The position is shifted into the middle of the
	 * endless adapter so the gallery can scroll in both directions.
	 * 
	 * @param position the new position of the selection.
	 */
	@Override
	public void setSelection(int position)
	{
		// Rounds half of Integer.MAX_VALUE down to a multiple of the list size, so the offset maps
		// back to the same index. With 4 entries, 1073741823 becomes 1073741820, and position 1
		// becomes 1073741821, which is 1 modulo 4.
		super.setSelection(position + ((Integer.MAX_VALUE / 2) - ((Integer.MAX_VALUE / 2) % workoutTypeDefs.size())));
	}

	public void setSelectionByWorkoutType(WorkoutTypeDef workoutType)
	{
		// If no entry matches, the index ends at the list size, which after the offset in
		// setSelection wraps to entry 0.
		int positiontToSet = 0;
		Iterator<WorkoutTypeDef> it = workoutTypeDefs.iterator();
		while (it.hasNext())
		{
			WorkoutTypeDef workout = it.next();
			if (workout.getWorkoutType() == workoutType.getWorkoutType())
			{
				break;
			}
			positiontToSet++;
		}

		setSelection(positiontToSet);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Do some speed controlling to slow down the Gallery and keep it usable
		if (velocityX > 1200)
		{
			velocityX = 1200;
		} else if (velocityX < 1200 && velocityX > 0)
		{
			velocityX = 300;
		} else if (velocityX < -1200)
		{
			velocityX = -1200;
		}

		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long arg3)
	{
		// Make sure the position is in bounds
		if (position >= workoutTypeDefs.size())
		{
			position = position % workoutTypeDefs.size();
		}

		// Create a new DigifitActivityDefinition for the selected item
		WorkoutTypeDef workoutType = workoutTypeDefs.get(position);
		DigifitActivityDefinition theDefinition = new DigifitActivityDefinition(workoutType);

		// Tell the delegate the selection has changed.
		if (delegate != null)
		{
			delegate.selectorDidChange(theDefinition);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) 
	{
		// Only a click on the already centred item counts as a selection; clicks on neighbours do
		// nothing here.
		if( this.getSelectedItemPosition() == position )
		{
			// Make sure the position is in bounds
			if (position >= workoutTypeDefs.size())
			{
				position = position % workoutTypeDefs.size();
			}
	
			// Create a new DigifitActivityDefinition for the selected item
			WorkoutTypeDef workoutType = workoutTypeDefs.get(position);
			DigifitActivityDefinition theDefinition = new DigifitActivityDefinition(workoutType);
	
			// Tell the delegate to select the selected item.
			if( delegate!=null )
			{
				delegate.selectorDidSelect( theDefinition );
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}

	/**
	 * A custom BaseAdapter which is used to render the activities for the ActivitySelector.
	 */
	private class WorkoutTypeSelectorAdapter extends BaseAdapter
	{
		/**
		 * An array of views used to cache views for this adapter.
		 */
		View[] views;

		/**
		 * A constructor, which constructs and initializes the cached views.
		 */
		public WorkoutTypeSelectorAdapter()
		{
			views = new View[workoutTypeDefs.size()];
		}
		
		/**
		 * Clears the cached views, so that they can be redrawn and repopulated
		 */
		public void clearCachedViews()
		{
			views = new View[workoutTypeDefs.size()];
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount()
		{
			// A near-endless count lets the gallery scroll in a loop; every index is folded onto
			// the real list.
			return Integer.MAX_VALUE;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position)
		{
			return position >= workoutTypeDefs.size() ? position % workoutTypeDefs.size() : position;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position)
		{
			return position >= workoutTypeDefs.size() ? position % workoutTypeDefs.size() : position;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (position >= workoutTypeDefs.size())
			{
				position = position % workoutTypeDefs.size();
			}
			// Check if we've used the view before.  If so, return the cached one (a new one while
			// the cached one is already shown), otherwise return a new view.
			if (views[position] == null)
			{
				views[position] = loadView(position, parent);
			}
			else if (views[position].getParent() != null)
			{
				return loadView(position, parent);
			}
			
			return views[position];
		}
		
		
		/**
		 * This method loads a single view using the supplied args. 
		 * 
		 * @param position the position in the adapter of the view to load.
		 * @param parent the parent view of the view that is to be loaded.
		 * @return a new view with the relevant information.
		 */
		private View loadView(int position, ViewGroup parent)
		{
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent,
					false);
			
			WorkoutTypeDef workoutType = workoutTypeDefs.get(position);
			
			// Setup the image for this workout type def
			ImageView imageView = (ImageView) v.findViewById(R.id.gallery_image);
			String carouselIcon = workoutType.getCarouselImageName();
			// The drawable is found by name at runtime; an unknown name gives 0.
			int imageResource = ActivitySelector.this.getResources().getIdentifier(
					carouselIcon,
					"drawable",
					ActivitySelector.this.getContext().getPackageName());
			imageView.setImageResource(imageResource);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setSelected(false);
			return v;			
		}
	}
	
	/**
	 * An interface that is used to notify the owner of this ActivitySelector when an activity was
	 * either changed, or selected (clicked).
	 */
	public interface DigifitActivitySelectorDelegate
	{
		/**
		 * A callback method used to notify the owner when the active selection change event occurred.
		 * 
		 * @param definition the workout type definition that is active.
		 */
		public void selectorDidChange(DigifitActivityDefinition definition);
		
		/**
		 * A callback method that is used to notify the owner when the selector has been clicked.
		 * 
		 * @param definition the workout type definition of selected item.
		 */
		public void selectorDidSelect(DigifitActivityDefinition definition);
	}

	/**
	 * A wrapper for a WorkoutTypeDef.
	 */
	public class DigifitActivityDefinition
	{
		/**
		 * The wrapped WorkoutTypeDef.
		 */
		private WorkoutTypeDef workoutTypeDef;

		/**
		 * A constructor, which constructs this DigifitActivityDefinition, using the provided 
		 * WorkoutTypeDef.
		 * @param workoutTypeDef the workout type definition to wrap.
		 */
		public DigifitActivityDefinition(WorkoutTypeDef workoutTypeDef)
		{
			this.workoutTypeDef = workoutTypeDef;
		}

		/**
		 * @return the WorkoutTypeDef this wrapper represents.
		 */
		public WorkoutTypeDef getWorkoutTypeDef()
		{
			return workoutTypeDef;
		}
		
		/**
		 * @return the title for this DigifitActivityDefinition.
		 */
		public String getTitle()
		{
			return workoutTypeDef.getTitle();
		}
	}
}
