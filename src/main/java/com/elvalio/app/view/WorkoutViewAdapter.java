package com.elvalio.app.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.elvalio.app.fragment.results.ResultsBestView;
import com.elvalio.app.fragment.results.ResultsSummaryView;
import com.elvalio.app.fragment.results.ResultsWorkoutView;
import com.elvalio.app.fragment.workout.live.WorkoutLiveChartView;
import com.elvalio.app.fragment.workout.live.WorkoutLiveCompassView;
import com.elvalio.app.fragment.workout.live.WorkoutLiveLapView;
import com.elvalio.app.fragment.workout.live.WorkoutLiveMapView;
import com.elvalio.app.fragment.workout.live.WorkoutLiveRecoveryView;
import com.elvalio.app.fragment.workout.live.WorkoutLiveStatsView;
import com.elvalio.app.fragment.workout.viewer.HistoricalAdView;
import com.elvalio.app.fragment.workout.viewer.HistoricalAssessmentView;
import com.elvalio.app.fragment.workout.viewer.HistoricalChartView;
import com.elvalio.app.fragment.workout.viewer.HistoricalMapView;
import com.elvalio.app.fragment.workout.viewer.HistoricalNotesView;
import com.elvalio.app.fragment.workout.viewer.HistoricalRecoveryView;
import com.elvalio.app.fragment.workout.viewer.HistoricalSplitsView;
import com.elvalio.app.fragment.workout.viewer.HistoricalSummaryStatsView;
import com.elvalio.app.fragment.workout.viewer.HistoricalTimeInZonesView;
import com.elvalio.kit.workout.WSnapshot;
import com.elvalio.kit.workout.WorkoutPresenter;

import java.util.ArrayList;

/**
 * Adapter that goes through the configured layout types and instantiates the correct
 * concrete subclass of WorkoutFragment to add to the view pager.
 * dataMode selects the family of views: 0 live, 1 historical, 2 results.
 */
public class WorkoutViewAdapter extends FragmentPagerAdapter
{
	private static final String TAG = "WorkoutViewAdapter";
	private WorkoutPresenter				workout;
	private WorkoutView.WorkoutViewListener workoutViewListener;
	
	private WorkoutFragment[] 		views; 	// so we can refresh
	private ArrayList<Integer>		layouts;
	private int						dataMode;
	
	public WorkoutViewAdapter( FragmentManager fm, ViewPager parent, ArrayList<Integer> layouts, int dataMode )
	{
		super( fm );
		
		this.layouts = layouts;
		this.dataMode = dataMode;
		
		// The array is sized once from the layout list, so positions in getItem must stay below
		// the list size given here.
		this.views = new WorkoutFragment[layouts.size()];
		
        // Registered at construction so every fragment built later gets onSelected calls as pages
        // change.
        parent.addOnPageChangeListener( pageChangeListener );
	}
	
	public WorkoutFragment[] getViews()
	{
		return views;
	}
	
	public void setWorkoutViewListener(WorkoutView.WorkoutViewListener workoutViewListener)
	{
		this.workoutViewListener = workoutViewListener;
	}

	public void setWorkoutPresenter(WorkoutPresenter workout) 
	{
		this.workout = workout;
	}
    
	@Override
	public int getCount() 
	{
		return layouts.size();
	}

	@Override
	public Fragment getItem( int position ) 
	{	
		// Returns null when the layout type has no case for this dataMode, and the next line would
		// then throw.
		WorkoutFragment fragment = getWorkoutFragment(position);
	
		fragment.setListener( this.workoutViewListener );
		fragment.setDataModel( this.workout );
		
		// store the views for updating them later
		views[position] = fragment;
	
		return (Fragment) fragment;
	}


	@Override
    public CharSequence getPageTitle(int position) 
	{
       return getPageTitleByLayoutType( layouts.get(position) );
    }
	
	/**
	 * Refreshes only fragments already created; null slots are pages not yet built.
	 */
	public void refreshAllViews()
	{
		for( int i = 0; i < views.length; i ++ )
		{
			if( views[i]!=null )
				views[i].refresh();
		}
	}
	
	/**
	 * Forwards a snapshot to every created fragment with both flags set to true.
	 */
	public void onActiveWorkoutSnapshot( WSnapshot snap )
	{
    	for( int i = 0; i < views.length; i ++ )
		{
			if( views[i]!=null )
				views[i].onActiveWorkoutSnapshot(snap, true, true);
		}
    }
	 
