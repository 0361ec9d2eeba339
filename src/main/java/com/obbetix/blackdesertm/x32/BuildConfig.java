package com.obbetix.blackdesertm.x32;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.obbetix.blackdesertm.x32";
  public static final String BUILD_TYPE = "servicenot2gb";
  public static final String FLAVOR = "china";
}
