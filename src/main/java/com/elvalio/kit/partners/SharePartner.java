/*
 * Describes one share partner: a string id from the constants below, a display name, and optional
 * API name, signup and info URLs, image resource and two flags. Instances are built with the
 * two-argument constructor and then filled in through setters.
 */
package com.elvalio.kit.partners;

public class SharePartner {
	
	/**
	 * Lookups compare these ids by exact, case-sensitive equals, so "Email" would not find the
	 * email partner.
	 */
	public static final String kEmailPartnerId = "email";
	public static final String kFacebookPartnerId = "facebook";
	public static final String kTwitterPartnerId = "twitter";
	public static final String kEmailCSVPartnerId = "csv";
	
	public static final String kNewLeafPartnerId = "newleaf";
	public static final String kLoseItPartnerId = "loseit";
	public static final String kTrainingPeaksPartnerId = "trainingpeaks";

	public static final String kGarminPartnerId = "garmin";
	public static final String kStravaPartnerId = "strava"; 
	
	
	public static final String kRunKeeperPartnerId = "runkeeper";
	public static final String kFitbitPartnerId = "fitbit";
	public static final String kDailyMilePartnerId = "dailymile";
	
	public static final String kMyFitnessPalPartnerId = "myfitnesspal";
	public static final String kWithingsPartnerId = "withings";
	public static final String kJawboneUpPartnerId = "jawboneup";
	public static final String kMisfitPartnerId = "misfit";
	
	
	private String displayName = null;

	private String apiName = null;
	private String partnerId = null;
	private String signupURL = null;
	private String infoURL = null;
	/**
	 * Zero means no image resource has been set.
	 */
	private int imageResource = 0;

	/**
	 * Both flags start false; activePartners in SharePartners returns a partner only when both
	 * have been set true.
	 */
	private boolean isActive = false;
	private boolean canShareWorkout = false;
	
	/**
	 * Only the display name and id are set here; every other field keeps its default (null, 0 or
	 * false) until its setter runs.
	 */
	public SharePartner(String displayName, String partnerId) {
		this.displayName = displayName;
		this.partnerId = partnerId;
		
	}
	
	
	
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getApiName() {
		return apiName;
	}
	public void setApiName(String apiName) {
		this.apiName = apiName;
	}
	public String getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
	public String getSignupURL() {
		return signupURL;
	}
	public void setSignupURL(String signupURL) {
		this.signupURL = signupURL;
	}
	
	public String getInfoURL() {
		return infoURL;
	}



	public void setInfoURL(String infoURL) {
		this.infoURL = infoURL;
	}



	public int getImageResource() {
		return imageResource;
	}
	public void setImageResource(int imageResource) {
		this.imageResource = imageResource;
	}
	public boolean isActive() {
		return isActive;
	}
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	public boolean isCanShareWorkout() {
		return canShareWorkout;
	}
	public void setCanShareWorkout(boolean canShareWorkout) {
		this.canShareWorkout = canShareWorkout;
	}



	/**
	 * Checks only for null, so an empty string given to setSignupURL still counts as a signup URL.
	 */
	public boolean hasSignupURL() {
		return signupURL != null;
	}
}
