package com.elvalio.kit.sensors.device;

import com.elvalio.kit.sensors.ActiveSensor;

import java.util.ArrayList;

/**
 * List of methods for device instantiation and use.
 */
public interface ElvalioDeviceInterface extends ElvalioDataInterface {
	
	//returns the name of the device (if relevant)
	String getDeviceName();
	//returns the kind of connection this device uses
	int getConnectionType();
	
	/**
	 * When this returns false, getErrorInfo holds the reason.
	 */
	boolean isDeviceEnabled();
	String getErrorInfo();
	
	//prepares device before the workout begins. Generally sets active flags and initializes components needed to support these sensors.
	void startForWorkout(ArrayList<ActiveSensor> sensorArray, int restingBPM);

	//connect requests a device to connect to the sensors.
	void connect();

	//is the device connected to something
	boolean isConnected();
	//disconnect from the sensors (if relevant, ex GPS is not)
	void disconnect();
	// returns true if the sensor has received data directly from the hardware (not fallback options like stride length)
	boolean hasReceivedSensorData();
	
	/**
	 * Devices without their own reconnect logic may leave this as a logging call.
	 */
	void retryConnection();
	//Not relevant for some devices (ex android device always has all sensors) but for devices that might have connection issues with specific sensors, this method will try to reconnect devices.
	void reconnectLostSensor(ActiveSensor sensor);
	
	//Checks for the different kinds of sensors that can be supported. This allows hardware devices with subsets of different sensor functionality as well as software devices with easy static implementation that can support all or many of the sensor types.
	boolean doesSupportSensorType(int wpsType);
	//does the device support location services. used in high accuracy mode to make sure that gps is enabled
	boolean doesSupportGPS();
	
	//raises the desired accuracy of a position fix
	void raiseGPSAccuracyFilter();
	
	//sets the desired accuracy in meters of a position fix
	void setGPSAccuracyFilter(int accuracy);
	
	//sets the window period to average already received gps locations
	void setGPSSmoothingWindow(int window);
	
	//sets the maximum reasonable speed filter
	void setReasonableSpeedFilter(float speedFilter);
	
	//sets the circumference of the bike wheel
	void setBikeWheelCircumferenceInFeet(float circumference);
}
