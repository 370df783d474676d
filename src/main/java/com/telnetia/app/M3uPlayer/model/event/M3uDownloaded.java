/*
 * Holds a success flag and a message, both set only by the constructor and read back through
 * getters.
 */
package com.telnetia.app.M3uPlayer.model.event;

public class M3uDownloaded {
  private boolean success;
  private String message;

  public M3uDownloaded(boolean success, String message) {
    this.success = success;
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  public boolean isSuccess() {
    return success;
  }
}
