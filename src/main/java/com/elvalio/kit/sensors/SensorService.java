package com.elvalio.kit.sensors;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.sensors.dataelement.BPMItem;
import com.elvalio.kit.sensors.dataelement.DeviceItem;
import com.elvalio.kit.sensors.dataelement.LocationItem;
import com.elvalio.kit.sensors.dataelement.SpeedItem;
import com.elvalio.kit.sensors.device.DeviceList;
import com.elvalio.kit.sensors.device.ElvalioDeviceInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A class which is the main aggregator of data for the various sensors that
 * might participate in collecting workout data.
 * 
 * DataModel:
 *
 * SensorService sensors represent the business view of the world while Elvalio API Devices represent the physical view 
 * 
 *   ActiveSensor -- data item (BPM, Speed, Distance, etc.)
 *   Elvalio API Device -- a physical device that delivers one or more types of information
 * 
 * At the start of a workout call start(sensors). This sets up all the devices and the sampling timer.
 * 
 * At the end of a workout call stop(). This stops the timer and disconnects all the devices.
 */

public class SensorService 
{
	private static final String TAG = "SensorService";
	
	// *--- Constants
	
	// Sample interval in seconds
	static public final int NDR_READING_INTERVAL_SECONDS = 3;

	// These are the return codes returned from startDevices.
	static public final int NDR_SUCCESS = 0;
	static public final int NDR_ERROR_DEVICE_NOT_READY = -1;
	static public final int NDR_ERROR_NO_SENSORS_ENABLED = -2;
	static public final int NDR_ERROR_ACCESSORY_CONNECTIONFAILED = -3;

	// Generic listener for live data
	public interface SensorServiceListener {
		void onBeginDataReceived();
		void onDataReceived(DeviceItem device);
		void onEndDataReceived();
	}
	
	/** the set of listeners to notify for various events */
	private List<SensorServiceListener>  listeners;

	// *--- Variables
	// Timer stuff
	TimerTask samplingTask;
	/**
	 * Created once per service and not recreated, so one instance supports one start/stop cycle of
	 * sampling.
	 */
	final Timer samplingTimer = new Timer();
	final Handler mHandler = new Handler();
	
	// *--- Structures
	boolean pause;					// auto pause flag
	DeviceList deviceList;
	
	DeviceConfig config;

	int allowedMissedPackets;
	int consecutivePacketsLost;
	int timeLeftInExtendedPause;
	
	// *--- Methods
	// Constructor
	public SensorService(Context context)
	{
		listeners = new ArrayList<SensorServiceListener>();
		
		deviceList = new DeviceList(context);
		this.config = DeviceConfig.getInstance(context);
		
		pause = false;
	}
	
	// Interval between data samples
	public static int getReadingIntervalInSeconds()
	{
		return NDR_READING_INTERVAL_SECONDS;
	}

