// Stand-in for anjlab billing's PurchaseState: the state of a purchase.
package com.anjlab.android.iab.v3;

public enum PurchaseState {
    /**
     * The library enum also has cancelled and refunded states.
     */
    PurchasedSuccessfully
}
