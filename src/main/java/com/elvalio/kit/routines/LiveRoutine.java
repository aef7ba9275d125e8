/*
 * Drives one run of a Routine: the constructor wraps each RoutinePhase in a LiveRoutinePhase and
 * clears every routine trigger's fired flag, then processWorkoutEvent sends each incoming workout
 * event to a phase or segment handler. Those handlers stamp start and elapsed times read from the
 * delegate's clock, fire matching triggers (routine-level first, then the current segment's), and
 * notify the delegate. currentActivePhase indexes aryActivePhases and is shared by every phase and
 * segment lookup. In AUTOMATIC timing mode, timer events also advance through segments and phases
 * once a segment's duration is reached.
 */
package com.elvalio.kit.routines;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.workout.WorkoutEvent;

import java.util.ArrayList;

/**
 * Acts as the TriggerHandler passed to the current segment's trigger checks, so segment triggers
 * also end up in processTriggerAction.
 */
public class LiveRoutine implements RoutineTrigger.TriggerHandler
{
	private static final String TAG = "ActiveRoutine";

	//*********************************************
	// interface
	//*********************************************
	public interface LiveRoutineInterface {
		/**
		 * The Did notifications pass the plain RoutinePhase or RoutineSegment, not the live
		 * wrapper.
		 */
		void routinePhaseDidLaunch(RoutinePhase thePhase);
		void routinePhaseDidStart(RoutinePhase thePhase);
		void routinePhaseDidComplete(RoutinePhase thePhase);
		void routineSegmentDidLaunch(RoutineSegment theSegment);
		void routineSegmentDidStart(RoutineSegment theSegment);
		void routineSegmentTransitionDidComplete(RoutineSegment theSegment);
		void routineSegmentDidComplete(RoutineSegment theSegment);
		void routineSegmentDidChange(RoutineSegment theSegment);
		/**
		 * Read as seconds: phase and segment start times are stamped from it, and elapsed values
		 * are differences from it.
		 */
		float routineDidRequestElapsedTimeValue();
		float routineDidRequestElapsedDistanceValue();
		/**
		 * Reached at most once per trigger per run, through processTriggerAction.
		 */
		void routineDidRequestActionHandler(RoutineTrigger theTrigger);
	}

	//*********************************************
	// private variables
    //*********************************************
	private Context		context;
	/**
	 * Triggers are read from this object on every check, so their fired flags live on the Routine
	 * itself.
	 */
	private	Routine		routine;		// parent routine
    /**
     * One live wrapper per routine phase, in the routine's phase order.
     */
    ArrayList<RoutinePhase.LiveRoutinePhase> 	aryActivePhases;


	/**
	 * Phase and segment handlers call it without a null check, so it must be set before those
	 * events arrive.
	 */
	LiveRoutineInterface delegate;

	/**
	 * Only stored and returned here.
	 */
	String mainPhaseName;					// name of the set to show as the main set
	int	startingPhaseIndex;					// index of the phase that should start first
	/**
	 * Set when the last phase finishes under automatic timing; once true, no further segment
	 * completion runs.
	 */
	boolean complete;
	/**
	 * Java defaults it to 0, so the first phase is current until setCurrentPhase changes it; the
	 * getters treat -1 as no phase.
	 */
	int currentActivePhase;							// index into the aryActivePhases

    //*********************************************
    // public methods
    //*********************************************

    // constructor takes the routine to create the ActiveRoutine from
	public LiveRoutine( Context context, Routine theRoutine )
	{
		// Kept for reading the timing-mode setting in handleSegmentTimeElapsed.
		this.context = context.getApplicationContext();

		routine = theRoutine;
        //
		// todo -- object used in multiple routines?  needs copy
        //
		for (int i = 0; i < routine.getTriggerCount(); i++) {
			RoutineTrigger trigger = routine.getTriggerAtIndex(i);
			// Clears fired flags so that each trigger can fire once in this run.
			trigger.setHasBeenTriggered(false);
		}
        //
		complete = false;	// routine is not completed yet

		//***************************************************
		// create all the active objects from the set objects
		//***************************************************
		aryActivePhases = new ArrayList<>();
		int nSets = routine.getNumPhases();
		for( int nSet = 0; nSet < nSets; nSet++ )
		{
			RoutinePhase thePhase = routine.getPhase(nSet);
			// Inner-class instance, created on the phase it wraps.
			RoutinePhase.LiveRoutinePhase theActivePhase = thePhase.new LiveRoutinePhase(thePhase);
			aryActivePhases.add(theActivePhase);
		}
	}

