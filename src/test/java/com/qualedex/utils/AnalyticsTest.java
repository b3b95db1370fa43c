package com.qualedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.amplitude.api.Amplitude;
import com.ralvavan.fattoria.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private static final String REFERRER = "utm_source=google&utm_medium=cpc&utm_campaign=4711&utm_term=farm%20animals&anid=admob";
	private final List<JSONObject> amplitudeEvents = new ArrayList<>();
	private SharedPreferences userDefault;

	@Before
	public void launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		userDefault = main.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		BaseMainActivity.startInitTrackingFirebase();
	}

	@After
	public void noReferrer() {
		System.clearProperty("install.referrer");
	}

	private List<String> firebaseEvents() {
		return ShadowLog.getLogsForTag("FA").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	private String firebaseEvent(String name) {
		return firebaseEvents().stream().filter(msg -> msg.startsWith("Logging event: " + name + ",")).findFirst().orElse("none");
	}

	private JSONObject amplitudeEvent(int index) throws InterruptedException {
		for (int wait = 0; wait < 100 && amplitudeEvents.size() <= index; wait++) {
			Thread.sleep(50);
		}
		synchronized (amplitudeEvents) {
			return amplitudeEvents.get(index);
		}
	}

	@Test
	public void firebaseGetsScreensAndEventsUntilSwitchedOff() {
		BaseMainActivity.startTrackScreenFirebase("Farm");
		BaseMainActivity.startTrackEventFirebase("Shop", "open", "coins", "x", "v2", "home", 3);
		assertTrue(BaseMainActivity.startSetFirebaseAutoTracking(false));
		BaseMainActivity.startTrackScreenFirebase("Barn");
		BaseMainActivity.startSetFirebaseAutoTracking(true);

		assertEquals(2, firebaseEvents().size());
		assertTrue(firebaseEvent("screen_view").contains("screen_name=Farm"));
		String shop = firebaseEvent("Shop");
		for (String param : new String[]{"action=open", "label=coins", "extra1=x", "paywallVer=v2", "placement=home", "value=3"}) {
			assertTrue(shop, shop.contains(param));
		}
	}

	@Test
	public void amplitudeStartsWithItsUserIdAndSendsWhatWasPending() throws Exception {
		Amplitude.getInstance().setOffline(true);
		Amplitude.getInstance().addEventMiddleware((payload, next) -> {
			synchronized (amplitudeEvents) {
				amplitudeEvents.add(payload.event);
			}
			next.run(payload);
		});
		// before Amplitude's init the campaign waits in UserDefault
		System.setProperty("install.referrer", REFERRER);
		BaseMainActivity.getAttributionData();
		BaseMainActivity.startTrackEventAmplitude("Shop", "open", "coins", "ok", "v2", "home", 3);
		JSONObject pending = new JSONObject(userDefault.getString("UDEF_PENDING_ATTRIBUTION_DATA", "{}"));
		assertEquals("4711", pending.getString("campaignId"));
		assertEquals("[farm%20animals]", pending.getString("keywords"));

		userDefault.edit().putBoolean("UDEF_ENABLE_CUSTOM_AMPLTITUDE_ID", true).commit();
		BaseMainActivity.startInitTrackingAmplitude("amplitude-key");
		assertFalse(BaseMainActivity.getIsAmplitudeInitialized());
		assertTrue(firebaseEvent("Error").contains("label=User empty"));

		NativeUtilsUserDefault.setEncryptedStringForKey("UDEF_USER_ID_AMPLITUDE", "farmer-7");
		BaseMainActivity.startInitTrackingAmplitude("amplitude-key");
		assertTrue(BaseMainActivity.getIsAmplitudeInitialized());

		BaseMainActivity.startTrackEventAmplitude("Shop", "open", "coins", "ok", "v2", "home", 3);
		BaseMainActivity.startSendPendingAttributionData();
		userDefault.edit().putString("UDEF_PENDING_PURCHASE_DATA", "plus").commit();
		BaseMainActivity.startSendPendingPurchaseData("Subscription", "plus", "purchased", "v2", "home");

		JSONObject shop = amplitudeEvent(0);
		assertEquals("Shop", shop.getString("event_type"));
		assertEquals("farmer-7", shop.getString("user_id"));
		assertEquals("4711", shop.getJSONObject("event_properties").getString("campaignId"));
		assertEquals("3", shop.getJSONObject("event_properties").getString("value"));
		JSONObject ads = amplitudeEvent(1);
		assertEquals("ADS", ads.getString("event_type"));
		assertEquals("admob", ads.getJSONObject("event_properties").getString("adnetwork"));
		JSONObject purchase = amplitudeEvent(2);
		assertEquals("Purchase", purchase.getString("event_type"));
		assertEquals("purchased", purchase.getJSONObject("event_properties").getString("status"));
		assertEquals("", userDefault.getString("UDEF_PENDING_ATTRIBUTION_DATA", null));
		assertEquals("", userDefault.getString("UDEF_PENDING_PURCHASE_DATA", null));

		// once Amplitude runs, a new campaign goes to it at once
		userDefault.edit().remove("UDEF_CAMPAIGN_ID").commit();
		BaseMainActivity.getAttributionData();
		assertEquals("4711", amplitudeEvent(3).getJSONObject("event_properties").getString("campaignId"));
		assertEquals("", userDefault.getString("UDEF_PENDING_ATTRIBUTION_DATA", null));
	}

	@Test
	public void attributionStoresTheCampaignEncryptedAndTellsFirebase() {
		System.setProperty("install.referrer", REFERRER);
		BaseMainActivity.getAttributionData();

		assertEquals("4711", NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_CAMPAIGN_ID", ""));
		assertNotEquals("4711", userDefault.getString("UDEF_CAMPAIGN_ID", ""));
		String ads = firebaseEvent("ADS");
		assertTrue(ads, ads.contains("campaignId=4711") && ads.contains("source=google") && ads.contains("medium=cpc"));

		// an already stored campaign stops it
		System.setProperty("install.referrer", "utm_campaign=5000");
		BaseMainActivity.getAttributionData();
		assertEquals("4711", NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_CAMPAIGN_ID", ""));
	}

	@Test
	public void attributionOfGoogleAdsClicks() {
		System.setProperty("install.referrer", "utm_source=google&gclid=Cj0KCQ");
		BaseMainActivity.getAttributionData();

		assertEquals("999999999", NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_CAMPAIGN_ID", ""));
		assertTrue(firebaseEvent("ADS").contains("source=google-ads"));
	}

	@Test
	public void attributionWithoutCampaignOrReferrerServiceStoresMinusOne() {
		System.setProperty("install.referrer", "utm_source=(not%20set)");
		BaseMainActivity.getAttributionData();
		assertEquals("-1", NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_CAMPAIGN_ID", ""));
		assertEquals("none", firebaseEvent("ADS"));

		userDefault.edit().remove("UDEF_CAMPAIGN_ID").commit();
		System.clearProperty("install.referrer");
		BaseMainActivity.getAttributionData();
		assertEquals("-1", NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_CAMPAIGN_ID", "missing"));
		assertTrue(firebaseEvent("Error").contains("label=FEATURE_NOT_SUPPORTED"));
	}
}
