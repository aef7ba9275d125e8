/*
 * Turns raw GPS fixes from the platform location service, or simulated fixes in simulation mode,
 * into filtered readings and smoothed speed, pace, elevation and distance figures. Each fix enters
 * onLocationChanged, which broadcasts a signal-quality value and then drops fixes with no
 * accuracy, stale cached fixes, fixes looser than a self-tightening accuracy threshold, and jumps
 * that imply an implausible speed. Fixes that pass are queued, and their distance is added to a
 * running total. startRun registers for updates and starts a one-second Timer that decays the
 * quality value and reports it; stopRun unregisters and cancels that Timer. The getters compute
 * their results from the queued fixes, using either a recent time window or the last few fixes by
 * count, and getMph clears a per-snapshot counter that getElevation also reads, so the order of
 * those two calls matters.
 */
package com.elvalio.kit.sensors.android;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.location.GPSDataInterface;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.util.UnitsUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself with the LocationManager as both the location listener and the GPS status
 * listener, so the platform callbacks below arrive on this object; listeners added through
 * addListener receive readings, errors and quality values in the order they were added.
 */
public class AndroidSensorLocation extends AndroidSensor implements LocationListener, GPSDataInterface, GpsStatus.Listener {
	
	// interface used to be notified of location sensor events
	public interface AndroidSensorLocationListener {
		public abstract void locationSensorDidReceiveReading(Location newLocation);
		public abstract void locationSensorDidReceiveError(String errorString);
        /**
         * Called for every incoming fix and on every fifth tick of the signal timer; from the
         * timer, newLocation is null when nothing has been queued yet, and
         * timeSinceLastGoodLocation is the number of one-second ticks since the last accepted fix.
         */
        public abstract void locationSensorDidReceiveQualityReading(Location newLocation, float qualityValue, float timeSinceLastGoodLocation);
	}
	public static final float LBS_VERTICALACCURACYFILTER_MIN = 0f;
	/**
	 * Upper bound checked by raiseGPSAccuracyFilter; the check is made before the 10 m increment
	 * is added.
	 */
	public static final float LBS_ACCURACYFILTER_MAX = 250f;
	public static final float LBS_ACCURACYFILTER_NOGPSRADIO = 250f;
	public static final float LBS_ACCURACYFILTER_RAISEINCREMENT = 10f;
	/**
	 * Floor for the self-tightening threshold in adjustHorizontalAccuracyFilter: a threshold at or
	 * below this is never lowered further.
	 */
	public static final float LBS_ACCURACYFILTER_MIN = 15f;
	
	private static final String TAG = "AndroidSensorLocation";
	private static final String LOG_NAME = "gps";
	/**
	 * Static copy of the threshold, shared by every instance and read by
	 * getCurrentGPSAccuracyMeters; it changes only through setAccuracyInMeters and
	 * raiseGPSAccuracyFilter, so it stays 0 until one of them runs, even though the constructor
	 * sets the instance field to 50.
	 */
	private static int currentGpsAccuracyMeters;
	
	float totalSpeed;
	/**
	 * Sum of the distances, in meters, from each queued fix to the accepted fix before it; cleared
	 * only by clearAccumulatedDistance.
	 */
	float accumulatedDistanceInMeters;
	/**
	 * Fallback returned by getElevation when no altitude can be averaged; starts at 0.
	 */
	float lastReasonableElevationReading;

	LocationManager gpsLocManager;
	/**
	 * Accepted fixes in arrival order, oldest first; the first accepted fix of a run is not added,
	 * only kept as lastGoodLocation, and nothing in this class removes entries.
	 */
	ArrayList<Location> gpsLocations;
	private ArrayList <AndroidSensorLocationListener>aryListeners;
	/**
	 * Set by onLocationChanged from the accuracy ratio, which can exceed 100; the timer clamps it
	 * to 0..100 while decaying it.
	 */
	float  GPSSignalQualityLevel;
	
	int skipInitialReadings;
	/**
	 * Most recent fix that passed the accuracy and speed checks; the distance and speed of each
	 * new fix are measured from it.
	 */
	Location lastGoodLocation;
	/**
	 * Fixes queued since getMph last ran; getMph resets it, while getElevation only reads it.
	 */
	int readingsSinceLastSnapshot;
	int totalLocationReadings;
	/**
	 * Set true when a fix is rejected for missing accuracy, a loose accuracy or an implausible
	 * speed; it starts true so that, before any fix, getMph and getElevation take their fallback
	 * case.
	 */
	boolean lastReadingPoorAccuracy;
    int verticalAccuracyInMeters;
    int secondsPerWindow;
    int readingsPerWindow;
    int accuracyInMeters; // filter for horizontal accuracy, goodenough when accuracy better than this
    float reasonableSpeedFilter; // filter for mph that seems impossible, readings ignored if 2 points greater
    Timer timerSignalCheck;
    /**
     * Seconds since the last accepted fix, counted up by the timer thread and reset to 0 in
     * onLocationChanged.
     */
    float timeSinceLastGoodLocation;
    
	/**
	 * Defaults are a 15-second time window, a 10-reading count window, a 50 m accuracy threshold
	 * and an 85 mph plausibility limit; the LocationManager is fetched from the given Context's
	 * system services.
	 */
	public AndroidSensorLocation(Context ctx) {
		super(ctx);
		gpsLocManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		gpsLocations = new ArrayList<Location>();
		aryListeners = new ArrayList<AndroidSensorLocationListener>();
		GPSSignalQualityLevel = 0;
		skipInitialReadings = 0;
		lastGoodLocation = null;
		readingsSinceLastSnapshot = 0;
		lastReadingPoorAccuracy = true;
        secondsPerWindow = 15;
        readingsPerWindow = 10;
        accuracyInMeters = 50;
        reasonableSpeedFilter = 85;
        timerSignalCheck = new Timer();
        timeSinceLastGoodLocation = 0;
	}
	
