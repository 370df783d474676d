/*
 * Connects to Google Play Billing when constructed. After a successful setup it asks for the
 * subscription details and the held purchases, and hands each answer to BillingUtils. Purchase
 * updates arrive in onPurchasesUpdated, which acknowledges new completed purchases, replaces the
 * stored list and posts NewPurchase while a completed purchase is held. launchPurchase opens the
 * store's flow for a plan fetched earlier.
 */
package com.telnetia.app.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.telnetia.app.billing.event.NewPurchase;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;

import app.log.AppLog;

/**
 * Google Play Billing for the premium plans (sku_premium_live_1/6/12): on connection it loads the
 * plans and the user's purchases into BillingUtils; a completed purchase is acknowledged, stored
 * and announced with NewPurchase.
 */
public class BillingManager {

    /**
     * These are queried as subscriptions (SUBS), not one-time products.
     */
    static final List<String> SKUS = Arrays.asList("sku_premium_live_1", "sku_premium_live_6", "sku_premium_live_12");

    private final Activity activity;
    private final BillingClient billingClient;

    public BillingManager(Activity activity) {
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases()
                .setListener(this::onPurchasesUpdated).build();
        // Setup is asynchronous; until it succeeds, BillingUtils stays empty and isPurchased is
        // false.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                AppLog.info("Dev_test: Billing: setup = %s", result.getResponseCode());
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(SKUS)
                                .setType(BillingClient.SkuType.SUBS).build(),
                        (skuResult, details) -> BillingUtils.saveSkuDetails(details));
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                        (purchaseResult, purchases) -> BillingUtils.savePurchases(purchases));
            }

            @Override
            public void onBillingServiceDisconnected() {
                AppLog.info("Dev_test: Billing: disconnected");
            }
        });
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancelled or failed flow, or a null list, leaves everything stored unchanged.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) return;
        // Pending purchases are skipped, and the acknowledge callback does nothing with its
        // result.
        for (Purchase purchase : purchases)
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged())
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), ack -> {
                });
        // This update replaces the stored list, and BillingUtils keeps only its completed entries.
        BillingUtils.savePurchases(purchases);
        // The check covers the whole stored list, so the event fires for any update that leaves a
        // completed purchase held.
        if (BillingUtils.isPurchased(activity)) EventBus.getDefault().post(new NewPurchase());
    }

    public void launchPurchase(SkuDetails sku) {
        // Nothing happens, and the caller gets no feedback, while the client is not ready.
        if (billingClient.isReady())
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(sku).build());
    }
}