	public void setDelegate( LiveRoutineInterface theDelegate )	{ delegate = theDelegate; }
	public Routine getRoutine() { return routine; }
	public String getRoutineName() { return routine.getName(); }
    public void setMainPhaseName(String strName)	{ mainPhaseName = strName; }
    public String getMainPhaseName()				{ return mainPhaseName; }

    float getTotalDurationTimeSeconds() { return routine.getTotalDurationSeconds();  }
    boolean    isComplete()   { return true; }

	/**
	 * Concatenates each phase's segment video URLs in phase order; duplicates are kept.
	 */
	public ArrayList<String> getVideoUrlsForRoutine()
	{
		ArrayList<String> aryVideoUrls = new ArrayList<String>();
		for( RoutinePhase.LiveRoutinePhase thePhase : aryActivePhases )
		{
			aryVideoUrls.addAll( thePhase.requestVideoUrlsForRoutineSegments() );
		}
		return aryVideoUrls;
	}

    //
    // phase management
    //

    public int getActivePhaseCount()	{ return aryActivePhases.size(); }
    
    public RoutinePhase.LiveRoutinePhase getPhase( int nIndex )
    {
    	return aryActivePhases.get(nIndex);
    }
	    
    /**
     * Linear scan that returns the first phase with an equal name, or null if none matches.
     */
    public RoutinePhase.LiveRoutinePhase getPhaseByName( String strName ) // lookup a phase by name
    {
        RoutinePhase.LiveRoutinePhase thePhase = null;
    	for( int nIndex = 0; nIndex < aryActivePhases.size(); nIndex++ )
	    	{
    		RoutinePhase.LiveRoutinePhase thePhaseTest = aryActivePhases.get(nIndex);
	    	String strPhaseTestName = thePhaseTest.getName();
	    	if( strPhaseTestName.equals(strName) )
	    		{ thePhase = thePhaseTest; break; }
	    	}
    	return thePhase;
    }
	    
    public void setStartingPhaseIndex( int nIndex )	{ startingPhaseIndex = nIndex;	}
    /**
     * Uses index 0 unless setStartingPhaseIndex set another; an out-of-range index makes the list
     * lookup throw.
     */
    public RoutinePhase.LiveRoutinePhase getStartingPhase( )
    {
    	return aryActivePhases.get(startingPhaseIndex);
    }
    
    public void	setCurrentPhase( RoutinePhase.LiveRoutinePhase thePhase)
    {
	    // A phase not in this list gives -1 and leaves the current index unchanged.
	    int idx = aryActivePhases.indexOf(thePhase);  // save the index for quick lookups
	    if( idx >= 0 ) currentActivePhase = idx;
	}
    
    public RoutinePhase.LiveRoutinePhase getCurrentPhase( )
    {
    	RoutinePhase.LiveRoutinePhase theActivePhase = null;
    	if( currentActivePhase != -1 ) theActivePhase = aryActivePhases.get(currentActivePhase);
    	return theActivePhase;
    }
    
    public RoutinePhase.LiveRoutinePhase getNextPhase( )
    {
    	RoutinePhase.LiveRoutinePhase theActivePhase = null;
    	if( currentActivePhase != -1 )
    		{
    		// With 3 phases and current index 2 there is no next phase, so null is returned.
    		if( currentActivePhase < (aryActivePhases.size() - 1) ) // if it is < the index of the last element
    			theActivePhase = aryActivePhases.get(currentActivePhase + 1);
    		}
    	return theActivePhase;
    }
    
