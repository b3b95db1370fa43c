package com.qualedex.utils;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class UtilActivity extends Cocos2dxActivity {
	private static UtilActivity thisStaticPointer;
	static MyBillingImpl myBilling;

	public ArrayList<String> _consumableInAppList = new ArrayList<>();
	public ArrayList<String> _notConsumableInAppList = new ArrayList<>();
	public ArrayList<String> _subscriptionInAppList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisStaticPointer = this;
		myBilling = new MyBillingImpl(this, ConfigUtils.BASE64_ENCODED_PUBLIC_KEY);
	}

	public boolean isConsumable(String productId) {
		return _consumableInAppList.contains(productId);
	}

	public boolean isNotConsumable(String productId) {
		return _notConsumableInAppList.contains(productId);
	}

	public boolean isSubscription(String productId) {
		return _subscriptionInAppList.contains(productId);
	}

	// the game's product ids; answers (2, ...) with their data
	public static void startRequestProductsData(String[] consumables, String[] notConsumables, String[] subscriptions) {
		thisStaticPointer._consumableInAppList = new ArrayList<>(Arrays.asList(consumables));
		thisStaticPointer._notConsumableInAppList = new ArrayList<>(Arrays.asList(notConsumables));
		thisStaticPointer._subscriptionInAppList = new ArrayList<>(Arrays.asList(subscriptions));

		ArrayList<String> inAppList = new ArrayList<>(thisStaticPointer._consumableInAppList);
		inAppList.addAll(thisStaticPointer._notConsumableInAppList);
		myBilling.getProductDetails(inAppList, new ArrayList<>(thisStaticPointer._subscriptionInAppList));
	}

	// answers (0, ...)
	public static void startPurchaseProduct(String productId) {
		myBilling.launchPurchaseFlow(productId);
	}

	// answers (1, ...)
	public static void startRestorePurchases() {
		myBilling.queryPurchaseHistoryAsync();
	}

	public static boolean startCheckProductInCache(String productId) {
		return myBilling.checkProductInCache(productId);
	}

	// answers to the game, handed to the native side on the engine's GL thread

	public static void sendNativeResponseOnOpenGLThread(final int type, final int code) {
		thisStaticPointer.runOnGLThread(() -> nativeResponse(type, code));
	}

	public static void sendNativeResponseOnDemandOnOpenGLThread(final int type, final int code, final String value) {
		thisStaticPointer.runOnGLThread(() -> nativeResponseOnDemand(type, code, value));
	}

	public static void sendNativeResponseRequestDataOnOpenGLThread(final int type, final int code, final Object[] data) {
		thisStaticPointer.runOnGLThread(() -> nativeResponseRequestData(type, code, data));
	}

	public static void sendNativeResponseBillingRestoreOnOpenGLThread(final int type, final int inAppCode, final int subscriptionCode,
																	  final String productId, final String json) {
		thisStaticPointer.runOnGLThread(() -> nativeResponseBillingRestore(type, inAppCode, subscriptionCode, productId, json));
	}

	public static void sendNativeResponseBillingPurchaseOnOpenGLThread(final int type, final int code, final String productId, final String json) {
		thisStaticPointer.runOnGLThread(() -> nativeResponseBillingPurchase(type, code, productId, json));
	}

	private static native void nativeResponse(int type, int code);

	private static native void nativeResponseOnDemand(int type, int code, String value);

	private static native void nativeResponseRequestData(int type, int code, Object[] data);

	private static native void nativeResponseBillingRestore(int type, int inAppCode, int subscriptionCode, String productId, String json);

	private static native void nativeResponseBillingPurchase(int type, int code, String productId, String json);
}
