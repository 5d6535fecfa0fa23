package com.midenia.theorytest;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.midenia.carlite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "car_lite";
  public static final int VERSION_CODE = 192;
  public static final String VERSION_NAME = "4.23";
}