    RoutinePhase.LiveRoutinePhase getPreviousPhase( )
    {
    	RoutinePhase.LiveRoutinePhase theActivePhase = null;
    	if( currentActivePhase != -1 )
    		{
    		if( currentActivePhase > 0 ) 							// if it is > the index of the first element
    			theActivePhase = aryActivePhases.get(currentActivePhase - 1);
        	}
    	return theActivePhase;
    }

	/**
	 * Stores phase-relative time: routine clock 95s with phase start 60s gives 35s. Nothing
	 * happens until handlePhaseStarted has run.
	 */
	void handlePhaseTimeElapsed() {
		RoutinePhase.LiveRoutinePhase theLivePhase = getCurrentPhase();
		if (theLivePhase.hasStarted()) {
			float routineTimeElapsed = delegate.routineDidRequestElapsedTimeValue();
			float phaseStartingSeconds = theLivePhase.getStartingSeconds();
			float phaseTimeElapsed = routineTimeElapsed - phaseStartingSeconds;
			theLivePhase.setElapsedSeconds(phaseTimeElapsed);
		}
	}

	void handlePhaseLaunched() {
		RoutinePhase.LiveRoutinePhase theLivePhase = getCurrentPhase();
		checkTriggersForEvent(WorkoutEvent.WorkoutEventType.ROUTINEPHASELAUNCHED);
		delegate.routinePhaseDidLaunch(theLivePhase.getRoutinePhase());
	}

	void handlePhaseStarted() {
		RoutinePhase.LiveRoutinePhase theLivePhase = getCurrentPhase();
		theLivePhase.startPhase();
		// Stamps the routine clock at start; later elapsed values subtract it.
		theLivePhase.setStartingSeconds(delegate.routineDidRequestElapsedTimeValue());
		checkTriggersForEvent(WorkoutEvent.WorkoutEventType.ROUTINEPHASESTARTED);
		delegate.routinePhaseDidStart(theLivePhase.getRoutinePhase());
	}


	void handlePhaseCompleted() {
		RoutinePhase.LiveRoutinePhase theLivePhase = getCurrentPhase();
		// Completion triggers fire only for a phase that had started, but the delegate is told in
		// either case.
		if (theLivePhase.hasStarted()) {
			// Stores the phase-relative time, as computed in handlePhaseTimeElapsed.
			theLivePhase.setElapsedSeconds(delegate.routineDidRequestElapsedTimeValue() - theLivePhase.getStartingSeconds());
			checkTriggersForEvent(WorkoutEvent.WorkoutEventType.ROUTINEPHASECOMPLETE);
		}
		delegate.routinePhaseDidComplete(theLivePhase.getRoutinePhase());
	}

    //
    // segment management
    //

    public RoutineSegment.LiveRoutineSegment getCurrentSegment( )
	{
		RoutineSegment.LiveRoutineSegment theActiveSegment = null;
		if( currentActivePhase != -1 ) {
			RoutinePhase.LiveRoutinePhase theActivePhase = getPhase(currentActivePhase);
			theActiveSegment = theActivePhase.getCurrentSegment();
		}
		return theActiveSegment;
	}

	/**
	 * Does nothing when there is no current phase; otherwise the delegate receives the segment
	 * read back from the phase after it was set.
	 */
	public void setCurrentSegment( RoutineSegment.LiveRoutineSegment theSegment )
	{
		if( currentActivePhase != -1 )
		{
			RoutinePhase.LiveRoutinePhase theActivePhase = getPhase(currentActivePhase);
			theActivePhase.setCurrentSegment(theSegment);

			RoutineSegment.LiveRoutineSegment theLiveSegment = getCurrentSegment();	// get the segment that just got set
			delegate.routineSegmentDidChange(theLiveSegment.getRoutineSegment());
		}
	}
	    
