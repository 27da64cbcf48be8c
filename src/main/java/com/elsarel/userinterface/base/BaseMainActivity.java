/*
 * Tracks through Google Play billing whether the user owns the ad-free upgrade. onCreate reads the
 * last known answer from default shared preferences, so isAdFreeVersion is usable before billing
 * starts. Purchase, restore and initialization callbacks each compare against the SKU given to
 * setSkuAdFreeUpgrade and write the result back under AD_FREE_PURCHASED, so that SKU should be set
 * before billing callbacks arrive. onDestroy releases the billing processor and clears this
 * activity from the application's current-activity slot.
 */
package com.elsarel.userinterface.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

import java.util.List;

public class BaseMainActivity extends AppCompatActivity
        implements BillingProcessor.IBillingHandler, BillingProcessor.IPurchasesResponseListener {

    private static final String TAG = "BaseMainActivity";

    protected SharedPreferences sharedPref;

    protected BillingProcessor bp;

    /**
     * Set once onBillingInitialized runs and stays false until then.
     */
    protected boolean readyToPurchase = false;
    protected boolean isAdFreeVersion = false;

    private String skuAdFreeUpgrade;

    protected BaseApplication baseApplication;

    private static final String AD_FREE_PURCHASED = "AD_FREE_PURCHASED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the application class to be BaseApplication; otherwise a
        // ClassCastException is thrown here.
        baseApplication = (BaseApplication) getApplicationContext();

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        isAdFreeVersion = sharedPref.getBoolean(AD_FREE_PURCHASED, false);
    }

    @Override
    public void onDestroy() {
        clearReferences();
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    private void clearReferences(){
        Activity currActivity = baseApplication.getCurrentActivity();
        // Clears the slot only if it still points at this activity, so a newer activity that
        // already registered itself is kept.
        if (this.equals(currActivity))
            baseApplication.setCurrentActivity(null);
    }

    protected void initBillingProcessor(String iabPublicKey) {
        // The processor reports back through this activity's handler methods; bp stays null until
        // this is called, and onDestroy checks for that.
        bp = new BillingProcessor(this, iabPublicKey, this);
        Log.d(TAG, "initBillingProcessor");
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable PurchaseInfo details) {
        Log.i(TAG, "productId '" + productId + "' sku '" + skuAdFreeUpgrade + "'");
        // Case-insensitive match; with a null SKU this is false, so the purchase is only logged.
        if (productId.equalsIgnoreCase(skuAdFreeUpgrade)) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(AD_FREE_PURCHASED, true);
            // commit writes synchronously, so the flag is stored before the method returns.
            editor.commit();
            isAdFreeVersion = true;
        } else {
            Log.i(TAG, "No match found for purchased SKU");
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.i(TAG, "onPurchaseHistoryRestored");
        // Reset first so the result reflects only products owned now; one match is enough to stop
        // scanning.
        isAdFreeVersion = false;
        List<String> skuList = bp.listOwnedProducts();
        for (String sku : skuList) {
            // TextUtils.equals is case-sensitive and treats two nulls as equal, unlike the check
            // in onProductPurchased.
            if (TextUtils.equals(sku, skuAdFreeUpgrade)) {
                isAdFreeVersion = true;
                break;
            }
        }
        if (isAdFreeVersion) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(AD_FREE_PURCHASED, true);
            Log.d(TAG, "User has purchased ad-free upgarde.");
            editor.commit();
            isAdFreeVersion = true;
        } else {
            Log.d(TAG, "User has not purchased ad-free upgarde.");
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(AD_FREE_PURCHASED, false);
            editor.commit();
        }
    }

    @Override
    public void onPurchasesError() {

    }

    @Override
    public void onPurchasesSuccess() {

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        Toast.makeText(this, "Billing Error: " + errorCode, Toast.LENGTH_SHORT).show();
        Log.d(TAG, String.valueOf(error));
    }

    @Override
    public void onBillingInitialized() {
        Log.i(TAG, "onBillingInitialized");
        readyToPurchase = true;
        // Purchase state is refreshed as soon as the processor is ready.
        checkForInAppPurchases();
    }

    public void setSkuAdFreeUpgrade(String skuAdFreeUpgrade) {
        this.skuAdFreeUpgrade = skuAdFreeUpgrade;
    }

    protected void checkForInAppPurchases() {
        // Starts an asynchronous refresh with this activity as listener, then isPurchased answers
        // at once from the processor's current state; the listener callbacks here do nothing.
        bp.loadOwnedPurchasesFromGoogleAsync( this);

        if (bp.isPurchased(skuAdFreeUpgrade))
            isAdFreeVersion = true;
        else
            isAdFreeVersion = false;

        Log.i(TAG,bp.listOwnedProducts().toString());

        // Both branches persist the result, so a purchase that is no longer owned also clears the
        // stored flag.
        if (isAdFreeVersion) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(AD_FREE_PURCHASED, true);
            Log.i(TAG, "User has purchased ad-free upgarde.");
            editor.commit();
            isAdFreeVersion = true;
        } else {
            Log.i(TAG, "User has not purchased ad-free upgarde.");
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(AD_FREE_PURCHASED, false);
            editor.commit();
            isAdFreeVersion = false;
        }
    }
}
