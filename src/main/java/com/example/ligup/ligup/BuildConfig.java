package com.example.ligup.ligup;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ligup.ligup.renca";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rencaFlavour";
  public static final int VERSION_CODE = 132;
  public static final String VERSION_NAME = "7.1.2";
}
