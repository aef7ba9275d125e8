/*
 * Keeps one process-wide list of RoutineDef objects and, on first access, fills it with a fixed
 * set of assessment routines. Each routine's voice cues and recovery start are RoutineTrigger
 * entries keyed to a workout event, to elapsed seconds or to distance. getInstance builds the sole
 * instance lazily; its constructor creates the list and then calls createDefaultAssessments, so
 * the list is already populated before any caller can reach it. Each create…Assessment helper
 * starts from createRoutine, sets the routine's flags, attaches triggers in order and appends the
 * result through addRoutine. The remaining methods look up, remove, hide and reorder entries in
 * that shared list, and they recognise quick-start routines by data source rather than by name or
 * id.
 */
package com.elvalio.kit.routines;

import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.util.UnitsUtil;
import com.elvalio.kit.workout.WorkoutEvent;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Callers reach the list and the selected routine only through getInstance. The constructor is
 * private, so no second registry can be created from outside, and every lookup, deletion and
 * reorder acts on the same aryRoutines.
 */
public class RoutineDefinitions
{
   /**
    * Log tag passed to DebugLog. In this class it is used only by removeRoutinesForDataSource.
    */
   private static final String TAG = "RoutineDefinitions";


   // string constants to use for creating pre-canned routines, or for getting routines by type...
   public static final String kAssessmentID_BegCardio = "BegCardioAssess";
   /**
    * These ids replace the temporary id that createRoutine assigns, so callers can find a default
    * routine with getRoutineById without knowing when it was built.
    */
   public static final String kAssessmentID_AdvCardio = "AdvCardioAssess";
   public static final String kAssessmentID_CooperRunning = "CooperRunningAssess";
   public static final String kAssessmentID_CTSField = "CTSFieldAssess";
   /**
    * Used as a prefix rather than a whole id. The Rockport builder appends the workout type
    * number, so this one constant yields a separate id for each type passed in, e.g.
    * RockportWalkingAssess256 for type 256.
    */
   public static final String kAssessmentID_RockportWalking = "RockportWalkingAssess";
   /**
    * Also a prefix. Appending the type keeps the metric ids distinct from the non-metric ids built
    * for the same type, e.g. RockportWalkingAssessMetric128 beside RockportWalkingAssess128.
    */
   public static final String kAssessmentID_RockportWalkingOfMetric = "RockportWalkingAssessMetric";
   public static final String kAssessmentID_CP30Running = "CP30RunningAssess";
   public static final String kAssessmentID_CP30Cycling = "CP30CyclingAssess";
   public static final String kAssessmentID_CP30Cardio = "CP30CardioAssess";
   
   
   // singleton pattern...
   private static RoutineDefinitions instance = null;
   

   // query string that identifies the app used to access a webpage
   private final String APP_NAME_QUERY_STRING = "?App=" + AppBuild.getAppName().toLowerCase(Locale.US);
   

   /**
    * The registry itself, kept in insertion order. Every lookup scans it from the front and stops
    * at the first match, so the order of insertion decides which routine is returned when several
    * share a name or an id. The constructor creates it before any default is added, so it is not
    * null after construction.
    */
   private ArrayList<RoutineDef> aryRoutines = null;
   
   /**
    * Routine picked for launch. It starts null and changes only through setSelectedRoutine.
    * Deleting the same routine from aryRoutines does not clear this reference, because no delete
    * method touches it.
    */
   RoutineDef currRoutine;
   /**
    * Holds the quick-start routine while hideQuickStart has taken it out of the list.
    * showQuickStart appends it again and resets this to null. Only one routine fits here, so a
    * second hide that finds another quick-start routine overwrites the first reference.
    */
   RoutineDef hiddenRoutine;
   


   // can't use constructor to create object - must use static getInstance instead...
   private RoutineDefinitions()
   {
      // The list has to exist before createDefaultAssessments runs, because every builder ends
      // with addRoutine, which appends to aryRoutines. APP_NAME_QUERY_STRING is an instance field
      // initialiser, so it is also set before this body runs and the builders can use it.
      aryRoutines = new ArrayList<RoutineDef>();      
      createDefaultAssessments();
   }
   
   
   // 'singleton' pattern - to ensure there's only one object of this type...
   public static RoutineDefinitions getInstance()
   {
      // The first call builds the object, and with it every default assessment, so that call bears
      // the whole setup cost. Later calls return the same instance without rebuilding anything.
      if (instance == null)
      {
         instance = new RoutineDefinitions();
      }
      
      return (instance);
   }
   
   
   /**
    * Each call appends another full set of defaults, because addRoutine does not check for an
    * existing id or name. Outside testing mode it adds 12 routines in this order: beginner cardio,
    * advanced cardio, Cooper, six Rockport routines (non-metric then metric for types 128, 256 and
    * 512), and then the three CP30 tests. In testing mode the tester is put in front, giving 13.
    */
   public void createDefaultAssessments()
   {
      
    // the tester assessment is only added in testing mode...
      try
      {
          // The DeviceConfig lookup and the tester build share one try block with an empty catch.
          // Any exception thrown there is dropped and the standard assessments below are still
          // created. A tester build that fails before its addRoutine call leaves no tester in the
          // list.
          final DeviceConfig config = DeviceConfig.getInstance();
    		if (config.isTestingMode())
    		{
    		    createAssessmentTester();
    		}
      }
      catch(Exception ex)
      {
      }
      
      
      // create generic routines here...

      createBeginnerCardioAssessment();
      // The order of these calls is the order of the list, and the list order decides which
      // routine wins in the name and id lookups further down.
      createAdvancedCardioAssessment();
      createCooperRunningTestAssessment();
      
      // Each workout type gets a pair of Rockport routines: one with the plain distance figures
      // and one passed through milesToKilometers. The type number becomes the id suffix, so type
      // 128 yields RockportWalkingAssess128 and RockportWalkingAssessMetric128.
      createRockportWalkingTestAssessmentForWorkoutType(128);
      createRockportWalkingTestAssessmentOfMetricForWorkoutType(128);

      
      createRockportWalkingTestAssessmentForWorkoutType(256);
      createRockportWalkingTestAssessmentOfMetricForWorkoutType(256);

      
      createRockportWalkingTestAssessmentForWorkoutType(512);
      createRockportWalkingTestAssessmentOfMetricForWorkoutType(512);

      
      // The three CP30 builders use the same cue keys, cue times and 1800-second duration. They
      // differ in workout type (128, 2 and 1), id, info URL and local resource file.
      createCP30RunningTestAssessment();
      createCP30CyclingTestAssessment();
      createCP30CardioTestAssessment();

   }
   

