package com.elrifen.wifi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.jalbero.speednet";
  public static final String FLAVOR = "market";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