    public RoutineSegment.LiveRoutineSegment getNextSegment( )
    {
    	RoutineSegment.LiveRoutineSegment theActiveSegment = null;
    	if( currentActivePhase != -1 )
    		{
    		RoutinePhase.LiveRoutinePhase theActivePhase = getPhase(currentActivePhase);
			theActiveSegment = theActivePhase.getNextSegment();
    		}
    	return theActiveSegment;
    }
	    
    public RoutineSegment.LiveRoutineSegment getPreviousSegment(  )
    {
    	RoutineSegment.LiveRoutineSegment theActiveSegment = null;
    	if( currentActivePhase != -1 )
    		{
    		RoutinePhase.LiveRoutinePhase theActivePhase = getPhase(currentActivePhase);
			theActiveSegment = theActivePhase.getPreviousSegment();
    		}
    	return theActiveSegment;
    }

    void handleSegmentLaunched() {
		RoutineSegment.LiveRoutineSegment theLiveSegment = getCurrentSegment();
		// A fixed five-second transition is applied to every segment, overwriting any earlier
		// value.
		float segmentTransitionTime = 5f;
		theLiveSegment.setTransitionSeconds(segmentTransitionTime);	// set the transition seconds
		theLiveSegment.setElapsedSeconds(0.0f);
		theLiveSegment.resetStarted();								// ensure the segment has not started
		theLiveSegment.resetTransitionCompleted();					// ensure that transition times cases will trigger
		checkTriggersForEvent(WorkoutEvent.WorkoutEventType.ROUTINESEGMENTLAUNCHED);		// call the triggers
		delegate.routineSegmentDidLaunch(theLiveSegment.getRoutineSegment());
	}

	void handleSegmentStarted() {
		RoutineSegment.LiveRoutineSegment theLiveSegment = getCurrentSegment();	// get the current segment
		theLiveSegment.startSegment();	// start the segment
		// Stamps the routine clock so that handleSegmentTimeElapsed can compute segment-relative
		// time.
		theLiveSegment.setStartingSeconds(delegate.routineDidRequestElapsedTimeValue());
		checkTriggersForEvent(WorkoutEvent.WorkoutEventType.ROUTINESEGMENTSTARTED);		// call the triggers
		delegate.routineSegmentDidStart(theLiveSegment.getRoutineSegment());
	}


	void handleSegmentTransitionCompleted() {
		RoutineSegment.LiveRoutineSegment theLiveSegment = getCurrentSegment();
		theLiveSegment.setTransitionCompleted();
		checkTriggersForEvent(WorkoutEvent.WorkoutEventType.ROUTINESEGMENTTRANSITIONCOMPLETE);
		delegate.routineSegmentTransitionDidComplete(theLiveSegment.getRoutineSegment());
	}

	/**
	 * Example: segment started at routine time 100s, clock now 107s, so elapsed is 7s; with the 5s
	 * transition, the transition completes on this tick.
	 */
	void handleSegmentTimeElapsed() {
		RoutineSegment.LiveRoutineSegment theLiveSegment = getCurrentSegment();
		if (theLiveSegment.hasStarted()) {
			float routineTimeElapsed = delegate.routineDidRequestElapsedTimeValue();
			float segmentStartingSeconds = theLiveSegment.getStartingSeconds();
			float segmentTimeElapsed = routineTimeElapsed - segmentStartingSeconds;

			theLiveSegment.setElapsedSeconds(segmentTimeElapsed);
			// Only automatic mode completes transitions and advances segments here; in other modes
			// just the elapsed value is stored.
			if (RoutineManager.getRoutineTimingMode(context) == RoutineManager.RoutineTimingMode.AUTOMATIC) {
				float duration = theLiveSegment.getTotalDuration();
				if (duration > 60 || duration < 20) {
					DebugLog.i(TAG, "Duration > 60 seconds");
                }

                // transition handling
                float segmentTransitionSeconds = theLiveSegment.getTransitionSeconds();
                // The completed flag makes this fire once per segment, until the next
                // handleSegmentLaunched resets it.
                if (segmentTimeElapsed > segmentTransitionSeconds && !theLiveSegment.hasTransitionCompleted()) {
                    handleSegmentTransitionCompleted();
                }

				// With start 100s and duration 30s, completion runs on the first tick at or past
				// routine time 130s.
				if (segmentTimeElapsed >= duration && !complete) {
					handleSegmentCompleted();
					// Looks only within the current phase; null means the phase has no segments
					// left.
					RoutineSegment.LiveRoutineSegment theNextSegment = getNextSegment();
					if (theNextSegment == null) {
						handlePhaseCompleted();
						// Moves the current phase index to the next phase; after the last phase
						// the routine is marked complete.
						RoutinePhase.LiveRoutinePhase theNextPhase = getNextPhase();
						if (theNextPhase != null) {
							setCurrentPhase(theNextPhase);
						} else {
							complete = true;
						}
					} else {
						// Launch then start on the same tick, so the new segment's start time is
						// this tick's clock value and its transition flags are reset.
						setCurrentSegment(theNextSegment);
						handleSegmentLaunched();
						handleSegmentStarted();
                    }
				}
			}
		}
	}

