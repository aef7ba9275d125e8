package com.elvalio.app.api;

/**
 * Base response for WeblockerApi; any WeblockerApi call will always respond with this object type.
 */
public class WeblockerResponse<T> {

  /** Holds the payload provided by WeblockerApi. */
  private T response;

  /**
   * @return Unwrapped payload of WeblockerResponse; should be the root response object specified.
   */
  public T extract() {
    // Null when the body had no response field.
    return response;
  }

}
