package io.privonor.logger;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "io.privonor.logger";
  public static final String BUILD_TYPE = "release";
}