   // adds a fake assessment for testing
   private void createAssessmentTester()
   {
      String name = "";
      int type = -1;

      // With a 30-second duration, the timed cues at 1 and 15 seconds and the STARTRECOVERY
      // trigger at 30 all fall within the run, so the whole trigger sequence can be exercised
      // quickly.
      int durationInSeconds = 30;
      
      name = "Assessment Test";
      type = 1;
      // createRoutine gives the routine a TEMP-plus-milliseconds id, and setId below replaces it.
      // That is why no default routine in the list carries a TEMP id.
      RoutineDef routine = createRoutine(name);
      routine.setWorkoutType( type );
      routine.setDurationInSeconds(durationInSeconds);
      routine.setAssessment(true);
      // This is the same id as the beginner cardio routine. The tester is appended first, so in
      // testing mode getRoutineById and deleteRoutineById with this id reach the tester rather
      // than the beginner routine.
      routine.setId(kAssessmentID_BegCardio);
      routine.setRequiresHrData(true);
      // The tester shares the beginner routine's HR requirement, HR-zone, resting-HR and 0.75
      // effort settings, but it requires speed data where the beginner routine does not.
      routine.setRequiresSpeedData(true);
      routine.setMinimumRequiredDistance(0.25f);
      routine.setVO2MaxCalcMethod(RoutineDef.ROUTINE_VO2MAX_CALCMETHOD_DIGIFIT);
      routine.setShowPostWorkoutAssessmentResults(true);
      routine.setShouldCreateHeartZonesFromMaxHr(true);
      routine.setShouldCalcRestingHr(true);
      routine.setEffortAdjustmentFactor(0.75f);
      // For an app name of MyApp the link ends in ?App=myapp. The lowercasing uses Locale.US, so
      // the query value does not change with the device locale.
      routine.setRoutineInfoURL("http://www.routines.example/phone/beginner-cardio.html" + APP_NAME_QUERY_STRING);
      routine.setRoutineInfoResource("assessment_digifit_advanced_cardiotest.html");
      routine.setShouldSuppressStandardVoiceAlerts(true);
      
      
      RoutineTrigger theTrigger;
      
      
      // ------------- first sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTLAUNCHED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      // The content strings are borrowed from other routines (ADVANCED1, COOPER2, ADVANCED22).
      // Whatever each string resolves to elsewhere also applies to the tester, so changing one of
      // those keys affects both routines.
      theTrigger.setActionContent("ADVANCED1");
      routine.addTrigger(theTrigger);

      // ------------- second sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      // 1.0f * (float)1 is just 1.0. Timer thresholds use the same seconds scale as
      // durationInSeconds; the Cooper and CP30 routines set their final cue directly from that
      // variable.
      theTrigger.setThresholdValue( 1.0f * (float)1 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("COOPER2");
      routine.addTrigger(theTrigger);
      
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)15 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED22");
      routine.addTrigger(theTrigger);
      
      // ------------- start recovery facet ------------------------
      
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      // Recovery here is started by a timer trigger, not by the duration setting itself. With a
      // 30-second duration the two coincide.
      theTrigger.setThresholdValue((float)30);
      theTrigger.setActionType( RoutineTrigger.ActionType.STARTRECOVERY);
      routine.addTrigger(theTrigger);
      
      // -------------   recovery completion facet ------------------------
      theTrigger = new RoutineTrigger();
      // No threshold is set on event-only triggers such as WORKOUTLAUNCHED, RECOVERYSTARTED and
      // RECOVERYENDED. Only the timer and distance triggers in this class receive one.
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.RECOVERYENDED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE );
      theTrigger.setActionContent("STD_RECOVERY_COMPLETE");
      routine.addTrigger(theTrigger);


      
      // Nothing enters the list until this call, so an exception in any setter above leaves no
      // half-built routine behind.
      addRoutine( routine );
      
   }   
   
   
   
   /**
    * Builds a 600-second routine with a launch cue and 21 timed cues from 1 to 600 seconds at
    * uneven spacing. Recovery starts at 606 seconds, followed by a completion cue. Unlike the
    * Cooper, Rockport and CP30 routines, it adds no RECOVERYSTARTED cue.
    */
   private void createAdvancedCardioAssessment()
   {
      String name = "";
      int type = -1;

      
      // The final ADVANCED22 cue lands exactly on this 600-second value, but as a literal. Both
      // that cue and the 606 recovery threshold have to be edited by hand if the duration changes.
      int durationInSeconds = 10 * 60;   // 10 minutes * 60 secs/min
      
      
      name = "Advanced Cardio";
      type = 1;
      RoutineDef routine = createRoutine(name);
      routine.setWorkoutType( type );
      routine.setDurationInSeconds(durationInSeconds);
      routine.setAssessment(true);
      routine.setId(kAssessmentID_AdvCardio);
      routine.setRequiresHrData(true);
      routine.setRequiresSpeedData(false);
      // The minimum distance is 0.35 here, against 0.25 for the beginner routine and the tester.
      // Speed data is not required, so this minimum is the only distance condition the routine
      // sets.
      routine.setMinimumRequiredDistance(0.35f);
      routine.setVO2MaxCalcMethod(RoutineDef.ROUTINE_VO2MAX_CALCMETHOD_DIGIFIT);
      routine.setShowPostWorkoutAssessmentResults(true);
      routine.setShouldCreateHeartZonesFromMaxHr(true);
      routine.setShouldCalcRestingHr(true);
      routine.setRoutineInfoURL("http://www.routines.example/phone/advanced-cardio-assessment.html" + APP_NAME_QUERY_STRING);
      routine.setRoutineInfoResource("assessment_digifit_advanced_cardiotest.html");
      routine.setShouldSuppressStandardVoiceAlerts(true);
      
      RoutineTrigger theTrigger;
      
      
      // ------------- first sentence ------------------------
      theTrigger = new RoutineTrigger();
      // The launch cue comes before the 1-second timer cue. The other assessments open with the
      // same launch-then-one-second pair.
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTLAUNCHED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED1");
      routine.addTrigger(theTrigger);

      // ------------- second sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      // The timer thresholds rise in the order they are added: 1, 42, 86, 129, 167, 214, 258, 280,
      // 300, 324, 344, 387, 430, 452, 472, 501, 516, 540, 560, 585 and 600. Each key number is one
      // more than the one before it.
      theTrigger.setThresholdValue( 1.0f * (float)1 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED2");
      routine.addTrigger(theTrigger);
      
      
      // ------------- third sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)42 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED3");
      routine.addTrigger(theTrigger);
      
      
      // ------------- fourth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)86 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED4");
      routine.addTrigger(theTrigger);
      
      
      
      // ------------- fifth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)129 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED5");
      routine.addTrigger(theTrigger);
      
      
      // ------------- sixth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)167 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED6");
      routine.addTrigger(theTrigger);
      
      
      // ------------- seventh sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)214 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED7");
      routine.addTrigger(theTrigger);
      
      
      // ------------- eigth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)258 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED8");
      routine.addTrigger(theTrigger);
      
      
      // ------------- ninth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)280 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED9");
      routine.addTrigger(theTrigger);
      
      

      // ------------- tenth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)300 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED10");
      routine.addTrigger(theTrigger);
      
      
      // ------------- eleventh sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)324 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED11");
      routine.addTrigger(theTrigger);
      
      
      // ------------- twelfth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)344 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED12");
      routine.addTrigger(theTrigger);
      
      
      // ------------- thirteenth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)387 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED13");
      routine.addTrigger(theTrigger);

      
      // ------------- fourteenth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)430 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED14");
      routine.addTrigger(theTrigger);
      
      
      
      // ------------- fifteenth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)452 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED15");
      routine.addTrigger(theTrigger);
      
      
      // ------------- sixteenth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)472 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED16");
      routine.addTrigger(theTrigger);
      
      
      // ------------- seventeenth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)501 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED17");
      routine.addTrigger(theTrigger);
      
      
      // ------------- eighteenth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)516 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED18");
      routine.addTrigger(theTrigger);
      
      
      // ------------- nineteenth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)540 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED19");
      routine.addTrigger(theTrigger);
      
      // ------------- twentyeth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)560 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED20");
      routine.addTrigger(theTrigger);
      
      
      // ------------- twentyeth-first sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)585 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED21");
      routine.addTrigger(theTrigger);
      
      // ------------- twentyeth-second sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      // 600 equals durationInSeconds but is written out. Only the Cooper and CP30 builders tie
      // their last cue to the duration variable.
      theTrigger.setThresholdValue( 1.0f * (float)600 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ADVANCED22");
      routine.addTrigger(theTrigger);

      
      // ------------- start recovery facet ------------------------
      
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      // Recovery starts 6 seconds after the last cue at 600, which leaves room for that cue before
      // recovery begins. The 606 is a literal and does not follow durationInSeconds.
      theTrigger.setThresholdValue((float)606);
      theTrigger.setActionType( RoutineTrigger.ActionType.STARTRECOVERY);
      routine.addTrigger(theTrigger);
      
      // -------------   recovery completion facet ------------------------
      theTrigger = new RoutineTrigger();
      // The completion cue uses the shared STD_RECOVERY_COMPLETE content. Every default assessment
      // attaches that content to RECOVERYENDED.
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.RECOVERYENDED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE );
      theTrigger.setActionContent("STD_RECOVERY_COMPLETE");
      routine.addTrigger(theTrigger);
      
      
      
      addRoutine( routine );
      
   }
   
   
   

   /**
    * Builds a 450-second routine with a launch cue and 15 timed cues from 1 to 450 seconds.
    * Recovery starts at 456 seconds, followed by a completion cue. Like the advanced routine, it
    * has no RECOVERYSTARTED cue.
    */
   private void createBeginnerCardioAssessment()
   {
      String name = "";
      int type = -1;

      
      // The last timed cue, BEGINNER16, is at 450. Recovery starts at 456, the same 6-second gap
      // the advanced routine leaves between 600 and 606.
      int durationInSeconds = 450;   // 7.5 minutes * 60 secs/min
      
      
      name = "Beginner Cardio";
      type = 1;
      RoutineDef routine = createRoutine(name);
      routine.setWorkoutType( type );
      routine.setDurationInSeconds(durationInSeconds);
      routine.setAssessment(true);
      routine.setId(kAssessmentID_BegCardio);
      routine.setRequiresHrData(true);
      routine.setRequiresSpeedData(false);
      routine.setMinimumRequiredDistance(0.25f);
      routine.setVO2MaxCalcMethod(RoutineDef.ROUTINE_VO2MAX_CALCMETHOD_DIGIFIT);
      routine.setShowPostWorkoutAssessmentResults(true);
      routine.setShouldCreateHeartZonesFromMaxHr(true);
      routine.setShouldCalcRestingHr(true);
      // The 0.75 effort adjustment factor is set only here and in the tester. The other defaults
      // keep whatever a new RoutineDef holds.
      routine.setEffortAdjustmentFactor(0.75f);
      routine.setRoutineInfoURL("http://www.routines.example/phone/beginner-cardio.html" + APP_NAME_QUERY_STRING);
      routine.setRoutineInfoResource("assessment_digifit_beginner_cardiotest.html");
      routine.setShouldSuppressStandardVoiceAlerts(true);
      
      RoutineTrigger theTrigger;
      
      
      // ------------- first sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTLAUNCHED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("BEGINNER1");
      routine.addTrigger(theTrigger);

      // ------------- second sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)1 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("BEGINNER2");
      routine.addTrigger(theTrigger);
      
      
      // ------------- third sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      // The timed cues fall at 1, 50, 100, 150, 190, 200, 230, 250, 300, 330, 350, 380, 400, 430
      // and 450 seconds, in the order they are added.
      theTrigger.setThresholdValue( 1.0f * (float)50 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("BEGINNER3");
      routine.addTrigger(theTrigger);
      
      
      // ------------- fourth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)100 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("BEGINNER4");
      routine.addTrigger(theTrigger);
      
      
      
      // ------------- fifth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)150 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("BEGINNER5");
      routine.addTrigger(theTrigger);
      
      
      // ------------- sixth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)190 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("BEGINNER6");
      routine.addTrigger(theTrigger);
      
      
      // ------------- seventh sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)200 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("BEGINNER7");
      routine.addTrigger(theTrigger);
      
      
      // ------------- eigth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)230 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("BEGINNER8");
      routine.addTrigger(theTrigger);
      
      
      // ------------- ninth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)250 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("BEGINNER9");
      routine.addTrigger(theTrigger);
      
      

      // ------------- tenth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)300 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("BEGINNER10");
      routine.addTrigger(theTrigger);
      
      
      // ------------- eleventh sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)330 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("BEGINNER11");
      routine.addTrigger(theTrigger);
      
      
      // ------------- twelfth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)350 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("BEGINNER12");
      routine.addTrigger(theTrigger);
      
      
      // ------------- thirteenth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)380 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("BEGINNER13");
      routine.addTrigger(theTrigger);

      
      // ------------- fourteenth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)400 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("BEGINNER14");
      routine.addTrigger(theTrigger);
      
      
      
      // ------------- fifteenth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)430 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("BEGINNER15");
      routine.addTrigger(theTrigger);
      
      
      // ------------- sixteenth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)450 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("BEGINNER16");
      routine.addTrigger(theTrigger);
      
      

      // -------------  start recovery facet ------------------------
      
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      // 456 is a literal set 6 seconds past the 450-second duration and does not follow
      // durationInSeconds. If the duration were changed to 500, recovery would still start at 456,
      // so the two values have to be changed together.
      theTrigger.setThresholdValue((float)456);
      theTrigger.setActionType( RoutineTrigger.ActionType.STARTRECOVERY);
      routine.addTrigger(theTrigger);
      
      // -------------   recovery completion facet ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.RECOVERYENDED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE );
      theTrigger.setActionContent("STD_RECOVERY_COMPLETE");
      routine.addTrigger(theTrigger);
      
      
      
      
      addRoutine( routine );
      
   }
   
   
   
   /**
    * Builds a 720-second routine. Both the final cue and the recovery start follow
    * durationInSeconds, and the routine has both RECOVERYSTARTED and RECOVERYENDED cues.
    */
   private void createCooperRunningTestAssessment()
   {
      String name = "";
      int type = -1;
      
      
      int durationInSeconds = 12 * 60;   // 60 * 12 minutes
      name = "Cooper Running Test";
      
      // Type 128 is also used by the CP30 running test and by the first pair of Rockport routines.
      // No HR requirement or minimum distance is set here, so both keep whatever a new RoutineDef
      // holds.
      type = 128;
      RoutineDef routine = createRoutine(name);
      routine.setWorkoutType( type );
      routine.setDurationInSeconds(durationInSeconds);
      routine.setAssessment(true);
      routine.setId(kAssessmentID_CooperRunning);
      routine.setShouldSuppressStandardVoiceAlerts(true);
      // This is the only default routine using the COOPER VO2 max method. Resting HR is not
      // calculated, unlike the beginner and advanced cardio routines, which set it to true.
      routine.setVO2MaxCalcMethod(RoutineDef.ROUTINE_VO2MAX_CALCMETHOD_COOPER);
      routine.setShowPostWorkoutAssessmentResults(true);
      routine.setShouldCreateHeartZonesFromMaxHr(true);
      routine.setShouldCalcRestingHr(false);
      routine.setRoutineInfoURL("http://www.routines.example/phone/cooper-assessment.html" + APP_NAME_QUERY_STRING);
      routine.setRoutineInfoResource("assessment_cooper_runningtest.html");
      routine.setRequiresSpeedData(true);
      
      RoutineTrigger theTrigger;
      
      
      // ------------- first sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTLAUNCHED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("COOPER1");
      routine.addTrigger(theTrigger);
      
      
      // ------------- second sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)1 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("COOPER2");
      routine.addTrigger(theTrigger);
      
      
      // ------------- third sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      // The intermediate cues fall at 60, 180, 360, 540 and 660 seconds. With the 720-second
      // duration, COOPER7 at 660 leaves one minute before COOPER8.
      theTrigger.setThresholdValue( 1.0f * (float)60 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("COOPER3");
      routine.addTrigger(theTrigger);
      
      
      // ------------- fourth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)180 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("COOPER4");
      routine.addTrigger(theTrigger);
      
      
      // ------------- fifth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)360 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("COOPER5");
      routine.addTrigger(theTrigger);
      
      
      // ------------- sixth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)540 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("COOPER6");
      routine.addTrigger(theTrigger);
      
      
      // ------------- seventh sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)660 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("COOPER7");
      routine.addTrigger(theTrigger);
      
      
      // ------------- eigth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      // The final cue and the recovery start both use the duration variable itself, so changing
      // durationInSeconds moves both together. The intermediate cues stay at fixed seconds.
      theTrigger.setThresholdValue( 1.0f * (float)durationInSeconds );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("COOPER8");
      routine.addTrigger(theTrigger);
      
      // -------------  start recovery facet ------------------------
      
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      // STARTRECOVERY shares the 720-second threshold with COOPER8 and is added right after it.
      // Both are tied to the same variable, so they stay together if the duration changes.
      theTrigger.setThresholdValue((float)durationInSeconds);
      theTrigger.setActionType( RoutineTrigger.ActionType.STARTRECOVERY);
      routine.addTrigger(theTrigger);
      
      // -------------   recovery start facet ------------------------
      theTrigger = new RoutineTrigger();
      // The recovery-start cue is keyed to the event rather than to a time, so it is independent
      // of which trigger started recovery.
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.RECOVERYSTARTED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("STD_RECOVERY_STARTED");
      routine.addTrigger(theTrigger);
      
      // -------------   recovery completion facet ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.RECOVERYENDED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE );
      theTrigger.setActionContent("STD_RECOVERY_COMPLETE");
      routine.addTrigger(theTrigger);
      
      
      
      addRoutine( routine );
      
   }

   
   /**
    * Builds one Rockport routine for the workout type it is given. The constructor calls it with
    * types 128, 256 and 512, producing three routines that differ only in type and id. Its cues
    * after the first second are driven by distance rather than time.
    */
   private void createRockportWalkingTestAssessmentForWorkoutType(int type)
   {
      String name = "";

      
      // The duration is set to 600 seconds, but no timer trigger in this routine reads it.
      // Recovery is started by the 1.0 distance trigger instead.
      int durationInSeconds = 10 * 60;   // 10 minutes * 60 secs/min
      
      
      
      name = "Rockport Walking Test";
      RoutineDef routine = createRoutine(name);
      routine.setWorkoutType( type );
      routine.setDurationInSeconds(durationInSeconds);
      routine.setAssessment(true);
      // With the "%s%d" pattern, type 512 gives the id RockportWalkingAssess512. The same prefix
      // is used for all three types, so the suffix is the only difference between the ids.
      routine.setId(String.format("%s%d", kAssessmentID_RockportWalking, type));
      routine.setShouldSuppressStandardVoiceAlerts(true);
      routine.setVO2MaxCalcMethod(RoutineDef.ROUTINE_VO2MAX_CALCMETHOD_KLINE);
      routine.setShowPostWorkoutAssessmentResults(true);
      routine.setShouldCalcRestingHr(false);
      // 0.99 sits just below the 1.0 distance at which both ROCKPORT7 and the recovery start are
      // triggered.
      routine.setMinimumRequiredDistance(0.99f);
      routine.setRoutineInfoURL("http://www.routines.example/phone/rockport-walking-test.html" + APP_NAME_QUERY_STRING);
      routine.setRoutineInfoResource("assessment_rockport_walkingtest.html");
      routine.setShouldCreateHeartZonesFromMaxHr(true);
      routine.setRequiresHrData(true);
      routine.setRequiresSpeedData(true);
      
      
      RoutineTrigger theTrigger;
      
      
      // ------------- first sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTLAUNCHED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ROCKPORT1");
      routine.addTrigger(theTrigger);
      

   
      // ------------- second sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)1 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ROCKPORT2");
      routine.addTrigger(theTrigger);
      
      // ------------- third sentence ------------------------
      theTrigger = new RoutineTrigger();
      // The distance cues fall at 0.25, 0.5, 0.75, 0.9 and 1.0. The metric builder passes the same
      // figures through milesToKilometers, which treats these plain values as miles.
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTDISTANCE);
      theTrigger.setThresholdValue( 1.0f * 0.25f );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ROCKPORT3");
      routine.addTrigger(theTrigger);
      
      
      // ------------- fourth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTDISTANCE);
      theTrigger.setThresholdValue( 1.0f * 0.5f );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ROCKPORT4");
      routine.addTrigger(theTrigger);
      
      
      // ------------- fifth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTDISTANCE);
      theTrigger.setThresholdValue( 1.0f * 0.75f );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ROCKPORT5");
      routine.addTrigger(theTrigger);
      
      
      // ------------- sixth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTDISTANCE);
      theTrigger.setThresholdValue( 1.0f * 0.9f );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ROCKPORT6");
      routine.addTrigger(theTrigger);
      
      
      // ------------- seventh sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTDISTANCE);
      theTrigger.setThresholdValue( 1.0f * 1.0f );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ROCKPORT7");
      routine.addTrigger(theTrigger);
      
      
      // -------------  start recovery facet ------------------------
      theTrigger = new RoutineTrigger();
      // STARTRECOVERY uses the same 1.0 distance as ROCKPORT7 and is added right after it, so
      // recovery begins at the point where the final distance cue fires.
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTDISTANCE);
      theTrigger.setThresholdValue(1.0f);
      theTrigger.setActionType( RoutineTrigger.ActionType.STARTRECOVERY);
      routine.addTrigger(theTrigger);
      
      // -------------   recovery start facet ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.RECOVERYSTARTED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("STD_RECOVERY_STARTED");
      routine.addTrigger(theTrigger);
      
      // -------------   recovery completion facet ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.RECOVERYENDED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE );
      theTrigger.setActionContent("STD_RECOVERY_COMPLETE");
      routine.addTrigger(theTrigger);
      
      
      
      addRoutine( routine );
      
   }

   // same as the Rockport walking test, with distances converted to kilometers
   private void createRockportWalkingTestAssessmentOfMetricForWorkoutType(int type)
   {
      String name = "";

      
      int durationInSeconds = 10 * 60;   // 10 minutes * 60 secs/min
      
      
      
      // All six Rockport routines carry this name. getRoutineByDesc, doesRoutineExist and
      // deleteRoutineByDesc with "Rockport Walking Test" therefore reach the first one added, the
      // non-metric type-128 routine.
      name = "Rockport Walking Test";
      RoutineDef routine = createRoutine(name);
      routine.setWorkoutType( type );
      routine.setDurationInSeconds(durationInSeconds);
      routine.setAssessment(true);
      // For example, type 256 gives RockportWalkingAssessMetric256. The metric prefix itself ends
      // in Metric, so the type number follows it directly.
      routine.setId(String.format("%s%d", kAssessmentID_RockportWalkingOfMetric, type));
      routine.setShouldSuppressStandardVoiceAlerts(true);
      routine.setVO2MaxCalcMethod(RoutineDef.ROUTINE_VO2MAX_CALCMETHOD_KLINE);
      routine.setShowPostWorkoutAssessmentResults(true);
      routine.setShouldCalcRestingHr(false);
      // With the standard factor of 1.609344 kilometres per mile, 0.99 becomes about 1.593. That
      // keeps the minimum just below the converted 1.0-mile trigger, as in the non-metric routine.
      routine.setMinimumRequiredDistance(UnitsUtil.milesToKilometers(0.99f));
      routine.setRoutineInfoURL("http://www.routines.example/phone/rockport-walking-test.html" + APP_NAME_QUERY_STRING);
      routine.setRoutineInfoResource("assessment_rockport_walkingtest.html");
      routine.setShouldCreateHeartZonesFromMaxHr(true);
      routine.setRequiresHrData(true);
      routine.setRequiresSpeedData(true);
      
      
      RoutineTrigger theTrigger;
      
      
      // ------------- first sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTLAUNCHED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ROCKPORT1");
      routine.addTrigger(theTrigger);
      
      
      
      // ------------- second sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( UnitsUtil.milesToKilometers(1.0f) );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ROCKPORT2");
      routine.addTrigger(theTrigger);
      
      // ------------- third sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTDISTANCE);
      // With the standard factor, the distance cues at 0.25, 0.5, 0.75, 0.9 and 1.0 miles become
      // about 0.402, 0.805, 1.207, 1.448 and 1.609 kilometres.
      theTrigger.setThresholdValue( UnitsUtil.milesToKilometers(0.25f) );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ROCKPORT3");
      routine.addTrigger(theTrigger);
      
      
      // ------------- fourth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTDISTANCE);
      theTrigger.setThresholdValue( UnitsUtil.milesToKilometers(0.5f) );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ROCKPORT4");
      routine.addTrigger(theTrigger);
      
      
      // ------------- fifth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTDISTANCE);
      theTrigger.setThresholdValue( UnitsUtil.milesToKilometers(0.75f) );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ROCKPORT5");
      routine.addTrigger(theTrigger);
      
      
      // ------------- sixth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTDISTANCE);
      theTrigger.setThresholdValue( UnitsUtil.milesToKilometers(0.9f) );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ROCKPORT6");
      routine.addTrigger(theTrigger);
      
      
      // ------------- seventh sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTDISTANCE);
      theTrigger.setThresholdValue( UnitsUtil.milesToKilometers(1.0f) );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("ROCKPORT7");
      routine.addTrigger(theTrigger);
      
      
      // -------------  start recovery facet ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTDISTANCE);
      // This threshold and ROCKPORT7's both come from milesToKilometers(1.0f), so recovery starts
      // at exactly the same converted distance as the last cue.
      theTrigger.setThresholdValue(UnitsUtil.milesToKilometers(1.0f));
      theTrigger.setActionType( RoutineTrigger.ActionType.STARTRECOVERY);
      routine.addTrigger(theTrigger);
      
      // -------------   recovery start facet ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.RECOVERYSTARTED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("STD_RECOVERY_STARTED");
      routine.addTrigger(theTrigger);
      
      // -------------   recovery completion facet ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.RECOVERYENDED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE );
      theTrigger.setActionContent("STD_RECOVERY_COMPLETE");
      routine.addTrigger(theTrigger);
      
      
      
      addRoutine( routine );
      
   }

   /**
    * Builds an 1800-second routine. It has a launch cue and timed cues at 1, 300, 600, 900, 1200,
    * 1500 and 1740 seconds, with the last cue and the recovery start at the full duration.
    * Recovery has both start and completion cues.
    */
   private void createCP30RunningTestAssessment()
   {
      String name = "";
      int type = -1;
      
      
      int durationInSeconds = 30 * 60;   // 30 minutes * 60 secs/min
      
      
      
      name = "CP30 Running Test";
      // Type 128 is shared with the Cooper routine and the first Rockport pair. Lookups by type
      // would need more than the type value to tell these routines apart.
      type = 128;
      RoutineDef routine = createRoutine(name);
      routine.setWorkoutType( type );
      routine.setDurationInSeconds(durationInSeconds);
      routine.setAssessment(true);
      routine.setId(kAssessmentID_CP30Running);
      routine.setShouldSuppressStandardVoiceAlerts(true);
      routine.setRoutineInfoURL("http://www.routines.example/phone/cp30-running.html" + APP_NAME_QUERY_STRING);
      routine.setRoutineInfoResource("assessment_cp30_lthr_runningtest.html");
      routine.setShowPostWorkoutAssessmentResults(true);
      // The CP30 routines use the LACTATETHRESHOLD VO2 max method and build heart zones from
      // lactate threshold. None of the three calls setShouldCreateHeartZonesFromMaxHr, so that
      // flag keeps RoutineDef's initial value.
      routine.setVO2MaxCalcMethod(RoutineDef.ROUTINE_VO2MAX_CALCMETHOD_LACTATETHRESHOLD);
      routine.setShouldCalcRestingHr(false);
      routine.setShouldCreateHeartZonesFromLactateThreshold(true);
      routine.setRequiresSpeedData(false);
      routine.setRequiresHrData(true);
      
      RoutineTrigger theTrigger;
      
      
      // ------------- first sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTLAUNCHED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-1");
      routine.addTrigger(theTrigger);
      
      
      // ------------- second sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)1 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-2");
      routine.addTrigger(theTrigger);
      
      
      // ------------- third sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)300 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-3");
      routine.addTrigger(theTrigger);
      
      
      // ------------- fourth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)600 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-4");
      routine.addTrigger(theTrigger);
      
      
      // ------------- fifth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)900 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-5");
      routine.addTrigger(theTrigger);
      
      // ------------- sixth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)1200 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-6");
      routine.addTrigger(theTrigger);
      
      
      // ------------- seventh sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)1500 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-7");
      routine.addTrigger(theTrigger);
      
      
      // ------------- eigth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      // 1740 is 60 seconds before the 1800-second end, so CP30-8 and CP30-9 are one minute apart.
      theTrigger.setThresholdValue( 1.0f * (float)1740 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-8");
      routine.addTrigger(theTrigger);
      
      
      // ------------- ninth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      // The ninth cue and the following STARTRECOVERY both take durationInSeconds, as in the
      // Cooper routine, so changing the duration moves both of them. The earlier cue times are
      // literals.
      theTrigger.setThresholdValue( 1.0f * (float)durationInSeconds );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-9");
      routine.addTrigger(theTrigger);
      
      // -------------  start recovery facet ------------------------
      
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue((float)durationInSeconds);
      theTrigger.setActionType( RoutineTrigger.ActionType.STARTRECOVERY);
      routine.addTrigger(theTrigger);
      
      // -------------   recovery start facet ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.RECOVERYSTARTED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("STD_RECOVERY_STARTED");
      routine.addTrigger(theTrigger);
      
      // -------------   recovery completion facet ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.RECOVERYENDED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE );
      theTrigger.setActionContent("STD_RECOVERY_COMPLETE");
      routine.addTrigger(theTrigger);
      
      
      
      addRoutine( routine );
      
   }

   
   /**
    * Repeats the CP30 running routine's cues, timings and lactate-threshold settings. Only the
    * workout type, id, URL and resource file differ.
    */
   private void createCP30CyclingTestAssessment()
   {
      String name = "";
      int type = -1;
      
      
      int durationInSeconds = 30 * 60;   // 30 minutes * 60 secs/min
      
      
      
      name = "CP30 Cycling Test";
      // Type 2 appears only in this routine among the defaults.
      type = 2;
      RoutineDef routine = createRoutine(name);
      routine.setWorkoutType( type );
      routine.setDurationInSeconds(durationInSeconds);
      routine.setAssessment(true);
      routine.setId(kAssessmentID_CP30Cycling);
      routine.setShouldSuppressStandardVoiceAlerts(true);
      routine.setVO2MaxCalcMethod(RoutineDef.ROUTINE_VO2MAX_CALCMETHOD_LACTATETHRESHOLD);
      routine.setShowPostWorkoutAssessmentResults(true);
      routine.setShouldCreateHeartZonesFromLactateThreshold(true);
      routine.setShouldCalcRestingHr(false);
      routine.setRoutineInfoURL("http://www.routines.example/phone/cp30-cycling.html" + APP_NAME_QUERY_STRING);
      routine.setRoutineInfoResource("assessment_cp30_lthr_cyclingtest.html");
      routine.setRequiresHrData(true);
      routine.setRequiresSpeedData(false);
      
      RoutineTrigger theTrigger;
      
      
      // ------------- first sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTLAUNCHED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-1");
      routine.addTrigger(theTrigger);
      
      
      // ------------- second sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)1 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-2");
      routine.addTrigger(theTrigger);
      
      
      // ------------- third sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)300 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-3");
      routine.addTrigger(theTrigger);
      
      
      // ------------- fourth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)600 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-4");
      routine.addTrigger(theTrigger);
      
      
      // ------------- fifth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)900 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-5");
      routine.addTrigger(theTrigger);
      
      // ------------- sixth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)1200 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-6");
      routine.addTrigger(theTrigger);
      
      
      // ------------- seventh sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)1500 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-7");
      routine.addTrigger(theTrigger);
      
      
      // ------------- eigth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)1740 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-8");
      routine.addTrigger(theTrigger);
      
      
      // ------------- ninth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)durationInSeconds );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-9");
      routine.addTrigger(theTrigger);
      
      // -------------  start recovery facet ------------------------
      
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue((float)durationInSeconds);
      theTrigger.setActionType( RoutineTrigger.ActionType.STARTRECOVERY);
      routine.addTrigger(theTrigger);
      
      // -------------   recovery start facet ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.RECOVERYSTARTED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("STD_RECOVERY_STARTED");
      routine.addTrigger(theTrigger);
      
      // -------------   recovery completion facet ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.RECOVERYENDED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE );
      theTrigger.setActionContent("STD_RECOVERY_COMPLETE");
      routine.addTrigger(theTrigger);
      
      
      
      addRoutine( routine );
      
   }

   
   /**
    * Repeats the CP30 trigger sequence for workout type 1, the type also used by the beginner
    * cardio, advanced cardio and tester routines.
    */
   private void createCP30CardioTestAssessment()
   {
      String name = "";
      int type = -1;
      
      
      // 30 × 60 = 1800 seconds, the same as the other two CP30 routines. The ninth cue and the
      // recovery start derive from this value.
      int durationInSeconds = 30 * 60; 

      
      
      name = "CP30 Cardio Test";
      type = 1;
      RoutineDef routine = createRoutine(name);
      routine.setWorkoutType( type );
      routine.setDurationInSeconds(durationInSeconds);
      routine.setAssessment(true);
      routine.setId(kAssessmentID_CP30Cardio);
      routine.setShouldSuppressStandardVoiceAlerts(true);
      routine.setVO2MaxCalcMethod(RoutineDef.ROUTINE_VO2MAX_CALCMETHOD_LACTATETHRESHOLD);
      routine.setShowPostWorkoutAssessmentResults(true);
      routine.setShouldCreateHeartZonesFromLactateThreshold(true);
      routine.setShouldCalcRestingHr(false);
      
      // The URL and resource file are the only settings, besides the type and id, that separate
      // this routine from its running and cycling versions.
      routine.setRoutineInfoURL("http://www.routines.example/phone/cp30-fitness.html" + APP_NAME_QUERY_STRING);
      routine.setRoutineInfoResource("assessment_cp30_lthr_cardiotest.html");
      routine.setRequiresHrData(true);
      routine.setRequiresSpeedData(false);
      
      RoutineTrigger theTrigger;
      
      
      // ------------- first sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTLAUNCHED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-1");
      routine.addTrigger(theTrigger);
      
      
      // ------------- second sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)1 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-2");
      routine.addTrigger(theTrigger);
      
      
      // ------------- third sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)300 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-3");
      routine.addTrigger(theTrigger);
      
      
      // ------------- fourth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)600 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-4");
      routine.addTrigger(theTrigger);
      
      
      // ------------- fifth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)900 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-5");
      routine.addTrigger(theTrigger);
      
      // ------------- sixth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)1200 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-6");
      routine.addTrigger(theTrigger);
      
      
      // ------------- seventh sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)1500 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-7");
      routine.addTrigger(theTrigger);
      
      
      // ------------- eigth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)1740 );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-8");
      routine.addTrigger(theTrigger);
      
      
      // ------------- ninth sentence ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue( 1.0f * (float)durationInSeconds );
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("CP30-9");
      routine.addTrigger(theTrigger);
      
      // -------------  start recovery facet ------------------------
      
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
      theTrigger.setThresholdValue((float)durationInSeconds);
      theTrigger.setActionType( RoutineTrigger.ActionType.STARTRECOVERY);
      routine.addTrigger(theTrigger);
      
      // -------------   recovery start facet ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.RECOVERYSTARTED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE);
      theTrigger.setActionContent("STD_RECOVERY_STARTED");
      routine.addTrigger(theTrigger);
      
      // -------------   recovery completion facet ------------------------
      theTrigger = new RoutineTrigger();
      theTrigger.setEventType(WorkoutEvent.WorkoutEventType.RECOVERYENDED);
      theTrigger.setActionType( RoutineTrigger.ActionType.VOICE );
      theTrigger.setActionContent("STD_RECOVERY_COMPLETE");
      routine.addTrigger(theTrigger);
      
      
      
      addRoutine( routine );
      
   }
   


   
   // returns the array of routines 
   public ArrayList<RoutineDef> getRoutinesArray()
   {
      // Returns the field itself rather than a copy. Adding to or removing from the returned list
      // changes the registry that every other method here reads.
      return(aryRoutines);
   }
   
   // returns number of routines 
   public int getNumRoutines()
   {
      // The delete and lookup loops read this count once before they start, so it reflects the
      // list as it was when each loop began.
      return(aryRoutines.size());
   }
   
   
   // returns routine at request index
   public  RoutineDef getRoutine(int idx)
   {
      // Relies on ArrayList.get, which throws IndexOutOfBoundsException for an index below 0 or at
      // or above getNumRoutines().
      return(aryRoutines.get(idx));
   }
   
   
   // returns the most recent/selected routine, to be launched...
   public RoutineDef getSelectedRoutine()
   {
      // Returns null until setSelectedRoutine has been called. It may also return a routine that
      // has since been removed from the list.
      return(currRoutine);
   }
   
   
   // sets the most recently selected routine (most likely, the most recent selected one, by user, to ultimately be launched...)
   public void setSelectedRoutine(RoutineDef r)
   {
      // The routine is stored as given, including null. Nothing checks that it belongs to
      // aryRoutines.
      currRoutine = r;
   }
   
   
   
   // creates a new routine with a temporary id; it is not added to the array of routines...
   public RoutineDef createRoutine(String name)
   {
      // Builds the id from TEMP and the current millisecond count, so a call at millisecond 42
      // yields TEMP42. Two calls in the same millisecond get equal ids. The default builders
      // overwrite theirs with setId, but the quick-start routine keeps its TEMP id.
      RoutineDef r = new RoutineDef();
      r.setName(name);
      long timeInt = System.currentTimeMillis();
      String rid = String.format( "%s%d", "TEMP", timeInt);
      r.setId(rid);
      return(r);
   }
   
   

   /**
    * Appends at the end without checking for an equal id or name, so duplicates stay in the list
    * and later lookups see the earlier entry first.
    */
   public void addRoutine(RoutineDef r)
   {
      aryRoutines.add(r);
   }
   
  
   public void deleteRoutinePermanently(RoutineDef routine)
   {
      // ArrayList.remove(Object) removes only the first element equal to the argument and leaves
      // the list unchanged when there is no match.
      aryRoutines.remove(routine);
   }
   
   
   public void deleteRoutineById(String rid)
   {
      // The loop breaks straight after the first removal, so the cached count n is never used to
      // index the shortened list. Any later routine with the same id stays.
      int n = getNumRoutines();
      for (int i=0; i < n; i++)
      {
         RoutineDef next = aryRoutines.get(i);
         String theId = next.getId();
         // String.equals returns false for a null argument, so a null rid matches nothing and the
         // list is left unchanged.
         if (theId.equals(rid))
         {
            deleteRoutinePermanently(next);
            break;
         }
      }
   }
   
   public void deleteRoutineByDesc(String strDesc)
   {
      // Matching is by name with an exact, case-sensitive equals, and only the first routine with
      // that name is removed. With six routines named "Rockport Walking Test", one call removes
      // the non-metric type-128 one.
      int n = getNumRoutines();
      for (int i=0; i < n; i++)
      {
         RoutineDef next = aryRoutines.get(i);
         String theDesc = next.getName();
         if (theDesc.equals(strDesc))
         { 
            deleteRoutinePermanently(next);
            break;
         }
      }
   }
   
   // removes any routines that match the given data source, from the array of routines...
   public void removeRoutinesForDataSource(int dataSource)
   {
      // n is read once before the loop. Removing the entry at index i shifts only entries above i,
      // which have already been checked, so every routine is examined once.
      int n = getNumRoutines();
      // walk backwards so removals don't shift the entries still to be checked
      for (int i=n - 1; i >= 0; i--)
      {
         RoutineDef next = aryRoutines.get(i);
         if ( next.getDataSource() == dataSource)
         { 
            deleteRoutinePermanently(next);
         }
      }
      
      // n is the size before any removal. With 13 routines and two removed, the log still reports
      // 13.
      DebugLog.i(TAG, String.format("removeRoutinesForDataSource num = %d", n));
      
   }
   
   
   public boolean doesRoutineExist(String strDesc)
   {
      // Returns true at the first exact, case-sensitive name match and false for an empty list or
      // no match.
      boolean b = false;
      int n = getNumRoutines();
      for (int i=0; i < n; i++)
      {
         RoutineDef next = aryRoutines.get(i);
         String theDesc = next.getName();
         if (theDesc.equals(strDesc))
         {
            b = true;
            break;
         }
      }
      
      return(b);
   }
   

   
   public void addQuickStartRoutine()
   {
      // The routine is appended at the end and keeps its TEMP id. It moves to the front only when
      // sortRoutines runs, for example through showQuickStart.
      RoutineDef r = createRoutine("QuickStart");
      // This data source value is what getQuickStartRoutine, hideQuickStart, sortRoutines and
      // removeRoutinesForDataSource match on. The QuickStart name plays no part in finding the
      // routine.
      r.setDataSource(RoutineDef.ROUTINE_DS_QUICKSTART); // quick start data source
      
      addRoutine(r);
   }

   public RoutineDef getQuickStartRoutine()
   {
      // Stays null when no routine has the quick-start data source. If several were added, the one
      // nearest the front is returned.
      RoutineDef r = null;
      int n = getNumRoutines();
      for (int i=0; i < n; i++)
      {
         RoutineDef next = aryRoutines.get(i);
         if ( next.getDataSource() == RoutineDef.ROUTINE_DS_QUICKSTART)
         { 
            r = next;
            break;
         }
      }
      return(r);
      
   }
   
   
   

   public RoutineDef getRoutineByDesc(String strDesc)
   {
      // Returns the first routine whose name matches exactly, or null. Names repeat among the
      // defaults, so this can return one of several routines.
      RoutineDef theRoutine = null;
      
      int n = getNumRoutines();
      for (int i=0; i < n; i++)
      {
         RoutineDef next = aryRoutines.get(i);
         String theDesc = next.getName();
         if (theDesc.equals(strDesc))
         { 
            theRoutine = next;
            break;
         }
      }
      
      return(theRoutine);
   }
   
   public RoutineDef getRoutineById(String strId)
   {
      // Returns the first routine whose id matches exactly, or null. Rockport ids include the
      // type, so "RockportWalkingAssess512" finds the non-metric type-512 routine and nothing
      // else.
      RoutineDef theRoutine = null;
      
      int n = getNumRoutines();
      for (int i=0; i < n; i++)
      {
         RoutineDef next = aryRoutines.get(i);
         String theId = next.getId();
         if (theId.equals(strId))
         { 
            theRoutine = next;
            break;
         }
      }
      
      return(theRoutine);
   }
   
   
   
   public void hideQuickStart()
   {
      // Takes out only the first quick-start routine and keeps a reference to it. When none is
      // present, the list and hiddenRoutine are both left as they were.
      int n = getNumRoutines();
      for (int i=0; i < n; i++)
      {
         RoutineDef next = aryRoutines.get(i);
         if ( next.getDataSource() == RoutineDef.ROUTINE_DS_QUICKSTART)
         { 
            // The reference is saved before the removal, so the routine object survives for
            // showQuickStart even though the list no longer holds it.
            hiddenRoutine = next;
            deleteRoutinePermanently(next);
            break;
         }
      }
      
   }
  
   
   public void showQuickStart()
   {
      // Does nothing when no routine is hidden, so calling it twice, or without a preceding
      // hideQuickStart, cannot add a duplicate.
      if (hiddenRoutine != null)
      {
         addRoutine(hiddenRoutine);
         hiddenRoutine = null;
         // addRoutine put the routine at the end, and sortRoutines moves that quick-start routine
         // back to index 0.
         sortRoutines();
      }
   }
   
   public void sortRoutines()
   {
      // moves the first quick start routine to the front of the array of routines.
      
      int n = getNumRoutines();
      
      // Walks from the front until it reaches the first quick-start routine. For a list [A, B, Q],
      // Q is removed and reinserted at index 0, giving [Q, A, B]. The loop then stops, so any
      // later quick-start routines keep their places.
      int i = 0;
      while ( i < n )
      {
         RoutineDef r = getRoutine(i);
         if (r.getDataSource() == RoutineDef.ROUTINE_DS_QUICKSTART)
         {
            // When i is 0 the routine is already first, so the remove-and-insert step is skipped
            // and the list is left untouched.
            if ((i > 0) && (r != null) && (i < n) )
            {
               aryRoutines.remove(r);
               aryRoutines.add(0, r);
            }
            break;
         }
         
         i++;
         
         
      }
   }


   
   
}
