package com.elvalio.kit.plan;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of a plan's "planItems" array, filled from JSON by fromJson; the schedule and content
 * are held as separate objects built from nested JSON.
 */
public class PlanItem
{
		private static final String TAG = "PlanItem";

		/*
    	 "planItems" : [
    	   
    	   {
    	      "context":"This is the context of the plan item to be displayed when showing details for the plan item",
    	      "name":"This is the name of the plan item. It may, for example, be an exercise name, a program name, a reminder name, etc.",
    	   	  "itemID":"This is the unique id for the plan item in the case that there would be duplicates in the planned content",
    	      "itemType":"exercise|program|reminder",
    	      "moreInfoLink":"resources.example/someresource/someresource.html",
    	      "itemTemplate":"This is the template of the plan item - this will be dictated by the server. This is used in combination with the itemType to construct the custom UI",
    	      "planItemID":"a426beec-97d1-eb88-04ca-1accac2382d8",
    	      "itemSchedule" : [
                                   {"day" : "mon", "week" : 1},
                                   {"day" : "fri", "week" : 1},
    	                           {"day" : "tue", "week" : 2}
    	                       ],
    	      "itemContent" : { see PlanItemContentBase }
    	     }
    	   
    	   
    	   ]
    	 */
    
    public static final String kPlanItemJson_itemContext = "context";
    /**
     * These key strings must match the server's JSON field names exactly; renaming one silently
     * leaves the matching field unset.
     */
    public static final String kPlanItemJson_itemName = "name";
    public static final String kPlanItemJson_itemId = "itemID";
    public static final String kPlanItemJson_itemType = "itemType";
    public static final String kPlanItemJson_moreInfoLink = "moreInfoLink";
    public static final String kPlanItemJson_itemTemplate = "itemTemplate";
    public static final String kPlanItemJson_planItemId = "planItemID";
    public static final String kPlanItemJson_itemSchedule = "itemSchedule";
    public static final String kPlanItemJson_itemContent = "itemContent";

    /**
     * Fields are package-private so other classes in this package can read and write them without
     * the accessors.
     */
    String          			itemContext;
    String          			itemName;
    String          			itemId; 		// unique itemID
    String          			itemType;
    String          			moreInfoLink;
    String          			itemTemplate;
    String          			planItemId; 	// unique plan item ID
    
    PlanItemSchedule 			itemSchedule;
    PlanItemContentBase         itemContent;
    
	/**
	 * Not read from JSON; set separately through setPlannable.
	 */
	Plannable           		plannable;
    
    /**
     * Never read from or written to JSON here, so it only lives as long as this object.
     */
    boolean             		isCompleted;    // locally tracked completion

    
    public PlanItem()
    {
    	
    }

    
    
	public String getItemContext() {
		return itemContext;
	}

	public void setItemContext(String itemContext) {
		this.itemContext = itemContext;
	}



	public String getItemName() {
		return itemName;
	}



	public void setItemName(String itemName) {
		this.itemName = itemName;
	}



	public String getItemId() {
		return itemId;
	}



	public void setItemId(String itemId) {
		this.itemId = itemId;
	}



	public String getItemType() {
		return itemType;
	}



	public void setItemType(String itemType) {
		this.itemType = itemType;
	}



	public String getMoreInfoLink() {
		return moreInfoLink;
	}



	public void setMoreInfoLink(String moreInfoLink) {
		this.moreInfoLink = moreInfoLink;
	}



	public String getItemTemplate() {
		return itemTemplate;
	}



	public void setItemTemplate(String itemTemplate) {
		this.itemTemplate = itemTemplate;
	}



	public PlanItemContentBase getItemContent() {
		return itemContent;
	}



	public void setItemContent(PlanItemContentBase itemContent) {
		this.itemContent = itemContent;
	}



	public String getPlanItemId() {
		return planItemId;
	}



	public void setPlanItemId(String planItemId) {
		this.planItemId = planItemId;
	}



	public Plannable getPlannable() {
		return plannable;
	}



	public void setPlannable(Plannable plannable) {
		this.plannable = plannable;
	}



	public PlanItemSchedule getItemSchedule() {
		return itemSchedule;
	}



	public void setItemSchedule(PlanItemSchedule itemSchedule) {
		this.itemSchedule = itemSchedule;
	}



	public boolean isCompleted() {
		return isCompleted;
	}



	public void setCompleted(boolean isCompleted) {
		this.isCompleted = isCompleted;
	}



	/**
	 * Delegates to the schedule, so this and the three methods below throw if itemSchedule was
	 * never set, as it is after only the no-arg constructor.
	 */
	boolean hasWeek(int week)
	{
		return itemSchedule.hasWeek(week);
	}
	
	boolean hasWeekAndDay(int week, String day)
	{
		return itemSchedule.hasWeekAndDay(week, day);
	}
	
	/**
	 * Uses only the first schedule entry; an item scheduled on several days reports just the first
	 * one listed in the JSON.
	 */
	int getDayOfWeekAsInt()
	{
		return itemSchedule.getDayOfWeekAsInt();
	}
	
	String getDayOfWeekAsString()
	{
		return itemSchedule.getDayOfWeekAsString();
	}
	
	/**
	 * Empty body: calling this writes nothing into dict.
	 */
	void toJson(JSONObject dict)
	{
		
	}
	
    
    /**
     * Always replaces content and schedule with new objects, even when the JSON lacks those keys.
     */
    void fromJson(JSONObject dict)
    {
        DebugLog.i(TAG, JSONUtils.toString(dict, 3));

        setItemContext(JSONUtils.getString(dict, PlanItem.kPlanItemJson_itemContext));
        setItemName(JSONUtils.getString(dict, PlanItem.kPlanItemJson_itemName));
        setItemId(JSONUtils.getString(dict, PlanItem.kPlanItemJson_itemId));
        setItemType(JSONUtils.getString(dict, PlanItem.kPlanItemJson_itemType));
        setMoreInfoLink(JSONUtils.getString(dict, PlanItem.kPlanItemJson_moreInfoLink));
        setItemTemplate(JSONUtils.getString(dict, PlanItem.kPlanItemJson_itemTemplate));
        // The string fields above take whatever JSONUtils.getString returns for an absent key.
        setPlanItemId(JSONUtils.getString(dict, PlanItem.kPlanItemJson_planItemId));

        
        // contentDict is passed on as returned, so its absent-key handling depends on
        // JSONUtils.getJSONObject and PlanItemContentBase.fromJson.
        JSONObject contentDict = JSONUtils.getJSONObject(dict, PlanItem.kPlanItemJson_itemContent);
        PlanItemContentBase content = new PlanItemContentBase();
        content.fromJson(contentDict);
        setItemContent(content);

        // PlanItemSchedule.fromJson calls ary.length() directly, so this array must not be null.
        JSONArray scheduleDict = JSONUtils.getJSONArray(dict, PlanItem.kPlanItemJson_itemSchedule);
        PlanItemSchedule schedule = new PlanItemSchedule();
        schedule.fromJson(scheduleDict);
        setItemSchedule(schedule);
        

    }
    
	
}
