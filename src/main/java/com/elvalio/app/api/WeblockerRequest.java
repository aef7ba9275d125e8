package com.elvalio.app.api;

import com.elvalio.app.app.ElvalioApplication;
import com.elvalio.kit.account.ElvalioAccount;

import java.util.HashMap;
import java.util.Map;

/**
 * Base payload for all WeblockerApi request objects.
 */
public abstract class WeblockerRequest {

  /** User Device ID. Provided automatically to all Subclasses upon setup. */
  private String deviceId;

  /**
   * All non-<code>device_id</code> parameters should be put in this Map.
   * Subclasses are responsible for populating these.
   */
  protected Map<String, Object> params;

  /**
   * Automatically adds <code>device_id</code> param for you.
   */
  protected WeblockerRequest() {
    // Relies on ElvalioApplication.get() being set, so requests must be built only after the
    // application's onCreate has run.
    final ElvalioAccount account = ElvalioAccount.getInstance(ElvalioApplication.get());
    deviceId = account.getDeviceId();
    // Fresh map per request; subclasses fill it after this constructor runs.
    params = new HashMap<>();
  }

}
