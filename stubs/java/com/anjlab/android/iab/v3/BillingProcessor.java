// Stand-in for anjlab billing's BillingProcessor: no store, so nothing is bought unless a test records it.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /** The store's answer when the user leaves the purchase flow without paying. */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static final Map<String, Date> testPurchases = new HashMap<>();

    private final Context context;
    private final IBillingHandler handler;

    /** Reports itself initialized on the main thread, as a bound store service would. */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.context = context;
        this.handler = handler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BillingProcessor.this.handler.onBillingInitialized();
            }
        });
    }

    /** For tests only: records (or with false, drops) a purchase of the product. Nothing else buys. */
    public static synchronized void setPurchasedForTest(String productId, boolean purchased) {
        if (purchased) {
            testPurchases.put(productId, new Date());
        } else {
            testPurchases.remove(productId);
        }
    }

    /** There is no store to ask: the owned purchases are the ones a test recorded. */
    public boolean loadOwnedPurchasesFromGoogle() {
        return true;
    }

    public boolean isPurchased(String productId) {
        synchronized (BillingProcessor.class) {
            return testPurchases.containsKey(productId);
        }
    }

    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        Date time;
        synchronized (BillingProcessor.class) {
            time = testPurchases.get(productId);
        }
        if (time == null) {
            return null;
        }
        PurchaseData data = new PurchaseData();
        data.packageName = context.getPackageName();
        data.productId = productId;
        data.purchaseTime = time;
        data.purchaseState = PurchaseState.PurchasedSuccessfully;
        data.developerPayload = "";
        // The token is built from the product id and the recorded time, so it stays the same for
        // one recorded purchase; a real token comes from the store.
        data.purchaseToken = UUID.nameUUIDFromBytes((productId + time.getTime()).getBytes()).toString();
        return new TransactionDetails(new PurchaseInfo(data, ""));
    }

    /** Without a store the flow is cancelled, unless a test has recorded the product as bought. */
    public boolean purchase(Activity activity, String productId) {
        TransactionDetails details = getPurchaseTransactionDetails(productId);
        if (details != null) {
            handler.onProductPurchased(productId, details);
            return true;
        }
        handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED,
                new IllegalStateException("No billing service: the purchase of " + productId + " was cancelled"));
        return false;
    }
}