	/**
	 * Add Listener of Sensor Service Events
	 * 
	 * @param listener the listener to add
	 */
	public void addListener(SensorServiceListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Remove Listener of Sensor Service Events
	 * 
	 * @param listener the listener to remove
	 */
	public void removeListener(SensorServiceListener listener) {
		listeners.remove(listener);
	}
	
	/** Fire this off at the beginning of each sample */
	public void notifyListenersOnBeginDataReceived() {
		
		DebugLog.i(TAG, "notifyListenersOnBeginDataReceived()");

		// Listeners are notified in the order they were added; adding or removing a listener from
		// inside a callback would break this iteration.
		for(SensorServiceListener listener : listeners)
			listener.onBeginDataReceived();
	}
	
	/**
	 * Fire this when data is received
	 * 
	 * @param device the data item that was received
	 */
	public void notifyListenersOnDataReceived(final DeviceItem device) {
		
		DebugLog.i(TAG, "notifyListenersOnDataReceived()");

		for(SensorServiceListener listener : listeners)
			listener.onDataReceived(device);
	}
	
	/** Fire this off at the end of each sample */
	public void notifyListenersOnEndDataReceived() {
		
		DebugLog.i(TAG, "notifyListenersOnEndDataReceived()");

		for(SensorServiceListener listener : listeners)
			listener.onEndDataReceived();
	}
	
	// *--- Methods
	public int start(ArrayList<ActiveSensor> sensorsForWorkout)
	{
		// Simulation mode never sets an error, so result stays 0.
		int result = 0;

		if ( config.isSimulationMode() )
		{
			startSimulator(sensorsForWorkout);
		}
		else
		{
			result = startDevices(sensorsForWorkout);
		}
		
		DebugLog.i(TAG, "startDevices(sensorsForWorkout) return code: " + result);
		
		// Establish the sampling task
		if (result == NDR_SUCCESS)
		{
			scheduleSamplingTimer();
		} 
		else if ((result == NDR_ERROR_DEVICE_NOT_READY) && (sensorsForWorkout.size() > 1) 
				&& (numberOfDevicesNotReady == 1)) 
		{
			// a single device not ready is tolerated when other sensors are in use
			scheduleSamplingTimer();
		}
		
		return result;
	}

	/**
	 * Start off the sampling thread
	 */
	private void scheduleSamplingTimer()
	{
		samplingTask = new TimerTask() {
			
			@Override
			public void run() {
	            // The Timer thread only posts work; timerFunc runs on the Handler's thread, so
	            // listeners are called on the thread that built this service.
	            if(!Thread.interrupted()) {
	                // Run the sampling on the handler's thread
	                mHandler.post(new Runnable() {
	                    public void run() {
	        				timerFunc();
	                    }
	                });
	            }
			}
		};
		// First run is immediate (delay 0), then every NDR_READING_INTERVAL_SECONDS * 1000 ms,
		// e.g. 3 * 1000 = 3000 ms between samples.
		samplingTimer.schedule(samplingTask, 0, (NDR_READING_INTERVAL_SECONDS * 1000));
	}
	
	/**
	 * reconnectLostSensor retry connecting a lost connection to a specific ActiveSensor connection type 
	 * 
	 * @param sensor the sensor whose connection was lost
	 */
	public void reconnectLostSensor(ActiveSensor sensor) {
		
		// Every device with the sensor's connection type that supports its type is asked to
		// reconnect, not just the first.
		ElvalioDeviceInterface device = deviceList.getFirstDevice();
		while (device != null) 
		{
			int connectionType = device.getConnectionType();
			int sensorType = sensor.getType();
			int sensorConnectionType = sensor.getConnectionType();
			if (connectionType == sensorConnectionType && device.doesSupportSensorType(sensorType)) 
			{
				DebugLog.i(TAG, "ElvalioDeviceInterface: retryingConnection()");
				device.reconnectLostSensor(sensor);
			}
			device = deviceList.getNextDevice();
		}
	}	
	/**
	 * retrySensors retries the connection of every device that serves a sensor in the sensors list.
	 * 
	 * @param oArray the sensors to retry
	 * @return always 0
	 */
	public int retrySensors(ArrayList<ActiveSensor> oArray)
	{
		// Sampling is paused around the retries so no poll runs while connections are being
		// re-established; in simulation mode the pause is never lifted here.
		pauseNetworkActivity(true);
		int return_status = 0;
		
		// Now handle doing the actual retries
		if ( !config.isSimulationMode() )
		{
			ElvalioDeviceInterface lpDevice = deviceList.getFirstDevice();
			while (lpDevice != null)
			{
				int lb4ConnectionType = lpDevice.getConnectionType();
				for (ActiveSensor sensor : oArray)
				{
					int lnSensorType = sensor.getType();
					int lnSensorConnectionType = sensor.getConnectionType();
					
					// A device matching several sensors in the list gets retryConnection() once
					// per match.
					if (lb4ConnectionType == lnSensorConnectionType 
							&& lpDevice.doesSupportSensorType( lnSensorType ))
					{
						DebugLog.i(TAG, "ElvalioDeviceInterface: retryingConnection()");
						lpDevice.retryConnection();
					}
				}
				// get next one
				lpDevice = deviceList.getNextDevice();
			}
			// Resumes sampling only in the non-simulation branch.
			pauseNetworkActivity(false);
		}
		return return_status;
	}
	
	/**
	 * pauseNetworkActivity, pauses or restarts the periodic sampling of device data
	 * @param statePause true to pause, false to resume
	 */
	public void pauseNetworkActivity( boolean statePause )
	{
		DebugLog.i(TAG, "pauseNetworkActivity: " + statePause);
		this.pause = statePause;
	}
	
	/**
	 * Stop everything related to data collection
	 */
	public synchronized void stop()
	{
		DebugLog.i(TAG, "stop() called: ");
		
		// Set before cancelling so any sample already posted to the handler sees the pause and
		// skips polling devices that are about to disconnect.
		pause = true; // Set pause to true so we don't try to get any data off a thread that may get shut down
		
		if (samplingTask != null) {
			DebugLog.i(TAG, "cancelling sampling task");
			samplingTask.cancel();
			samplingTask = null;
		}
		if (samplingTimer != null) {
			DebugLog.i(TAG, "cancelling sampling timer");
        	// purge drops cancelled tasks from the queue, then cancel ends the timer thread; a
        	// cancelled Timer cannot schedule again, so start() on this same instance would throw.
        	samplingTimer.purge();
		    samplingTimer.cancel();
		}

		if ( !config.isSimulationMode() )
		{
			DebugLog.i(TAG, "calling disconnect() on each device");
			
			ElvalioDeviceInterface device = deviceList.getFirstDevice();
			while (device != null)
			{
				device.disconnect();
				device = deviceList.getNextDevice();
			}
		}
	}
	
	ArrayList<ActiveSensor> sensorsForWorkout;
	
	// Number of devices that reported not being paired/enabled
	int numberOfDevicesNotReady = 0;
	
	/**
	 * startDevices() starts up all the devices that may be used during the workout.
	 * 
	 * @param sensorsForThisWorkout the sensors used in the workout
	 * @return an indication of whether it succeeded or failed (0 or negative return code)
	 */
	public int startDevices(ArrayList<ActiveSensor> sensorsForThisWorkout)
	{
		int lnReturnStatus = NDR_SUCCESS;
		
		// Save away for later use
		sensorsForWorkout = sensorsForThisWorkout;
		
		int lnSensorCount = sensorsForWorkout.size();
		// An empty list returns before any device is touched, and start() then does not schedule
		// sampling.
		if (lnSensorCount <= 0) {
			DebugLog.i(TAG, "No Sensors Enabled");
			return NDR_ERROR_NO_SENSORS_ENABLED;
		}
		
		// Figure out which devices are active for which sensors
		assignActiveDevicesForSensors();
		
		ElvalioDeviceInterface device = deviceList.getFirstDevice();
		while (device != null)
		{
			String deviceName = device.getDeviceName();
			
			boolean bUseDevice = true;
			
			DebugLog.i(TAG, "startDevices(): now processing " + deviceName);
			if (bUseDevice) {
				int lnDeviceConnectionType = device.getConnectionType();
				DebugLog.i(TAG, "startDevices(): deviceConnectionType: " + lnDeviceConnectionType);
				
				boolean lbFoundSensorsForDevice = false;
				ArrayList<ActiveSensor> oArraySensors = new ArrayList<ActiveSensor>();
				int lnSensorArrayItems = 0;
				// Walks every workout sensor for each device and collects those with matching
				// connection type and supported type; the device is started once with that subset.
				for (int sensorType = 0; sensorType < lnSensorCount; sensorType++) {
					ActiveSensor sensorItemFromArray = sensorsForWorkout.get(sensorType);
					int lsSensorType = sensorItemFromArray.getType();
					DebugLog.i(TAG,	"startDevices(): type: " + lsSensorType);
					int lnSensorConnectionType = sensorItemFromArray.getConnectionType();
					DebugLog.i(TAG, "startDevices(): sensorConnectionType: " + lnSensorConnectionType);
	
					if (lnDeviceConnectionType == lnSensorConnectionType && device.doesSupportSensorType( lsSensorType )) {
						DebugLog.i(TAG, String.format("startDevices(): %s supports sensor %d", deviceName, lnSensorConnectionType));
						
						lbFoundSensorsForDevice = true;  
						
						if (!device.isDeviceEnabled()) {
							DebugLog.i(TAG, "startDevices: Device says physical device not paired/enabled");
							sensorItemFromArray.setIsActive(false);
							sensorItemFromArray.setSensorErrorInfo(device.getErrorInfo());
							lnReturnStatus = NDR_ERROR_DEVICE_NOT_READY;
							numberOfDevicesNotReady++;
							// Stops at the first matched sensor whose device is not enabled; this
							// device is not started, and later devices still are.
							lbFoundSensorsForDevice = false;
							break;
						} 
						DebugLog.i(TAG, "startDevices: Physical device paired/enabled");
						
						oArraySensors.add(sensorItemFromArray);
						lnSensorArrayItems++;
					} else {
						DebugLog.i(TAG, "startDevices(): " + deviceName + " DOES NOT support sensor: " + lnSensorConnectionType);
					}
				}
				DebugLog.i(TAG, "startDevices(): foundSensorsForDevice: " + lbFoundSensorsForDevice);
				// This physical device and technology combo is being used
				if (lbFoundSensorsForDevice) {
					// The speed filter is passed only to GPS-capable devices, and only if the
					// device serves at least one sensor; set it with setReasonableSpeedFilter
					// before start().
					if (device.doesSupportGPS()) {
						device.setReasonableSpeedFilter(reasonableSpeedFilter);
					}
					device.startForWorkout(oArraySensors, lnSensorArrayItems);
				}
			}
			// Set up so it will get called again
			device = deviceList.getNextDevice();
		}	

		// Last step, turn on the network/sensor activity
		pauseNetworkActivity(false);

		// Return final result
		return lnReturnStatus;
	}
	
	float bikeWheelCircumferenceInFeet;
	public void setBikeWheelCircumferenceInFeet (float wheelCircumferenceInFeet) 
	{
		this.bikeWheelCircumferenceInFeet = wheelCircumferenceInFeet;
	}

	float reasonableSpeedFilter;
	public void setReasonableSpeedFilter (float speedInMilesPerHour)
	{
		reasonableSpeedFilter = speedInMilesPerHour;
	}
	
	/**
	 * raise the GPS accuracy filter by a single level on the first GPS-capable device.
	 */
	public void raiseGPSAccuracyFilter()
	{		
		// Only the first GPS-capable device in list order is changed; the loop breaks after it.
		ElvalioDeviceInterface device = deviceList.getFirstDevice();
		while (device != null) {
			if (device.doesSupportGPS()) {
				device.raiseGPSAccuracyFilter();
				break;		
			}
			device = deviceList.getNextDevice();
		}
	}

	/**
	 * setGPSAccuracyFilter sets the number of meters which one will determine to include or exclude a 
	 * GPS lat/long datapoint.
	 */
	public void setGPSAccuracyFilter(int meters)
	{		
		// Same first-GPS-device rule as raiseGPSAccuracyFilter.
		ElvalioDeviceInterface device = deviceList.getFirstDevice();
		while (device != null) {
			if (device.doesSupportGPS()) {
				device.setGPSAccuracyFilter(meters);
				break;		
			}
			device = deviceList.getNextDevice();
		}
	}
	
	/**
	 * Sets the number of seconds used for determining speed and distance with GPS sensor
	 */
	public void setGPSSmoothingWindow(int seconds)
	{		
		// Same first-GPS-device rule as raiseGPSAccuracyFilter.
		ElvalioDeviceInterface device = deviceList.getFirstDevice();
		while (device != null) {
			if (device.doesSupportGPS()) {
				device.setGPSSmoothingWindow(seconds);
				break;		
			}
			device = deviceList.getNextDevice();
		}
	}
	
	/**
	 * assignActiveDevicesForSensors() figures out which active sensors may be associated with which device technology
	 * and how to turn the sensor on or off appropriately. 
	 * 
	 */
	public void assignActiveDevicesForSensors()
	{
		DebugLog.i(TAG, "assignActiveDevicesForSensors()");

		int numberSensors = sensorsForWorkout.size();
		
		boolean wantBPM = false;
		boolean wantFootPod = false;
		boolean wantLocation = false;

		int bpmConnectionType = -1;
		int speedConnectionType = -1;
		int footPodConnectionType = -1;
		
		// First, set all devices to false
		ElvalioDeviceInterface device = deviceList.getFirstDevice();
		while (device != null) 
		{
			device.setBPMActive(false);
			device.setCadenceActive(false);
			device.setSpeedActive(false);
			device.setDistanceActive(false);
			device.setPowerActive(false);
			device.setFootPodActive(false);
			device.setLocationActive(false);
			
			device = deviceList.getNextDevice();
		}
		
		// Figure out what makes sense for each active sensor and each type of device
		for (int lsSensorRowNumber=0; lsSensorRowNumber < numberSensors; lsSensorRowNumber++) 
		{
			ActiveSensor sensorItemFromArray = sensorsForWorkout.get(lsSensorRowNumber);
			int lsSensorType = sensorItemFromArray.getType();
			if (lsSensorType == 1) 
			{
				// For heart rate use the last one we encounter, if there are multiple.
				wantBPM = true;
				bpmConnectionType = sensorItemFromArray.getConnectionType();
			}
		}
		
		if (wantBPM) 
		{
			// need to find which device to use for BPM
			device = deviceList.getFirstDevice();
			while (device != null) 
			{
				// Every device sharing that connection type is marked active, so several devices
				// can report heart rate at once.
				if (device.getConnectionType() == bpmConnectionType) {
					device.setBPMActive(true);
					DebugLog.i(TAG, "activeDevicesForSensors: BPM active");
				} else {
					device.setBPMActive(false);
				}
				device = deviceList.getNextDevice();
			}
		}
		
		// Figure out what makes sense for each active sensor and each type of device
		for (int lsSensorRowNumber=0; lsSensorRowNumber < numberSensors; lsSensorRowNumber++) 
		{
			ActiveSensor sensorItemFromArray = sensorsForWorkout.get(lsSensorRowNumber);
			int lsSensorType = sensorItemFromArray.getType();
			if (  lsSensorType == 3 
					|| lsSensorType == 5
					|| lsSensorType == 6
					|| lsSensorType == 7 ) 
			{
				// Each matching sensor activates its own connection type; flags are only ever set
				// here, so several connection types can end up active for speed and distance.
				speedConnectionType = sensorItemFromArray.getConnectionType();
				
				// speed items need to drive device distance as well
				// every device matching the connection type of a speed-capable sensor is activated
				device = deviceList.getFirstDevice();
				while (device != null) 
				{
					if (device.getConnectionType() == speedConnectionType) {
						device.setSpeedActive(true);
						device.setDistanceActive(true);
						
						DebugLog.i(TAG, String.format("activeDevicesForSensors: speed active from speed, speedcadence, footpod or gps conntype = %d",speedConnectionType));
					}
					device = deviceList.getNextDevice();
				}
			}
		}
		
		wantFootPod = false;
		for (int lsSensorRowNumber=0; lsSensorRowNumber < numberSensors; lsSensorRowNumber++) 
		{
			ActiveSensor sensorItemFromArray = sensorsForWorkout.get(lsSensorRowNumber);
			int lsSensorType = sensorItemFromArray.getType();
			if ( lsSensorType == 6) 
			{
				// For footpod, the first one found wins
				wantFootPod = true;
				footPodConnectionType = sensorItemFromArray.getConnectionType();
				break;
			}
		}
		
		if (wantFootPod) 
		{
			device = deviceList.getFirstDevice();
			while (device != null) 
			{
				if (device.getConnectionType() == footPodConnectionType) {
					device.setFootPodActive(true);
					DebugLog.i(TAG, "activeDevicesForSensors: footpod active");
				} else {
					device.setFootPodActive(false);
				}
				device = deviceList.getNextDevice();
			}
		}
		
		wantLocation = false;
		for (int lsSensorRowNumber=0; lsSensorRowNumber < numberSensors; lsSensorRowNumber++) 
		{
			ActiveSensor sensorItemFromArray = sensorsForWorkout.get(lsSensorRowNumber);
			int lsSensorType = sensorItemFromArray.getType();
			if ( lsSensorType == 7) 
			{
				// For GPS, the first one found wins
				wantLocation = true;
				// The connection type is read but unused; location activation depends only on
				// doesSupportLocation().
				sensorItemFromArray.getConnectionType();
				break;
			}
		}
		
		if (wantLocation) 
		{
			device = deviceList.getFirstDevice();
			while (device != null) 
			{
				// Every device that supports location is activated, whatever its connection type.
				if (device.doesSupportLocation()) {
					DebugLog.i(TAG, "activeDevicesForSensors: GPS Location active");	
					device.setLocationActive(true);
				} else {
					device.setLocationActive(false);
				}
				device = deviceList.getNextDevice();
			}
		}
	}
	
	
	void timerFunc()
	{
		// Paused samples produce no listener calls at all, not even begin/end.
		if (!pause) // Not paused?
		{
			boolean simulator = config.isSimulationMode();
			if (simulator) {
				generateNextSimulatorSequence();
			} else {
				requestDeviceData();
			}
		}
	}
	
	// This function factors out the rules for matching DeviceItems to Sensor item
	ActiveSensor getSensorForDeviceItem(DeviceItem di, int deviceConnectionType)
	{
		// the rules for sensor
		int lookupSensorType = -1;
		// Maps an item to the first workout sensor of a type: speed maps to type 7 only for
		// connection type 1, otherwise the lookup stays -1 and no sensor matches.
		if ( di instanceof SpeedItem )
		{
			// speed items are only matched to the GPS sensor for connection type 1
			if (deviceConnectionType == 1)
				lookupSensorType = 7; 
		}
		else if ( di instanceof BPMItem )
		{
			lookupSensorType = 1;
		}
		else if ( di instanceof LocationItem )
		{
			lookupSensorType = 7;
		}

		DebugLog.i(TAG, "getSensorForDeviceItem() sensor type: " + lookupSensorType);
		ActiveSensor lpSensor = null;
		
		// First match in list order wins; null is returned and logged when none matches, and
		// callers store the null on the item.
		for (ActiveSensor sensor : sensorsForWorkout)
		{
			if ( sensor.getType() == lookupSensorType )
			{
				lpSensor = sensor;
				break;
			}
		}
		if (lpSensor == null) {
			DebugLog.e(TAG,	"Sensor is null. Active Sensors does not have a sensor for this device item." 
					+ di + " with connection type: " + deviceConnectionType);
		}
		return lpSensor;
	}
	
	// Polls all the devices for their current data and notifies the listeners
	synchronized void requestDeviceData()
	{
		DebugLog.i(TAG, "requestDeviceData()");
		
		// * loop through the physical devices and deliver the heart rate, speed and location values
		
		notifyListenersOnBeginDataReceived();
		
		ElvalioDeviceInterface device = deviceList.getFirstDevice();
	
		while (device != null) 
		{
			int deviceConnectionType = device.getConnectionType();
			ActiveSensor sensor;
			
			// Heart rate
			if (device.isBPMActive())
			{
				DebugLog.i(TAG, String.format("Device %d says active for heart rate data", device.getConnectionType()));
				BPMItem bpm = device.getBPM();
				
				// link up the sensor with the data here
				sensor = getSensorForDeviceItem( bpm, deviceConnectionType );
				bpm.setSensor(sensor);
				
				notifyListenersOnDataReceived( bpm );
			}
			
			// Get speed and distance when the device says it is ready
			if (device.isSpeedActive()) 
			{
				DebugLog.i(TAG, String.format("Device %d says active for speed data", device.getConnectionType()));
				SpeedItem speed = device.getSpeed();
				
				// link up the Sensor here
				sensor = getSensorForDeviceItem(speed, deviceConnectionType);
				speed.setSensor(sensor);
				
				notifyListenersOnDataReceived( speed);
			}
			
			if (device.isLocationActive()) 
			{
				DebugLog.i(TAG, String.format("Device %d says active for location data", device.getConnectionType()));
				LocationItem locationItem = device.getLocation();
				
				// link up the Sensor here
				sensor = getSensorForDeviceItem(locationItem, deviceConnectionType);
				if (locationItem != null)
					locationItem.setSensor( sensor );
				
				if (locationItem != null) {
					Location currentLocation = locationItem.getCurrentCoordinate();
					if (currentLocation != null) {
						double latitude = locationItem.getCurrentCoordinate().getLatitude();
						double longitude = locationItem.getCurrentCoordinate().getLongitude();
						DebugLog.i(TAG, "requestDeviceData(): received LocationItem from an AndroidDevice");
						DebugLog.i(TAG, "requestDeviceData(): Latitude: "  + latitude + " Longitude: " + longitude);
					}	
					else 
					{
						// No coordinate available: mark it with an impossible value
						Location lo = new Location("");
	
						// LATITUDE has a max magnitude of 90, so -91 is out of range
						lo.setLatitude(-91.0000000d);
						// LONGITUDE has a max magnitude of 180, so -181 is out of range
						lo.setLongitude(-181.0000000d);
						locationItem.setCurrentCoordinate(lo);
					}
				}
				
				// Set on every location item delivered from a device, including those given the
				// out-of-range placeholder coordinate.
				if (locationItem != null)
					locationItem.distanceActive = true;
				
				// The location item is sent regardless of whether a coordinate was available
				if (locationItem != null)
					notifyListenersOnDataReceived(locationItem);
			}

			// Get the next device
			device = deviceList.getNextDevice();
		}	
		
		notifyListenersOnEndDataReceived();
	}
	
	/**
	 * return the sensors to be used as part of the current workout
	 * @return the sensors of the current workout
	 */
	public ArrayList<ActiveSensor> getActiveSensors()
	{
		return sensorsForWorkout;
	}
	
	/////////////////////
	// *--- Simulation Mode
	int currentSimulatorDataItem;
	
	/**
	 * Simulation only records the sensors and resets the row index; no devices are assigned or
	 * started, and start() returns NDR_SUCCESS.
	 */
	void startSimulator(ArrayList<ActiveSensor> sensorsForThisWorkout)
	{
		currentSimulatorDataItem = 0;
		sensorsForWorkout = sensorsForThisWorkout;
		sensorsForWorkout.size();
	}
	
	void generateNextSimulatorSequence()
	{
		int timex = currentSimulatorDataItem;

		// columns: bpm, -, speed, -, -, distance, latitude, longitude
		double[][] simulatedData = new double[][] {
								{ 90,	70,		3,		100,	6,		.00277778,	40.25,		-74.0500 },
								{ 90,	70,		3,		100,	6,		.00277778,	40.2501,	-74.0500 },
								{ 92,	70,		3,		100,	6,		.00277778,	40.2502,	-74.0500 },
								{ 93,	71,		3,		100,	6,		.00277778,	40.2503,	-74.0500 },
								{ 92,	72,		5,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 93,	73,		5,		100,	5,		.00277778,	40.2504,	-74.0500 },
								{ 94,	74,		5,		100,	5,		.00277778,	40.2504,	-74.0500 },
								{ 96,	75,		5,		100,	5,		.00277778,	40.2504,	-74.0500 },
								{ 98,	76,		5,		100,	5,		.00277778,	40.2504,	-74.0500 },
								{ 100,	77,		5,		100,	5,		.00277778,	40.2504,	-74.0500 },
								{ 102,	78,		5,		100,	4,		.00277778,	40.2504,	-74.0500 },
								{ 104,	79,		5,		100,	4,		.00277778,	40.2504,	-74.0500 },
								{ 106,	80,		6,		100,	4,		.00277778,	40.2504,	-74.0500 },
								{ 108,	81,		6,		100,	4,		.00277778,	40.2504,	-74.0500 },
								{ 110,	82,		6,		100,	4,		.00277778,	40.2504,	-74.0500 },
								{ 112,	83,		6,		100,	5.6,	.00277778,	40.2504,	-74.0500 },
								{ 114,	84,		6,		100,	5.6,	.00277778,	40.2504,	-74.0500 },
								{ 116,	85,		6,		100,	5.6,	.00277778,	40.2504,	-74.0500 },
								{ 117,	86,		7,		100,	5.6,	.00277778,	40.2504,	-74.0500 },
								{ 120,	87,		7,		100,	5.6,	.00277778,	40.2504,	-74.0500 },
								{ 122,	88,		7,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 124,	89,		7,		100,	6,		.00277778,	40.2501,	-74.0500 },
								{ 126,	90,		7,		100,	6,		.00277778,	40.2502,	-74.0500 },
								{ 128,	91,		7,		100,	6,		.00277778,	40.2503,	-74.0500 },
								{ 130,	92,		7,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 132,	93,		7,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 134,	94,		7,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 136,	95,		7,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 138,	96,		7,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 140,	97,		9,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 142,	98,		9,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 144,	99,		9,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 146,	100,	9,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 148,	100,	9,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 150,	100,	9,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 152,	100,	9,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 154,	100,	9,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 156,	100,	10,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 158,	100,	10,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 160,	100,	10,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 160,	100,	10,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 160,	98,		10,		100,	6,		.00277778,	40.2501,	-74.0500 },
								{ 160,	96,		10,		100,	6,		.00277778,	40.2502,	-74.0500 },
								{ 160,	94,		10,		100,	6,		.00277778,	40.2503,	-74.0500 },
								{ 160,	92,		10,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 160,	90,		10,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 158,	88,		10,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 156,	86,		5,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 154,	84,		5,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 152,	82,		5,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 150,	80,		5,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 148,	78,		5,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 146,	76,		5,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 144,	74,		3,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 144,	72,		3,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 142,	70,		3,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 140,	70,		3,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 138,	70,		3,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 136,	70,		3,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 130,	70,		3,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 126,	70,		3,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 122,	70,		2,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 120,	70,		2,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 114,	70,		2,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 110,	70,		2,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 100,	70,		2,		100,	6,		.00277778,	40.2504,	-74.0500 },
								{ 94,	70,		2,		100,	6,		.00277778,	40.2504,	-74.0500 },
						};
		
		notifyListenersOnBeginDataReceived();
		
		BPMItem bpm = new BPMItem();
		bpm.setDataValue( (float) simulatedData[timex][0] );

		// Link up with the active sensor
		ActiveSensor sensor = getSensorForDeviceItem(bpm, 2);
		// The simulator always delivers all three items; a placeholder ActiveSensor is attached
		// when the workout has no sensor of the matching type.
		if ( sensor == null ) 
		{
			sensor = new ActiveSensor();
		}
		
		bpm.setSensor( sensor );
		
		notifyListenersOnDataReceived( bpm );
		
		// -- simulate Speed
		SpeedItem spd = new SpeedItem();
		spd.setDataValue( (float) simulatedData[timex][2] );

		// Link up with the active sensor
		sensor = getSensorForDeviceItem(spd, 1);
		if ( sensor == null ) 
		{
			sensor = new ActiveSensor();
		}
		spd.setSensor( sensor );
		
		notifyListenersOnDataReceived( spd );
		
		LocationItem loc = new LocationItem();
		loc.setDistanceActive(true);
		// Column 5 supplies the distance value and columns 6 and 7 the coordinate.
		loc.setDataValue( (float) simulatedData[timex][5] );
		
		Location coord = new Location("");
		coord.setLatitude(simulatedData[timex][6]);
		coord.setLongitude(simulatedData[timex][7]);
		loc.currentCoordinate = coord;
		
		// Link up with the active sensor
		sensor = getSensorForDeviceItem(loc, 1);
		if ( sensor == null ) 
		{
			sensor = new ActiveSensor();
		}
		loc.setSensor( sensor );
		
		notifyListenersOnDataReceived( loc );
		
		notifyListenersOnEndDataReceived();
		
		// get the next row, wrapping around at the end
		timex += 1;
		
		int rows = simulatedData.length;
		if (timex >= rows) {
			timex = 0;
		}
		currentSimulatorDataItem = timex;
	}
	
}
