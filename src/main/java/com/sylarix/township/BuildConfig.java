package com.sylarix.township;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.sylarix.township.cyledor.vivo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cyledorVivo";
  public static final int VERSION_CODE = 1001210;
  public static final String VERSION_NAME = "12.1.0";
  // Fields from build type: release
  public static final String CHANNEL = "000000";
  public static final boolean SYLARIX_DEBUG = Boolean.parseBoolean("false");
  public static final boolean SYLARIX_QA = Boolean.parseBoolean("false");
  public static final boolean SYLARIX_SUPPORT = Boolean.parseBoolean("false");
  public static final boolean PRODUCTION = Boolean.parseBoolean("true");
}
