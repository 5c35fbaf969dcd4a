package com.huawei.agconnect.appmessaging;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.huawei.agconnect.appmessaging";
  public static final String BUILD_TYPE = "release";
  // Fields from default config.
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "1.9.0.300";
}
