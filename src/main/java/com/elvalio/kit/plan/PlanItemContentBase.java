package com.elvalio.kit.plan;

import com.elvalio.kit.json.JSONUtils;

import org.json.JSONObject;

/**
 * Display text attached to a plan item, read from the nested "itemContent" object.
 */
public class PlanItemContentBase
{
	private static final String TAG = "PlanItemContentBase";
	
	/*
     "itemContent" :
		      { "moreInfoLink":"This is the celebrity image link",
		        "description":"This is a stream of links that describe the connection between the celebrity and the workout. Links may point to text, video, or photos.",
		        "scheduleName" : "Basic Week (2 Tue 1 Fri)",
		        "homeScreenName" : "This is the name of the plan item. It may, for example, be an exercise name, a program name, a reminder name, etc.",
		        "author":"This is the author of the text - if it is a celebrity",
		        "quote":"This is the quote that might be shown in a balloon"
		      }
	 */


	public static final String kPlanItemContentJson_moreInfoLink = "moreInfoLink";
	/**
	 * Keys must match the server's field names inside "itemContent".
	 */
	public static final String kPlanItemContentJson_description = "description";
	public static final String kPlanItemContentJson_author = "author";
	public static final String kPlanItemContentJson_quote = "quote";
	public static final String kPlanItemContentJson_homeScreenName = "homeScreenName";
	public static final String kPlanItemContentJson_scheduleName = "scheduleName";

	String moreInfoLink;    // additional infomation beyond the description
	String description; 	// generic description of the item
	String author;      	// author of a quote
	String quote;       	// quote - gets displayed with author
	String homeScreenName;  // name displayed in iphone/android for the work
	String scheduleName;    // name of the schedule, including a summary of the schedule type: (only workouts and exercises)
	                        //   e.g., Basic Week (2 Tue 1 Fri)
	                        
	
	public PlanItemContentBase()
	{
		
	}


	public String getMoreInfoLink() {
		return moreInfoLink;
	}

	public void setMoreInfoLink(String moreInfoLink) {
		this.moreInfoLink = moreInfoLink;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getQuote() {
		return quote;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

	public String getHomeScreenName() {
		return homeScreenName;
	}

	public void setHomeScreenName(String homeScreenName) {
		this.homeScreenName = homeScreenName;
	}

	public String getScheduleName() {
		return scheduleName;
	}

	public void setScheduleName(String scheduleName) {
		this.scheduleName = scheduleName;
	}


	/**
	 * Empty body: calling this writes nothing into dict.
	 */
	void toJson(JSONObject dict)
	{
		
	}
	
    /**
     * Each setter overwrites its field with whatever JSONUtils.getString yields, so any earlier
     * value is replaced.
     */
    void fromJson(JSONObject dict)
    {
        setMoreInfoLink(JSONUtils.getString(dict, PlanItemContentBase.kPlanItemContentJson_moreInfoLink));
        setDescription(JSONUtils.getString(dict, PlanItemContentBase.kPlanItemContentJson_description));
        setAuthor(JSONUtils.getString(dict, PlanItemContentBase.kPlanItemContentJson_author));
        setQuote(JSONUtils.getString(dict, PlanItemContentBase.kPlanItemContentJson_quote));
        setHomeScreenName(JSONUtils.getString(dict, PlanItemContentBase.kPlanItemContentJson_homeScreenName));
        setScheduleName(JSONUtils.getString(dict, PlanItemContentBase.kPlanItemContentJson_scheduleName));
    }

}
