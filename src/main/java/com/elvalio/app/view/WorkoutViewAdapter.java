/*
 * Builds the pages of a workout ViewPager. Each entry of the layouts list becomes one page, and
 * dataMode picks which family of fragment classes a layout type maps to in getWorkoutFragment.
 * getItem creates each fragment, hands it the listener and presenter held at that moment, and
 * records it in views by position. The views array is the shared state that refreshAllViews,
 * onActiveWorkoutSnapshot and the page-change listener walk, and each of them skips slots that are
 * still null. The listener and presenter are copied into fragments only when the fragments are
 * created, so their setters must run before the pager first asks for pages.
 */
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
	/**
	 * Presenter handed to each fragment in getItem; replacing it later does not reach fragments
	 * already created.
	 */
	private WorkoutPresenter				workout;
	private WorkoutView.WorkoutViewListener workoutViewListener;
	
	/**
	 * Slot i is the fragment built for page i, or null until getItem has run for that position;
	 * the length is fixed from the layouts size at construction.
	 */
	private WorkoutFragment[] 		views; 	// so we can refresh
	/**
	 * Ordered layout type codes; the index is the page position and the size is the page count
	 * that getCount returns.
	 */
	private ArrayList<Integer>		layouts;
	/**
	 * Compared in getWorkoutFragment against the three WorkoutView data mode constants; any other
	 * value makes every lookup return null.
	 */
	private int						dataMode;
	
	public WorkoutViewAdapter( FragmentManager fm, ViewPager parent, ArrayList<Integer> layouts, int dataMode )
	{
		super( fm );
		
		this.layouts = layouts;
		this.dataMode = dataMode;
		
		this.views = new WorkoutFragment[layouts.size()];
		
        // pageChangeListener is set by a field initializer, which Java runs right after super(fm)
        // and before this body, so it is already non-null here.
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

	/**
	 * The pager asks for an item only when it holds no fragment for that position yet; the new
	 * fragment is wired up and cached before it is returned.
	 */
	@Override
	public Fragment getItem( int position ) 
	{	
		WorkoutFragment fragment = getWorkoutFragment(position);
	
		// The result is used without a null check, so layouts may hold only types that
		// getWorkoutFragment maps for the current dataMode.
		fragment.setListener( this.workoutViewListener );
		fragment.setDataModel( this.workout );
		
		// store the views for updating them later
		views[position] = fragment;
	
		return (Fragment) fragment;
	}


	@Override
    public CharSequence getPageTitle(int position) 
	{
       // The title depends only on the layout type, not on dataMode, so a live page and a
       // historical page of the same type share a label.
       return getPageTitleByLayoutType( layouts.get(position) );
    }
	
	public void refreshAllViews()
	{
		for( int i = 0; i < views.length; i ++ )
		{
			// Null slots are pages the pager has not created yet; they are skipped rather than
			// refreshed.
			if( views[i]!=null )
				views[i].refresh();
		}
	}
	
	public void onActiveWorkoutSnapshot( WSnapshot snap )
	{
    	for( int i = 0; i < views.length; i ++ )
		{
			if( views[i]!=null )
				views[i].onActiveWorkoutSnapshot(snap, true, true);
		}
    }
	 
	/**
	 * None of the switches has a default, so a type without a case leaves view null. For example,
	 * VIEWTYPE_MAP yields WorkoutLiveMapView in live mode, HistoricalMapView in historical mode,
	 * and null in results mode.
	 */
	@SuppressWarnings("incomplete-switch")
	private WorkoutFragment getWorkoutFragment( int position )
	{
		WorkoutFragment view = null;
		
		// live
		if( this.dataMode == WorkoutView.DATAMODE_LIVE )
		{
			switch( layouts.get(position) )
			{
				case WorkoutFragment.VIEWTYPE_STATS: { view = new WorkoutLiveStatsView(); } break;
				// The three live chart types share WorkoutLiveChartView and differ only in the
				// ChartAdapter series type set before the fragment is returned.
				case WorkoutFragment.VIEWTYPE_BPM_CHART: { 
					WorkoutLiveChartView chart_view = new WorkoutLiveChartView();
					chart_view.setSeriesType( ChartAdapter.WORKOUTCHART_SERIESTYPE_BPM );
					view = chart_view;
				} break;
				case WorkoutFragment.VIEWTYPE_PACE_CHART: { 
					WorkoutLiveChartView chart_view = new WorkoutLiveChartView();
					chart_view.setSeriesType( ChartAdapter.WORKOUTCHART_SERIESTYPE_PACE );
					view = chart_view;
				} break;
				case WorkoutFragment.VIEWTYPE_SPEED_CHART: { 
					WorkoutLiveChartView chart_view = new WorkoutLiveChartView();
					chart_view.setSeriesType( ChartAdapter.WORKOUTCHART_SERIESTYPE_SPEED );
					view = chart_view;
				} break;
				case WorkoutFragment.VIEWTYPE_MAP: { view = new WorkoutLiveMapView();} break;
				case WorkoutFragment.VIEWTYPE_LAP: { view = new WorkoutLiveLapView();} break;
				// Recovery uses its own view class but is still configured with a series type,
				// here the recovery series.
				case WorkoutFragment.VIEWTYPE_RECOVERY: {
					WorkoutLiveRecoveryView recov_view = new WorkoutLiveRecoveryView();
					recov_view.setSeriesType( ChartAdapter.WORKOUTCHART_SERIESTYPE_RECOVERY );
					view = recov_view;
				} break;
				case WorkoutFragment.VIEWTYPE_COMPASS: { view = new WorkoutLiveCompassView();} break;
			}
		}
		
		// historical
		else if( this.dataMode == WorkoutView.DATAMODE_HISTORICAL )
		{
			switch( layouts.get(position) )
			{
				case WorkoutFragment.VIEWTYPE_BPM_CHART: { 
					HistoricalChartView chart_view = new HistoricalChartView();
					chart_view.setSeriesType( ChartAdapter.WORKOUTCHART_SERIESTYPE_BPM );
					view = chart_view; 
				} break;
				case WorkoutFragment.VIEWTYPE_PACE_CHART: { 
					HistoricalChartView chart_view = new HistoricalChartView();
					chart_view.setSeriesType( ChartAdapter.WORKOUTCHART_SERIESTYPE_PACE );
					view = chart_view; 
				} break;
				case WorkoutFragment.VIEWTYPE_SPEED_CHART: { 
					HistoricalChartView chart_view = new HistoricalChartView();
					chart_view.setSeriesType( ChartAdapter.WORKOUTCHART_SERIESTYPE_SPEED );
					view = chart_view; 
				} break;
				// Elevation is a chart case only in historical mode; the live switch has no case
				// for it.
				case WorkoutFragment.VIEWTYPE_ELEVATION_CHART: { 
					HistoricalChartView chart_view = new HistoricalChartView();
					chart_view.setSeriesType( ChartAdapter.WORKOUTCHART_SERIESTYPE_ELEVATION );
					view = chart_view; 
				} break;
				case WorkoutFragment.VIEWTYPE_MAP: { view = new HistoricalMapView();} break;
				case WorkoutFragment.VIEWTYPE_SUMMARYSTATS: { view = new HistoricalSummaryStatsView();} break;
				case WorkoutFragment.VIEWTYPE_TIMEINZONES: { view = new HistoricalTimeInZonesView();} break;
				case WorkoutFragment.VIEWTYPE_SPLITS: { view = new HistoricalSplitsView();} break;
				case WorkoutFragment.VIEWTYPE_NOTES: { view = new HistoricalNotesView();} break;
				case WorkoutFragment.VIEWTYPE_RECOVERY: {
					HistoricalRecoveryView recov_view = new HistoricalRecoveryView();
					recov_view.setSeriesType( ChartAdapter.WORKOUTCHART_SERIESTYPE_RECOVERY );
					view = recov_view;
				} break;
				case WorkoutFragment.VIEWTYPE_ASSESSMENT: { view = new HistoricalAssessmentView();} break;
				case WorkoutFragment.VIEWTYPE_AD: { view = new HistoricalAdView();} break;
			}
		}
		
		// results
		else if( this.dataMode == WorkoutView.DATAMODE_RESULTS )
		{
			switch( layouts.get(position) )
			{
				case WorkoutFragment.VIEWTYPE_RESULTS_WORKOUT: { view = new ResultsWorkoutView();} break;
				case WorkoutFragment.VIEWTYPE_RESULTS_SUMMARY: { view = new ResultsSummaryView();} break;
				case WorkoutFragment.VIEWTYPE_RESULTS_BEST: { view = new ResultsBestView();} break;
			}
		}
		
		return view;
	}
	
	/**
	 * Static, so a type can be labelled without an adapter instance. Any type without a case keeps
	 * "VIEW". Both VIEWTYPE_STATS and VIEWTYPE_SUMMARYSTATS give "Stats", and VIEWTYPE_AD gives
	 * "Week".
	 */
	public static String getPageTitleByLayoutType( int type )
    {
    	String title = "VIEW";
    	
    	switch( type )
    	{
    		case WorkoutFragment.VIEWTYPE_STATS: {	title = "Stats";		} break;
    		case WorkoutFragment.VIEWTYPE_BPM_CHART: {	title = "BPM";			} break;
    		case WorkoutFragment.VIEWTYPE_PACE_CHART: {	title = "Pace";			} break;
    		case WorkoutFragment.VIEWTYPE_SPEED_CHART: {	title = "Speed";		} break;
    		case WorkoutFragment.VIEWTYPE_ELEVATION_CHART: {	title = "Elev";			} break;
    		case WorkoutFragment.VIEWTYPE_MAP: {	title = "Map";			} break;
    		case WorkoutFragment.VIEWTYPE_SUMMARYSTATS: {	title = "Stats";		} break;
    		case WorkoutFragment.VIEWTYPE_TIMEINZONES: {	title = "Zones";		} break;
    		case WorkoutFragment.VIEWTYPE_SPLITS: {	title = "Splits";		} break;
    		case WorkoutFragment.VIEWTYPE_VIDEO: {	title = "Video";		} break;
    		case WorkoutFragment.VIEWTYPE_BROWSER: {	title = "Browser";		} break;
    		case WorkoutFragment.VIEWTYPE_NOTES: {	title = "Notes";		} break;
    		case WorkoutFragment.VIEWTYPE_LAP: {	title = "Laps";			} break;
    		case WorkoutFragment.VIEWTYPE_PICTURE: {	title = "Picture";		} break;
    		case WorkoutFragment.VIEWTYPE_RECOVERY: {	title = "Recovery";		} break;
    		case WorkoutFragment.VIEWTYPE_ASSESSMENT: {	title = "Assessment";	} break;
    		case WorkoutFragment.VIEWTYPE_RESULTS_WORKOUT: {	title = "Workouts";		} break;
    		case WorkoutFragment.VIEWTYPE_RESULTS_SUMMARY: {	title = "Summary";		} break;
    		case WorkoutFragment.VIEWTYPE_RESULTS_BEST: {	title = "My Best";		} break;
    		case WorkoutFragment.VIEWTYPE_AD: {	title = "Week";			} break;
    		case WorkoutFragment.VIEWTYPE_COMPASS: {	title = "Compass";		} break;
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
			// With page 2 selected and slots 0 to 3 filled, slot 2 gets onSelected(true) and slots
			// 0, 1 and 3 get false. A slot that is still null receives nothing, so a page created
			// after the selection has not been told its state.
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

		// Scroll state and offsets are ignored; only the final selection is passed on.
		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    };
}