	@Override
	protected void startSensor()
	{
		startRun();
	}
	
	@Override
	protected void stopSensor()
	{
		stopRun();
	}
	
	@Override
	protected void timerRunMethod()
	{
		// In simulation mode, each call feeds one generated fix through the same onLocationChanged
		// path a real fix takes, so all filters apply to simulated data too.
		if(DeviceConfig.getInstance(context).isSimulationMode())
		{
			Location newLocation = AndroidSensorLocationSimData.getInstance().generateNextSimulatorSequence();
			onLocationChanged(newLocation);
		}
	}
	
	@Override
	public void startRun()
	{
        DebugLog.i(TAG,"inside startRun()", LOG_NAME);
        DebugLog.i(TAG,"reasonableSpeedFilter: " + reasonableSpeedFilter , LOG_NAME);

		GPSSignalQualityLevel = 0;
		// A failure in any call inside this block is only logged, and the steps after the failing
		// call, including scheduling the timer, are skipped.
		try
		{
			// A minimum time of 0 ms and a minimum distance of 0 m request every fix the GPS
			// provider produces; both registrations here are undone in stopRun.
			gpsLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this);
			gpsLocManager.addGpsStatusListener(this);
            DebugLog.i(TAG,"requesting location updates", LOG_NAME);
            DebugLog.i(TAG,"Starting timer to keep track of elapsed time between good locations", LOG_NAME);
            // The check runs once a second, starting now. A Timer cannot be rescheduled after
            // cancel(), and stopRun() sets the field to null, so a new Timer is created here
            // when startRun() is called again after stopRun().
            if(timerSignalCheck == null)
            {
                timerSignalCheck = new Timer();
            }
            // java.util.Timer runs the task on its own background thread, so timerSignalCheck
            // updates the quality and elapsed-time fields from a different thread than the
            // location callbacks.
            timerSignalCheck.scheduleAtFixedRate(new TimerTask(){
                @Override
                public void run() {
                    timerSignalCheck();
                }
            }, new Date(), 1000);
		}
		catch (IllegalArgumentException iae)
		{
            DebugLog.i(TAG,"IllegalArgumentException: " + iae.getMessage(), LOG_NAME);
		}
		catch (SecurityException se)
		{
            DebugLog.i(TAG,"SecurityException: " + se.getMessage(), LOG_NAME);
		}
		catch (RuntimeException re)
		{
            DebugLog.i(TAG,"RuntimeException: " + re.getMessage(), LOG_NAME);
		}
	}
	
	@Override
	public void stopRun()
	{
        DebugLog.i(TAG,"stopUpdates called: " , LOG_NAME);
		gpsLocManager.removeUpdates(this);
		try
		{
			gpsLocManager.removeGpsStatusListener(this);
		}
		catch (RuntimeException re)
		{
            DebugLog.i(TAG,"RuntimeException: " + re.getMessage(), LOG_NAME);
		}
		if(timerSignalCheck != null)
		{
			timerSignalCheck.cancel();
			timerSignalCheck = null;
		}
	}

    /**
     * Runs once a second. With a fix of accuracy 25 m against a 50 m threshold, onLocationChanged
     * sets quality to 200; at the next fifth tick this clamps it to 100 and subtracts 5, giving
     * 95, then 90 five seconds later, and so on down to 0 while no fix is accepted. Each fifth
     * tick also reports the value with the newest queued fix, or with null when the queue is
     * empty.
     */
    private void timerSignalCheck()
    {
        timeSinceLastGoodLocation = timeSinceLastGoodLocation + 1;

        // The counter resets on each accepted fix, so reports fall 5, 10, 15 seconds after the
        // last accepted fix rather than on a fixed schedule from startRun.
        if(timeSinceLastGoodLocation % 5 == 0)
        {
            //update bars
            if(GPSSignalQualityLevel > 100)
            {
                GPSSignalQualityLevel = 100;
            }
            GPSSignalQualityLevel = GPSSignalQualityLevel - 5;
            if (GPSSignalQualityLevel < 0)
            {
                GPSSignalQualityLevel = 0;
            }

            if(gpsLocations.size() > 0)
            {
                notifyNewQualityLocationReading(getLastReading(), GPSSignalQualityLevel);
            }
            else
            {
                notifyNewQualityLocationReading(null, GPSSignalQualityLevel);
            }
        }
    }
	/**
	 * Duplicates are kept, so a listener added twice is called twice per event; removeListener
	 * removes one occurrence.
	 */
	public void addListener(AndroidSensorLocationListener listener) {
		aryListeners.add(listener);
	}
	public void removeListener(AndroidSensorLocationListener listener) {
		aryListeners.remove(listener);
	}
	
	/**
	 * Calls each registered listener in list order and skips null entries; the two notifiers below
	 * use the same loop.
	 */
	void notifyFailed(String errorString) {
		AndroidSensorLocationListener listener;
		
		// notify app listeners
		for(int i=0;i<aryListeners.size();i++) {
			listener = aryListeners.get(i);
			if(listener != null) {
				listener.locationSensorDidReceiveError(errorString);
			}	
		}
	}
	
	void notifyNewLocationReading(Location newLocation) {
		AndroidSensorLocationListener listener;
		
		// notify app listeners
		for(int i=0;i<aryListeners.size();i++) {
			listener = aryListeners.get(i);
			if(listener != null) {
				listener.locationSensorDidReceiveReading(newLocation);
			}
		}
	}

    /**
     * Passes the shared timeSinceLastGoodLocation along, so every listener sees the seconds
     * counted by the timer at the moment of notification.
     */
    void notifyNewQualityLocationReading(Location l, float qualityValue) {
		AndroidSensorLocationListener listener;

		// notify app listeners
		for(int i=0;i<aryListeners.size();i++) {
			listener = aryListeners.get(i);
			if(listener != null) {
				listener.locationSensorDidReceiveQualityReading(l, qualityValue, timeSinceLastGoodLocation);
			}
		}
    }

	@Override
	public float getAccumulatedDistanceInMiles() {
		return UnitsUtil.metersToMiles(accumulatedDistanceInMeters);
	}
	
	@Override
	public void clearAccumulatedDistance() {
		accumulatedDistanceInMeters = 0;
	}
	
	/**
	 * Picks one of three cases from what happened since the previous call: new fixes were queued;
	 * no new fixes, but the latest fix was not rejected; or no new fixes after a rejection. The
	 * first two return the windowed average from calcAvgMphForRecentWindow. The third returns that
	 * average only when getNumReadingsForRecentWindow finds fixes in the window, and -1 otherwise.
	 */
	@Override
	public float getMph() {

		float mph;
		int readingCountThisWindow;
		
		if(readingsSinceLastSnapshot > 0)
		{
			mph = calcAvgMphForRecentWindow();
			readingCountThisWindow = (int) getNumReadingsForRecentWindow();
            DebugLog.i(TAG,
					String.format("getMph (smoothing) : speed value: %f readings in last 3 secs:%d, " +
							"%d readings in recent window",
							mph, readingsSinceLastSnapshot, readingCountThisWindow), LOG_NAME);
		} // Case 1
		else if(readingsSinceLastSnapshot == 0 && lastReadingPoorAccuracy == false)
		{
			mph = calcAvgMphForRecentWindow();
			readingCountThisWindow = (int) getNumReadingsForRecentWindow();
            DebugLog.i(TAG,
                    String.format("getMph (smoothing): speed value: %f no readings in last 3 secs, " +
                            "last was good accuracy, %d readings in recent window",
                            mph,readingCountThisWindow), LOG_NAME);
		} // Case 2
		else
		{	// no readings
			readingCountThisWindow = (int) getNumReadingsForRecentWindow();
			if(readingCountThisWindow > 0)
                mph = calcAvgMphForRecentWindow();
			else
				mph = -1;
            DebugLog.i(TAG,
                    String.format("getMph (smoothing): speed value: %f no readings in last 3 secs, " +
                            "last was poor accuracy, %d readings in recent window",
                            mph, readingCountThisWindow), LOG_NAME);
		} // Case 3

		// reset
		readingsSinceLastSnapshot = 0;
		
		return mph;
		
	}
	
	/**
	 * Uses the same three cases as getMph, but falls back to lastReasonableElevationReading
	 * instead of -1. Case 1 also replaces the -999999 no-altitude value with that fallback, and
	 * cases 1 and 2 store their result as the new fallback. It leaves readingsSinceLastSnapshot
	 * unchanged, so calling it before getMph lets both see the same count.
	 */
	@Override
	public float getElevation() {

		float elevation;
		int readingCountThisWindow;
		
		if(readingsSinceLastSnapshot > 0)
		{
			elevation = calcAvgElevationForRecentWindow();
			// -999999 is what calcAvgElevationForRecentWindow returns when no fix in its range
			// carries an altitude.
			if(elevation == -999999f)
			{
				elevation = lastReasonableElevationReading;
			}
			lastReasonableElevationReading = elevation;
			readingCountThisWindow = (int) getNumReadingsForRecentWindow();
            DebugLog.i(TAG,
					String.format("getElevation (smoothing) : altitude value: %f readings in last 3 secs:%d, " +
							"%d readings in recent window",
							elevation, readingsSinceLastSnapshot, readingCountThisWindow), LOG_NAME);
		} // Case 1
		else if(readingsSinceLastSnapshot == 0 && lastReadingPoorAccuracy == false)
		{
			elevation = calcAvgElevationForRecentWindow();
			lastReasonableElevationReading = elevation;
			readingCountThisWindow = (int) getNumReadingsForRecentWindow();
            DebugLog.i(TAG,
                    String.format("getElevation (smoothing): altitude value: %f no readings in last 3 secs, " +
                            "last was good accuracy, %d readings in recent window",
                            elevation, readingCountThisWindow), LOG_NAME);
		} // Case 2
		else
		{	// no readings
			elevation = lastReasonableElevationReading;
			readingCountThisWindow = (int) getNumReadingsForRecentWindow();
            DebugLog.i(TAG,
                    String.format("getElevation (smoothing): altitude value: %f no readings in last 3 secs, " +
                            "last was poor accuracy, %d readings in recent window",
                            elevation, readingCountThisWindow), LOG_NAME);
		} // Case 3

		return elevation;
		
	}
	
	/**
	 * The only reset is the clearing of readingsSinceLastSnapshot that getMph itself performs.
	 */
	public float getMphAndReset() {
		return getMph();
	}
	
	/**
	 * Computes pace over the count window: the straight-line distance between the first and last
	 * of the newest readingsPerWindow fixes, and the time between them. For example, 90 seconds
	 * over 0.25 miles gives 1.5 / 0.25 = 6 minutes per mile; with fewer than two fixes, or zero
	 * distance, it returns 0.
	 */
	public float minutesPerMile() {
		float dbl;
		float distance = UnitsUtil.metersToMiles(getDistanceForRecentWindow());
		float seconds = getSecondsForRecentWindow();
		dbl = 0;
		if(distance > 0.0) {
			dbl = ((seconds/60.0f) / distance);
		}
		return dbl;
	}
	
	/**
	 * Returns the same value as minutesPerMile; nothing is cleared.
	 */
	public float minutesPerMileAndReset() {
		
		return minutesPerMile();
		
	}
	
	/**
	 * Time in seconds from the oldest to the newest queued fix, or 0 with fewer than two; the
	 * later date is passed first, so fixes in arrival order give a positive result.
	 */
	public float getSecondsFromReadings() {
		float num = 0;
		if(getNumberReadings() >= 2) {
			Location first = getReading(0);
			Location last = getLastReading();
			Date dateFirst = new Date(first.getTime());
			Date dateLast = new Date(last.getTime());
			num = DateUtil.timeIntervalSinceDate(dateLast,dateFirst);
		}
		return num;
	}
	
	/**
	 * Builds multi-line text for the fix at index; from index 1 on, it appends the straight-line
	 * distance in meters to the previous fix. An index outside the list throws from ArrayList.get
	 * before the null check is reached.
	 */
	public String getInfoReading(int index) {
		Location lastLoc;
		String s = "";
		float distance;
		Location l = getReading(index);
		if(l != null) {
			s += String.format("lat:%.2f long:%.2f\n",l.getLatitude(),l.getLongitude());
			s += String.format("HAccurracy:%.2f\n",l.getAccuracy());
			s += String.format("course:%.2f\n", l.getBearing());
			s += String.format("api speed:%.2f\n\n", l.getSpeed());
			if(index > 0) {
				lastLoc = getReading(index - 1);
				distance = lastLoc.distanceTo(l);
				s += String.format("distance :%.5f\n\n",distance);
			}
		}
		return s;
	}
	
	/**
	 * Newest queued fix, or null when none has been queued yet.
	 */
	@Override
	public Location getLastReading() {
		Location lr = null;
		if(gpsLocations.size() > 0) {
			lr = gpsLocations.get(gpsLocations.size() - 1);
		}
		return lr;
	}
	
	public int getNumberReadings() {
		return gpsLocations.size();
	}
	
	public Location getReading(int index) {
		return gpsLocations.get(index);
	}
	
	public int getNumberReadingsSinceLastSnapshot() {
		return readingsSinceLastSnapshot;
	}
	
	public int getTotalLocationReadings() {
		return totalLocationReadings;
	}
	
	/**
	 * Listeners are notified before the distance is added, so a listener that reads
	 * getAccumulatedDistanceInMiles inside locationSensorDidReceiveReading sees the total without
	 * this fix. distanceInMeters is measured by onLocationChanged from the previous accepted fix.
	 */
	public void addLocationReadingToQueue(Location newLocation, float distanceInMeters) {
		totalLocationReadings++;
		readingsSinceLastSnapshot++;
		gpsLocations.add(newLocation);
		notifyNewLocationReading(newLocation);
		accumulatedDistanceInMeters += distanceInMeters;
	}

	/**
	 * Calls getMph, which clears readingsSinceLastSnapshot, so building this string changes the
	 * case that the next getMph call takes.
	 */
	public String getDebugString() {
		String rsl = "";
        float distance = 0;
        float seconds = 0;
        float mph = 0;
        float minutesPerMile = 0;
		rsl += String.format("tot distance(meters): %.2f\n",accumulatedDistanceInMeters);
		distance = UnitsUtil.metersToMiles(getDistanceForRecentWindow());
		rsl += String.format("distance in block: %.2f\n",distance);
		seconds = getSecondsForRecentWindow();
		rsl += String.format("time in block: %.2f\n",seconds);
		mph = getMph();
		rsl += String.format("mph: %.2f\n",mph);
		minutesPerMile = minutesPerMile();
		rsl += String.format("pace: %.2f\n",minutesPerMile);
		return rsl;
	}

	/**
	 * Uses a count-based window: the last readingsPerWindow fixes, or all of them when fewer are
	 * queued. With 25 fixes and a window of 10, firstIndex is 15 and the result is the time from
	 * fix 15 to fix 24.
	 */
	public float getSecondsForRecentWindow() {
	
		float seconds = 0;
		int firstIndex;
		int recordCount = getNumberReadings();
		
		if(recordCount >= 2) {
			int windowSize = getReadingsPerWindow();
			if( (firstIndex = recordCount - windowSize) < 0) {
				firstIndex = 0;
			}
			
			Location first = getReading(firstIndex);
			Location last = getLastReading();
			Date dateFirst = new Date(first.getTime());
			Date dateLast = new Date(last.getTime());
			seconds = DateUtil.timeIntervalSinceDate(dateLast,dateFirst);
		}
		
		return seconds;
		
	}
	
	/**
	 * Uses the same count-based window as getSecondsForRecentWindow, but measures only the
	 * straight line from its first fix to its last, so a path that loops back scores less than the
	 * length actually traveled.
	 */
	public float getDistanceForRecentWindow() {

		float num = 0;
		int firstIndex;
		
		int recordCount = getNumberReadings();
		if(recordCount >= 2) {
			int windowSize = getReadingsPerWindow();
			if((firstIndex = recordCount - windowSize) < 0) {
				firstIndex = 0;
			}
			
			Location first = getReading(firstIndex);
			Location last = getLastReading();
			num = first.distanceTo(last);
		}
	
		return num;
		
	}

	/**
	 * Counts fixes from the newest backwards while their timestamps are not before the window
	 * start, and stops at the first older one. With the default 15-second window the start is 30
	 * seconds before now, so fixes at 5, 20 and 40 seconds ago count 2. Unlike the averaging
	 * methods, it adds no extra older fix. Fix times come from Location.getTime and are compared
	 * with the device clock.
	 */
	public float getNumReadingsForRecentWindow() {
		
		int recordsToInclude;
		Date theTimeStamp;
		Location theReading;
		
		int numReadingsTotal = getNumberReadings();
		
		if(numReadingsTotal == 0) {
			return 0;
		}
		
		int secondsPerGPSWindow = getSecondsPerWindow();
		   
		// window starts 15 seconds plus the configured window length ago
	    Date dateBeginningOfWindow = new Date();
		
		DateUtil.addTimeInterval(dateBeginningOfWindow, -15000L);
		DateUtil.addTimeInterval(dateBeginningOfWindow, -secondsPerGPSWindow * 1000);
		recordsToInclude = 0;
		// go back in the array until we hit the one that is older
		for(int i=numReadingsTotal-1;i>=0;i--) {

			theReading = getReading(i);
			theTimeStamp = new Date(theReading.getTime());
			if( dateBeginningOfWindow.compareTo(theTimeStamp) > 0 )
				break;
			recordsToInclude++;
		}			
		
		return recordsToInclude;
		
	}
	
	public int getReadingsPerWindow() {
		return readingsPerWindow;
	}
	
	public void setReadingsPerWindow(int readingsPerWindow) {
		this.readingsPerWindow = readingsPerWindow;
	}
	
	public int getSecondsPerWindow() {
		return secondsPerWindow;
	}
	
	public void setSecondsPerWindow(int secondsPerWindow) {
		this.secondsPerWindow = secondsPerWindow;
	}
	
	public int getAccuracyInMeters() {
		return accuracyInMeters;
	}

	/**
	 * Also writes the shared static copy, so getCurrentGPSAccuracyMeters follows whichever
	 * instance last changed its threshold.
	 */
	public void setAccuracyInMeters(int accuracyInMeters) {
		this.accuracyInMeters = accuracyInMeters;
		currentGpsAccuracyMeters = accuracyInMeters;
	}
	
	/**
	 * Loosens the threshold by 10 m while it is below 250 m, so 50 becomes 60; the check is made
	 * before adding, so 240 becomes 250 and then stops rising. Both branches add the same
	 * increment, and only the under-100 branch logs.
	 */
	@Override
	public void raiseGPSAccuracyFilter() {
		if (accuracyInMeters < LBS_ACCURACYFILTER_MAX)
		{
			if (accuracyInMeters >= 100)
			{
				accuracyInMeters += LBS_ACCURACYFILTER_RAISEINCREMENT;
			}
			else
			{ // increase the accuracy filter in only 10 meter increments for the fast path
				accuracyInMeters += LBS_ACCURACYFILTER_RAISEINCREMENT;
                DebugLog.i(TAG,String.format("accuracy filter raised to %d", accuracyInMeters), LOG_NAME);
			}
			currentGpsAccuracyMeters = accuracyInMeters;
		}
	}

	/**
	 * Sets the limit used by isDistanceToNewLocationHumanlyPossible; a fix exactly at the limit is
	 * rejected because that test is strict.
	 */
	@Override
	public void setReasonableSpeedFilter(float maxMph)
	{
        DebugLog.i(TAG,String.format("reasonability speed filter set to %f", maxMph), LOG_NAME);
		reasonableSpeedFilter = maxMph;
	}
	
	/**
	 * Returns false until a fix has been queued, and also when the newest fix has a latitude or
	 * longitude of exactly 0.
	 */
	public boolean haveGottenValidReading() {
		Location l = getLastReading();
		return l != null && l.getLatitude() != 0.0 && l.getLongitude() != 0.0;
	}

	/**
	 * gpsLocations stays empty until a second fix is accepted, because the first accepted fix only
	 * becomes lastGoodLocation, so this age check applies to every fix until then.
	 */
	public boolean isReadingFromPriorCache(Location newLocation) {
		
		boolean rsl = false;
		
		if(gpsLocations.size() == 0) {
			// filter out first cached reading
			Date newLocationDate = new Date(newLocation.getTime());
			Date currDateTime = new Date();
			// The current time is passed first, so a fix one hour old gives 3600. Only the first fix
			// of a session is tested, because the check requires an empty list.
			int intervalSeconds = DateUtil.timeIntervalSinceDate(currDateTime, newLocationDate);

			// Check if received old cached location from previous session
			// if over one hour old, ignore, if recent from system startup, one reading is OK
			if( intervalSeconds >= 3600 ) {
				rsl = true;
			}
		}
		
		return rsl;
		
	}
	
	/**
	 * Requires lastGoodLocation to be non-null; onLocationChanged checks this before calling.
	 * Example: 100 m in 10 s is 0.0621 miles over 0.00278 hours, about 22 mph, below the default
	 * 85, so it is accepted; the same 100 m in 2 s is about 112 mph and is rejected.
	 */
	public boolean isDistanceToNewLocationHumanlyPossible(Location newLocation, float distanceInMeters)

	{
		boolean rsl = false;
		float mphForThisInterval;
		
		// Filter based on human ability
		
		// Distance between two instances, and last reading
		float secondsForThisInterval = (newLocation.getTime() - lastGoodLocation.getTime()) / 1000f;
		float hoursForThisInterval = secondsForThisInterval / 60 / 60;
		float distanceInMiles = UnitsUtil.metersToMiles(distanceInMeters);
		mphForThisInterval = distanceInMiles / hoursForThisInterval;

        DebugLog.i(TAG,"Distance in Miles this reading: " + distanceInMiles , LOG_NAME);
        DebugLog.i(TAG,"MPH for this reading: " + mphForThisInterval , LOG_NAME);

		if(mphForThisInterval < reasonableSpeedFilter) {
			rsl = true;
		}
		else {
			// mph too high for reasonability sake
            DebugLog.i(TAG,String.format(
					"discarded reading, mph of %f since last location > reasonability filter %f",
					mphForThisInterval, reasonableSpeedFilter), LOG_NAME);
		}
		
		return rsl;
		
	}
	
	/**
	 * Averages speed over fixes in a time window that starts secondsPerWindow plus 15 seconds
	 * before now. Walking back from the newest fix, counting stops at the first fix older than
	 * that start, except that when exactly one fix has been counted, one older fix is added so
	 * that a pair exists. It then sums leg distances and leg times between consecutive fixes from
	 * that point and divides them in calcMph. With no fix in the window the range is empty and the
	 * result is 0, as it is with fewer than two fixes in total.
	 */
	public float calcAvgMphForRecentWindow() {
		
		Date dateBeginningOfWindow,theTimeStamp;
		int firstIndex,recordsToInclude;
		float distanceInMiles,timeInSeconds,distanceInMilesForThisInterval,secondsForThisInterval,mph = 0.0F;
		Location first,second,theReading;
		
		DebugLog.i(TAG,"calcAvgMphForRecentWindow()" , LOG_NAME);

		int numReadingsTotal = getNumberReadings();
		
		if(numReadingsTotal <= 1) { return mph; }
		
		int secondsPerGPSWindow = getSecondsPerWindow();
		   
		// window starts 15 seconds plus the configured window length ago
	    dateBeginningOfWindow = new Date();
        DebugLog.i(TAG,"dateBeginningOfWindow before: " + dateBeginningOfWindow.toString() , LOG_NAME);

		DateUtil.addTimeInterval(dateBeginningOfWindow, -15000L);
		DateUtil.addTimeInterval(dateBeginningOfWindow, -secondsPerGPSWindow * 1000);
        DebugLog.i(TAG,"dateBeginningOfWindow with window: " + dateBeginningOfWindow.toString() , LOG_NAME);

		recordsToInclude = 0;
		
		// go back in the array until we hit the one that is older
		for(int i=numReadingsTotal-1;i>=0;i--) {

			// an older reading is only included when the window holds just one
			theReading = getReading(i);
			theTimeStamp = new Date(theReading.getTime());
			if( dateBeginningOfWindow.compareTo(theTimeStamp) > 0 ) {
				if(recordsToInclude == 1) {
                    DebugLog.i(TAG,"calcAvgMph : only one reading in window, so using one from before the window", LOG_NAME);
				}
				else {
					break;
				}
			}
			recordsToInclude++;
		}			
        DebugLog.i(TAG,"recordsToInclude:" + recordsToInclude, LOG_NAME);

		// Example: three fixes 5 s and 20 m apart inside the window give 40 m, about 0.0249 miles,
		// over 10 s, about 0.00278 hours, so calcMph returns about 8.9 mph.
		firstIndex = numReadingsTotal - recordsToInclude;
		if(firstIndex < 0) { firstIndex = 0; }
        DebugLog.i(TAG,String.format("GPSRunner: calcAvgMph : firstindex: %d out of total %d", firstIndex, numReadingsTotal), LOG_NAME);

		distanceInMilesForThisInterval = distanceInMiles = 0.0F;
		secondsForThisInterval = timeInSeconds = 0.0F;
		
		for(int i=firstIndex;(i+1)<numReadingsTotal;i++) {
			first = getReading(i);
			second = getReading(i+1);
			if(first != null && second != null) {
				// distanceTo always returns meters so we must calculate based on that
				distanceInMilesForThisInterval = UnitsUtil.metersToMiles(first.distanceTo(second));
				distanceInMiles += distanceInMilesForThisInterval;
				Date dateFirst = new Date(first.getTime());
				Date dateSecond = new Date(second.getTime());
				secondsForThisInterval = DateUtil.timeIntervalSinceDate(dateSecond,dateFirst);
				timeInSeconds += secondsForThisInterval;
				if(recordsToInclude == 2) {
                    DebugLog.i(TAG,String.format(
							"calcavgMPH : only 2 readings, 1st lat:%.2f long:%.2f 2nd lat:%.2f long:%.2f " +
							"distance %.2f time %.2f",
							first.getLatitude(),first.getLongitude(),second.getLatitude(),second.getLongitude(),
							distanceInMiles,timeInSeconds), LOG_NAME);
				}
			}
		}
		
        DebugLog.i(TAG,"distanceInMiles:"+distanceInMiles+"... timeInSeconds: "+timeInSeconds , LOG_NAME);

		mph = calcMph(distanceInMiles, timeInSeconds);
		
		return mph;
		
	}
	
	/**
	 * Returns 0 when the elapsed time is zero or negative, which keeps two fixes with the same
	 * timestamp from causing a division by zero; 1 mile in 600 s gives 1 / (1/6) = 6 mph.
	 */
	public float calcMph(float distanceInMiles,float timeInSeconds) {
		float mph = 0.0f, hour;
		hour = (timeInSeconds/60.0f) / 60.0f; // hour since distance is in miles
		if(hour > 0.0) {
			mph = distanceInMiles/hour;
		}
		return mph;
	}
	
	/**
	 * Uses the same window and one-older-fix rule as calcAvgMphForRecentWindow, but averages the
	 * altitude of every fix in range that has one instead of working on pairs. With at most one
	 * queued fix it returns that fix's altitude. It returns -999999 when the range is empty or no
	 * fix in it has an altitude.
	 */
	public float calcAvgElevationForRecentWindow() {
		
		Date dateBeginningOfWindow,theTimeStamp;
		int firstIndex,recordsToInclude;
		float totalAltitude = 0.0F,avgAltitude = -999999.0F;
		Location theReading;
		
		DebugLog.i(TAG,"calcAvgElevationForRecentWindow()" , LOG_NAME);

		int numReadingsTotal = getNumberReadings();
		
		if(numReadingsTotal <= 1) {
			// only one then always return that reading's elvation
			theReading = getLastReading();
			if( (theReading != null) && theReading.hasAltitude() ) {
				avgAltitude = (float) theReading.getAltitude();
			}
			return avgAltitude;
		}
		
		int secondsPerGPSWindow = getSecondsPerWindow();
		   
		// window starts 15 seconds plus the configured window length ago
	    dateBeginningOfWindow = new Date();
        DebugLog.i(TAG, "dateBeginningOfWindow before: " + dateBeginningOfWindow.toString(), LOG_NAME);

		DateUtil.addTimeInterval(dateBeginningOfWindow, -15000L);
		DateUtil.addTimeInterval(dateBeginningOfWindow, -secondsPerGPSWindow * 1000);
        DebugLog.i(TAG, "dateBeginningOfWindow with window: " + dateBeginningOfWindow.toString(), LOG_NAME);

		recordsToInclude = 0;
		
		// go back in the array until we hit the one that is older
		for(int i=numReadingsTotal-1;i>=0;i--) {

			// an older reading is only included when the window holds just one
			theReading = getReading(i);
			theTimeStamp = new Date(theReading.getTime());
			if( dateBeginningOfWindow.compareTo(theTimeStamp) > 0 ) {
				if(recordsToInclude == 1) {
                    DebugLog.i(TAG, "calcAvgElevation : only one reading in window, so using one from before the window", LOG_NAME);
				}
				else {
					break;
				}
			}
			recordsToInclude++;
		}			
        DebugLog.i(TAG, "recordsToInclude:" + recordsToInclude, LOG_NAME);

		firstIndex = numReadingsTotal - recordsToInclude;
		if(firstIndex < 0) { firstIndex = 0; }
        DebugLog.i(TAG,String.format("GPSRunner: calcAvgElevation : firstindex: %d out of total %d", firstIndex, numReadingsTotal), LOG_NAME);

		totalAltitude = 0.0F;
		int altitudeReadings = 0;
		
		for(int i=firstIndex;i<numReadingsTotal;i++) {
			theReading = getReading(i);
			if( (theReading != null) && theReading.hasAltitude() ) {
				totalAltitude += (float) theReading.getAltitude();
				altitudeReadings++;
			}
		}
		
        DebugLog.i(TAG,"totalAltitude:" + totalAltitude + "... altitudeReadings: " + altitudeReadings, LOG_NAME);

		// keep the "no elevation" value when no reading had an altitude
		if(altitudeReadings > 0) {
			avgAltitude = totalAltitude/(float)altitudeReadings;
		}
		
		return avgAltitude;
		
	}

	/**
	 * Truncates toward zero, so 1.9 miles returns 1 and anything under a mile returns 0.
	 */
	public static int getDistanceInMilesBetween(Location l1, Location l2) {
		float distance = l1.distanceTo(l2);
		return (int) UnitsUtil.metersToMiles(distance);
	}
	
	public static int getCurrentGPSAccuracyMeters() {
		return currentGpsAccuracyMeters;
	}
	
	/**
	 * Accepts a fix whose reported accuracy radius is at or below the threshold, so 50 m passes a
	 * 50 m threshold and 50.5 m does not.
	 */
	private boolean readingPassesHorizontalAccuracyFilter(float accuracyThisReading)
	{
		boolean passes = false;
		int accuracyThresholdInMeters = getAccuracyInMeters();
        DebugLog.i(TAG, "readingPassHorizontalAccuracyFilter() accuracyThresholdInMeters: " + accuracyThresholdInMeters, LOG_NAME);
        DebugLog.i(TAG, "readingPassHorizontalAccuracyFilter() accuracyThisReading: " + accuracyThisReading, LOG_NAME);
		if(accuracyThisReading <= accuracyThresholdInMeters)
		{
			passes = true;
		}
		return passes;
	}
	
	/**
	 * Tightens the threshold only when a fix is at least twice as good. Example: threshold 50 and
	 * accuracy 20 give (50 + 20) / 2 = 35; accuracy 10 then gives 22.5, stored as 22; accuracy 5
	 * then gives 13.5, raised to the 15 m floor, after which the early return stops any further
	 * change. Loosening is left to raiseGPSAccuracyFilter and setAccuracyInMeters.
	 */
	private void adjustHorizontalAccuracyFilter(float accuracyThisReading)
	{
        DebugLog.i(TAG, "adjustHorizontalAccuracyFilter(): accuracyThisReading: " + accuracyThisReading, LOG_NAME);
		int accuracyThresholdInMeters = getAccuracyInMeters();
		// Don't allow accuracy threshold to get below acceptable limit
		if(accuracyThresholdInMeters <= LBS_ACCURACYFILTER_MIN)
			return;
		
		float newAccuracyThreshold = -1;
		int newAccuracyThresholdInt = -1;		
		// Algorithm: check if accuracy threshold greater than 2 times this reading
		// if so, adjust threshold (lower it) to be between the threshold and the accuracy
		if(accuracyThresholdInMeters >= (2 * accuracyThisReading))
		{
			newAccuracyThreshold = (float) ((accuracyThresholdInMeters + accuracyThisReading) / 2.0);
			newAccuracyThresholdInt = (int)newAccuracyThreshold;
			if(newAccuracyThresholdInt < LBS_ACCURACYFILTER_MIN)
				newAccuracyThresholdInt = (int)LBS_ACCURACYFILTER_MIN;
			setAccuracyInMeters(newAccuracyThresholdInt);

            DebugLog.i(TAG, "adjustHorizontalAccuracyFilter() adjusting accuracy threshold to : " + newAccuracyThresholdInt, LOG_NAME);
		}
		// Otherwise, don't adjust it
		else
		{
            DebugLog.i(TAG, "adjustHorizontalAccuracyFilter() not adjusting accuracy threshold", LOG_NAME);
		}
	}
	
	/**
	 * Entry point for every fix, real or simulated, and the only place that queues fixes. Filters
	 * run in this order: the accuracy and coordinate check, the stale cache check, the threshold
	 * adjustment, the threshold test, then the speed test against lastGoodLocation. The first
	 * accepted fix of a run only becomes lastGoodLocation and is neither queued nor counted in the
	 * distance.
	 */
	@Override
	public void onLocationChanged(Location newLocation)
	{

        DebugLog.i(TAG,"onLocationChanged()" , LOG_NAME);

		// Computed and broadcast before any filtering, so rejected fixes still move the quality
		// value. Threshold 50 m with accuracy 25 m gives 200, and accuracy 100 m gives 50. The
		// division is in float, so accuracy 0 gives infinity, which the timer later clamps to 100.
		GPSSignalQualityLevel = (getAccuracyInMeters() * 100) / newLocation.getAccuracy();
        notifyNewQualityLocationReading(newLocation, GPSSignalQualityLevel);

		long startTime = System.currentTimeMillis();

		// Reset to false before the checks; each rejection path below sets it back to true, but
		// the stale-cache return leaves it false.
		lastReadingPoorAccuracy = false;
		double lat = newLocation.getLatitude();
		double lon = newLocation.getLongitude();
		
		if(newLocation.hasSpeed())
			DebugLog.i(TAG,"GPS Speed (m/s) = " + newLocation.getSpeed() , LOG_NAME);
		
		// A fix with no accuracy is rejected here, as is one with both coordinates out of range.
		// A fix with only one coordinate out of range goes on to the filters below.
		if (!newLocation.hasAccuracy() || ((lat > 90 || lat < -90) && (lon  > 180 || lon < -180))) {
			notifyFailed("gps bad accuracy");
			lastReadingPoorAccuracy = true;
			float accuracy = newLocation.getAccuracy();
            DebugLog.i(TAG,
                    String.format("lat: %f long: %f accuracy %f accuracy check failed",
                            newLocation.getLatitude(), newLocation.getLongitude(), accuracy), LOG_NAME);
		} else {
			// filter out first cached reading
			if(isReadingFromPriorCache(newLocation) == true)
			{
				return;
			}
			
			float accuracyThisReading = newLocation.getAccuracy();
            /*
            below should still be run even if bad accuracy because gsp might adjust as we get more readings
            favor readings with better accuracy over first one
             */

            DebugLog.i(TAG,
					String.format("lat: %f long: %f accuracy %f",
                            newLocation.getLatitude(), newLocation.getLongitude(), accuracyThisReading), LOG_NAME);
			// Adjusting before testing means a fix that tightens the threshold is tested against
			// the new value: with threshold 50 and accuracy 20, the threshold becomes 35 and 20
			// still passes.
			adjustHorizontalAccuracyFilter(accuracyThisReading);
			if (readingPassesHorizontalAccuracyFilter(accuracyThisReading)) {

				if(lastGoodLocation != null)
				{
					// distance from the last good reading
					float distanceInMeters = lastGoodLocation.distanceTo(newLocation);

					if (!isDistanceToNewLocationHumanlyPossible(newLocation, distanceInMeters)) {
						// mph too high for reasonability sake
						lastReadingPoorAccuracy = true;
						// The speed rejection returns before lastGoodLocation moves, so the next
						// fix is compared with the same older good fix.
						return;
					}

					addLocationReadingToQueue(newLocation, distanceInMeters);
				}

				lastGoodLocation = newLocation;
				// Resetting here restarts the timer's five-second quality decay cycle from this
				// fix.
				timeSinceLastGoodLocation = 0;

			}
			else {
                DebugLog.i(TAG,"discarded reading, poor accuracy", LOG_NAME);
				lastReadingPoorAccuracy = true;
			}
		}

		long endTime = System.currentTimeMillis();
		long elapsedTime = endTime - startTime;
        DebugLog.i(TAG,"TOTAL TIME TO PROCESS NEW LOCATION: " + elapsedTime + " milliseconds" , LOG_NAME);

	}
	
	

	@Override
	public void onProviderDisabled(String provider) {
        DebugLog.i(TAG,"LOCATIONLISTENER: onProviderDisabled(): " + provider , LOG_NAME);
	}

	@Override
	public void onProviderEnabled(String provider) {
        DebugLog.i(TAG,"LOCATIONLISTENER: onProviderEnabled(): " + provider , LOG_NAME);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
        DebugLog.i(TAG,"LOCATIONLISTENER: onStatusChanged(): " + provider + " status = " + status + " Extras: " + extras , LOG_NAME);
	}

	@Override
	public void onGpsStatusChanged(int event) {
		String eventString = "gps_status_changed " + event;
		
		// Each case replaces the default text that carries the raw event number, and any other
		// event code is logged with that default. getGpsStatus(null) asks the platform for a new
		// status object on each event.
		switch(event)
		{
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			int timeToFirstFix = gpsLocManager.getGpsStatus(null).getTimeToFirstFix();
			eventString = "gps_status_changed Gps Event First Fix: time to first = " + timeToFirstFix;
			break;
		
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			int numOfSatellitesUsedInFix = 0;

			Iterable<GpsSatellite> satellites = gpsLocManager.getGpsStatus(null).getSatellites();
			for (GpsSatellite sat : satellites) {
				// Counts only the satellites used in the current fix, not every satellite in view.
				if(sat.usedInFix())
					numOfSatellitesUsedInFix++;
			}

			eventString = "gps_status_changed Event Satellite Status: num of sats = " + numOfSatellitesUsedInFix;
			break;
			
		case GpsStatus.GPS_EVENT_STARTED:
			eventString = "gps_status_changed Gps Event Started";
			break;
			
		case GpsStatus.GPS_EVENT_STOPPED:
			eventString = "gps_status_changed Gps Event Stopped";
			break;
		
		}
		
        DebugLog.i(TAG,"onGpsStatusChanged(): event = " + eventString);
	}

}
