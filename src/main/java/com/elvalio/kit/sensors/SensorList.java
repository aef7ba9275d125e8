/*
 * Keeps the app's registry of known sensors as one process-wide instance, stored as JSON through
 * Gson and FileUtil. getInstance first tries load on the saved file and, when nothing usable comes
 * back, starts a fresh list seeded with the phone's GPS entry. Every change (the creators,
 * addSensor, any delete) writes the whole list back through the static save, which serializes
 * whatever the singleton holds. addSensor also disables every other sensor of the added sensor's
 * type, and the type and enabled queries below read that flag.
 */
package com.elvalio.kit.sensors;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.LocationManager;

import com.elvalio.kit.bluetooth.BluetoothClassicHelper;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.filestorage.FileUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

public class SensorList 
{
	private static final String TAG = "SensorList"; //$NON-NLS-1$
	
    private static final String SENSOR_ID_PREFIX = "SID"; //$NON-NLS-1$
    private static final String FILE_NAME = "sensor_list_file"; //$NON-NLS-1$
    
    /**
     * Shared instance, set only by getInstance and read by the static save.
     */
    private static SensorList instance = null;
    
    /**
     * Application context, so the long-lived instance holds no Activity; used for file access and
     * the location service.
     */
    private Context context;
    
    /**
     * Sensors in insertion order; the indexes taken by getSensor, deleteSensor and
     * getActivatedSensor are positions here, and a removal shifts later entries down by one.
     */
    private ArrayList<Sensor> sensors;

    private SensorList(Context context)
    {
    	// The list starts empty; load replaces it with the deserialized one.
    	this.context = context.getApplicationContext();
    	sensors = new ArrayList<Sensor>();

    }
    
    /**
     * Lazily builds the singleton. The context only matters on the first call; later calls return
     * the existing instance whatever context they pass.
     */
    public static SensorList getInstance(Context context) 
    {
    	if (instance == null) {
    		instance = SensorList.load(context);
    		if (instance == null) {
    			DebugLog.i(TAG,"creating new instance of sensor list"); //$NON-NLS-1$
    			// instance is assigned before loadLocationSensor runs because addSensor calls the
    			// static save, which serializes instance.sensors.
    			instance = new SensorList(context);
    			instance.loadLocationSensor();
    		}
    	}
    	return instance;
    }
   
    /**
     * Writes the singleton's whole list, not a list owned by the caller; the context argument only
     * locates the file.
     */
    public static void save(Context context) 
    {
    	Gson gson = new Gson();
        String json = gson.toJson(instance.sensors);
        DebugLog.i(TAG,"Saving Sensor List: " + json); //$NON-NLS-1$
        FileUtil.writeToFile(context, FILE_NAME, json);		
	}
    
    /**
     * Builds a new list from the saved JSON but does not assign it to the singleton; getInstance
     * does that.
     */
    public static SensorList load(Context context) 
    {
    	Gson gson = new Gson();
    	// The anonymous TypeToken subclass keeps the generic element type, so Gson builds Sensor
    	// objects instead of generic maps.
    	Type collectionType = new TypeToken<Collection<Sensor>>(){}.getType();
    	String	json = FileUtil.readFromFile(context, FILE_NAME);
    	DebugLog.i(TAG,"Loaded Sensor List: " + json); //$NON-NLS-1$
    	SensorList list = new SensorList(context);
    	list.sensors = gson.fromJson(json, collectionType);
    	// A missing or empty saved list counts as nothing saved: returning null makes getInstance
    	// start over with only the GPS entry, so after every sensor is deleted the GPS sensor
    	// comes back the next time the instance is built.
    	if (list.sensors == null || list.sensors.isEmpty()) {
    		list = null;
    	}
    	return list;
    }
    
