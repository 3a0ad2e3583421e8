package com.seldalor.vivoold_sdk_evdelix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  @Deprecated
  public static final String APPLICATION_ID = "com.seldalor.vivoold_sdk_evdelix";
  public static final String LIBRARY_PACKAGE_NAME = "com.seldalor.vivoold_sdk_evdelix";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "vivooldEvdelixNotMemberOnline";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from product flavor: vivooldEvdelixNotMemberOnline
  public static final String FLAVOR_company = "evdelix";
  public static final String FLAVOR_channel = "vivoold";
  public static final String FLAVOR_isMember = "notMember";
  public static final String FLAVOR_env = "online";
}
