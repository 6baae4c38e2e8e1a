// Stand-in for anjlab billing's PurchaseData: the store's record of one purchase.
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseData {
    public String packageName;
    public String productId;
    public Date purchaseTime;
    public PurchaseState purchaseState;
    public String developerPayload;
    public String purchaseToken;
}
