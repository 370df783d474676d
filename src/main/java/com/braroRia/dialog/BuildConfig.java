package com.braroRia.dialog;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.dialog";
  public static final String BUILD_TYPE = "release";
}
