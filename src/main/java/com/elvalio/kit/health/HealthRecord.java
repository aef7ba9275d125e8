package com.elvalio.kit.health;

import java.util.Date;

abstract public class HealthRecord
{
	public static final String HEALTH_RECORD_TEMP_ID_PREFIX = "TID";
	
	/**
	 * The id is the prefix followed by epoch milliseconds, for example "TID1700000000000". Two
	 * calls in the same millisecond give equal ids.
	 */
	void generateTempId()
	{
		long timeInt = System.currentTimeMillis();
		id = String.format("%s%d", HEALTH_RECORD_TEMP_ID_PREFIX, timeInt);
	}
	
	boolean isNewMeasurementSinceLastSync()
	{
		boolean isNew = false;
		
		// Records are considered new if their id has the temp id prefix.
		if(id.contains(HEALTH_RECORD_TEMP_ID_PREFIX))
		{
			isNew = true;
		}
		
		return isNew;
	}
	
	Date   dttmRecordingDate;
	Date   dateUTC;
	String method;
	
	String comments;
	Date   transactionDate;
	
	String id;
}
