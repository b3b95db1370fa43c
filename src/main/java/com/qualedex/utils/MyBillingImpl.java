/*
 * Wraps the Play Billing client for a UtilActivity host and reports every outcome back through
 * UtilActivity's static sendNativeResponse methods. Product queries fill a static cache of
 * ProductDetails, keyed by in-app product id or by subscription offer or base plan id, and
 * purchase launches read from that cache. So getProductDetails must complete before
 * launchPurchaseFlow can find anything. Restore runs as one asynchronous chain: in-app history,
 * owned in-app purchases, subscription history, then owned subscriptions, with the in-app outcome
 * carried in fields into the later subscription reports. Each public entry checks
 * mBillingConnected and restarts the connection instead of querying when it is false.
 */
package com.qualedex.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyBillingImpl implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Set true only by a successful onBillingSetupFinished and false by
     * onBillingServiceDisconnected; every entry point checks it before touching the client.
     */
    private boolean mBillingConnected = false;
    private UtilActivity mActivity = null;
    /**
     * Static and bound to the main looper; used only to schedule delayed reconnect attempts.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Current reconnect delay: reset to the start value on a successful setup, doubled after each
     * scheduled retry, and capped at the fifteen-minute maximum.
     */
    private long reconnectMilliseconds;
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L; // 15 minutes
    /**
     * Base64 text of an X.509-encoded RSA public key read by isSignatureValid; when it is null or
     * empty, no purchase passes verification.
     */
    private String mSignatureBase64 = null;
    private String mDebugTag = "BLv5";
    /**
     * Static, so it is shared by every instance and outlives one. Subscription entries store the
     * whole product's ProductDetails under each kept offer or base plan id, so several keys can
     * point to one object.
     */
    private static HashMap<String, ProductDetails> _inAppProductDetails = new HashMap<>();

    /**
     * Outcome of the in-app restore step, passed as the second argument of the subscription
     * restore reports. Only onQueryPurchaseInAppHistoryAsync and onQueryPurchasesInAppResponse
     * change it, and nothing resets it per restore, so a restore that skips the in-app step
     * reports the value left by an earlier one, or 203 initially.
     */
    private int backupRestoreInAppValue = 203;
    private String backupRestoreInAppError = "";
    /**
     * Written by launchPurchaseFlow and read later by checkIfActiveSubscription, so the
     * subscription callback launches whatever list the most recent launchPurchaseFlow built.
     */
    private List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;
    private BillingFlowParams billingFlowParams;
    private BillingClient mBillingClient;

    /**
     * Implements {@link BillingClientStateListener}
     * Implements {@link PurchasesUpdatedListener}
     */
    MyBillingImpl(UtilActivity activity, String signatureBase64) {
        mActivity = activity;
        mSignatureBase64 = signatureBase64;
        reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

        // This instance is the purchases listener, so every flow's result arrives in
        // onPurchasesUpdated. Pending purchases are enabled so that handlePurchase can receive and
        // report the PENDING state.
        mBillingClient = BillingClient.newBuilder(mActivity)
                .setListener(this).enablePendingPurchases().build();

        logDebug("Billing Library created.");
        // The connection starts at once but completes asynchronously, so calls made before
        // onBillingSetupFinished reports OK take the disconnected branches.
        initialize();
    }

    private void initialize() {
        // Results arrive on this object's BillingClientStateListener methods. Callers that find
        // the client disconnected use this directly, without the backoff delay.
        mBillingClient.startConnection(this);

        logDebug("Billing Library startConnection...");
    }

    /**
     * Products/subscription query SKU details asynchronous wrapper
     */
    void getProductDetails(ArrayList<String> inArray, ArrayList<String> subArray) {
        // The caller only gets a one-item error array with status 1. The query is not retried
        // here, so the caller must ask again after the connection is back.
        if (!mBillingConnected) {
            logDebug("ERROR getProductDetails: BillingClient disconnected. Re-initialize.");

            ArrayList tempArray = new ArrayList();
            tempArray.add("BillingClient disconnected. Re-initialize");

            Object[] nativeArray = tempArray.toArray();
            UtilActivity.sendNativeResponseRequestDataOnOpenGLThread(2, 1, nativeArray);

            initialize();
            return;
        }

        // Flat list of four strings per entry, in order: id, title, description, formatted price.
        // Two in-app products give eight items, and the subscription step appends to the same
        // list.
        ArrayList inArrayOutput = new ArrayList();

        // Clearing first means launchPurchaseFlow and checkProductInCache see no products until
        // the query callbacks below refill the cache.
        _inAppProductDetails.clear();

        if (inArray.size() != 0) {
            logDebug("Querying Products InApp details");

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (int m = 0; m < inArray.size(); m++) {
                logDebug("Querying Products InApp Add " + inArray.get(m));
                // The literal "inapp" is the value of BillingClient.ProductType.INAPP, the type
                // the restore queries use for these products.
                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(inArray.get(m)).setProductType("inapp").build());
            }

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

            mBillingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    (billingResult, productDetailsList) -> {

                        // An empty result is only logged; control still passes to the subscription
                        // query, so subscription entries can fill the response on their own.
                        if (productDetailsList.size() == 0) {
                            logDebug("ERROR getProductDetails: 0 DETAILS FOUND.");
                        }

                        for (ProductDetails skuDetails : productDetailsList) {

                            logDebug("ADDING ELEMENT " + skuDetails.getProductId() + " TO MYARRAY.");

                            String sku = skuDetails.getProductId();
                            String title = skuDetails.getTitle();
                            String description = skuDetails.getDescription();
                            String price = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();

                            // These four adds must stay in this order, because the receiver reads
                            // the flat array four items at a time.
                            inArrayOutput.add(sku);
                            inArrayOutput.add(title);
                            inArrayOutput.add(description);
                            inArrayOutput.add(price);

                            // Only the log uses the trimmed title; the output list already holds
                            // the full one.
                            if (title.contains("(")) title = title.substring(0, title.indexOf("("));

                            _inAppProductDetails.put(sku, skuDetails);

                            logDebug("Sku: " + sku + " - Title = " + title + " - Description = " + Html.fromHtml(description).toString());
                        }

                        logDebug("MYARRAY INAPP SIZE: " + inArrayOutput.size());

                        // Chaining the subscription query inside this callback makes the two
                        // queries run one after the other, with one list passed through both.
                        getSubscriptionDetails(inArrayOutput, subArray);
                    });
        } else {
            // With no in-app ids, the in-app query is skipped and an empty list goes straight to
            // the subscription step.
            logDebug("MYARRAY INAPP SIZE: " + inArrayOutput.size());

            getSubscriptionDetails(inArrayOutput, subArray);
        }
    }

    /**
     * Subscriptions query SKU details asynchronous wrapper
     */
    private void getSubscriptionDetails(ArrayList<String> outArray, ArrayList<String> inArray) {
        // Here outArray holds the in-app entries collected so far and inArray the subscription
        // ids. On disconnect, the collected entries are dropped and replaced by the error message.
        if (!mBillingConnected) {
            logDebug("ERROR getSubscriptionDetails: BillingClient disconnected. Re-initialize.");
            outArray.clear();
            outArray.add("BillingClient disconnected. Re-initialize");

            Object[] nativeArray = outArray.toArray();
            UtilActivity.sendNativeResponseRequestDataOnOpenGLThread(2, 1, nativeArray);

            initialize();
            return;
        }

        // With subscription ids present, the final report is sent from the query callback;
        // otherwise it is sent from the else branch at the end.
        if (inArray.size() != 0) {
            logDebug("Querying Subscription details");

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (int m = 0; m < inArray.size(); m++) {
                logDebug("Querying Subscription Add " + inArray.get(m));
                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(inArray.get(m)).setProductType("subs").build());
            }

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

            mBillingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    (billingResult, productDetailsList) -> {

                        if (productDetailsList.size() == 0) {
                            logDebug("ERROR getSubscriptionDetails: 0 DETAILS FOUND.");
                        }

                        for (ProductDetails skuDetails : productDetailsList) {

                            logDebug("ADDING ELEMENT " + skuDetails.getProductId() + " TO MYARRAY.");

                            List<ProductDetails.SubscriptionOfferDetails> offers = skuDetails.getSubscriptionOfferDetails();

                            // A product without an offer list adds no entries and no cache keys.
                            if (offers == null)
                                continue;

                            //keep one plan per offer tag, preferring an offer over its base plan
                            Set<String> offerTags = new HashSet<>();
                            // Only each offer's first tag is compared. Example: a weekly base plan
                            // tagged "w", then an offer "intro" tagged "w", then an untagged
                            // monthly base plan. The first registers "w", the second replaces the
                            // base plan, and the third is kept, giving [intro, monthly]. A later
                            // entry whose tag is already held by an offer is dropped.
                            List<ProductDetails.SubscriptionOfferDetails> offersFilteredTags = new ArrayList<>();

                            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                                List<String> tags = offer.getOfferTags();
                                if (tags.isEmpty()) {
                                    //an untagged plan is listed on its own
                                    offersFilteredTags.add(offer);
                                    continue;
                                }
                                logDebug("Tag del piano " + tags.get(0));
                                // A repeated tag replaces the kept entry only when the new entry
                                // is an offer and the kept one is a base plan; a repeated base
                                // plan is never added.
                                if (offerTags.contains(tags.get(0))) {
                                    if (offer.getOfferId() != null) {
                                        for (ProductDetails.SubscriptionOfferDetails tempOffer : offersFilteredTags) {
                                            if (!tempOffer.getOfferTags().isEmpty() && tempOffer.getOfferTags().get(0).equals(tags.get(0))) {
                                                if (tempOffer.getOfferId() == null) {
                                                    // Breaking right after removing and adding means the
                                                    // for-each iterator is never advanced over the
                                                    // changed list.
                                                    offersFilteredTags.remove(tempOffer);
                                                    offersFilteredTags.add(offer);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    offerTags.add(tags.get(0));
                                    offersFilteredTags.add(offer);
                                }
                            }

                            for (ProductDetails.SubscriptionOfferDetails offerDetails : offersFilteredTags) {
                                ProductDetails.PricingPhases phase = offerDetails.getPricingPhases();

                                //use the price of the last pricing phase
                                String price = phase.getPricingPhaseList().get(phase.getPricingPhaseList().size() - 1).getFormattedPrice();

                                String subOfferIdOrBasePlanId;

                                if (offerDetails.getOfferId() != null) {
                                    //offers are saved by offerId
                                    subOfferIdOrBasePlanId = offerDetails.getOfferId();
                                } else {
                                    //Base plans are saved like base plan id, example: weekly
                                    subOfferIdOrBasePlanId = offerDetails.getBasePlanId();
                                }

                                String title = skuDetails.getTitle();
                                String description = skuDetails.getDescription();

                                // The first item is the offer or base plan id, not the product id;
                                // launchPurchaseFlow later receives this same id.
                                outArray.add(subOfferIdOrBasePlanId);
                                outArray.add(title);
                                outArray.add(description);
                                outArray.add(price);

                                if (title.contains("("))
                                    title = title.substring(0, title.indexOf("("));

                                // Keyed by the offer or base plan id, so a later product with an
                                // equal id overwrites the earlier entry.
                                _inAppProductDetails.put(subOfferIdOrBasePlanId, skuDetails);

                                logDebug("Sku: " + subOfferIdOrBasePlanId + " - Title = " + title + " - Description = " + Html.fromHtml(description).toString() + " Price: " + price);
                            }
                        }

                        logDebug("MYARRAY TOTAL SIZE: " + outArray.size());

                        // An empty combined list becomes a single message sent with status 1;
                        // otherwise the full flat list is sent with status 0.
                        if (outArray.size() == 0) {
                            logDebug("ERROR getProductDetails + getSubscriptionDetails: 0 DETAILS FOUND.");
                            outArray.add("getProductDetails: 0 DETAILS FOUND.");

                            Object[] nativeArray = outArray.toArray();
                            UtilActivity.sendNativeResponseRequestDataOnOpenGLThread(2, 1, nativeArray);
                        } else {
                            Object[] nativeArray = outArray.toArray();
                            UtilActivity.sendNativeResponseRequestDataOnOpenGLThread(2, 0, nativeArray);
                        }
                    });
        } else {
            // With no subscription ids, only the in-app entries collected so far are reported,
            // under the same empty-or-not rule.
            logDebug("MYARRAY TOTAL SIZE: " + outArray.size());

            if (outArray.size() == 0) {
                logDebug("ERROR getProductDetails + getSubscriptionDetails: 0 DETAILS FOUND.");
                outArray.add("getProductDetails: 0 DETAILS FOUND.");

                Object[] nativeArray = outArray.toArray();
                UtilActivity.sendNativeResponseRequestDataOnOpenGLThread(2, 1, nativeArray);
            } else {
                Object[] nativeArray = outArray.toArray();
                UtilActivity.sendNativeResponseRequestDataOnOpenGLThread(2, 0, nativeArray);
            }
        }
    }

    /**
     * Starts the restore chain. Each step calls the next, and the last step always sends the final
     * reports.
     */
    void queryPurchaseHistoryAsync() {
        //check if connection ok
        if (!mBillingConnected) {
            logDebug("ERROR queryPurchaseHistoryAsync: BillingClient disconnected. Re-initialize.");
            UtilActivity.sendNativeResponseBillingRestoreOnOpenGLThread(1, 1, 1, "Billing client disconnected", "");
            initialize();
            return;
        }

        // In-app history is queried only when the host lists non-consumable products; otherwise
        // the chain goes directly to subscriptions with whatever backup value is stored.
        if (mActivity._notConsumableInAppList.size() > 0) {
            QueryPurchaseHistoryParams queryPurchaseHistoryParams = QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();

            mBillingClient.queryPurchaseHistoryAsync(
                    queryPurchaseHistoryParams, this::onQueryPurchaseInAppHistoryAsync);
        } else {
            internalPurchaseSubscriptionHistoryAsync();
        }
    }

    private void internalPurchaseSubscriptionHistoryAsync() {
        // With no subscription products listed, this single report ends the restore and carries
        // only the stored in-app outcome.
        if (mActivity._subscriptionInAppList.size() == 0) {
            //send backup value
            UtilActivity.sendNativeResponseBillingRestoreOnOpenGLThread(1, backupRestoreInAppValue, 203, backupRestoreInAppError, "");
        } else {
            QueryPurchaseHistoryParams queryPurchaseHistoryParams = QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();

            mBillingClient.queryPurchaseHistoryAsync(
                    queryPurchaseHistoryParams, this::onQueryPurchaseSubscriptionHistoryAsync);
        }
    }

    /**
     * The history list is only logged; the items restored come from the owned-purchases query
     * started below.
     */
    private void onQueryPurchaseInAppHistoryAsync(
            BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {

        // A null list records failure code 1 and skips the owned in-app check, but the chain still
        // moves on to subscriptions.
        if (purchaseHistoryRecordList == null) {
            logDebug("ERROR onQueryPurchaseInAppHistoryAsync: Null List");
            backupRestoreInAppValue = 1;
            backupRestoreInAppError = "purchaseHistoryRecordList null";

            internalPurchaseSubscriptionHistoryAsync();
        } else {
            logDebug("purchaseInAppHistoryRecordList Size: " + purchaseHistoryRecordList.size());

            for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                // Only the first product id of each record is logged.
                logDebug("Purchase InApp History: " + (String) purchaseHistoryRecord.getProducts().get(0) + ", " + purchaseHistoryRecord.toString());
            }

            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();

            mBillingClient.queryPurchasesAsync(queryPurchasesParams, this::onQueryPurchasesInAppResponse);
        }
    }

    /**
     * A null list ends the restore here with a status 1 report; otherwise the owned-subscriptions
     * query decides the result.
     */
    private void onQueryPurchaseSubscriptionHistoryAsync(
            BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
        if (purchaseHistoryRecordList == null) {
            logDebug("ERROR onQueryPurchaseSubscriptionHistoryAsync: Null List");

            //send backup value
            UtilActivity.sendNativeResponseBillingRestoreOnOpenGLThread(1, backupRestoreInAppValue, 1, "purchaseHistoryRecordList null", "");
        } else {
            logDebug("subscriptionHistoryRecordList Size: " + purchaseHistoryRecordList.size());

            for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                logDebug("Subscription History: " + (String) purchaseHistoryRecord.getProducts().get(0) + ", " + purchaseHistoryRecord.toString());
            }

            //check active subscriptions to restore them
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();

            mBillingClient.queryPurchasesAsync(queryPurchasesParams, this::onQueryPurchasesSubscriptionResponse);
        }
    }

    /**
     * Final in-app step. It updates the backup fields and hands over to the subscription step.
     */
    private void onQueryPurchasesInAppResponse(
            BillingResult billingResult, List<Purchase> purchases) {

        // A failed query stores the response code as the error and still continues, so the restore
        // ends in the subscription stage even here.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            logDebug("Problem getting inapp purchases: " + billingResult.getDebugMessage());

            backupRestoreInAppValue = 1;
            backupRestoreInAppError = "BillingResponseCode Error: " + billingResult.getResponseCode();

            internalPurchaseSubscriptionHistoryAsync();
        } else {
            // A copy of the host's non-consumable list, so removing found items leaves the host's
            // list untouched. Example: list [a, b] with a verified purchase of a sends 200 for a,
            // then 201 for b, and sets the backup value to 0.
            ArrayList<String> array = new ArrayList<>(mActivity._notConsumableInAppList);
            int quantityRestored = 0;

            for (Purchase purchase : purchases) {
                logDebug("Restore InApp: " + purchase.getOrderId() + ", State: " + purchase.getPurchaseState() + ", " + purchase.toString());

                // Only purchased items whose signature verifies count. A pending or unverified
                // item stays in the copy and is reported with 201 if it is listed.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && isSignatureValid(purchase)) {
                    UtilActivity.sendNativeResponseBillingRestoreOnOpenGLThread(1, 200, 203, (String) purchase.getProducts().get(0), purchase.getOriginalJson());

                    for (String tempStringItem : array) {
                        if (tempStringItem.equals(purchase.getProducts().get(0))) {
                            // Removing by value and breaking at once ends the scan before the
                            // changed list would be iterated again. A verified purchase not in the
                            // list is still reported with 200 and counted.
                            array.remove(purchase.getProducts().get(0));
                            break;
                        }
                    }

                    quantityRestored++;
                }
            }

            logDebug("queryPurchases inapp found: " + quantityRestored);

            for (String tempStringItem : array) {
                UtilActivity.sendNativeResponseBillingRestoreOnOpenGLThread(1, 201, 203, tempStringItem, "");
            }

            // The restored count, not the list, picks the backup value: 0 when anything verified,
            // 202 when nothing did.
            if (quantityRestored > 0) {
                backupRestoreInAppValue = 0;
                backupRestoreInAppError = "";
            } else {
                backupRestoreInAppValue = 202;
                backupRestoreInAppError = "Restore purchase item not found";
            }

            internalPurchaseSubscriptionHistoryAsync();
        }
    }

    /**
     * Last restore step. Every report here carries the stored in-app outcome as its second
     * argument.
     */
    private void onQueryPurchasesSubscriptionResponse(
            BillingResult billingResult, List<Purchase> purchases) {

        int quantityRestored = 0;

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            logDebug("Problem getting subscription purchases: " + billingResult.getDebugMessage());
            UtilActivity.sendNativeResponseBillingRestoreOnOpenGLThread(1, backupRestoreInAppValue, 1, "BillingResponseCode Error: " + billingResult.getResponseCode(), "");
        } else {
            for (Purchase purchase : purchases) {
                logDebug("Restore Subscription: " + purchase.getOrderId() + ", State: " + purchase.getPurchaseState() + ", " + purchase.toString());

                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && isSignatureValid(purchase)) {
                    // One report per verified owned subscription, with its product id and raw
                    // JSON.
                    UtilActivity.sendNativeResponseBillingRestoreOnOpenGLThread(1, backupRestoreInAppValue, 200, (String) purchase.getProducts().get(0), purchase.getOriginalJson());
                    quantityRestored++;
                }
            }

            logDebug("queryPurchasesSubscription item found: " + quantityRestored);

            // After the per-item reports, a summary report is sent: 0 if any subscription
            // verified, 202 if none did.
            if (quantityRestored > 0) {
                UtilActivity.sendNativeResponseBillingRestoreOnOpenGLThread(1, backupRestoreInAppValue, 0, "", "");
            } else {
                UtilActivity.sendNativeResponseBillingRestoreOnOpenGLThread(1, backupRestoreInAppValue, 202, "", "");
            }
        }
    }

    /**
     * productId is a cache key from getProductDetails: an in-app product id, or a subscription
     * offer or base plan id.
     */
    void launchPurchaseFlow(String productId) {
        if (!mBillingConnected) {
            logDebug("ERROR launchPurchaseFlow: BillingClient disconnected. Re-initialize.");
            UtilActivity.sendNativeResponseBillingPurchaseOnOpenGLThread(0, 1, "Billing client disconnected", "");
            initialize();
            return;
        }

        ProductDetails productDetails = _inAppProductDetails.get(productId);

        // An id that is missing or was cleared by a newer getProductDetails call is reported as an
        // error, and no flow starts.
        if (productDetails == null) {
            logDebug("ERROR launchPurchaseFlow: Product not found");
            UtilActivity.sendNativeResponseBillingPurchaseOnOpenGLThread(0, 1, "productDetails null for id: " + productId, "");
        } else {
            String productType;
            String productOfferTokenOrBasePlan;

            logDebug("Launching flow for offerId: " + productId + " and productId: " + productDetails.getProductId());

            // Subscriptions need an offer token, found by matching the key against the product's
            // offers.
            if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                //purchasing a SUBSCRIPTION
                List<ProductDetails.SubscriptionOfferDetails> subDetails = productDetails.getSubscriptionOfferDetails();

                if (subDetails == null) {
                    productOfferTokenOrBasePlan = "";
                } else {
                    //find the matching offer or base plan
                    productOfferTokenOrBasePlan = "";

                    // Each entry is tested as an offer first by offer id, then as a base plan by
                    // base plan id when it has no offer id. Example: key "weekly" matches the base
                    // plan whose id is "weekly". If nothing matches, the token stays empty.
                    for (ProductDetails.SubscriptionOfferDetails offerSubDet : subDetails) {
                        // All subscriptions have at least one pricing phase, representing the price and cadence the user will be charged.
                        ProductDetails.PricingPhase pricingPhase = offerSubDet.getPricingPhases().getPricingPhaseList().get(0);

                        if (offerSubDet.getOfferId() != null && offerSubDet.getOfferId().equals(productId)) {
                            productOfferTokenOrBasePlan = offerSubDet.getOfferToken();
                            logDebug("Found offer for id: " + productId + "with offerToken: " + productOfferTokenOrBasePlan + " with renewal period: " + pricingPhase.getBillingPeriod());
                            break;
                        } else if (offerSubDet.getOfferId() == null && offerSubDet.getBasePlanId().equals(productId)) {
                            productOfferTokenOrBasePlan = offerSubDet.getOfferToken();
                            logDebug("Found basePlan for id: " + productId + " with offerToken: " + productOfferTokenOrBasePlan + " with renewal period: " + pricingPhase.getBillingPeriod());
                            break;
                        }
                    }
                }

                productType = BillingClient.ProductType.SUBS;
            } else {
                productOfferTokenOrBasePlan = "";
                productType = BillingClient.ProductType.INAPP;
            }

            BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);

            // Only the subscription path sets an offer token; in-app params carry only the product
            // details.
            if(productType.equals(BillingClient.ProductType.SUBS))
                builder = builder.setOfferToken(productOfferTokenOrBasePlan);

            productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                    builder.build()
            );

            // A subscription launch waits for the owned-subscriptions query and continues in
            // checkIfActiveSubscription; an in-app launch starts right away.
            if(productType.equals(BillingClient.ProductType.SUBS)) {
                logDebug("Checking if we have an active subscription...");

                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
                mBillingClient.queryPurchasesAsync(queryPurchasesParams, this::checkIfActiveSubscription);
            }
            else {
                billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // Launch the billing flow
                BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                // The launch result is only logged; the purchase outcome arrives later in
                // onPurchasesUpdated.
                logDebug("Purchase responseCode: " + billingResult.getResponseCode());
            }
        }
    }

    private void checkIfActiveSubscription(BillingResult billingResult, List<Purchase> purchases) {
        // A failed query is only logged, and the method goes on with the list it was given.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            logDebug("Problem getting purchases: " + billingResult.getDebugMessage());
        }

        //check if we are linked to other subscriptions
        BillingResult billingResultExtra;

        Purchase activeSub = null;
        boolean linked = false;
        // Only the first owned subscription is considered.
        for (Purchase purchase : purchases) {
            //assume only one suscription, no other type
            logDebug("Found subscription: " + purchase.getOrderId() + ", State: " + purchase.getPurchaseState() + ", " + purchase.toString());
            activeSub = purchase;
            break;
        }

        // With no owned subscription, the list from launchPurchaseFlow starts a plain purchase
        // flow.
        if (activeSub == null) {
            logDebug("Purchasing a new subscription...");

            billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            billingResult = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);

            logDebug("Purchase responseCode: " + billingResult.getResponseCode());
        } else {
            // An owned but unacknowledged subscription is reported as an error and no flow starts;
            // an acknowledged one leads to the replacement flow below.
            if (activeSub.isAcknowledged()) {
                linked = true;
            } else {
                logDebug("ERROR checkIfActiveSubscription: Purchase not isAcknowledged");
                UtilActivity.sendNativeResponseBillingPurchaseOnOpenGLThread(0, 1, ("Purchase not isAcknowledged in checkIfActiveSubscription for bundle: " + (String) activeSub.getProducts().get(0)), activeSub.getOriginalJson());
            }
        }

        // Replaces the owned subscription: its purchase token is passed as the old token, with the
        // full-price replacement mode.
        if (linked) {
            //variant for LinkedPurchase
            billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setSubscriptionUpdateParams(
                            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                    .setOldPurchaseToken(activeSub.getPurchaseToken())
                                    .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE)
                                    .build())
                    .build();

            billingResultExtra = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);

            logDebug("Purchase responseCode: " + billingResultExtra.getResponseCode());
        }
    }

    @Override
    public void onPurchasesUpdated(
            BillingResult billingResult, List<Purchase> purchases) {

        logDebug("onPurchaseUpdate billingResult: " + billingResult.getResponseCode());

        // OK with a null list matches neither of the next two codes, so it reaches the last branch
        // and is reported with status 1.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Cancellation reports status 2 and already-owned reports 102, each with empty
            // strings.
            UtilActivity.sendNativeResponseBillingPurchaseOnOpenGLThread(0, 2, "", "");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            UtilActivity.sendNativeResponseBillingPurchaseOnOpenGLThread(0, 102, "", "");
        } else {
            logDebug("ERROR onPurchasesUpdated: Failed Purchase.");
            UtilActivity.sendNativeResponseBillingPurchaseOnOpenGLThread(0, 1, billingResult.getDebugMessage(), "");
        }
    }

    /**
     * Checks run in this order: pending, then state, then signature. Each failing check reports
     * and returns before any acknowledge or consume.
     */
    private void handlePurchase(final Purchase purchase) {
        logDebug("Purchase: " + purchase.getOrderId() + ", State: " + purchase.getPurchaseState() + ", " + purchase.toString());

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // A pending purchase is reported with 103 and its raw JSON, and nothing is
            // acknowledged or consumed yet.
            UtilActivity.sendNativeResponseBillingPurchaseOnOpenGLThread(0, 103, (String) purchase.getProducts().get(0), purchase.getOriginalJson());
            return;
        } else if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            logDebug("ERROR handlePurchase: Invalid Purchase State");
            UtilActivity.sendNativeResponseBillingPurchaseOnOpenGLThread(0, 1, ("handlePurchase in state: " + purchase.getPurchaseState() + " for bundle: " + (String) purchase.getProducts().get(0)), purchase.getOriginalJson());
            return;
        }

        if (!isSignatureValid(purchase)) {
            logError("handlePurchase: Invalid purchase signature");
            UtilActivity.sendNativeResponseBillingPurchaseOnOpenGLThread(0, 1, ("handlePurchase invalid signature for bundle: " + (String) purchase.getProducts().get(0)), purchase.getOriginalJson());
            return;
        }

        // Only an unacknowledged non-consumable or subscription is acknowledged. The success
        // report for it is sent from the acknowledge callback.
        if (!purchase.isAcknowledged()) {
            if (mActivity.isNotConsumable((String) purchase.getProducts().get(0)) || mActivity.isSubscription((String) purchase.getProducts().get(0))) {
                acknowledgePurchase(purchase);
            }
        }

        // Whether a product is consumable is checked apart from its acknowledge state; the consume
        // callback sends the report.
        if (mActivity.isConsumable((String) purchase.getProducts().get(0))) {
            consumePurchase(purchase);
        }
    }

    /**
     * Reports status 0 with the product id and JSON only after the store confirms; any other
     * response code is reported as status 1 with that code.
     */
    private void acknowledgePurchase(final Purchase purchase) {
        // Acknowledge a purchase.
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    logDebug("ERROR onAcknowledgePurchaseResponse: Invalid BillingResponseCode");
                    UtilActivity.sendNativeResponseBillingPurchaseOnOpenGLThread(0, 1, ("acknowledgePurchase, billingResponseCode: " + billingResult.getResponseCode() + " for bundle: " + (String) purchase.getProducts().get(0)), purchase.getOriginalJson());
                } else {
                    UtilActivity.sendNativeResponseBillingPurchaseOnOpenGLThread(0, 0, (String) purchase.getProducts().get(0), purchase.getOriginalJson());

                    logDebug("Acknowledge Purchase: " + (String) purchase.getProducts().get(0));
                }
            }
        };
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    /**
     * Mirrors acknowledgePurchase: the outcome is reported from the callback, status 0 on OK and 1
     * with the response code otherwise.
     */
    private void consumePurchase(final Purchase purchase) {
        // Consume a purchase.
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(final BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    logDebug("ERROR onConsumeResponse: Invalid BillingResponseCode");
                    UtilActivity.sendNativeResponseBillingPurchaseOnOpenGLThread(0, 1, ("consumePurchase, billingResponseCode: " + billingResult.getResponseCode() + " for bundle: " + (String) purchase.getProducts().get(0)), purchase.getOriginalJson());
                } else {
                    UtilActivity.sendNativeResponseBillingPurchaseOnOpenGLThread(0, 0, (String) purchase.getProducts().get(0), purchase.getOriginalJson());

                    logDebug("Consume Purchase: " + (String) purchase.getProducts().get(0));
                }
            }
        };

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        // The report uses the captured purchase, not the purchaseToken passed to the callback.
        mBillingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    void verifyPurchase(final Purchase purchase) {
    }

    /**
     * Verifies a SHA1withRSA signature over the UTF-8 bytes of the purchase's original JSON, with
     * the stored public key. Every failure path returns false instead of throwing.
     */
    private boolean isSignatureValid(final Purchase purchase) {
        String signedData = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        // Missing inputs are logged and treated as invalid, before any decoding.
        if (mSignatureBase64 == null || mSignatureBase64.isEmpty() || signedData == null || signature == null || signature.isEmpty()) {
            logError("Missing data for purchase signature verification");
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(mSignatureBase64, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            logError("Purchase signature verification failed: " + e.getMessage());
            return false;
        }
    }

    // BillingClientStateListener Features
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        logDebug("onBillingSetupFinished billingResult: " + billingResult.getResponseCode());

        // Success marks the client connected and resets the backoff; any other code schedules a
        // delayed retry.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            mBillingConnected = true;
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
            logDebug("Billing Library connected.");
        } else {
            retryBillingServiceConnectionWithExponentialBackoff();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only the flag is cleared; no reconnect is scheduled here, so the next guarded entry
        // point restarts the connection.
        mBillingConnected = false;

        logDebug("Billing Library disconnected.");
    }

    /**
     * True only for ids stored by the latest product query: in-app product ids, or subscription
     * offer and base plan ids.
     */
    public boolean checkProductInCache(String productId) {
        return (_inAppProductDetails.get(productId) != null);
    }

    private void retryBillingServiceConnectionWithExponentialBackoff() {
        // The retry posts with the current delay, which is then doubled for the next failure.
        // Starting at 1000 ms the delays run 1000, 2000, 4000 and so on up to 512000, then stay at
        // the 900000 cap from the eleventh attempt.
        handler.postDelayed(
                () -> mBillingClient.startConnection(this),
                reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2,
                RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    // Log Feature
    private void logDebug(String msg) {
        // debug logging is disabled
    }

    /**
     * Errors go to the Android log under the "BLv5" tag with a fixed prefix.
     */
    private void logError(String msg) {
        Log.e(mDebugTag, "Billing Library error: " + msg);
    }

    private void logWarn(String msg) {
        Log.w(mDebugTag, "Billing Library warning: " + msg);
    }

}
