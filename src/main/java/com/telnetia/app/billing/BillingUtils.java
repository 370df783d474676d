package com.telnetia.app.billing;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * What the store reported last: the premium plans it offers and the purchases it holds. Only
 * BillingManager (on the store's answers) fills it; with no store nothing is purchased.
 */
public class BillingUtils {

    private static final List<SkuDetails> skuDetails = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();

    public static List<SkuDetails> getSkuDetails(Context context) {
        return new ArrayList<>(skuDetails);
    }

    static void saveSkuDetails(List<SkuDetails> details) {
        skuDetails.clear();
        if (details != null) skuDetails.addAll(details);
    }

    public static List<Purchase> getPurchases(Context context) {
        return new ArrayList<>(purchases);
    }

    /** Replaces the purchases the store reported; only completed purchases are kept. */
    public static void savePurchases(List<Purchase> list) {
        purchases.clear();
        if (list != null)
            for (Purchase purchase : list)
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) purchases.add(purchase);
    }

    /** The user is premium (no ads) while the store reports a completed purchase. */
    public static boolean isPurchased(Context context) {
        return !purchases.isEmpty();
    }
}
