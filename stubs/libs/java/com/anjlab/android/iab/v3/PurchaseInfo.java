// Stand-in for the anjlab in-app billing library's PurchaseInfo (android-inapp-billing-v3 2.x, not served here): the
// details of a purchase. The app reads none of them, and the billing stand-in makes no purchase.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {

    private PurchaseInfo() {
    }
}