	/**
	 * Layout types without a case in the current dataMode leave the result null.
	 */
	@SuppressWarnings("incomplete-switch")
	private WorkoutFragment getWorkoutFragment( int position )
	{
		WorkoutFragment view = null;
		
		// live
		if( this.dataMode == 0 )
		{
			switch( layouts.get(position) )
			{
				case 1: { view = new WorkoutLiveStatsView(); } break;
				case 2: { 
					WorkoutLiveChartView chart_view = new WorkoutLiveChartView();
					chart_view.setSeriesType( 1 );
					view = chart_view;
				} break;
				case 3: { 
					WorkoutLiveChartView chart_view = new WorkoutLiveChartView();
					chart_view.setSeriesType( 3 );
					view = chart_view;
				} break;
				case 4: { 
					WorkoutLiveChartView chart_view = new WorkoutLiveChartView();
					chart_view.setSeriesType( 4 );
					view = chart_view;
				} break;
				case 6: { view = new WorkoutLiveMapView();} break;
				case 13: { view = new WorkoutLiveLapView();} break;
				case 15: {
					WorkoutLiveRecoveryView recov_view = new WorkoutLiveRecoveryView();
					recov_view.setSeriesType( 2 );
					view = recov_view;
				} break;
				case 21: { view = new WorkoutLiveCompassView();} break;
			}
		}
		
		// historical
		else if( this.dataMode == 1 )
		{
			switch( layouts.get(position) )
			{
				case 2: { 
					HistoricalChartView chart_view = new HistoricalChartView();
					chart_view.setSeriesType( 1 );
					view = chart_view; 
				} break;
				case 3: { 
					HistoricalChartView chart_view = new HistoricalChartView();
					chart_view.setSeriesType( 3 );
					view = chart_view; 
				} break;
				case 4: { 
					HistoricalChartView chart_view = new HistoricalChartView();
					chart_view.setSeriesType( 4 );
					view = chart_view; 
				} break;
				// Layout type 5 maps to series 7, which the live branch does not offer.
				case 5: { 
					HistoricalChartView chart_view = new HistoricalChartView();
					chart_view.setSeriesType( 7 );
					view = chart_view; 
				} break;
				case 6: { view = new HistoricalMapView();} break;
				case 7: { view = new HistoricalSummaryStatsView();} break;
				case 8: { view = new HistoricalTimeInZonesView();} break;
				case 9: { view = new HistoricalSplitsView();} break;
				case 12: { view = new HistoricalNotesView();} break;
				case 15: {
					HistoricalRecoveryView recov_view = new HistoricalRecoveryView();
					recov_view.setSeriesType( 2 );
					view = recov_view;
				} break;
				case 16: { view = new HistoricalAssessmentView();} break;
				case 20: { view = new HistoricalAdView();} break;
			}
		}
		
		// results
		else if( this.dataMode == 2 )
		{
			switch( layouts.get(position) )
			{
				case 17: { view = new ResultsWorkoutView();} break;
				case 18: { view = new ResultsSummaryView();} break;
				case 19: { view = new ResultsBestView();} break;
			}
		}
		
		return view;
	}
	
	/**
	 * Titles are independent of dataMode; unmatched types get "VIEW". Types 1 and 7 both read
	 * "Stats".
	 */
	public static String getPageTitleByLayoutType( int type )
    {
    	String title = "VIEW";
    	
    	switch( type )
    	{
    		case 1: {	title = "Stats";		} break;
    		case 2: {	title = "BPM";			} break;
    		case 3: {	title = "Pace";			} break;
    		case 4: {	title = "Speed";		} break;
    		case 5: {	title = "Elev";			} break;
    		case 6: {	title = "Map";			} break;
    		case 7: {	title = "Stats";		} break;
    		case 8: {	title = "Zones";		} break;
    		case 9: {	title = "Splits";		} break;
    		case 10: {	title = "Video";		} break;
    		case 11: {	title = "Browser";		} break;
    		case 12: {	title = "Notes";		} break;
    		case 13: {	title = "Laps";			} break;
    		case 14: {	title = "Picture";		} break;
    		case 15: {	title = "Recovery";		} break;
    		case 16: {	title = "Assessment";	} break;
    		case 17: {	title = "Workouts";		} break;
    		case 18: {	title = "Summary";		} break;
    		case 19: {	title = "My Best";		} break;
    		case 20: {	title = "Week";			} break;
    		case 21: {	title = "Compass";		} break;
    	}
    	
    	return title;
    }
	
	/**
	 * tells every created view whether its page is the selected one
	 */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
		@Override
    	public void onPageSelected(int page) 
		{
			// Exactly one created fragment receives true; the rest receive false.
			for( int i = 0; i < views.length; i ++ )
			{
				if( views[i]!=null )
				{
					if( i == page )
						views[i].onSelected(true);
					else
						views[i].onSelected(false);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    };
}
