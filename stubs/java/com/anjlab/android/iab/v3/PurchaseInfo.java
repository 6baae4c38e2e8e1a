// Stand-in for anjlab billing's PurchaseInfo: a purchase record and its signature.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
    public final PurchaseData purchaseData;
    public final String signature;

    public PurchaseInfo(PurchaseData purchaseData, String signature) {
        this.purchaseData = purchaseData;
        this.signature = signature;
    }
}
