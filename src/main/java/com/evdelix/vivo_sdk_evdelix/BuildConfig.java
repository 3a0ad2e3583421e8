package com.evdelix.vivo_sdk_evdelix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "com.evdelix.vivo_sdk_evdelix";
    @Deprecated
    public static final String APPLICATION_ID = "com.evdelix.vivo_sdk_evdelix";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "vivoNewOAID";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String FLAVOR_channel = "vivo";
    public static final String FLAVOR_oaid = "newOAID";
}
