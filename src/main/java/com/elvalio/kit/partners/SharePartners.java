/*
 * Keeps the app's list of share partners, built once by getInstance and returned again on later
 * calls. The constructor fills the list through setupPartners, which adds each known partner only
 * when no entry with its id exists yet, so ids stay unique and list order follows the order of the
 * blocks there. Callers fetch one entry with partnerWithPartnerId, or the entries that are both
 * active and able to share a workout with activePartners.
 */
package com.elvalio.kit.partners;

import android.content.Context;

import com.elvalio.app.R;
import com.elvalio.kit.app.AppBuild;

import java.util.ArrayList;
import java.util.Iterator;

public class SharePartners {

	/**
	 * Created lazily by getInstance; a fresh list is built only while this is null.
	 */
	public static SharePartners instance = null;
	private ArrayList<SharePartner> sharePartners = new ArrayList<SharePartner>();

	/**
	 * Only the first call's Context reaches the constructor; later calls return the existing
	 * instance and ignore their argument.
	 */
	public static SharePartners getInstance(Context context) {
		if(instance == null) {
			instance = new SharePartners(context);
		}
		return instance;
	}

	public SharePartners(Context c) {

		setupPartners();
	}

	/**
	 * Each block checks partnerWithPartnerId before adding, so a repeat run adds nothing for ids
	 * already present; without that check a second call would duplicate every partner.
	 */
	void setupPartners() {
		
		if(partnerWithPartnerId(SharePartner.kEmailPartnerId) == null) {
			SharePartner email = new SharePartner("Email", SharePartner.kEmailPartnerId);
			sharePartners.add(email);
		}
		
		if(partnerWithPartnerId(SharePartner.kFacebookPartnerId) == null) {
			SharePartner facebook = new SharePartner("Facebook", SharePartner.kFacebookPartnerId);
			sharePartners.add(facebook);
		}
		
		
		if(partnerWithPartnerId(SharePartner.kTwitterPartnerId) == null) {
			SharePartner twitter = new SharePartner("Twitter", SharePartner.kTwitterPartnerId);
			sharePartners.add(twitter);
		}
		
		
		if(partnerWithPartnerId(SharePartner.kEmailCSVPartnerId) == null) {
			SharePartner emailCSV = new SharePartner("Email .csv, .tcx", SharePartner.kEmailCSVPartnerId);
			sharePartners.add(emailCSV);
		}
		
		if(partnerWithPartnerId(SharePartner.kNewLeafPartnerId) == null) {
			SharePartner partner = new SharePartner("New Leaf", SharePartner.kNewLeafPartnerId);
			sharePartners.add(partner);
		}
		
		if(partnerWithPartnerId(SharePartner.kLoseItPartnerId) == null) {
			SharePartner partner = new SharePartner("Lose It!", SharePartner.kLoseItPartnerId);
			sharePartners.add(partner);
		}
		
		// From here on most partners also get an API name and a drawable; the entries above keep a
		// null API name and a zero image resource.
		if(partnerWithPartnerId(SharePartner.kTrainingPeaksPartnerId) == null) {
			SharePartner partner = new SharePartner("Training Peaks", SharePartner.kTrainingPeaksPartnerId);
			partner.setApiName("TrainingPeaks");
			partner.setImageResource(R.drawable.partners_account_trainingpeaks_login);
			sharePartners.add(partner);
		}
		
		if(partnerWithPartnerId(SharePartner.kGarminPartnerId) == null) {
			SharePartner partner = new SharePartner("Garmin", SharePartner.kGarminPartnerId);
			partner.setApiName("Garmin");
			partner.setImageResource(R.drawable.partners_account_garmin_login);
			sharePartners.add(partner);
		}
		
		if(partnerWithPartnerId(SharePartner.kStravaPartnerId) == null) {
			SharePartner partner = new SharePartner("Strava", SharePartner.kStravaPartnerId);
			sharePartners.add(partner);
		}
		
		if(partnerWithPartnerId(SharePartner.kDailyMilePartnerId) == null) {
			SharePartner partner = new SharePartner("dailymile", SharePartner.kDailyMilePartnerId);
			partner.setApiName("dailymile");
			partner.setInfoURL("https://www.appmaker.example/partners.html");
			partner.setImageResource(R.drawable.partners_account_daily_mile_login);
			sharePartners.add(partner);
		}
		
		// RunKeeper is the only entry created here with canShareWorkout set, so on a fresh list it
		// is the only one activePartners can return once marked active.
		if(partnerWithPartnerId(SharePartner.kRunKeeperPartnerId) == null) {
			SharePartner partner = new SharePartner("RunKeeper", SharePartner.kRunKeeperPartnerId);
			partner.setApiName("RunKeeper");
			partner.setInfoURL("http://www.runkeeper.com");
			partner.setCanShareWorkout(true);
			partner.setImageResource(R.drawable.partners_account_runkeeper_login);
			sharePartners.add(partner);
		}
		
		

		// Fitbit and Withings are the only entries given a signup URL, so hasSignupURL is true
		// only for them on a fresh list.
		if(partnerWithPartnerId(SharePartner.kFitbitPartnerId) == null) {
			SharePartner partner = new SharePartner("Fitbit", SharePartner.kFitbitPartnerId);
			partner.setApiName("Fitbit");
			partner.setSignupURL("https://www.fitbit.com/signup");
			partner.setImageResource(R.drawable.partners_account_fitbit_login);
			sharePartners.add(partner);
		}
		
		if(partnerWithPartnerId(SharePartner.kMyFitnessPalPartnerId) == null) {
			SharePartner partner = new SharePartner("MyFitnessPal", SharePartner.kMyFitnessPalPartnerId);
			partner.setApiName("MyFitnessPal");
			partner.setImageResource(R.drawable.partners_account_my_fitness_pal_login);
			sharePartners.add(partner);
		}

		if(partnerWithPartnerId(SharePartner.kWithingsPartnerId) == null) {
			SharePartner partner = new SharePartner("Withings", SharePartner.kWithingsPartnerId);
			partner.setApiName("Withings");
			partner.setSignupURL("http://withings.com/signup");
			partner.setImageResource(R.drawable.partners_account_withings_login);
			sharePartners.add(partner);
		}
		
		
		if(partnerWithPartnerId(SharePartner.kJawboneUpPartnerId) == null) {
			SharePartner partner = new SharePartner("Jawbone", SharePartner.kJawboneUpPartnerId);
			partner.setApiName("Up");
			partner.setInfoURL("http://blog.appmaker.example/tag/jawbone/");
			
			partner.setImageResource(R.drawable.partners_account_jawbone_login);
			sharePartners.add(partner);
		}

		if(partnerWithPartnerId(SharePartner.kMisfitPartnerId) == null) {
			SharePartner partner = new SharePartner("Misfit", SharePartner.kMisfitPartnerId);
			partner.setApiName("Misfit");
			partner.setInfoURL(String.format("http://blog.appmaker.example/tag/misfit/", AppBuild.getAppName(), AppBuild.getDeviceName()));
			partner.setImageResource(R.drawable.partners_account_misfit_login);
			sharePartners.add(partner);
		}
	}

	/**
	 * Re-runs setupPartners: entries still in the list keep their flags, and only missing ids are
	 * added back.
	 */
	void clear() {
		setupPartners();
	}

	/**
	 * Linear scan returning the first entry whose id equals the argument, or null when none
	 * matches. A null argument finds nothing, since equals(null) is false.
	 */
	public SharePartner partnerWithPartnerId(String partnerID) {
		Iterator<SharePartner> iterator = sharePartners.iterator();
		while(iterator.hasNext()) {
			SharePartner sp = iterator.next();
			if(sp.getPartnerId().equals(partnerID)) {
				return sp;
			}
		}

		return null;
	}
	
	/**
	 * Builds a new list, so callers may change it without touching the registry, though the
	 * entries are shared. Order follows the registry; on a fresh list no entry is active, so the
	 * result is empty until setActive(true) is called.
	 */
	ArrayList<SharePartner> activePartners() {
		ArrayList<SharePartner> actives = new ArrayList<SharePartner>();
		for(SharePartner sp : sharePartners) {
			if(sp.isActive() && sp.isCanShareWorkout()) {
				actives.add(sp);
			}
		}
		
		return actives;
	}
}