	/**
	 * Segment triggers fire only if the segment had started; the delegate is notified regardless.
	 */
	void handleSegmentCompleted() {
		RoutineSegment.LiveRoutineSegment theLiveSegment = getCurrentSegment();
		if (theLiveSegment.hasStarted()) {
			checkTriggersForEvent(WorkoutEvent.WorkoutEventType.ROUTINESEGMENTCOMPLETE);
		}
		delegate.routineSegmentDidComplete(theLiveSegment.getRoutineSegment());
	}


	//
	// triggers
	//

    void checkTriggersForEvent( WorkoutEvent.WorkoutEventType  theEvent )
    {
		DebugLog.i(TAG, "checkTriggersForEvent(): " + theEvent);
        //
		// handle Routine events
        //
		int    nTriggers = routine.getTriggerCount();
		// Routine-level triggers match on event type alone; then the current segment checks the
		// same event, with this object as its handler.
		for( int nTrigger = 0; nTrigger < nTriggers; nTrigger++ )
		{
			RoutineTrigger theTrigger = routine.getTriggerAtIndex(nTrigger);
			WorkoutEvent.WorkoutEventType eventType = theTrigger.getEventType();
			if( eventType == theEvent )
			{
				processTriggerAction(theTrigger);
			}
		}
        //
		// handle Current Segment events
        //
		RoutineSegment.LiveRoutineSegment theCurrentSegment = getCurrentSegment();
		theCurrentSegment.checkTriggersForEvent(theEvent,this);
    }
    
    void checkTriggersForSecondsElapsed( int nSeconds )
    {
        //
		// handle Routine events
        //
		int    nTriggers = routine.getTriggerCount();
		for( int nTrigger = 0; nTrigger < nTriggers; nTrigger++ )
		{
			RoutineTrigger theTrigger = routine.getTriggerAtIndex(nTrigger);
			WorkoutEvent.WorkoutEventType eventType = theTrigger.getEventType();
			if( eventType == WorkoutEvent.WorkoutEventType.WORKOUTTIMER )
			{
				// The threshold is truncated: 30.7 becomes 30, so the trigger matches once elapsed
				// whole seconds reach 30. Every later tick also matches, but the fired flag allows
				// only one action.
				int    nThreshhold = (int) theTrigger.getThresholdValue();
				if( nThreshhold <= nSeconds )
				{
					processTriggerAction(theTrigger);
				}
			}
		}
        //
		// handle Current Segment events
        //
		RoutineSegment.LiveRoutineSegment theCurrentSegment = getCurrentSegment();
		theCurrentSegment.checkTriggersForSecondsElapsed(nSeconds,this);
    }
    
