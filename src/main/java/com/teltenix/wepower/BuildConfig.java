package com.teltenix.wepower;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "lvbu.wang.easifitebike";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ebike";
  public static final int VERSION_CODE = 50700;
  public static final String VERSION_NAME = "5.7.0";
}
