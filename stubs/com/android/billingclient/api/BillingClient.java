// Stand-in for Google Play Billing (not served here). It answers unpaid: the connection succeeds,
// the catalogue and the user's purchases are empty unless a test's own call adds them, and a billing
// flow ends as a test set it, else USER_CANCELED. Acknowledge marks a purchase acknowledged,
// consume removes it; purchases and history are answered from what is owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final Map<Purchase, String> owned = new LinkedHashMap<>(); // purchase -> product type
    private static BillingResult flowResult;
    private static List<Purchase> flowPurchases;
    private static BillingFlowParams lastBillingFlowParams;

    private final PurchasesUpdatedListener listener;

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // test calls: the store's catalogue, the user's purchases and the outcome of the next billing flow

    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        flowResult = null;
        flowPurchases = null;
        lastBillingFlowParams = null;
    }

    public static synchronized void addProduct(String productDetailsJson) throws JSONException {
        ProductDetails details = new ProductDetails(productDetailsJson);
        catalogue.put(details.getProductId(), details);
    }

    public static synchronized void addPurchase(String productType, Purchase purchase) {
        owned.put(purchase, productType);
    }

    public static synchronized void setBillingFlowOutcome(int responseCode, Purchase... purchases) {
        flowResult = new BillingResult(responseCode, "");
        flowPurchases = Arrays.asList(purchases);
    }

    public static synchronized BillingFlowParams getLastBillingFlowParams() {
        return lastBillingFlowParams;
    }

    // the client

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(ok());
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = catalogue.get(product.productId);
                if (details != null && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        responseListener.onProductDetailsResponse(ok(), found);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(ok(), ownedOfType(params.productType));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : ownedOfType(params.productType)) {
            try {
                records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        responseListener.onPurchaseHistoryResponse(ok(), records);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result;
        List<Purchase> purchases;
        synchronized (BillingClient.class) {
            lastBillingFlowParams = params;
            result = flowResult == null ? new BillingResult(BillingResponseCode.USER_CANCELED, "") : flowResult;
            purchases = flowResult == null ? null : flowPurchases;
            flowResult = null;
            flowPurchases = null;
            if (result.getResponseCode() == BillingResponseCode.OK) {
                String type = params.productDetailsParamsList.get(0).productDetails.getProductType();
                for (Purchase purchase : purchases) {
                    addPurchase(type, purchase);
                }
            }
        }
        listener.onPurchasesUpdated(result, purchases);
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = findOwned(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        responseListener.onAcknowledgePurchaseResponse(purchase != null ? ok() : notOwned());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = findOwned(params.purchaseToken);
        synchronized (BillingClient.class) {
            owned.remove(purchase);
        }
        responseListener.onConsumeResponse(purchase != null ? ok() : notOwned(), params.purchaseToken);
    }

    private static synchronized List<Purchase> ownedOfType(String productType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Map.Entry<Purchase, String> entry : owned.entrySet()) {
            if (productType.equals(entry.getValue())) {
                purchases.add(entry.getKey());
            }
        }
        return purchases;
    }

    private static synchronized Purchase findOwned(String purchaseToken) {
        for (Purchase purchase : owned.keySet()) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult notOwned() {
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
    }
}
