package com.jalralor.showcase;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalralor.ATIAEvents";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "DemoExpo";
  public static final int VERSION_CODE = 69953;
  public static final String VERSION_NAME = "6.9.953";
  public static final String PROJECT_ID = "YOUR_PROJECT_ID";
  public static final String CLIENT_KEY = "YOUR_CLIENT_KEY";
  public static final String TITLE = "DemoExpo";
}