    /*************************************************************************************************
     * Loaders
     *************************************************************************************************/    
    public void loadLocationSensor()
    {
    	// Builds the built-in GPS entry, whose sensorId is a fixed string rather than a device
    	// address; addSensor then disables any other GPS-type sensors and saves.
    	Sensor s = new Sensor();
    	s.setId(getNextId());
    	s.setName("GPS"); //$NON-NLS-1$
    	s.setSensorId("local-gps-sensor"); //$NON-NLS-1$
    	s.setType(SensorTypes.SENSOR_TYPE_GPS);
    	s.setConnectionType(SensorTypes.SENSOR_CONNECTIONTYPE_ANDROID);
    	s.setDescription("Location/GPS"); //$NON-NLS-1$
    	s.setSensorEnabled(true);
    	addSensor(s);
    }
    public void createAndAddBluetoothClassicDevice(BluetoothDevice device)
    {
		// Adds a device only once, keyed by its hardware address stored as sensorId; type,
		// connection type and description come from BluetoothClassicHelper. A second call for the
		// same address only logs an error.
		if (getSensorForSensorId(device.getAddress()) == null)
		{
			Sensor s = new Sensor();
			s.setId(getNextId());
			s.setName(device.getName());
			s.setSensorId(device.getAddress());
			s.setType(BluetoothClassicHelper.getSensorType(device));
			s.setConnectionType(BluetoothClassicHelper.getSensorConnectionType(device));
			s.setDescription(BluetoothClassicHelper.getSensorDescription(device));
			s.setSensorEnabled(true);
			addSensor(s);
		}
		else
		{
			DebugLog.e(TAG,"Sensor Already Exists");
		}
    }
    public void createAndAddBluetoothLeDevice(BluetoothDevice device)
    {
		// Same flow as the classic creator, but every LE device is recorded as a heart-rate sensor
		// over BTLE, and the device name doubles as its description.
		if (getSensorForSensorId(device.getAddress()) == null)
		{
			Sensor s = new Sensor();
			s.setId(getNextId());
			s.setName(device.getName());
			s.setSensorId(device.getAddress());
			s.setType(SensorTypes.SENSOR_TYPE_BPM_OTHER);
			s.setConnectionType(SensorTypes.SENSOR_CONNECTIONTYPE_BTLE);
			s.setDescription(device.getName());
			s.setSensorEnabled(true);
			addSensor(s);
		}
		else
		{
			DebugLog.e(TAG,"Sensor Already Exists");
		}
    }

    /*************************************************************************************************
     * Data Accessors
     *************************************************************************************************/
    public ActiveSensor getActivatedSensor(int index){
    	// Wraps the sensor at that position; an index outside 0 to getNum()-1 throws
    	// IndexOutOfBoundsException from ArrayList.get.
    	return new ActiveSensor(getSensor(index));
    }
    
    public static ActiveSensor getActivatedSensor(Sensor sensor)
    {
    	return new ActiveSensor(sensor);
    }

    public void addSensor(Sensor sensor){
        // Appends, then disables every other sensor of the same type, then saves, so the file
        // already holds the cleared flags. Example: with heart sensor A enabled, adding enabled
        // heart sensor B leaves B enabled and A disabled.
        DebugLog.i(TAG,"Adding Sensor: " + sensor); //$NON-NLS-1$
    	sensors.add(sensor);
    	disableSensorsOtherThan(sensor);
    	SensorList.save(context);
    }

    public int getNum(){
        return sensors.size();
    }

    public Sensor getSensor(int index){
        return sensors.get(index);
    }

    public Sensor getSensor(String id){
    	// Matches the internal id made by getNextId, not the device sensorId; s is reset to null
    	// after each miss, so a search with no match returns null.
    	Sensor s = null;
    	int n = getNum();
    	for (int i = 0; i < n; i++)
    	{
    		s = getSensor(i);
    		if (s.getId().equals(id))
    			break;
    		s = null;
    	}
        return s;
    }
    
    public Sensor getSensor(String id, int type)
    {
    	// Returns the first sensor whose type equals type. The id is compared only when type is
    	// -1; for any other type it is ignored, so getSensor(x, SENSOR_TYPE_GPS) returns the first
    	// GPS sensor whatever x is.
    	Sensor s = null;
    	int n = getNum();
    	for (int i = 0; i < n; i++)
    	{
    		s = getSensor(i);
    		if (s.getType() == type)
    		{
    			if (type == -1)
    			{
    				if (s.getId().equals(id))
    					break;
    			}
    			else
    			{
    				break;
    			}
    		}
    		s = null;

    	}
        return s;

    }
    
    public Sensor getSensorForType(int type){
    	Sensor s = null;
    	int n = getNum();
    	for (int i = 0; i < n; i++)
    	{
    		s = getSensor(i);
    		if (s.getType() == type)
    			break;
    		s = null;
    	}
        return s;
    }

