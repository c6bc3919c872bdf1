package com.pririlin.moco360;

import java.util.Date;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "global.weventure.product.pulse";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 3074;
  public static final String VERSION_NAME = "1.10.2";
  public static final String PULSE_API_PATH = "pulse/v1";
  public static final String SERVER_URL = "https://api-gateway.example/";
  public static final String PRODUCTION = "production";
  public static final String STAGING = "staging";
  public static final String DEV = "dev";
  public static final String BUILD_ENVIRONMENT = PRODUCTION;
  public static final Date releaseTime = new Date(1604999543248L);
}
