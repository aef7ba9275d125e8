package com.elvalio.app.api;

import com.elvalio.kit.development.DeviceConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the WeblockerApi client for the server DeviceConfig points at. The client is made on first
 * use and made again when the base URL setting changes.
 */
public class Weblocker {

  /**
   * The cached client and the base URL it was built with; api() always sets both together.
   */
  private static WeblockerApi api;
  private static String apiBaseUrl;

  public static synchronized WeblockerApi api() {
    // Ends in "/", as Retrofit requires of a base URL.
    String baseUrl = DeviceConfig.getInstance().getWeblockerAPI("");
    if (api == null || !baseUrl.equals(apiBaseUrl)) {
      // Same date pattern as the rest of the app's JSON (CacheHandler, DateUtil).
      Gson gson = new GsonBuilder()
          .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
          .create();
      Retrofit retrofit = new Retrofit.Builder()
          .baseUrl(baseUrl)
          .addConverterFactory(GsonConverterFactory.create(gson))
          .build();
      api = retrofit.create(WeblockerApi.class);
      apiBaseUrl = baseUrl;
    }
    // Every caller shares one client while the URL is unchanged; synchronized so two threads never
    // build it at once.
    return api;
  }

}
