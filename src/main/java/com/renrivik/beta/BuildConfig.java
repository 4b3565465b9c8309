package com.renrivik.beta;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renrivik.beta";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "beta";
  public static final int VERSION_CODE = 3020001;
  public static final String VERSION_NAME = "3.20.001";
  public static final String GIT_SHA = "509d353e8";
  public static final String PSPDFKIT_LICENSE_KEY = "YOUR_PSPDFKIT_LICENSE_KEY";
}
