package com.lordemex.channel;

/**
 * Automatically generated file. DO NOT MODIFY
 * 自动生成，不要编辑
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lordemex.channel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tx";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "2.0.1";

	public static final boolean IS_DEBUG = false;

	public static final String HTTP_VERSION = "v3";
	public static final String HTTP_H5 = "https://app.example/";
	public static final String HTTP_HOST = "https://apis.example/jbt/";
	public static final String IM_APP_KEY = "YOUR_IM_APP_KEY";
	public static final String XF_APP_ID = "YOUR_XF_APP_ID";



}
