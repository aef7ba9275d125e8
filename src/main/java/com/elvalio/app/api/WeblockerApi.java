/*
 * Retrofit declarations for two POST endpoints. Each sends a WeblockerRequest subclass as the body
 * and returns a Call whose WeblockerResponse wraps the typed payload, unwrapped with extract().
 */
package com.elvalio.app.api;

import com.elvalio.app.model.activitybests.ActivityBests;
import com.elvalio.app.model.activitysummary.ActivitySummary;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Public facing API declaration for Weblocker API.
 */
public interface WeblockerApi {

  @POST("workout/my_best")
  Call<WeblockerResponse<ActivityBests>> getActivityBests(@Body WeblockerRequest payload);

  @POST("workout/summary_for_range")
  Call<WeblockerResponse<ActivitySummary>> getActivitySummary(@Body WeblockerRequest payload);

}
