package com.qualedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ralvavan.fattoria.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGame.class)
public class BillingTest {
	private static final String[] CONSUMABLES = {"coins_100"};
	private static final String[] NOT_CONSUMABLES = {"farm_full", "barn"};
	private static final String[] SUBSCRIPTIONS = {"plus"};
	private static KeyPair storeKeys;
	private static KeyPair otherKeys;

	@Before
	public void launch() throws Exception {
		if (storeKeys == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			storeKeys = generator.generateKeyPair();
			otherKeys = generator.generateKeyPair();
		}
		BillingClient.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowGame.answers.clear();
		UtilActivity.myBilling = new MyBillingImpl(main, Base64.getEncoder().encodeToString(storeKeys.getPublic().getEncoded()));
	}

	private static void catalogue() throws Exception {
		BillingClient.addProduct("{'productId':'coins_100','type':'inapp','title':'100 Coins (Fattoria)','description':'A bag of coins',"
				+ "'oneTimePurchaseOfferDetails':{'formattedPrice':'0.99 EUR'}}");
		BillingClient.addProduct("{'productId':'farm_full','type':'inapp','title':'Whole farm','description':'Every field',"
				+ "'oneTimePurchaseOfferDetails':{'formattedPrice':'4.99 EUR'}}");
		BillingClient.addProduct("{'productId':'plus','type':'subs','title':'Plus','description':'All animals','subscriptionOfferDetails':["
				+ "{'basePlanId':'weekly','offerIdToken':'tok-weekly','offerTags':['weekly'],'pricingPhases':[{'formattedPrice':'1.99 EUR','billingPeriod':'P1W'}]},"
				+ "{'basePlanId':'weekly','offerId':'trial','offerIdToken':'tok-trial','offerTags':['weekly'],'pricingPhases':["
				+ "{'formattedPrice':'0 EUR','billingPeriod':'P3D'},{'formattedPrice':'1.99 EUR','billingPeriod':'P1W'}]},"
				+ "{'basePlanId':'yearly','offerIdToken':'tok-yearly','offerTags':['yearly'],'pricingPhases':[{'formattedPrice':'29.99 EUR','billingPeriod':'P1Y'}]}]}");
		UtilActivity.startRequestProductsData(CONSUMABLES, NOT_CONSUMABLES, SUBSCRIPTIONS);
		ShadowGame.answers.clear();
	}

	private static Purchase purchase(String productId, int purchaseState, boolean acknowledged, PrivateKey signer) throws Exception {
		String json = String.format("{\"orderId\":\"GPA.%1$s\",\"packageName\":\"com.ralvavan.fattoria\",\"productId\":\"%1$s\","
				+ "\"purchaseState\":%2$d,\"purchaseToken\":\"token-%1$s\",\"acknowledged\":%3$b}", productId, purchaseState, acknowledged);
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(signer);
		signature.update(json.getBytes(StandardCharsets.UTF_8));
		return new Purchase(json, Base64.getEncoder().encodeToString(signature.sign()));
	}

	private static Purchase bought(String productId) throws Exception {
		return purchase(productId, 0, false, storeKeys.getPrivate());
	}

	private static void buy(String productId, int outcome, Purchase... purchases) {
		BillingClient.setBillingFlowOutcome(outcome, purchases);
		UtilActivity.startPurchaseProduct(productId);
	}

	@Test
	public void productDataHasOneEntryPerOfferTag() throws Exception {
		catalogue();
		UtilActivity.startRequestProductsData(CONSUMABLES, NOT_CONSUMABLES, SUBSCRIPTIONS);

		assertEquals(Collections.singletonList("2,0,[coins_100, 100 Coins (Fattoria), A bag of coins, 0.99 EUR, "
				+ "farm_full, Whole farm, Every field, 4.99 EUR, trial, Plus, All animals, 1.99 EUR, yearly, Plus, All animals, 29.99 EUR]"), ShadowGame.answers);
		assertTrue(UtilActivity.startCheckProductInCache("coins_100"));
		assertTrue(UtilActivity.startCheckProductInCache("trial"));
		assertFalse(UtilActivity.startCheckProductInCache("weekly"));
	}

	@Test
	public void untaggedPlansAreListedAndABasePlanIsBoughtWithItsOwnToken() throws Exception {
		BillingClient.addProduct("{'productId':'plus','type':'subs','title':'Plus','description':'All animals','subscriptionOfferDetails':["
				+ "{'basePlanId':'monthly','offerId':'promo','offerIdToken':'tok-promo','pricingPhases':[{'formattedPrice':'0.99 EUR','billingPeriod':'P1M'}]},"
				+ "{'basePlanId':'monthly','offerIdToken':'tok-monthly','pricingPhases':[{'formattedPrice':'2.99 EUR','billingPeriod':'P1M'}]}]}");
		UtilActivity.startRequestProductsData(new String[0], new String[0], SUBSCRIPTIONS);
		buy("monthly", BillingClient.BillingResponseCode.OK);

		assertEquals("2,0,[promo, Plus, All animals, 0.99 EUR, monthly, Plus, All animals, 2.99 EUR]", ShadowGame.answers.get(0));
		assertEquals("tok-monthly", BillingClient.getLastBillingFlowParams().getOfferToken());
	}

