package com.qualedex.utils;

import android.content.pm.PackageManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NativeUtilsSocial {
	public static boolean facebookAppStarted = false;

	public static boolean facebookAppExist() {
		try {
			Cocos2dxActivity.getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
