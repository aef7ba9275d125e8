package com.elvalio.kit.plan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.datamodel.DataModelBroadcaster;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.filestorage.FileUtil;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.plan.PlanItemSchedule.DayOfWeek;
import com.elvalio.kit.plan.PlanItemSchedule.PlanItemScheduleWeekDay;
import com.elvalio.kit.routines.RoutineManager;
import com.elvalio.kit.stories.StoryForm;
import com.elvalio.kit.stories.StoryManager;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.weblocker.JSONSync;
import com.elvalio.kit.weblocker.SyncQueue;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanManager
implements DataModelBroadcaster
{
    /** Context for saving archive and other storage needs. */
    static private Context context;
    /** Lock associated with the plan manager, to allow only one thread to
     * access the plans at a time. */
    private Lock planLock;
    /** Archive storage for all of the plans. */
    PlanManagerArchive archive;
    /** Whether a plan sync is currently reloading the plans. */
    private static Boolean isSyncing = false;
    private static final int scheduleSyncSeconds = 24*60*60; // set to sync every 24 hours

    private class PlanManagerArchive implements FileUtil.GsonArchiveObject {
    
        @Override
        public Type getType() {
            return archiveType;
        }
        
        @Override
        public String getArchiveFileName() {
            return archiveFileName;
        }
        
        // ------------Instance Data--------------
        /** Which plan is currently active */
    	private String defaultPlanId;
    	ArrayList<Plan> plans;
    	/** Default routines that are pulled out of the plan object are listed here. */
    	HashMap<String,ArrayList<ActivityPlanItem>> defaultActivityPlanItems;
    	/** A precalculated list of plan item references for quick and easy access.  Broken up day by day.*/
    	HashMap<String,HashMap<Integer,ArrayList<PlanItemReference>>> planIdToPlanItemRefsForDay;

      
        public PlanManagerArchive() {
            plans = new ArrayList<Plan>();
			defaultActivityPlanItems = new HashMap<String,ArrayList<ActivityPlanItem>>();
			planIdToPlanItemRefsForDay = new HashMap<String,HashMap<Integer,ArrayList<PlanItemReference>>>();
			defaultPlanId = null;
        }
    }
    
    private static final String archiveFileName = "itmp_PlanManager.json";
	private static final Type archiveType = new TypeToken<PlanManagerArchive>() {}.getType();
    
    /** 
     * Public class that reflects plan item type and reference. 
     */
    public class PlanItemReference {
    	public String type;					// for example activity, routine
    	public String referenceId;			// corresponds to the item_path in the json
    	public ArrayList<PlanItemScheduleWeekDay> schedules;
    	
    	public PlanItemReference() {
    		super();
    	}
    	
    	public PlanItemReference(PlanItemReference ref) {
    		this.type = ref.type;
    		this.referenceId = ref.referenceId;
    		this.schedules = new ArrayList<PlanItemScheduleWeekDay>();
    		for (int i=0; i < ref.schedules.size(); i++) {
    			PlanItemScheduleWeekDay tmpSchedule = ref.schedules.get(i);
    			PlanItemScheduleWeekDay newSchedule = new PlanItemScheduleWeekDay(tmpSchedule.getWeek(),tmpSchedule.getDay());
    			this.schedules.add(newSchedule);
    		}
    	}
    	
    	public void initializePlanItemScheduleArray() {
    		schedules = new ArrayList<PlanItemScheduleWeekDay>();
    	}
    	
    	public void addSchedule(PlanItemScheduleWeekDay schedule) {
    		if (schedules != null) {
    			schedules.add(schedule);
    		}
    	}
    }
    
    public static final String DataModel_PlanSyncStarted = "plan-sync-started";
    public static final String DataModel_PlanSyncEnded = "plan-sync-ended"; 
    public static final String DataModel_PlanSyncError = "plan-sync-error";
    public static final String DataModel_PlanSyncConnectedToServer = "plan-sync-progress";
    public static final String DataModel_PlanEmptyNotification = "plan-empty-notification";
    
    private static final String TAG = "PlanManager";
    /** set this to override whether the plan has ended or not */
    private static boolean s_overrideHasPlanEnded = false;  
    
    // -----------Json Keys-----------
	private static final String WLplanItemList = "plan_item_list";
	private static final String WLitemType = "item_type";
	private static final String WLitemId = "item_path";
	private static final String WLitemName = "item_name";
	private static final String WLitemSchedules = "item_schedule";
	private static final String WLassetPlanItemType = "asset";
	private static final String WLroutinephasePlanItemType = "routinephase";
	private static final String WLnotificationPlanItemType = "notification";
	private static final String WLstoryPlanItemType = "story";
	private static final String WLactivityPlanItemType = "activity";
	private static final String WLdefaultActivityPlanItemType = "default_activity";
	private static final String WLitemContent = "item_content";
	private static final String WLisDeleted = "is_deleted";

    /** Weblocker API path for retrieving the plans */
    private static final String PLAN_GET = "plan/list_all_for_account";
    
    /** Plan prefs name */
    private static final String PlanPrefs = "plan_sync_prefs";
    
    /** most recent time the sync manager was scheduled
     *  We will try to reschedule this because of reboot or going into the background */
    private static final String LastScheduledSyncAttemptKey = "last_sync_attempt";
    
    /** the following timer is utilized so long as a phone is able to stay on correctly */
    private static Handler timer; 

    /** default plan id remembered across a clear so it can be restored after a sync */
    private String planIdBeforeClear;
    
    /** 
     * Constructor
     */
    private PlanManager(Context theContext) {

    	this.context = theContext.getApplicationContext();
    	this.planLock = new ReentrantLock();
    	
    	this.archive = new PlanManagerArchive();
		
		// retrieve the plan prefs
		this.planPreferences = this.context.getSharedPreferences(PlanManager.PLAN_PREFS_NAME, theContext.MODE_PRIVATE);
        this.planIdBeforeClear = null;
    }
    
    
    // Mark: Static methods

    /** Singleton instance */
    public static PlanManager instance = null;
    
    /**
     * Return the current instance
     * @return
     */
    public static synchronized PlanManager getInstance(Context context) {
        if (PlanManager.instance == null) {
            PlanManager.instance = new PlanManager(context); 
            // The archive is loaded only when the instance is created; later calls return the
            // in-memory state.
            instance.loadArchive();
        }
        return PlanManager.instance;
    }
    
    public static Boolean isSyncing() {
        return isSyncing;
    }
    
    /**
     * Clear the handlers and plans from memory and from file.
     * Will not reset the DataModelBroadcaster observers.
     */
    public void clear() {
        // The default id is kept only when it is non-null, so a second clear does not erase the id
        // from an earlier one.
        this.planLock.lock();
        
        String oldDefaultPlanID = this.archive.defaultPlanId;
        if (oldDefaultPlanID != null) {
            this.planIdBeforeClear = oldDefaultPlanID;
        }
        
        FileUtil.deleteFile(PlanManager.context, archiveFileName);
        this._resetArchive();
        // Resetting the sync date to the epoch makes the next sync treat every plan as changed.
        this.resetLastSyncDate();
        
        this.planLock.unlock();
    }
    
    // Mark: Plan Sync Date Methods------------------------------------------------------------------------
    
    
    /** 
     * return the last sync date
     */
    public Date getLastSyncDate() {
        PlanManagerSync syncInstance = this.getSyncingInstance(PlanManager.context);
        return syncInstance.getLastSyncDate();
    }
    
    public void resetLastSyncDate() {
        PlanManagerSync syncInstance = this.getSyncingInstance(PlanManager.context);
        syncInstance.setLastSyncDate(DateUtil.dateFromString("1970-01-01T00:00:00", "yyyy-MM-dd'T'HH:mm:ss"));
    }


    
    // Mark: File Storage---------------------------------------------------------------------------------
    
    private void _resetArchive() {
        // Create a default archive.
        this.archive = new PlanManagerArchive();
        this._saveArchive();
    }
    
	
	
	/** 
	 * Load the prefs and data structures from memory
	 */
	private void loadArchive() {
		// Falls back to an empty archive when no file has been saved yet or it cannot be read.
		this.archive = (PlanManagerArchive) FileUtil.unarchiveObjectFromFile(PlanManager.context, new PlanManagerArchive());

		// need to create the archive object because nothing has been previously saved
		if (this.archive == null) {
			this.archive = new PlanManagerArchive();
		}
	}
	
	private void _saveArchive() {
        FileUtil.archiveObjectToFile(PlanManager.context, this.archive);
	}
    
	// Mark: Plan Team--------------------------------------------------------------------------------------
	
	
	/**
	 * Grab the id of the group that the plan belongs to
	 * This id is found inside of the group id of the plan
	 * For example "education|massdaddy" represents that a plan called "education" belongs to the group 
	 * with id "massdaddy"
	 * @return
	 */
	public String groupIdForPlan() {
		
		String groupId = null;
		String delimiter = "\\|";
		
		this.planLock.lock();
		
	    String defaultPlanId = archive.defaultPlanId;
		if (defaultPlanId != null) {
			for (Plan plan : archive.plans) {
				String planId = plan.getId();
				
				if (planId != null && planId.equals(defaultPlanId)) {
					String groupName = plan.getGroupId();
					// Group ids look like "plan|group"; with no delimiter the result is an empty
					// string, while null means there is no default plan or no match.
					String[] parseArray = groupName.split(delimiter);
					if (parseArray.length > 1) {
						groupId = parseArray[1];
					} else {
						groupId = "";
					}
					break;
                }
            }
        }
		
		this.planLock.unlock();
		
		return groupId;
	}
	
	/**
	 * Get the team url string from the Elvalio movetomobile weblocker location
	 * @return
	 */
	public String getTeamUrlString() {
		String teamUrl = null;
		String groupId = this.groupIdForPlan();
		if (groupId == null) {
			teamUrl = null;
		} else {
			
			
			// get the device id
            ElvalioAccount instance = ElvalioAccount.getInstance(PlanManager.context);
            String deviceId = instance.getDeviceId();
            String teamUrlOptions = "?hidenav=true&layout=SINGLE_COLUMN&filter=client&device_id=";
            
			
			String path = "moms/m.team/" + groupId + teamUrlOptions + deviceId;
			DeviceConfig deviceConfig = DeviceConfig.getInstance(PlanManager.context);
			teamUrl = deviceConfig.getURLStringWithPath(path);
			DebugLog.d(TAG, "Team URL:" + teamUrl);
		}
		
		return teamUrl;
	}
	
	/**
	 * Get the rituals url string from the Elvalio movetomobile weblocker location
	 * @return
	 */
	public String getRitualsUrlString() {
        
        // get the device id
        ElvalioAccount instance = ElvalioAccount.getInstance(PlanManager.context);
        String deviceId = instance.getDeviceId();
        String ritualsUrlOptions = "?device_id=";
        
        String path = "moms/m.rituals" + ritualsUrlOptions + deviceId;
              
		DeviceConfig deviceConfig = DeviceConfig.getInstance(PlanManager.context);
		String ritualsUrl = deviceConfig.getURLStringWithPath(path);
		DebugLog.d(TAG, "Rituals URL:" + ritualsUrl);
		
		return ritualsUrl;
	}
	
	
	// Mark: Timer Notes-----------------------------------------------------------------------------------
    
    /** 
     * Starts a timer that will execute every 24 hours and attempt to synchronize the 
     * plans that are on file.  
     * 
     * Upon this method being called we check the last time that an attempt to sync plans was performed.  
     * If this attempt was at least 24 hours ago then a sync is queued right away and the
     * sync attempt date is set to the current date.  Otherwise the first sync is delayed
     * until 24 hours after the last attempt.
     */
    public void syncOnStartup() {
         
        SharedPreferences planPrefs = context.getSharedPreferences(PlanPrefs, Context.MODE_PRIVATE);
        // With no stored attempt, the epoch default makes the elapsed time larger than a day, so
        // the first startup syncs at once.
        String lastSyncAttemptDateString = planPrefs.getString(LastScheduledSyncAttemptKey, "1970-01-01T00:00:00");
        Date lastSyncAttemptDate = DateUtil.dateFromString(lastSyncAttemptDateString, "yyyy-MM-dd'T'HH:mm:ss");

        long delay = scheduleSyncSeconds * 1000L; // in milliseconds
        final Date now = new Date();
        long elapsedTime = now.getTime() - lastSyncAttemptDate.getTime();
        // If the last attempt was at least 24 hours ago, a sync is queued now and the full period
        // is used as the delay; otherwise only the remaining time is waited. For example, an
        // attempt 20 hours ago gives a 4-hour first delay.
        if (elapsedTime >= delay) {
            
            // synchronize now and save the current date since we already have a date
            
            DebugLog.i(TAG, "Adding a scheduled plan sync operation to the queue", "Sync");
            PlanSyncOperation syncOperation = new PlanSyncOperation();
            SyncQueue.addIfNotInQueue(syncOperation, context);
            
            // save the last date time that the operation was added to the queue
            SharedPreferences preferences = context.getSharedPreferences(PlanPrefs, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            String newSyncAttemptDateString = DateUtil.formatDate(now);
            editor.putString(LastScheduledSyncAttemptKey, newSyncAttemptDateString).commit();
            
        } else {
            // figure out how long it has been 
            delay = delay - elapsedTime;  // synchronize after the delay amount
        }
        
        // create an execution with a delay
        PlanManager.timer = new Handler();
        Runnable runnable = new Runnable () {
          @Override
          public void run() {
              DebugLog.i(TAG, "Adding a scheduled plan sync operation to the queue", "Sync");
              PlanSyncOperation syncOperation = new PlanSyncOperation();
              SyncQueue.addIfNotInQueue(syncOperation, context);

              // save the last date time that the operation was added to the queue
              SharedPreferences preferences = context.getSharedPreferences(PlanPrefs, Context.MODE_PRIVATE);
              SharedPreferences.Editor editor = preferences.edit();
              String newSyncAttemptDateString = DateUtil.formatDate(new Date());
              editor.putString(LastScheduledSyncAttemptKey, newSyncAttemptDateString).commit();
              
              // Reposts itself, so syncs repeat every 24 hours while the process is alive.
              PlanManager.timer.postDelayed(this, scheduleSyncSeconds * 1000L);
          }
        };
        
        PlanManager.timer.postDelayed(runnable, delay);
         
    }
    
    public void resetLastSyncAttemptDate() {
        Date now = new Date();
        SharedPreferences preferences = context.getSharedPreferences(PlanPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String newSyncAttemptDateString = DateUtil.formatDate(now);
        editor.putString(LastScheduledSyncAttemptKey, newSyncAttemptDateString).commit();
    }

    // Mark: Date/Week/Day computation------------------------------------

    /**
     * Return the date the plan starts. 
     */
    public Date startDate() {
            
        Date planStartDate = null;
        this.planLock.lock();
        
        String defaultPlanId = this.archive.defaultPlanId;
        if (defaultPlanId != null) {
            for (Plan plan : this.archive.plans) {
                String planId = plan.getId();
                
                if (planId != null && planId.equals(defaultPlanId)) {
                    planStartDate = plan.getStartDate();
                    if (planStartDate != null) {
                        // Returns a copy so callers cannot change the start date stored in the
                        // archive.
                        planStartDate = new Date(planStartDate.getTime());
                    }
                    break;
                }
            }
        }
        
        if (planStartDate == null) {
            // something went wrong
            DebugLog.e(TAG,"Could not find start date for default plan");
        }
        this.planLock.unlock();
        return planStartDate;
    }
    
    /**
     * Return day of week that the week begins on. 
     * @return
     */
    public PlanItemSchedule.DayOfWeek startDay() {
        // Weeks always start on Monday, matching the fallback in dateForWeekAndDay.
        return DayOfWeek.MON;
    }
    
    /**
     * Override the hasPlanEnded check; while set, hasPlanEnded returns false
     */
    public void overrideHasPlanEnded() {
        this.planLock.lock();
        s_overrideHasPlanEnded = true;
        this.planLock.unlock();
    }
    
    /**
     * Remove the override for hasPlanEnded
     */
    public void removeOverrideHasPlanEnded() {
        this.planLock.lock();
        s_overrideHasPlanEnded = false;
        this.planLock.unlock();
    }

    /**
     * Query the plan to see if it has ended or not
     * @return
     */
    public boolean hasPlanEnded() {
        
        boolean planHasEnded = false;
        this.planLock.lock();
        
        // While the override is set, the plan never reports as ended, whatever its dates.
        if (s_overrideHasPlanEnded) {
            this.planLock.unlock();
            return planHasEnded;
        }
        
        String defaultPlanId = this.archive.defaultPlanId;
        if (defaultPlanId != null) {
            
            // find the plan with the given plan id
            Plan targetPlan = null;
            for (Plan plan : this.archive.plans) {
                if (plan.getId().equals(defaultPlanId)) {
                    targetPlan = plan;
                    break;
                }
            }
            
            if (targetPlan == null) {
                this.planLock.unlock();
                return false;
            }
            
            // get the start date of the plan
            Date startDate = targetPlan.getStartDate();
            if (startDate == null) {
                this.planLock.unlock();
                return false;
            }
            
            // use that start date to get the end date
            int lengthInWeeks = targetPlan.getLength();
            // Plan length is in weeks, so a 6-week plan ends 42 days after its start.
            int daysInPlan = lengthInWeeks * 7;
            Date endDate = DateUtil.dateByAddingDaysToDate(startDate, daysInPlan);
            Date today = new Date();
            
            // The plan counts as ended from the end day itself onward, not only after it.
            if (DateUtil.isSameDay(today, endDate) || DateUtil.isDayAfterOtherDay(today, endDate)) {
                planHasEnded = true;
            } else {
                planHasEnded = false;
            }
            
            this.planLock.unlock();
            return planHasEnded;
            
            
        }
        
        this.planLock.unlock();
        return planHasEnded;
    }
    
    //ENDOFPLAN stuff
    private static final String PLAN_PREFS_NAME = "planPreferencesFileName";
    private SharedPreferences planPreferences;
    
    // ENDOFPLAN stuff
    public String endOfPlanUserDefaultKey(String planId) {
        // The key is built per plan id, so each plan keeps its own viewed flag.
        return String.format("%sEndOfPlanViewed", planId);
    }
    
    public void setEndOfPlanViewed(boolean hasBeenViewed, String planId) {
        String endOfPlanDefaultKey = this.endOfPlanUserDefaultKey(planId);
        this.planPreferences.edit().putBoolean(endOfPlanDefaultKey, hasBeenViewed).commit();
    }

    public boolean hasEndOfPlanBeenViewed(String planId) {
        String key = this.endOfPlanUserDefaultKey(planId);
        return this.planPreferences.getBoolean(key, false);
    }

    /**
     * Return the plan length in weeks. 
     */
    public int lengthForPlan() {
        
        // -1 means there is no default plan or no matching plan.
        int weeksInPlan = -1;
        this.planLock.lock();
        
        String defaultPlanId = this.archive.defaultPlanId;
        if (defaultPlanId != null) {
            for (Plan plan : this.archive.plans) {
                String planId = plan.getId();
                
                if (planId != null && plan.getId().equals(defaultPlanId)) {
                    weeksInPlan = plan.getLength();
                    break;
                }
            }
        }
        
        this.planLock.unlock();
        return weeksInPlan;
    }
    
    /**
     * Return the current week of the plan. Starts at 1. 
     */
    public int currentWeek() {
        int result = 0;
        
        Date planStart = this.startDate();
        if (planStart == null) {
            result = 0;
        } else {
            Date now = new Date();
            long msSinceStart = now.getTime() - planStart.getTime();
            // Whole weeks elapsed, plus one; for example, 10 days after the start gives 10/7 = 1,
            // plus 1 = week 2. A start date in the future gives 0 or less.
            int weeksSinceStart = (int) ((msSinceStart)	// millisecondsPassed.time
                    / 1000 / 60 / 60 / 24 / 7 // seconds / minutes / hours / days / weeks 
                    ) + 1; // plus 1 to account for starting at 1 rather than 0
            
            result = weeksSinceStart;
        }
                
        return result;
    
    }

    
    /**
     * Start date plus days needed for week and day above 1
     * @param week Valid week numbers are 1 through Plan.getLength
     * @param day Valid day numbers are 1 through 7
     * @return
     */
    public Date dateForWeekAndDay(int week, int day) {

        Date planStartDate = this.startDate();
        if (planStartDate == null) {
            // For now, if no startdate defined then fall back on this week.
            Calendar now = Calendar.getInstance();
            int dow = now.get(Calendar.DAY_OF_WEEK);
            if (dow != Calendar.MONDAY) {
                if (dow == Calendar.SUNDAY) {
                    now.add(Calendar.DATE, -6);
                } else {
                    int dayDiffFromMonday = dow - Calendar.MONDAY;
                    now.add(Calendar.DATE, -dayDiffFromMonday);
                }
            }
            Date mondayOfThisWeek = now.getTime();
            planStartDate = mondayOfThisWeek;
        }
        // Week 1, day 1 is the start date itself; week 2, day 3 adds (1*7)+2 = 9 days.
        int daysToAddFromStartDate = (week - 1) * 7 + (day-1);
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(planStartDate);
        currentDate.add(Calendar.DATE, daysToAddFromStartDate);
        return currentDate.getTime();
    }
    
    /////////////////////////////////////////////////////////////
    // Other Plan Methods
    
    /**
     * This is an annoying method but it goes in and sets the start date to be whatever it would in order
     * for the current week to equal the input week.  We do do this because we are storing these plans as
     * static plans but it is important to be able to override the current week for testing purposes.
     * 
     * @param week new week to be the current week
     */
    public void forceWeek(int week) {
        this.planLock.lock();
        String defaultPlanId = this.archive.defaultPlanId;
        if (defaultPlanId != null) {
            for (Plan plan : this.archive.plans) {
                String planId = plan.getId();
                
                if (planId != null && plan.getId().equals(defaultPlanId)) {
                    Date today = new Date();

                    Date startDate = plan.getStartDate();
                    // Changes the stored Date object in place, so the plan inside the archive is
                    // updated before it is saved.
                    long msSinceStart = today.getTime() - startDate.getTime();
                    long weeksSinceStart = (int) ((msSinceStart)    // millisecondsPassed.time
                            / 1000 / 60 / 60 / 24 / 7 // seconds / minutes / hours / days / weeks 
                            ) + 1; // plus 1 to account for starting at 1 rather than 0
                    
                    // Moving the start forward by (current - wanted) weeks makes currentWeek
                    // return the wanted week; for example, current week 5 with wanted week 3 moves
                    // the start 2 weeks later.
                    long weeksToAdd = weeksSinceStart - week;
                    DebugLog.d(TAG, "Resetting startDate: " + startDate.toString() + " by adding " + weeksToAdd);
                    // If we add these number of weeks to the start date 
                    // then on the next call to currentWeek we should be in the input week
                    startDate.setTime(startDate.getTime() + weeksToAdd * 7 * 1000 * 60  * 60 * 24);
                    DebugLog.d(TAG, "Start date is now: " + startDate.toString() + " Current week should be: " + week);
                    
                    // need to write the start date out to disk
                    this._saveArchive();
                    break;
                }
                
                
            }
        }
       this.planLock.unlock();
    }


    /**
     * Return the number of plans that we have
     * @return
     */
    public int getNumPlans() {
        this.planLock.lock();
        int numPlans = this.archive.plans.size();
        this.planLock.unlock();
        return numPlans;
    }

    /**
     * Grab the list of plan item references for a given week
     * @param week
     * @param sorted unused
     * @return
     */
    public ArrayList<PlanItemReference> queryPlanItemsForWeek(int week, boolean sorted) {
        ArrayList<PlanItemReference> result = new ArrayList<PlanItemReference>();
        this.planLock.lock();
        
        // Returns null when there is no default plan or no day map, but an empty list when the
        // week has no items.
        if (this.archive.defaultPlanId == null) { 
            this.planLock.unlock();
            return null;
        }
        HashMap<Integer, ArrayList<PlanItemReference>> planItemRefsForDay = this.archive.planIdToPlanItemRefsForDay.get(this.archive.defaultPlanId);
        if (planItemRefsForDay == null) { 
            this.planLock.unlock();
            return null;
        }
        // Day keys are zero-based across the whole plan, so week w covers keys (w-1)*7 through
        // (w-1)*7+6; week 2 scans keys 7 to 13.
        for (int DAY = (week-1)* 7; DAY <= ((week-1)*7)+6; DAY++) {
            List<PlanItemReference> referencesForDay = planItemRefsForDay.get(DAY);
            if (referencesForDay != null) {
                result.addAll(referencesForDay);    
            }
        }
        
        
        this.planLock.unlock();
        return result;
    }
    
    /**
     * Return a list of plan items at a given week and day. If none present returns an empty array
     */
    public ArrayList<PlanItemReference> queryPlanItemsForWeekAndDay(int week, int day) {
        
        ArrayList<PlanItemReference> result = new ArrayList<PlanItemReference>();
        this.planLock.lock();
        
        if (this.archive.defaultPlanId == null) { 
            this.planLock.unlock();
            return null;
        }
        HashMap<Integer, ArrayList<PlanItemReference>> planItemRefsForDay = this.archive.planIdToPlanItemRefsForDay.get(this.archive.defaultPlanId);
        int DAY = (week-1)* 7 + (day - 1);
        if (planItemRefsForDay == null) { 
            this.planLock.unlock();
            return null;
        }
        List<PlanItemReference> referencesForDay = planItemRefsForDay.get(DAY);
        if (referencesForDay != null) {
            result.addAll(referencesForDay);    
        }
        
        this.planLock.unlock();
        return result;
    }
    
    /**
     * Return a list of plan items at a given week and day. If none present returns an empty array
     */
    public ArrayList<PlanItemReference> queryPlanItemsForWeekAndDay(int week, DayOfWeek day) {
        return this.queryPlanItemsForWeekAndDay(week, day.getValue());
    }
    
    /**
     * Return a list of routines at a given week. If none exist, return an empty array
     */
    public ArrayList<ActivityPlanItem> queryRoutinesForWeek(int week, boolean sorted) {
        
        ArrayList<ActivityPlanItem> result = new ArrayList<ActivityPlanItem>();
        this.planLock.lock();
        
        if (this.archive.defaultPlanId == null) { 
            this.planLock.unlock();
            return null;
        }
        HashMap<Integer, ArrayList<PlanItemReference>> planItemRefsForDay = this.archive.planIdToPlanItemRefsForDay.get(this.archive.defaultPlanId);
        if (planItemRefsForDay == null) { 
            this.planLock.unlock();
            return null;
        }
        for (int DAY = (week-1)* 7; DAY <= ((week-1)*7)+6; DAY++) {
            List<PlanItemReference> itemReferencesForDay = planItemRefsForDay.get(DAY);
            if (itemReferencesForDay != null) {
                for (PlanItemReference itemReference : itemReferencesForDay) {
                    if (WLactivityPlanItemType.equals(itemReference.type)) {
                        // Each activity is read from its own file while the lock is held.
                        ActivityPlanItem activityPlanItem = _loadActivityPlanItem(itemReference.referenceId);
                        if (activityPlanItem != null) {
                            result.add(activityPlanItem);
                        } 
                    }
                }
            }
        }
        
        
        this.planLock.unlock();
        
        
        return result;
    }
    
    
    
    // ---------End Plan to Index Relationship Methods-----------------------------
    
    // ---------Begin Plan Archive Methods-----------------------------------------
    private void loadDefaultPlans() {
    	DebugLog.i(TAG,"loadDefaultRoutines");
        JSONObject jsonObject = JSONUtils.getJSONObjectFromResource(context, "trainingplan2.txt");
        JSONObject responseDictionary = JSONUtils.getJSONObject(jsonObject,"response");
        JSONArray recordsArray = JSONUtils.getJSONArray(responseDictionary, "records");
        for (int i = 0; i < recordsArray.length(); i++) {
            
            // Get the plan dictionary from the Array object
            JSONObject planDictionary = JSONUtils.getJSONObjectFromArray(recordsArray, i);
            Plan plan = new Plan();
            plan.fromJson(planDictionary);
            
        } 
    }
    
    public static PlanManagerSync getSyncingInstance(Context context) {
        
        PlanManager manager = PlanManager.getInstance(context);
        // Each call creates a new sync object; all of them share the manager's lock and
        // preferences.
        return manager.new PlanManagerSync();
        
    }
    
    public String getDefaultPlanId() {
        planLock.lock();
		String id = archive.defaultPlanId;
        planLock.unlock();
        
        return id;
    }
      
    public void setDefaultPlanId(String defaultPlanId) {
        planLock.lock();
        this.archive.defaultPlanId = defaultPlanId;
        this._saveArchive();
        planLock.unlock();
    }
    
    /**
     * Retrieve all of the plans that are available on the device. 
     * @return
     */
    public ArrayList<Plan> getPlans() {
    	this.planLock.lock();
    	
    	ArrayList<Plan> result = new ArrayList<Plan>();
        int size = this.archive.plans.size();
        for (int planIndex=0; planIndex < size; planIndex++) {
            // Returns copies, so changes made by callers never reach the archive.
            Plan p = new Plan(this.archive.plans.get(planIndex));
            result.add(p);
        }
        
        this.planLock.unlock();
        
        return result;
    }
 
    /** 
     * Load a plan provided the plan's id.  Return null if none is found.
     * @param planId the name of the id of the plan
     */
    public Plan loadPlanById(String planId) {
        if (planId == null) {
            return null;
        }
        Plan result = null;
        this.planLock.lock();
        
        int size = this.archive.plans.size();
        for (int i=0; i < size; i++) {
            Plan tmpRes = this.archive.plans.get(i);
            // There is no break, so if ids repeat the last matching plan wins.
            if (planId.equals(tmpRes.getId())) {
                result = new Plan(tmpRes);
            }
        }
        
        this.planLock.unlock();
        
        return result;
    }

    /**
     * Take a plan dictionary and perform the following operations on it:
     * 1) add the plan to the plan manager's archive
     * 2) make it the default plan if no default plan id exists
     * 3) add the proper entries to the plan manager's plan items to day Dictionary
     * Deleted plans are skipped.
     * @param planDictionary
     */
    private void addPlanFromJSON(JSONObject planDictionary ) {

        Boolean isDeleted = JSONUtils.getBoolean(planDictionary, WLisDeleted);
        
        // Deleted plans add nothing: no plan entry and no day map.
        if (!isDeleted) {
		
            Plan plan = new Plan();
            plan.fromJson(planDictionary);
            archive.plans.add(plan);
            
            // if no default plan id exists then make one
            if (archive.defaultPlanId == null) {
                archive.defaultPlanId = plan.getId();
                
            }
            
            // Handle the List of plan items. 
            JSONArray planItemArray = JSONUtils.getJSONArray(planDictionary, WLplanItemList);
            HashMap<Integer, ArrayList<PlanItemReference>> dayToPlanItemDictionary = new HashMap<Integer, ArrayList<PlanItemReference>>();
            // Registered before items are parsed, so a plan with no item list still gets an empty
            // day map and queries return an empty list instead of null.
            this.archive.planIdToPlanItemRefsForDay.put(plan.getId(), dayToPlanItemDictionary);
            if (planItemArray != null) {
                for (int i = 0; i < planItemArray.length(); i++) {
            
                    // Get the planItem dictionary object from the planItemArray
                    JSONObject planItemDictionary = JSONUtils.getJSONObjectFromArray(planItemArray, i);
                    this.addPlanItemReferenceToArray(planItemDictionary, dayToPlanItemDictionary);
                    
                }
            }
        }
    }
    
    
    /**
     * Given a plan item dictionary, take the week entries and add the plan item to the array.
     * @param planItemDictionary the original dictionary that is sent over the wire 
     * @param planItemRefsForDay dictionary to add the planItemDictionary to
     */
    private void addPlanItemReferenceToArray(JSONObject planItemDictionary, HashMap<Integer, ArrayList<PlanItemReference>> planItemRefsForDay) {
    	PlanItemReference planItemRef = new PlanItemReference();
    	planItemRef.type = JSONUtils.getString(planItemDictionary, WLitemType);
    	planItemRef.referenceId = JSONUtils.getString(planItemDictionary, WLitemId);
    	JSONArray schedulesArray = JSONUtils.getJSONArray(planItemDictionary, WLitemSchedules);
        // Items without a schedule array are dropped entirely: they never reach the day map, so no
        // week or day query can return them.
        if (schedulesArray == null) {
        	// no schedule on the plan item dictionary
        	return;
        }
        planItemRef.initializePlanItemScheduleArray();
        for (int i=0; i < schedulesArray.length(); i++) {
        	
        	JSONObject scheduleDictionary = JSONUtils.getJSONObjectFromArray(schedulesArray, i);
        	if (scheduleDictionary != null) {
        		
        		int week = JSONUtils.getInt(scheduleDictionary, "week");
        		String day = JSONUtils.getString(scheduleDictionary, "day");
        	    
        		PlanItemScheduleWeekDay schedule = new PlanItemScheduleWeekDay(week,day);
        		planItemRef.addSchedule(schedule);
        		
        		int dayInt = -1;
        		if (day != null) {
        		    dayInt = PlanItemScheduleWeekDay.getDayInt(day);
        		}
                // A schedule entry is indexed only when both the week and the day resolve; either
                // being -1 skips the day map, though the schedule is still kept on the reference.
                if (week != -1 && dayInt != -1) {
                    
                    // Flattens week and day into one zero-based key; week 2 with a day value of 3
                    // gives (2-1)*7 + (3-1) = 9. The query methods compute the same key, so both
                    // formulas must change together.
                    int DAY = (week-1) * 7 + (dayInt - 1);
                    ArrayList<PlanItemReference> list = planItemRefsForDay.get(DAY);
                    if (list == null) {
                    	// add the plan item reference to the plan item reference array
                    	list = new ArrayList<PlanItemReference>();
                        // The same reference object is shared by every day it is scheduled on, so
                        // a change to one day's entry shows on all of them.
                        list.add(planItemRef);
                        planItemRefsForDay.put(DAY, list);
                    } else {
                    	list.add(planItemRef);
                    }
                }
        	}
        }
    }
    
    // ----------End Plan Archive Methods------------------------------------------
    
    // ----------Begin ActivityPlanItem Methods-------------------------------------
    
    /**
     * Load an activity plan item by its Id
     * @param routineId
     * @return the activity plan item or null if none was found
     */
    public ActivityPlanItem loadActivityPlanItemById(String routineId) {
        if (routineId == null) {
            return null;
        }
        ActivityPlanItem result = null;
        
        this.planLock.lock();
        result = _loadActivityPlanItem(routineId);
        this.planLock.unlock();
        
        return result;
    }
    /**
     * Create an activity plan item and save it to disk so that it can be loaded in the future.
     * @param planItemContentDictionary a JSONObject
     * @param activityPlanItemId
     */
    private void createActivityPlanItem(JSONObject planItemContentDictionary, String activityPlanItemId) {
        ActivityPlanItem activityPlanItem = new ActivityPlanItem();
        activityPlanItem.fromJson(planItemContentDictionary, activityPlanItemId);
        this.planLock.lock();
        _saveActivityPlanItem(activityPlanItem);
        this.planLock.unlock();
    }
    
    /**
     * Save an activity plan item
     * @param activityPlanItem
     */
    private void _saveActivityPlanItem(ActivityPlanItem activityPlanItem) {
        if (activityPlanItem == null) {
            return;
        }
        JSONObject activityPlanItemDictionary = activityPlanItem.toJSON();
        String activityPlanItemString = activityPlanItemDictionary.toString();
        String fileName = getFileNameForActivityPlanItemId(activityPlanItem.getId());
        // Writes whenever either value is non-null.
        if (fileName != null || activityPlanItemString != null) {
            FileUtil.writeToFile(PlanManager.context, fileName, activityPlanItemString);
        }
         
    }
    
    /**
     * Reads from file without taking the lock; a missing or unparseable file gives null.
     */
    public ActivityPlanItem _loadActivityPlanItem(String activityPlanItemId) {
        String fileName = getFileNameForActivityPlanItemId(activityPlanItemId);
        String activityPlanItemString = FileUtil.readFromFile(PlanManager.context, fileName);
        
        JSONObject activityPlanItemDictionary = JSONUtils.getJSONObjectFromString(activityPlanItemString);
        ActivityPlanItem activityPlanItem = null;
        if (activityPlanItemDictionary == null) {
            activityPlanItem = null;
        } else {
            activityPlanItem = new ActivityPlanItem();
            activityPlanItem.fromJson(activityPlanItemDictionary, activityPlanItemId);
        }
        return activityPlanItem;
    }
    
    private String getFileNameForActivityPlanItemId(String activityPlanItemId) {
        // One file per activity id; items with the same id overwrite each other on disk.
        return "itmp_activity_plan_item" + activityPlanItemId + ".json";
    }

    /**
     * Return all Routines at a given day. If none exist, the array returned will be empty.
     * @param week Valid weeks are between 1 and whatever plan is available. Returns empty array 
     *             if week not within plan bounds.
     * @param day Valid days are between 1 and 7.
     */
    public ArrayList<ActivityPlanItem> getActivityPlanItemsForWeekAndDay(int week, PlanItemSchedule.DayOfWeek day) {
        return getActivityPlanItemsForWeekAndDay(week, day.getValue());
    }
    
    /**
     * Return all Routines at a given day. If none exist, the array returned will be empty.
     * @param week Valid weeks are between 1 and whatever plan is available. Returns empty array 
     *             if week not within plan bounds.
     * @param day Valid days are between 1 and 7.
     */
    public ArrayList<ActivityPlanItem> getActivityPlanItemsForWeekAndDay(int week, int day) {
        ArrayList<ActivityPlanItem> result = new ArrayList<ActivityPlanItem>();
        this.planLock.lock();
        
        if (this.archive.defaultPlanId == null) { 
            this.planLock.unlock();
            return null;
        }
        HashMap<Integer, ArrayList<PlanItemReference>> planItemRefsForDay = this.archive.planIdToPlanItemRefsForDay.get(this.archive.defaultPlanId);
        int DAY = (week-1)* 7 + (day - 1);
        if (planItemRefsForDay == null) { 
            this.planLock.unlock();
            return null;
        }
        List<PlanItemReference> referencesForDay = planItemRefsForDay.get(DAY);
        int numPlanItemsForDay = 0;
        if (referencesForDay != null) {
            numPlanItemsForDay = referencesForDay.size();
            for (int i=0; i < numPlanItemsForDay; i++) {
                PlanItemReference planItemReference = referencesForDay.get(i);
                if (WLactivityPlanItemType.equals(planItemReference.type)) {
                    ActivityPlanItem activityPlanItem = _loadActivityPlanItem(planItemReference.referenceId);
                    if (activityPlanItem != null) {
                        result.add(activityPlanItem);
                    } 
                }
            }
        }
        
        
        this.planLock.unlock();
        
        return result;
    }
    
   
    
	public void addDefaultActivityForPlan(ActivityPlanItem activityPlanItem, String planId) {
		
        if (planId == null) {
            return;
        }
        
		this.planLock.lock();
		
		// Defaults are appended and never de-duplicated; the list is emptied only by clear, which
		// replaces the archive.
		ArrayList<ActivityPlanItem> activityPlanItems = this.archive.defaultActivityPlanItems.get(planId);
		if (activityPlanItems == null) {
			activityPlanItems = new ArrayList<ActivityPlanItem>();
			this.archive.defaultActivityPlanItems.put(planId, activityPlanItems);
		}
		activityPlanItems.add(activityPlanItem);
		this._saveArchive();
		
		this.planLock.unlock();
	}
	
	public ActivityPlanItem loadDefaultActivityByName(String activityName) {
	    
	    ActivityPlanItem result = null;
        if (activityName == null) {
            return result;
        }
        this.planLock.lock();
        
        // Looks only in the current default plan's defaults; the first name match wins.
        ArrayList<ActivityPlanItem> activityPlanItems = this.archive.defaultActivityPlanItems.get(this.archive.defaultPlanId);
        if (activityPlanItems != null) {
            Iterator<ActivityPlanItem> iterator = activityPlanItems.iterator();
            while (iterator.hasNext()) {
                ActivityPlanItem activityPlanItem = iterator.next();
                if (activityName.equals(activityPlanItem.getName())) {
                    result = activityPlanItem;
                    break;
                }
            }
        }
        this.planLock.unlock();
        
        return result;
    }
    
    // ---------End ActivityPlanItem Methods----------------------------------------
    
    // ---------Plan Sync Class--------------------------------------------

    public class PlanManagerSync implements JSONSync {
        
        /**
         * Same preferences file name that syncOnStartup uses, so the sync date and the last
         * attempt share one file under different keys.
         */
        private static final String PlanSyncPrefs = "plan_sync_prefs";
        private static final String LastSyncDateKey = "last_sync_date";
        
        /**
         * Reset the last sync date so that on the next synchronization pull it will get a copy of the current plan
         */
        public void resetLastSyncDate() {
            
            // The lock is reentrant, so this can be called from code that already holds it, such
            // as clear.
            PlanManager.this.planLock.lock();
            
            SharedPreferences planSyncPrefs = context.getSharedPreferences(PlanSyncPrefs, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = planSyncPrefs.edit();
            editor.putString(LastSyncDateKey, "1970-01-01T00:00:00");
            editor.commit();
            
            PlanManager.this.planLock.unlock();
            
        }
        
        /**
         * Retrieve the latest date that we synced with the server.  
         * @return the latest date, or null if the default date does not parse properly (i.e. this should never be null).
         */
        public Date getLastSyncDate() {
            
            PlanManager.this.planLock.lock();
            
            SharedPreferences planSyncPrefs = context.getSharedPreferences(PlanSyncPrefs, Context.MODE_PRIVATE);
            String notification_default_date = "1970-01-01T00:00:00";
            String dateString = planSyncPrefs.getString(LastSyncDateKey, notification_default_date);
            // The epoch default means a device that has never synced treats every server timestamp
            // as new.
            Date result = DateUtil.dateFromString(dateString, "yyyy-MM-dd'T'HH:mm:ss");
            
            PlanManager.this.planLock.unlock();
            
            return result;
        }
        
        /**
         * Reset the last sync date.
         * @param newLastSyncDate new last sync date
         */
        private void setLastSyncDate(Date newLastSyncDate) {
            
            PlanManager.this.planLock.lock();
            
            SharedPreferences routineSyncPrefs = context.getSharedPreferences(PlanSyncPrefs, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = routineSyncPrefs.edit();
            String newLastSyncDateString = DateUtil.formatDate(newLastSyncDate);
            editor.putString(LastSyncDateKey, newLastSyncDateString);
            editor.commit();
            
            PlanManager.this.planLock.unlock();
            
        }
        
        @Override
        public String getSyncDesc() {
            return "Syncing Plan";
        }
        
        @Override
        public String urlStringForGet() {
            DeviceConfig deviceConfig = DeviceConfig.getInstance(PlanManager.context);
            return deviceConfig.getWeblockerAPI(PLAN_GET);
        }
        
        @Override
        public Object jsonForGetRequest() {
            ElvalioAccount instance = ElvalioAccount.getInstance(PlanManager.context);
            String deviceId = instance.getDeviceId();
            
            JSONObject jsonParams = new JSONObject();
            JSONUtils.put(jsonParams, "deviceId", deviceId);
             
            // format the parameters dictionary HERE
            JSONObject requestParams = new JSONObject();
            JSONUtils.put(requestParams, "combined", "True");
            // Only plans of this type are requested, and expired plans are left out.
            JSONUtils.put(requestParams, "plan_type", "MIM"); 
            // The server is sent the device's local calendar date.
            String currentDateValue = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
            JSONUtils.put(requestParams, "current_date", currentDateValue);
            JSONUtils.put(requestParams, "include_expired", "False");
            JSONUtils.put(jsonParams, "params", requestParams);
             
            return jsonParams;
        }
         
         
        @Override
        public void responseFromGet(JSONObject dictionaryResponse) {
            JSONArray planArray = JSONUtils.getJSONArray(dictionaryResponse, "records");
            // A response without a records array is ignored, so neither the plans nor the sync
            // date change.
            if (planArray == null) {
            	return;
            }
            
            // An empty list sends a notice and returns before the sync date is touched, leaving
            // the stored plans in place.
            if (planArray.length() == 0) {
                DataModelBroadcaster.Notify.notifyDataModelChanged(PlanManager.context, DataModel_PlanEmptyNotification);
                return;
            }
			
            DebugLog.i(TAG, "responseFromGet");
            // set when any plan has changed since the last sync and all plans must be reloaded
            boolean updateFromServer = false;
            
            Date lastSyncDate = this.getLastSyncDate();
            DebugLog.i(TAG, "Last sync date is "+ lastSyncDate);
            // Starts from the previous sync date, so the stored date never moves backward when
            // every plan reports an older timestamp.
            Date maxLastChangeDate = lastSyncDate; // preserve last sync date in case a plan is handled with a last changed date in the past
            
            for (int i = 0; i < planArray.length(); i++) {

                // Get the plan dictionary from the Array object
                JSONObject planDictionary = JSONUtils.getJSONObjectFromArray(planArray, i);
                
                if (planDictionary == null) {
                    continue;
                }
                
                DebugLog.i(TAG, String.format(Locale.US, " plan #%d", i));                
                
                String LastUpdatedKey = "timestamp";
                
                // if the last updated date is anything but a minimum date we know something has changed
                String lastChangeDateString = JSONUtils.getString(planDictionary, LastUpdatedKey);
                Date lastChangeDate = DateUtil.dateFromString(lastChangeDateString, "yyyy-MM-dd'T'HH:mm:ss");
                
                // check to see if any plans have been updated since the last sync date
                if (lastChangeDate == null) {
                    // A missing or unparseable timestamp forces a full reload, because the plan
                    // cannot be shown to be unchanged.
                    updateFromServer = true;
                } else {
                    
                    DebugLog.i(TAG, " -Last change date is "+ lastChangeDate);
                    
                    // Uses >= so a plan changed exactly at the last sync instant still triggers a
                    // reload.
                    if (lastChangeDate.getTime() >= lastSyncDate.getTime()) {
                        updateFromServer = true;
                        
                        // we need to set the new last sync date by the lastChangeDate if it is later than the maxLastChangeDate
                        if (maxLastChangeDate.getTime() < lastChangeDate.getTime()) {
                            // one second past the latest change date
                            maxLastChangeDate = new Date(lastChangeDate.getTime() + 1000);
                            DebugLog.i(TAG, " -New last sync date is "+ maxLastChangeDate);
                        }
                    }
                }         
            }
            
            // A reload replaces everything: this manager, routines and stories are cleared first,
            // then all plans in the response are rebuilt, including ones that did not change.
            if (updateFromServer) {
                // clear the previous plan before loading the new one and registering any callbacks
			    
                DebugLog.i(TAG, "Reloading all plans");
                PlanManager.isSyncing = true;
                
                // Retrieve the current default plan
                String oldDefaultPlanID = getDefaultPlanId();
                
                // If a previous clear already emptied the default id, the id saved at that clear
                // is used, so the chosen plan can survive back-to-back syncs.
                if (oldDefaultPlanID == null) {
                    oldDefaultPlanID = PlanManager.this.planIdBeforeClear;
                }
                
                DataModelBroadcaster.Notify.notifyDataModelChanged(PlanManager.context, DataModel_PlanSyncStarted);
                
                // Clearing resets the default plan id, so after this the first plan added becomes
                // the default until the old id is restored below.
                PlanManager.this.clear();
                RoutineManager.getInstance(PlanManager.context).clear();
                StoryManager.getInstance(PlanManager.context).clear();
                
                boolean isOldPlanIdFound = false;
                
                for (int i = 0; i < planArray.length(); i++) {
                    
                    JSONObject planDictionary = JSONUtils.getJSONObjectFromArray(planArray, i);
                    
                    /*--------ADD THE PLAN TO THE ARCHIVE----------*/
                    
                    PlanManager.this.planLock.lock();
                    PlanManager.this.addPlanFromJSON(planDictionary);
                    PlanManager.this._saveArchive();
                    PlanManager.this.planLock.unlock();
                    
                    // decide if we need to set this plan id to be the default plan id or not
                    String planId = JSONUtils.getString(planDictionary, "plan_path");
                    if (planId != null) {
                        if (oldDefaultPlanID != null && planId.equals(oldDefaultPlanID) && !JSONUtils.getBoolean(planDictionary, WLisDeleted)) {
                            isOldPlanIdFound = true;
                        }
                    }
                    
			        
                    /*------------ADD THE PLAN ITEMS-----------------*/
			        
                    // keep track of any default activities
                    ArrayList<ActivityPlanItem> defaultActivities = new ArrayList<ActivityPlanItem>();
			        
                    // Handle the List of plan items. 
                    JSONArray planItemArray = JSONUtils.getJSONArray(planDictionary, WLplanItemList);
                    for (int j = 0; planItemArray != null && j < planItemArray.length(); j++) {
                        
                        // Get the planItem dictionary object from the planItemArray
                        JSONObject planItemDictionary = JSONUtils.getJSONObjectFromArray(planItemArray, j);
                        
                        String itemType = JSONUtils.getString(planItemDictionary, WLitemType);
                        JSONObject planItemContentDictionary = JSONUtils.getJSONObject(planItemDictionary, WLitemContent);
                        if (itemType == null) {
                            continue;
                        }
                        if (itemType.equals(WLstoryPlanItemType)) {
                            StoryManager.getInstance(PlanManager.context).addStoryFromDictionary(planItemContentDictionary);
                            
                        } else if (itemType.equals(WLactivityPlanItemType)) {
                            
                            String activityPlanItemId = JSONUtils.getString(planItemDictionary, WLitemId);
                            PlanManager.this.createActivityPlanItem(planItemContentDictionary, activityPlanItemId);
                            
                        } else if (itemType.equals(WLroutinephasePlanItemType)) {
                            
                            String routineName = JSONUtils.getString(planItemDictionary, WLitemName);
                            RoutineManager.getInstance(PlanManager.context).addRoutinePhaseFromDictionary(planItemContentDictionary, routineName);
                        } else if (itemType.equals(WLdefaultActivityPlanItemType)) {
                            
                            String activityPlanItemId = JSONUtils.getString(planItemDictionary, WLitemId);
                            ActivityPlanItem activityPlanItem = new ActivityPlanItem();
                            activityPlanItem.fromJson(planItemContentDictionary, activityPlanItemId);
                            // Goes through getInstance to reach this same singleton;
                            // addDefaultActivityForPlan takes the lock itself, so it must stay
                            // outside the locked block above.
                            PlanManager.getInstance(PlanManager.context).addDefaultActivityForPlan(activityPlanItem, planId);
                            defaultActivities.add(activityPlanItem);
                            
                        } else if (itemType.equals(WLnotificationPlanItemType)) {
                            // Notifications are not handled here
                            
                        } else if (itemType.equals(WLassetPlanItemType)) {
                            // Assets are not handled here
                        } else {
                            
                            Log.d(TAG, "Unknown plan item type " + itemType + " encountered.");
                            
                        }
                    }
                    
                    // add the defaultRoutine to the routineManager's default plan
                    Iterator<ActivityPlanItem> iterator = defaultActivities.iterator();
                    ActivityPlanItem activityPlanItem;
                    while (iterator.hasNext()) {
                        activityPlanItem = iterator.next();
                        DebugLog.i(TAG, " --adding a default routine with name:"+activityPlanItem.getName());
                        RoutineManager.getInstance(PlanManager.context).addDefaultRoutine(activityPlanItem.getRoutine(PlanManager.context), activityPlanItem.getName());
                    }
			        
                }
			    
                // The previous default is restored only if it is still present in the response;
                // otherwise the first added plan stays default.
                if (isOldPlanIdFound) {
                    PlanManager.this.setDefaultPlanId(oldDefaultPlanID);
                }
                
                PlanManager.isSyncing = false;
                DataModelBroadcaster.Notify.notifyDataModelChanged(PlanManager.context, DataModel_PlanSyncEnded);
            }
                         
            // set the last sync date
            this.setLastSyncDate(maxLastChangeDate);


        }


        @Override
        public String urlStringForSend() {
            return null;
        }
         
        @Override
        public Object jsonForSendRequest() {
            return null;
        }
        @Override
        public void responseFromSend(JSONObject dictionaryResponse) {

        }
        
        public void onConnected() {
            DataModelBroadcaster.Notify.notifyDataModelChanged(PlanManager.context, DataModel_PlanSyncConnectedToServer);
        }

        public void onError() {
            DataModelBroadcaster.Notify.notifyDataModelChanged(PlanManager.context, DataModel_PlanSyncError);
        }
        
    }
    

    
	
	// Mark: MIM and / OR convenience methods-------------------------
	
	/** 
	 * This is a holding area for all the methods that are useful for MIM but that 
	 * we don't really want to dirty up the plan manager with. 
	 */
	public static class MIMPlanManager {

	    /**
	     * Retrieve the theme story at the given week or null if none is found
	     * @param week
	     * @return
	     */
	    public static StoryForm getThemeStoryForWeek(int week) {
	        StoryForm result = null;
	        
	        // Uses the static instance directly, so getInstance must have run first.
	        ArrayList<PlanItemReference> planItems = PlanManager.instance.queryPlanItemsForWeek(week, true);
	        
	        if (planItems == null) {
	            return result;
	        }
	        
	        // see if we can find the story plan item in the array
	        int size = planItems.size();
	        for (int i=0; i < size; i++) {
	            
	            PlanItemReference planItem = planItems.get(i);
	            if (PlanManager.instance.WLstoryPlanItemType.equals(planItem.type)) {
	                
	                // Story reference ids may be delimited paths; only the last segment is used as
	                // the story id.
	                String refId = new String(planItem.referenceId);
	                if (refId != null) {
	                    // get the last part of the referece Id for the ID in the case
	                    // that there is a delimiter
	                    String delimiter = "\\|";
	                    String[] splitArray = refId.split(delimiter);
	                    if (splitArray.length > 1) {
	                        // get the last item in the referenceId
	                        refId = splitArray[splitArray.length-1];
	                    }
	                    
	                    // get the storyform
	                    result = StoryManager.getInstance(PlanManager.context).loadStoryById(refId);
	                    
                        if (result != null) {
                        	// The first story of the week with category "theme" wins, in day
                        	// order.
                        	if ("theme".equals(result.getCategory())) {
                        		return result;
                        	}
                        }
	                }
	            }
	        }

	        
	        return null;
	    }

	    /**
	     * Grab an array of story forms that do not have category "theme"
	     * @param week
	     * @param day
	     * @return an array of story forms that have a category other than "theme"
	     */
	    public static ArrayList<StoryForm> getStoriesForWeekAndDay(int week, DayOfWeek day) {
	        
	        return getStoriesForWeekAndDay(week, day.getValue());
	        
	    }
	    
	    /**
	     * Retrieve all of the stories for a given day except the theme story
	     * @return
	     */
	    public static ArrayList<StoryForm> getStoriesForWeekAndDay(int week, int day) {
	        
	        ArrayList<StoryForm> result = null;
	        
	        ArrayList<PlanItemReference> planItems = PlanManager.instance.queryPlanItemsForWeekAndDay(week, day);
	        
	        if (planItems == null) {
	            return result;
	        }
	        
	        // initialize the return array because planItems is at least not null
	        result = new ArrayList<StoryForm>();
	        
	        // parse through the planItems adding any story forms to the return array
	        int size = planItems.size();
	        for (int i=0; i < size; i++) {
	            
	            PlanItemReference planItem = planItems.get(i);
	            if (PlanManager.instance.WLstoryPlanItemType.equals(planItem.type)) {
	                
	                String refId = new String(planItem.referenceId);
	                if (refId != null) {
	                    
	                 // get the last part of the referece Id for the ID in the case
                    // that there is a delimiter
                    String delimiter = "\\|";
                    String[] splitArray = refId.split(delimiter);
                    if (splitArray.length > 1) {
                        // get the last item in the referenceId
                        refId = splitArray[splitArray.length-1];
                    }
	                    StoryForm storyForm = StoryManager.getInstance(PlanManager.context).loadStoryById(refId);
	                    // Stories without a category are skipped here.
	                    if (storyForm != null && storyForm.getCategory() != null && !storyForm.getCategory().equals("theme")) {
	                        result.add(storyForm);
	                    }
	                }
	            }
	        }
	        
	        
	        return result;
	    }
	    
	    /**
	     * Grab the stories for a given week
	     * @return
	     */
	    public static ArrayList<StoryForm> getStoriesForWeek(int week) {
	        
	        ArrayList<StoryForm> result = null;
	        
	        // first grab the array list of plan item references for the current week
	        ArrayList<PlanItemReference> planItems = PlanManager.instance.queryPlanItemsForWeek(week, true);
	        
	        if (planItems == null) {
	            // null
	            return null;
	        }
	        
	        result = new ArrayList<StoryForm>();
	        
	        // loop through the plan items
	        int size = planItems.size();
	        for (int planItemIndex = 0; planItemIndex < size; planItemIndex++) {
	            
	            PlanItemReference planItem = planItems.get(planItemIndex);
	            if (PlanManager.instance.WLstoryPlanItemType.equals(planItem.type)) {
	                
	                String newRefId = new String(planItem.referenceId);
                    if (newRefId != null) {
                        
                     // get the last part of the referece Id for the ID in the case
                        // that there is a delimiter
                        String delimiter = "\\|";
                        String[] splitArray = newRefId.split(delimiter);
                        if (splitArray.length > 1) {
                            // get the last item in the referenceId
                            newRefId = splitArray[splitArray.length-1];
                        }
                        
	                    // get the storyform
	                    StoryForm result2 = StoryManager.getInstance(PlanManager.context).loadStoryById(newRefId);
                        
                        if (result2 != null) {
                            if (result2.getCategory() != null && !result2.getCategory().equals("theme")) {
                                result.add(result2);
                            }
                        }
                    }
	            }
	        }
	        
	        return result;
	    }
	    
	    
	    
	}
	
    
}
