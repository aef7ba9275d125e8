/*
 * Holds a training plan's metadata, parsed by fromJson using the key names in the constants below.
 * During parsing the start date is moved back to the Monday of its week, the length is read in
 * weeks or derived from a day count, and the group flag is kept only when a group id comes with
 * it. The copy constructor duplicates most fields and gives the copy its own Date object.
 */
package com.elvalio.kit.plan;

import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class Plan {

	/**
	 * JSON keys read by fromJson; changing one changes which key is looked up.
	 */
	private static final String WLplanId = "plan_path";
	private static final String WLplanName = "name";
	private static final String WLplanType = "plan_type";
	private static final String WLdescription = "description";
	private static final String WLauthorId = "author_id";
	private static final String WLisPublic = "is_public";
	private static final String WLstartDate = "start_date";
	private static final String WLisGroup = "is_plan_parent_a_group";
	private static final String WLplanLength = "item_weeks_length";
	private static final String WLplanLengthInDays = "duration_days";
	private static final String WLgroupId = "group_pipe_path";


	private String id;
	private String name;

	private String type;
	private String category;
	private String description;
	private String authorId;
	private String moreInfoLink;
	
	private Date startDate;
	
    private boolean isPublic;
    private boolean isGroup;
    private String groupId;
	
	/**
	 * Plan length in weeks once fromJson has run.
	 */
	private int length; 
	public Plan() { }

	/**
	 * The start date is copied into a new Date so moving the copy's date leaves the source's
	 * alone; the source must have a non-null start date or getTime throws a NullPointerException.
	 * Category and the more-info link are not carried over.
	 */
	public Plan(Plan plan) {
		id = plan.id;
		name= plan.name;
		type = plan.type;
		description = plan.description;
		authorId = plan.authorId;
        isPublic = plan.isPublic;
        length = plan.length;
        isGroup = plan.isGroup;
        groupId = plan.groupId;
        startDate = new Date(plan.startDate.getTime());
	}

	void toJson(JSONObject json) {
	
	}

	void fromJson(JSONObject json) {

		this.setId(JSONUtils.getString(json, WLplanId));
		this.setName(JSONUtils.getString(json, WLplanName));
		this.setType(JSONUtils.getString(json, WLplanType));
		this.setDescription(JSONUtils.getString(json, WLdescription));
		this.setAuthor(JSONUtils.getString(json, WLauthorId));
		this.setPublic(JSONUtils.getBoolean(json, WLisPublic));

		// Parsed with the pattern yyyy-MM-dd, then shifted back to a Monday below.
		startDate = DateUtil.dateFromString(JSONUtils.getString(json, WLstartDate), "yyyy-MM-dd");
		
		Calendar c =Calendar.getInstance();
		c.setTime(startDate);
		
		// Calendar numbers weekdays from SUNDAY = 1 to SATURDAY = 7, with MONDAY = 2.
		int weekDay = c.get(Calendar.DAY_OF_WEEK); 
		
		if (weekDay != Calendar.MONDAY) {
			// Sunday ends a Monday-based week, so it moves back six days rather than forward one.
			if (weekDay == Calendar.SUNDAY) {
				//adjust back to the previous Monday so week day is Monday for all plans
				startDate .setTime(startDate.getTime() - ((1000 * 60 * 60 * 24) * 6));
			} else {
				// For a Wednesday 4 - 2 = 2, so two days of milliseconds are subtracted; a
				// Saturday gives 7 - 2 = 5.
				int diff = weekDay - Calendar.MONDAY;
				//adjust to Monday so week day is Monday for all plans
				startDate.setTime(startDate.getTime() - ((1000 * 60 * 60 * 24) * diff));
			}
		}
		
		// The week count is preferred, and the day count is used when it is absent. Only the day
		// count is divided by 7 below.
		String strLength = null;
		int daysPerUnit = 1;
		strLength = JSONUtils.getString(json, WLplanLength);
		if(strLength == null) {
			strLength = JSONUtils.getString(json, WLplanLengthInDays);
			daysPerUnit = 7;
		}
		
		// Integer division drops partial weeks, so "20" days becomes 2. A missing or non-numeric
		// value fails to parse and falls back to 10.
		try {
			// assumes 7 day weeks
			length = Integer.parseInt(strLength) / daysPerUnit; 
		}
		catch(NumberFormatException  ex)
		{
			length = 10;
		}
		
		
		// After this block isGroup is true only when a group id was also found, so a parsed plan
		// reporting isGroup has a non-null getGroupId.
		this.setIsGroup(JSONUtils.getBoolean(json, WLisGroup));
		if(this.isGroup) {
			this.setGroupId(JSONUtils.getString(json, WLgroupId));
			if(groupId == null) {
				setIsGroup(false);
			}
		}

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAuthor() {
		return authorId;
	}

	public void setAuthor(String author) {
		this.authorId = author;
	}

	public String getMoreInfoLink() {
		return moreInfoLink;
	}

	public void setMoreInfoLink(String moreInfoLink) {
		this.moreInfoLink = moreInfoLink;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public void setIsGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	
}
