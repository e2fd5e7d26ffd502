package com.elrino.luckytool;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.github.example.luckytoolreborn";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 23311;
  public static final String VERSION_NAME = "1.3.5_reborn.10";
}
