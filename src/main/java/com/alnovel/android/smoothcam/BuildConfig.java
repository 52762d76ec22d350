package com.alnovel.android.smoothcam;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alnovel.android.smoothcam.five";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ua6";
  public static final int VERSION_CODE = 304290;
  public static final String VERSION_NAME = "Brica BSTEADY 3.4.2";

  public static final boolean LOG_DEBUG = false;
}
