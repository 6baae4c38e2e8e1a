// Stand-in for anjlab billing's TransactionDetails: what the billing processor tells of one purchase.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    /**
     * The library class also keeps productId, orderId and purchaseToken fields.
     */
    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    @Override
    public String toString() {
        return "TransactionDetails(" + purchaseInfo.purchaseData.productId + ")";
    }
}
