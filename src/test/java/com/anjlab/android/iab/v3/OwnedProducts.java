package com.anjlab.android.iab.v3;

/**
 * Test code's way to the billing stand-in's store of owned products, which the app itself can't fill.
 */
public final class OwnedProducts {

    private OwnedProducts() {
    }

    public static void own(String productId) {
        BillingProcessor.ownedProducts.add(productId);
    }

    public static void clear() {
        BillingProcessor.ownedProducts.clear();
    }
}