	@Test
	public void productsNotFoundCannotBeBought() {
		UtilActivity.startRequestProductsData(CONSUMABLES, NOT_CONSUMABLES, SUBSCRIPTIONS);
		assertFalse(UtilActivity.startCheckProductInCache("coins_100"));
		UtilActivity.startPurchaseProduct("coins_100");

		assertEquals(Arrays.asList("2,1,[getProductDetails: 0 DETAILS FOUND.]", "0,1,productDetails null for id: coins_100,"), ShadowGame.answers);
	}

	@Test
	public void purchaseOutcomesThatTheStoreReports() throws Exception {
		catalogue();
		UtilActivity.startPurchaseProduct("coins_100");
		buy("coins_100", BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
		Purchase pending = purchase("coins_100", 4, false, storeKeys.getPrivate());
		buy("coins_100", BillingClient.BillingResponseCode.OK, pending);
		Purchase forged = purchase("farm_full", 0, false, otherKeys.getPrivate());
		buy("farm_full", BillingClient.BillingResponseCode.OK, forged);

		assertEquals(Arrays.asList("0,2,,", "0,102,,", "0,103,coins_100," + pending.getOriginalJson(),
				"0,1,handlePurchase invalid signature for bundle: farm_full," + forged.getOriginalJson()), ShadowGame.answers);
	}

	@Test
	public void consumableIsConsumedAndNonConsumableAcknowledged() throws Exception {
		catalogue();
		Purchase coins = bought("coins_100");
		Purchase farm = bought("farm_full");
		buy("coins_100", BillingClient.BillingResponseCode.OK, coins);
		buy("farm_full", BillingClient.BillingResponseCode.OK, farm);

		assertEquals(Arrays.asList("0,0,coins_100," + coins.getOriginalJson(), "0,0,farm_full," + farm.getOriginalJson()), ShadowGame.answers);
		assertTrue(farm.isAcknowledged());
		// the coins are used up, the farm stays owned
		BillingClient.newBuilder(null).build().queryPurchasesAsync(
				QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
				(result, owned) -> assertEquals(Collections.singletonList(farm), owned));
	}

	@Test
	public void subscriptionReplacesTheActiveAcknowledgedOne() throws Exception {
		catalogue();
		BillingClient.addPurchase(BillingClient.ProductType.SUBS, purchase("plus", 0, false, storeKeys.getPrivate()));
		buy("yearly", BillingClient.BillingResponseCode.OK);
		assertTrue(ShadowGame.answers.get(0).startsWith("0,1,Purchase not isAcknowledged in checkIfActiveSubscription for bundle: plus,"));

		BillingClient.reset();
		catalogue();
		BillingClient.addPurchase(BillingClient.ProductType.SUBS, purchase("plus", 0, true, storeKeys.getPrivate()));
		Purchase yearly = bought("plus");
		buy("yearly", BillingClient.BillingResponseCode.OK, yearly);
		assertEquals("token-plus", BillingClient.getLastBillingFlowParams().getOldPurchaseToken());
		assertEquals("0,0,plus," + yearly.getOriginalJson(), ShadowGame.answers.get(0));
	}

	@Test
	public void purchasesFailTheSignatureCheckWithoutTheLicenceKey() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		catalogue();
		buy("farm_full", BillingClient.BillingResponseCode.OK, bought("farm_full"));

		assertTrue(ShadowGame.answers.get(0).startsWith("0,1,handlePurchase invalid signature for bundle: farm_full,"));
	}

	@Test
	public void restoreAnswersEachItemThenTheOutcomes() throws Exception {
		catalogue();
		Purchase farm = bought("farm_full");
		Purchase plus = bought("plus");
		BillingClient.addPurchase(BillingClient.ProductType.INAPP, farm);
		BillingClient.addPurchase(BillingClient.ProductType.SUBS, plus);
		UtilActivity.startRestorePurchases();

		assertEquals(Arrays.asList("1,200,203,farm_full," + farm.getOriginalJson(), "1,201,203,barn,",
				"1,0,200,plus," + plus.getOriginalJson(), "1,0,0,,"), ShadowGame.answers);
	}

	@Test
	public void restoreWithNothingBought() throws Exception {
		catalogue();
		UtilActivity.startRestorePurchases();

		assertEquals(Arrays.asList("1,201,203,farm_full,", "1,201,203,barn,", "1,202,202,,"), ShadowGame.answers);
	}
}
