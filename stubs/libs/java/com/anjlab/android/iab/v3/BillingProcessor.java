// Stand-in for the anjlab in-app billing library's BillingProcessor (android-inapp-billing-v3 2.x, not served here):
// there is no billing service, so it answers unpaid. Nothing is owned, and a purchase fails with onBillingError. The
// store of owned products could be filled only by a real purchase; only test code in this package can put a product in.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingProcessor {

    /** Play Billing's BILLING_UNAVAILABLE response code. */
    private static final int BILLING_UNAVAILABLE = 3;

    static final Set<String> ownedProducts = Collections.synchronizedSet(new HashSet<String>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IBillingHandler billingHandler;
    private volatile boolean released;

    /** Connects at once; onBillingInitialized follows on the main looper. */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler billingHandler) {
        this.billingHandler = billingHandler;
        post(new Runnable() {
            @Override
            public void run() {
                BillingProcessor.this.billingHandler.onBillingInitialized();
            }
        });
    }

    public boolean isPurchased(String productId) {
        return ownedProducts.contains(productId);
    }

    public List<String> listOwnedProducts() {
        synchronized (ownedProducts) {
            return new ArrayList<>(ownedProducts);
        }
    }

    /** The owned products are held here, so the load always succeeds. */
    public void loadOwnedPurchasesFromGoogleAsync(final IPurchasesResponseListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesSuccess();
            }
        });
    }

    /** Starts no purchase flow (there is no billing service): returns false, and onBillingError follows. */
    public boolean purchase(Activity activity, final String productId) {
        post(new Runnable() {
            @Override
            public void run() {
                billingHandler.onBillingError(BILLING_UNAVAILABLE,
                        new IllegalStateException("No billing service: " + productId + " cannot be purchased"));
            }
        });
        return false;
    }

    /** No callbacks are made after this. */
    public void release() {
        released = true;
    }

    private void post(final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    callback.run();
                }
            }
        });
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public interface IPurchasesResponseListener {
        void onPurchasesSuccess();

        void onPurchasesError();
    }
}
