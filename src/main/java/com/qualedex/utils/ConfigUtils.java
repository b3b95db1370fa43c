package com.qualedex.utils;

public class ConfigUtils {
	// group of apps whose AppGroupProvider share preferences
	public static final String APP_GROUP_PROVIDER = "RalvaVanPlus";
	public static final boolean USE_AMPLITUDE = true;
	// Play licence key (Base64 RSA public key) that purchases are verified against: the app's secret,
	// not in the sources; until it is set every purchase fails its signature check
	public static final String BASE64_ENCODED_PUBLIC_KEY = "";

	public static String FOLDER_PROJECT_PATH = "";

	public static void setFOLDER_PROJECT_PATH(String folderProjectPath) {
		FOLDER_PROJECT_PATH = folderProjectPath;
	}
}
