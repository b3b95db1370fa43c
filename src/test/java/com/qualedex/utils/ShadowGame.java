package com.qualedex.utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Plays the C++ game in tests: records each answer that UtilActivity hands to the native side. */
@Implements(UtilActivity.class)
public class ShadowGame extends ShadowActivity {
	public static final List<String> answers = new ArrayList<>();

	@Implementation
	protected static void nativeResponse(int type, int code) {
		answers.add(type + "," + code);
	}

	@Implementation
	protected static void nativeResponseOnDemand(int type, int code, String value) {
		answers.add(type + "," + code + "," + value);
	}

	@Implementation
	protected static void nativeResponseRequestData(int type, int code, Object[] data) {
		answers.add(type + "," + code + "," + Arrays.toString(data));
	}

	@Implementation
	protected static void nativeResponseBillingRestore(int type, int inAppCode, int subscriptionCode, String productId, String json) {
		answers.add(type + "," + inAppCode + "," + subscriptionCode + "," + productId + "," + json);
	}

	@Implementation
	protected static void nativeResponseBillingPurchase(int type, int code, String productId, String json) {
		answers.add(type + "," + code + "," + productId + "," + json);
	}
}