    public ArrayList<Sensor> getSensorsForType(int type){
    	// Collects every match in list order into a new list that is empty, never null, when
    	// nothing matches; the local name hides the field.
    	Sensor s = null;
    	ArrayList<Sensor> sensors = new ArrayList<Sensor>();
    	int n = getNum();
    	for (int i = 0; i < n; i++)
    	{
    		s = getSensor(i);
    		if (s.getType() == type)
    			sensors.add(s);
    	}
        return sensors;
    }
    
    public Sensor getSensorForSensorId(String sid){
    	// Matches the external identifier, a Bluetooth address or the fixed GPS string; the
    	// creators use it to reject duplicates.
    	Sensor s = null;
    	int n = getNum();
    	for (int i = 0; i < n; i++)
    	{
    		s = getSensor(i);
    		if (s.getSensorId().equals(sid))
    			break;
    		s = null;
    	}
        return s;
    }
    
    public void deleteSensor(int index)
    {
    	// Saves after each removal, so the bulk deletes below write the file once per removed
    	// sensor and once more at the end.
    	sensors.remove(index);
    	SensorList.save(context);
    }
    
    public void deleteSensorById(String id)
    {
    	int n = getNum();
    	// Scans from the end and stops at the first hit, so if two entries share an id the later
    	// one is removed.
    	for (int i = n - 1; i >= 0; i--)
    	{
    		if (getSensor(i).getId().equals(id))
    		{
    			deleteSensor(i);
    			break;
    		}
    	}
    	SensorList.save(context);
    	
    }
    
    public void deleteAllSensors()
    {
    	int n = getNum();
    	// Walks backwards so each index still to be visited stays valid after entries shift down.
    	for (int i = n - 1; i >= 0; i--)
    	{
    		deleteSensor(i);
    	}
    	SensorList.save(context);
    }
    
    public void deleteAllSensorsForType(int type)
    {
    	int n = getNum();
    	// Backwards for the same reason: removing index i shifts only later entries, and those
    	// were already checked.
    	for (int i = n - 1; i >= 0; i--)
    	{
    		if (getSensor(i).getType() == type)
    		{
    			deleteSensor(i);
    		}
    	}
    	SensorList.save(context);
    }
    
    /*************************************************************************************************
     * Appears Type Accessors
     *************************************************************************************************/
    
    // check for exists (installed)
    public boolean hasHeartSensor(){
    	boolean b = false;
    	Sensor s = getSensorForType(SensorTypes.SENSOR_TYPE_BPM_OTHER);
    	if (s != null) 
    		b = true;
    	return b;
    }
    
    public boolean hasPowerSensor(){
    	boolean b = false;
    	Sensor s = getSensorForType(SensorTypes.SENSOR_TYPE_POWER);
    	if (s != null) 
    		b = true;
    	return b;
    }
    
    /**
     * Counts either a cadence-only or a combined speed-and-cadence sensor; hasCadenceOnlySensor
     * checks the first kind only.
     */
    public boolean hasCadenceSensor(){
    	boolean b = false;
    	Sensor s = getSensorForType(SensorTypes.SENSOR_TYPE_CADENCE);
    	if (s == null) 
    		s = getSensorForType(SensorTypes.SENSOR_TYPE_SPEEDCADENCE);
    	if (s != null) 
    		b = true;
    	return b;
    }
    
    public boolean hasCadenceOnlySensor(){
    	boolean b = false;
    	Sensor s = getSensorForType(SensorTypes.SENSOR_TYPE_CADENCE);
    	if (s != null) 
    		b = true;
    	return b;
    }
    
    public boolean hasFootPodSensor(){
    	boolean b = false;
    	Sensor s = getSensorForType(SensorTypes.SENSOR_TYPE_FOOTPOD);
    	if (s != null) 
    		b = true;
    	return b;
    }
    
    public boolean hasGPSSensor(){
    	boolean b = false;
    	Sensor s = getSensorForType(SensorTypes.SENSOR_TYPE_GPS);
    	if (s != null) 
    		b = true;
    	return b;
    }
    
    
    /*************************************************************************************************
     * Enabled Type Accessors
     *************************************************************************************************/
    public boolean areAnySensorsEnabled()
    {
    	boolean b = false;
    	for (Sensor sensor : sensors) {
    	    // Null entries are skipped rather than dereferenced.
    	    if (sensor != null && sensor.getSensorEnabled()) {
    	    	b = true;
    	    	break;
    	    }
    	}
    	return b;
    }
    