    void checkTriggersForDistanceElapsed( float fDistance )
    {
        //
		// handle Routine events
        //
		int    nTriggers = routine.getTriggerCount();
		for( int nTrigger = 0; nTrigger < nTriggers; nTrigger++ )
		{
			RoutineTrigger theTrigger = routine.getTriggerAtIndex(nTrigger);
			WorkoutEvent.WorkoutEventType eventType = theTrigger.getEventType();
			if( eventType == WorkoutEvent.WorkoutEventType.WORKOUTDISTANCE )
			{
				float    fThreshhold = theTrigger.getThresholdValue();
				// Compared as a float without truncation; like the timer case, it matches on every
				// later update, and the fired flag limits it to once.
				if( fThreshhold <= fDistance )
				{
					processTriggerAction(theTrigger);
				}
			}
		}
        //
		// handle Current Segment events
        //
		RoutineSegment.LiveRoutineSegment theCurrentSegment = getCurrentSegment();
		theCurrentSegment.checkTriggersForDistanceElapsed(fDistance,this);
    }

    //*********************************************
	// callbacks from trigger objects
    //*********************************************
	@Override
	public void processTriggerAction( RoutineTrigger theTrigger )
	{
		// A trigger that fired stays fired until a new LiveRoutine clears the flags; with no
		// delegate it is still marked fired, so its action is lost.
		if( !theTrigger.hasBeenTriggered )
		{
			theTrigger.setHasBeenTriggered(true);
			if( delegate != null )
			{
				delegate.routineDidRequestActionHandler(theTrigger);
			}
		}
	}

	//*********************************************
	// Workout Events
	//*********************************************
    public void processWorkoutEvent( WorkoutEvent theEvent )
    {
		DebugLog.i(TAG, "processWorkoutEvent: " + theEvent.getEventType());

		WorkoutEvent.WorkoutEventType eventType = theEvent.getEventType();

		// Phase and segment lifecycle events go to their handlers, which call the trigger checks
		// themselves; other types fall through to a plain trigger check.
		switch( eventType )
		{
			case ROUTINEPHASELAUNCHED:
                handlePhaseLaunched();
                break;
			case ROUTINEPHASESTARTED:
                handlePhaseStarted();
                break;
			case ROUTINEPHASECOMPLETE:
                handlePhaseCompleted();
                break;
			case ROUTINESEGMENTLAUNCHED:
                handleSegmentLaunched();
                break;
			case ROUTINESEGMENTSTARTED:
                handleSegmentStarted();
                break;
			case ROUTINESEGMENTCOMPLETE:
                handleSegmentCompleted();
                break;

			case WORKOUTPAUSED:
			{
				// Pausing changes no state here; elapsed values are recomputed from the delegate's
				// clock on the next timer event.
				break;
			}
			case WORKOUTRESUMED:
			{
                // The current phase and segment are started only if not yet started, so the first
                // resume acts as a start, while later resumes keep the original start times.
                RoutinePhase.LiveRoutinePhase thePhase = getCurrentPhase();
                if (thePhase != null && !thePhase.hasStarted()) {
                    handlePhaseStarted();
                }
                RoutineSegment.LiveRoutineSegment theSegment = getCurrentSegment();
                if (theSegment != null && !theSegment.hasStarted()) {
                    handleSegmentStarted();
                }
                break;
            }
            case WORKOUTTIMER: {
                if (delegate != null) {
                    // Truncated to whole seconds for the timer thresholds; the phase and segment
                    // handlers re-read the unrounded clock.
                    int seconds = (int) delegate.routineDidRequestElapsedTimeValue();
                    checkTriggersForSecondsElapsed(seconds);
                    // Runs after the trigger check; the segment handler may then complete the
                    // segment and move to the next segment or phase on this same tick.
                    handlePhaseTimeElapsed();
                    handleSegmentTimeElapsed();
                }
                break;
            }
            case WORKOUTDISTANCE: {
                if (delegate != null) {
                    float distance = delegate.routineDidRequestElapsedDistanceValue();
                    checkTriggersForDistanceElapsed(distance);
                }
                break;
            }
            default: {
                // Any event without a case here is only matched against triggers.
                checkTriggersForEvent(eventType);
                break;
            }
        }
    }
}
