/*
 * Holds a plan item's schedule as an ordered list of week and day pairs, filled from a JSON array
 * of {"day", "week"} objects or by the constructors and addItem. The query methods scan that list:
 * hasWeek finds any entry with a given week, and hasWeekAndDay checks the exact pair. The
 * day-of-week accessors read only the first entry. Day names become numbers through a map that is
 * built on first use and shared by all instances.
 */
package com.elvalio.kit.plan;

import com.elvalio.kit.json.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanItemSchedule 
{
		private static final String TAG = "PlanItemSchedule";
		
		/*
	       "itemSchedule" : [
	                          {"day" : "mon", "week" : 1},
	                          {"day" : "fri", "week" : 1},
	                          {"day" : "tue", "week" : 2},
	                        ]
		 */

		public static final String kPlanItemScheduleJson_week = "week"; 
		public static final String kPlanItemScheduleJson_day = "day";
		
		/**
		 * Entries stay in insertion order; both fromJson and addItem append, so parsing twice into
		 * one object duplicates every entry.
		 */
		ArrayList<PlanItemScheduleWeekDay> aryScheduleItems;
		
		
		public static class PlanItemScheduleWeekDay
		{
			public int week;
			public String day;
			
			/**
			 * Static and filled lazily inside getDayInt, so it stays null until a non-null day is
			 * first converted.
			 */
			static Map<String, Integer> dayLookupDict;

			public PlanItemScheduleWeekDay()
			{
				
			}

			public PlanItemScheduleWeekDay(int week, String day)
			{
				this.week = week;
				this.day = day;
			}

			
			public int getWeek() {
				return week;
			}

			public void setWeek(int week) {
				this.week = week;
			}

			public String getDay() {
				return day;
			}

			public void setDay(String day) {
				this.day = day;
			}
			
			int getDayOfWeekInt()
			{
				return getDayInt(this.day);
			}
			
            // !!! hard-coded day abbreviations here for range of intergers
			// !!! define a constant to make this more easy to change
			
			@SuppressWarnings("serial")
			static int getDayInt(String day) 
			{
				// -1 is returned for a null day or an unknown abbreviation; the do/while(false)
				// lets each break fall through to the single return.
				int retVal = -1;
				
				do {
					
					if (day == null) {
						break;
					}
					
					if (dayLookupDict == null) {
						dayLookupDict = new HashMap<String, Integer>() {{
							put("mon", 1);
							put("tue", 2);
							put("wed", 3);
							put("thu", 4);
							put("fri", 5);
							put("sat", 6);
							put("sun", 7);
						}};
					}
					
					// Only the first three characters count, case-insensitively: "Tuesday" and
					// "TUE" both give "tue", which maps to 2. A day shorter than three characters
					// makes substring throw StringIndexOutOfBoundsException.
					String threeLetterDay = day.substring(0, 3).toLowerCase();
					if (dayLookupDict.get(threeLetterDay) != null) {
						retVal = dayLookupDict.get(threeLetterDay);
					}

					
				} while (false);
				
				return retVal;
				
			}
		}
		
		/**
		 * Numbers run Monday=1 through Sunday=7, the same numbering getDayInt uses.
		 */
		public enum DayOfWeek {		    
		    MON(1), TUES(2), WED(3), THURS(4), FRI(5), SAT(6), SUN(7);
		    
		    private int value;

		    private DayOfWeek(int value) {
		        this.value = value;
		    }

		    public int getValue() {
		        return value;
		    }
		}

		public PlanItemSchedule()
		{
			aryScheduleItems = new ArrayList<PlanItemSchedule.PlanItemScheduleWeekDay>();
		}
		
		public PlanItemSchedule(int week, String day)
		{
			aryScheduleItems = new ArrayList<PlanItemSchedule.PlanItemScheduleWeekDay>();
			aryScheduleItems.add(new PlanItemScheduleWeekDay(week, day));
		}

		
		
		int getNum()
		{
			return aryScheduleItems.size();
		}
		
		
		PlanItemScheduleWeekDay getItem(int index)
		{
			return aryScheduleItems.get(index);
		}
		
		
		void addItem(PlanItemScheduleWeekDay item)
		{
			aryScheduleItems.add(item);
		}
		
		/**
		 * Returns true at the first entry whose week matches; an empty schedule gives false.
		 */
		boolean hasWeek(int week)
		{
			boolean retVal = false;
			
			for (int i=0; i<getNum(); i++) {
				
				PlanItemScheduleWeekDay next = getItem(i);
				if (next.getWeek() == week) {
					retVal = true;
					break;
				}
			}
	
			return retVal;
		}
		
		/**
		 * The day is compared exactly and case-sensitively, unlike getDayInt. With (1,mon),
		 * (1,fri) and (2,tue), hasWeekAndDay(2,"tue") is true but (2,"Tue") is false. Because of
		 * short-circuiting, strDay is dereferenced only for entries whose week matches.
		 */
		boolean hasWeekAndDay(int week, String strDay)
		{
			boolean retVal = false;
			
			// if we have matching week, see if we have a matching day
			if (hasWeek(week)) {
				
				for (int i=0; i<getNum(); i++) {
					
					PlanItemScheduleWeekDay next = getItem(i);
					
					if (next.getWeek() == week && strDay.equals(next.getDay())) {
						retVal = true;
						break;
					}
				}
			}
	
			return retVal;	
		}
		
		
		/**
		 * Uses entry 0 only; on an empty schedule getItem throws IndexOutOfBoundsException.
		 */
		int getDayOfWeekAsInt()
		{
			PlanItemScheduleWeekDay item = getItem(0);
			
			return item.getDayOfWeekInt();
			
		}
		
		String getDayOfWeekAsString()
		{
			PlanItemScheduleWeekDay item = getItem(0);
			
			return item.getDay();

		}

		void toJson(JSONArray dict)
		{
			
		}
		
        /**
         * Appends one entry per array element; a null array throws NullPointerException at
         * ary.length().
         */
        void fromJson(JSONArray ary)
        {
            for (int i=0; i<ary.length(); i++) {

            	JSONObject dict = JSONUtils.getJSONObjectFromArray(ary, i);
            	
            	PlanItemScheduleWeekDay item = new PlanItemScheduleWeekDay();
            	item.setWeek(JSONUtils.getInt(dict, PlanItemSchedule.kPlanItemScheduleJson_week));
            	String day = JSONUtils.getString(dict, PlanItemSchedule.kPlanItemScheduleJson_day);
            	item.setDay(JSONUtils.getString(dict, PlanItemSchedule.kPlanItemScheduleJson_day));
            	addItem(item);
            }
        }
	
}