    public boolean isHeartSensorEnabled(){
    	boolean b = false;
    	ArrayList<Sensor> sensors = getSensorsForType(SensorTypes.SENSOR_TYPE_BPM_OTHER);
    	for (Sensor sensor : sensors) {
    	    if (sensor != null && sensor.getSensorEnabled()) {
    	    	b = true;
    	    	break;
    	    }
    	}
    	return b;
    }
    
    public boolean isPowerSensorEnabled(){
    	boolean b = false;
    	ArrayList<Sensor> sensors = getSensorsForType(SensorTypes.SENSOR_TYPE_POWER);
    	for (Sensor sensor : sensors) {
    	    if (sensor != null && sensor.getSensorEnabled()) {
    	    	b = true;
    	    	break;
    	    }
    	}
    	return b;
    }
    
    public boolean isCadenceSensorEnabled(){
    	boolean b = false;
    	ArrayList<Sensor> sensors = getSensorsForType(SensorTypes.SENSOR_TYPE_CADENCE);
    	// Falls back to speed-and-cadence sensors only when no cadence-type sensor exists at all.
    	// Example: a disabled cadence sensor plus an enabled speed-cadence sensor gives false,
    	// because the fallback never runs.
    	if ( !(sensors != null && sensors.size() > 0) ) {
    		sensors = getSensorsForType(SensorTypes.SENSOR_TYPE_SPEEDCADENCE);
    	}
    	for (Sensor sensor : sensors) {
    	    if (sensor != null && sensor.getSensorEnabled()) {
    	    	b = true;
    	    	break;
    	    }
    	}
    	return b;
    }
    
    public boolean isFootPodSensorEnabled(){
    	boolean b = false;
    	ArrayList<Sensor> sensors = getSensorsForType(SensorTypes.SENSOR_TYPE_FOOTPOD);
    	for (Sensor sensor : sensors) {
    	    if (sensor != null && sensor.getSensorEnabled()) {
    	    	b = true;
    	    	break;
    	    }
    	}
    	return b;
    }
    
    public boolean isGPSSensorEnabled(){
    	boolean b = false;
    	ArrayList<Sensor> sensors = getSensorsForType(SensorTypes.SENSOR_TYPE_GPS);
    	for (Sensor sensor : sensors) {
    	    if (sensor != null && sensor.getSensorEnabled()) {
    	    	b = true;
    	    	break;
    	    }
    	}
    	return b;
    }
    
    public boolean isGPSSensorEnabledInSettingsAndPhone()
    {
    	// Both must hold: the list needs an enabled GPS entry, and only then is the system GPS
    	// provider asked whether it is switched on.
    	boolean b = isGPSSensorEnabled();
    	if (b) {
	        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	        b = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);    		
    	}
    	return b;
    }
    
    
    /*************************************************************************************************
     * Active Accessors
     *************************************************************************************************/
    public Sensor getEnabledHeartSensor(){
    	// First enabled heart sensor in list order, or null when none is enabled.
    	Sensor s = null;
    	ArrayList<Sensor> sensors = getSensorsForType(SensorTypes.SENSOR_TYPE_BPM_OTHER);
    	for (Sensor sensor : sensors) {
    	    if (sensor != null && sensor.getSensorEnabled()) {
    	    	s = sensor;
    	    	break;
    	    }
    	}
    	return s;
    }
    
    /*************************************************************************************************
     * Private Helpers
     *************************************************************************************************/
    private String getNextId(){
    	// The id is SID followed by the current milliseconds; for example, 12345 gives SID12345.
    	long timeInt = System.currentTimeMillis();
    	return SENSOR_ID_PREFIX+timeInt;
    }

    public void disableSensorsOtherThan(Sensor checkedSensor) 
    {
        // Only clears flags on other sensors of the same type; it neither enables checkedSensor
        // nor saves, so the changes persist only when a caller saves afterwards.
        DebugLog.i(TAG,"disabling sensors other than: " + checkedSensor.getName()); //$NON-NLS-1$
    	ArrayList<Sensor> sensorsForType = getSensorsForType(checkedSensor.getType());
    	for (Sensor next : sensorsForType)
    	{
    		// Comparison goes through Sensor.equals; the checked sensor keeps whatever flag it
    		// already had.
    		if (!next.equals(checkedSensor))
    		{
    			next.setSensorEnabled(false);
    		}
    	}
    }

}
