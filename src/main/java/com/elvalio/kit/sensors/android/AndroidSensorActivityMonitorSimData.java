/*
 * Lazily created singleton that supplies simulated accelerometer readings from a fixed table of
 * samples. The constructor selects the simple dataset, storing its array reference and length in
 * the current-set fields. generateNextSimulatorSequence reads the entry at the current index and
 * wraps it in a new motion data object. Every entry in the simple set is (0, 0, -1).
 */
package com.elvalio.kit.sensors.android;

/**
 * Simulation data generator for Accelerometer
 * Generator uses sample raw Accelerometer data.
 */
public class AndroidSensorActivityMonitorSimData {
    /**
     * Built on the first getInstance call; after releaseInstance, the next call builds a fresh
     * object with its index at 0.
     */
    private static AndroidSensorActivityMonitorSimData instance = null;
    private static final String TAG = "AndroidSensorActivityMonitorSimData";

    public static final int ACTIVITYMONITORSIMDATA_DATASET_SIMPLE = 1;

    /** Static arrays containing accelerometer data item sets **/
    static SimDataItem[] sdSimpleSet = new SimDataItem[]{
            new SimDataItem( 0.0, 0.0, -1.0 ),
            new SimDataItem( 0.0, 0.0, -1.0 ),
            new SimDataItem( 0.0, 0.0, -1.0 ),
            new SimDataItem( 0.0, 0.0, -1.0 ),
            new SimDataItem( 0.0, 0.0, -1.0 ),
            new SimDataItem( 0.0, 0.0, -1.0 ),
            new SimDataItem( 0.0, 0.0, -1.0 ),
    };

    /**
     * Holds the static array itself, not a copy; with the seven-entry simple set,
     * m_sdCurrentSetCount becomes 7.
     */
    SimDataItem[] m_sdCurrentSet;
    int m_sdCurrentSetCount;
    int m_CurrentSimulatorDataItem;

    /**
     * Static class used to hold raw accelerometer data.
     */
    public static class SimDataItem {
        float x, y, z;

        public SimDataItem( float x, float y, float z ) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        /**
         * Narrows double literals to float so the table can be written with plain decimals.
         */
        public SimDataItem( double x, double y, double z ) {
            this.x = (float) x;
            this.y = (float) y;
            this.z = (float) z;
        }
    }

    /**
     * Singleton class constructor
     */
    private AndroidSensorActivityMonitorSimData(  ) {
        setSimulationDataSet( ACTIVITYMONITORSIMDATA_DATASET_SIMPLE );
    }

    /**
     * Singleton return instance method
     * @return static instance of AndroidSensorActivtiyMonitorSimData
     */
    public static AndroidSensorActivityMonitorSimData getInstance(  ) {
        if ( instance == null ) {
            instance = new AndroidSensorActivityMonitorSimData(  );
        }
        return instance;
    }

    /**
     * Singleton release method - allows garbage collection of object
     */
    public static void releaseInstance(  ) {
        instance = null;
    }

    public AndroidSensorActivityMonitorData generateNextSimulatorSequence() {

        // Reads the entry at the current index without changing it, so repeated calls give the
        // same values until the index changes.
        float x = m_sdCurrentSet[m_CurrentSimulatorDataItem].x;
        float y = m_sdCurrentSet[m_CurrentSimulatorDataItem].y;
        float z = m_sdCurrentSet[m_CurrentSimulatorDataItem].z;

        return new AndroidSensorActivityMonitorData( x, y, z);
    }

    public void resetSimulatorData(){
        // Returns to the first entry and leaves the chosen dataset as it is.
        m_CurrentSimulatorDataItem = 0;
    }

    public void setSimulationDataSet( int iNewType ){
        switch (iNewType) {
            case ACTIVITYMONITORSIMDATA_DATASET_SIMPLE:
            // Any unknown type falls through to the simple set, so the current set is never left
            // unassigned.
            default:
                m_sdCurrentSet = sdSimpleSet;
                m_sdCurrentSetCount = sdSimpleSet.length;
                break;
        }
    }

}
