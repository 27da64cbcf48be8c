package com.obmevo.android.dcmetro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.obmevo.android.dcmetro";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 579;
  public static final String VERSION_NAME = "3.3.28";
  public static final int onboardingForVersionCode = 554;
}
