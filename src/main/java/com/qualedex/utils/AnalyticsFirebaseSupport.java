package com.qualedex.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsFirebaseSupport {
	private static FirebaseAnalytics mFirebaseAnalytics = null;

	public static void initTrackingFirebase(Context context) {
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	public static void trackScreenFirebase(String screenName) {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
		sendBundle(bundle, FirebaseAnalytics.Event.SCREEN_VIEW);
	}

	public static void trackEventFirebase(String category, String action, String label, String extra1,
										  String paywallVer, String placement, int value, Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		bundle.putString("label", label);
		bundle.putString("extra1", extra1);
		bundle.putString("paywallVer", paywallVer);
		bundle.putString("placement", placement);
		bundle.putLong("value", value);
		// the activity is at hand even before initTrackingFirebase
		FirebaseAnalytics.getInstance(activity).logEvent(category, bundle);
	}

	public static boolean setFirebaseAutoTracking(boolean tracking) {
		if (mFirebaseAnalytics == null) {
			return false;
		}
		mFirebaseAnalytics.setAnalyticsCollectionEnabled(tracking);
		return true;
	}

	public static void sendBundle(Bundle bundle, String eventName) {
		if (mFirebaseAnalytics != null) {
			mFirebaseAnalytics.logEvent(eventName, bundle);
		}
	}
}
