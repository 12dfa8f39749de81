package com.velsarex.player;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velsarex.player";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "all64";
  public static final int VERSION_CODE = 161;
  public static final String VERSION_NAME = "@string/app_version";
}
