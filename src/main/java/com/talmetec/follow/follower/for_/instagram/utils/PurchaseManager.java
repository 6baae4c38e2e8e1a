/*
 * Builds a purchase panel inside a given LinearLayout and connects it to a BillingProcessor. Each
 * product button starts a purchase for its product id, and the free-coins button opens
 * WrappingActivity. When a purchase completes, or when billing initializes and owned purchases are
 * reloaded, the matching flag is written to AppPreferences. For coin packs, the transaction is
 * also turned into a request body by detailsToJson and posted with an add...Coins action.
 * updatePacketTV reads the same flags back to hide the pro offer and grey out packs already
 * bought, so AppPreferences is the state shared between the billing callbacks and the UI.
 */
package com.talmetec.follow.follower.for_.instagram.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.follow.follower.for_.instagram.Define;
import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.digital_ocean.DigitalOceanApi;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.advert.WrappingActivity;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.TransactionDetails;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class PurchaseManager {
    /**
     * Provides the inflater context and, through getApplicationContext, the context for every
     * AppPreferences call; it is also the activity that bp.purchase runs the purchase flow from.
     */
    private Activity activity;

    /**
     * Assigned in initPurchase by both constructors, so it is non-null once either constructor
     * returns; getBp exposes it to callers.
     */
    private BillingProcessor bp;

    /**
     * Found inside purchaseView by initUI; these stay null with the one-argument constructor,
     * which is why updatePacketTV checks packetTV and buyProBTN before using any of them.
     */
    private Button buyProBTN;
    private Button coins100BTN;
    private Button coins500BTN;
    private Button coins1000BTN;
    private Button coins5000BTN;
    private Button coins10000BTN;
    private Button coins50000BTN;
    private Button coins100000BTN;
    private Button freeCoinsBTN;

    private TextView packetTV;
    private TextView helpTV;

    /**
     * Inflated from layout_purchase; the private findViewById searches only this view, not the
     * activity's own hierarchy.
     */
    private View purchaseView;
    /**
     * Optional; after the paid flag is set, getPaidContent calls its onResume so it can redraw,
     * and skips that step while it is null.
     */
    private Fragment fragment;

    /**
     * Hidden together with the pro button and the help text once the paid version is recorded.
     */
    private LinearLayout dividerLL;

    /**
     * Container that receives purchaseView, filling it in both directions; it is only set by the
     * two-argument constructor.
     */
    private LinearLayout purchaseLayout;

    public BillingProcessor getBp() {
        return bp;
    }

    /**
     * initUI runs before initPurchase, so the views exist by the time any billing callback reaches
     * updatePacketTV through onProductPurchased or getPaidContent.
     */
    public PurchaseManager(Activity activity, LinearLayout purchaseLayout) {
        this.activity = activity;
        this.purchaseLayout = purchaseLayout;
        initUI();
        initPurchase();
    }

    /**
     * Can be set after construction; only getPaidContent reads it.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Creates the processor with the application context and a license key string; the anonymous
     * handler receives purchase, restore, error and initialization events, and
     * onBillingInitialized starts the reconciliation in updatePurchase.
     */
    private void initPurchase() {
        bp = new BillingProcessor(
                getApplicationContext(), "YOUR_GOOGLE_PLAY_LICENSE_KEY", new BillingProcessor.IBillingHandler() {
            // Runs when a purchase flow finishes. Each if tests productId against a separate
            // constant, so an id that matches none of them changes nothing. The pro branch only
            // updates local state and the UI; every coin branch also posts the transaction to the
            // server.
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                L.d("onProductPurchased");

                // Paid version: the flag is stored and the panel is refreshed immediately; nothing
                // is posted to the server for this product.
                if (productId.equals(Define.PRODUCT_ID_PAID_VERSION)) {
                    AppPreferences.setPaidVersion(getApplicationContext(), true);
                    AppPreferences.setShowBuyFollowers(getApplicationContext());
                    updatePacketTV();
                }
                // The bought flag is written before the server request, so the button is greyed
                // out at the next updatePacketTV call even if the post fails. Both the server
                // response and a failure are only logged.
                if (productId.equals(Define.PRODUCT_ID_COINS_100)) {
                    AppPreferences.setBought100Coins(getApplicationContext(), true);
                    AppPreferences.setShowBuyFollowers(getApplicationContext());
                    // The action string follows the add<amount>Coins pattern used by every coin
                    // branch here and in updatePurchase; detailsToJson returns null if building
                    // the body throws, and that null is passed on as is.
                    DigitalOceanApi.requestPostAdvert(detailsToJson(details), "add100Coins", new DigitalOceanApi.OnServerListener() {
                        @Override
                        public void success(JSONObject response) {
                            L.d("setBought100Coins = " + response);

                        }

                        @Override
                        public void failure() {
                            L.d("setBought100Coins fail");

                        }
                    });
                }
                // Same steps as the 100-coin branch, with the 500 constant and the add500Coins
                // action; this branch logs its name before writing the flags.
                if (productId.equals(Define.PRODUCT_ID_COINS_500)) {
                    L.d("setBought500Coins");
                    AppPreferences.setShowBuyFollowers(getApplicationContext());
                    AppPreferences.setBought500Coins(getApplicationContext(), true);
                    DigitalOceanApi.requestPostAdvert(detailsToJson(details), "add500Coins", new DigitalOceanApi.OnServerListener() {
                        @Override
                        public void success(JSONObject response) {
                            L.d("setBought500Coins = " + response);

                        }

                        @Override
                        public void failure() {
                            L.d("setBought500Coins fail");
                        }
                    });
                }
                if (productId.equals(Define.PRODUCT_ID_COINS_1000)) {
                    L.d("setBought1000Coins");
                    AppPreferences.setBought1000Coins(getApplicationContext(), true);
                    AppPreferences.setShowBuyFollowers(getApplicationContext());
                    DigitalOceanApi.requestPostAdvert(detailsToJson(details), "add1000Coins", new DigitalOceanApi.OnServerListener() {
                        @Override
                        public void success(JSONObject response) {
                            L.d("setBought1000Coins = " + response);

                        }

                        @Override
                        public void failure() {
                            L.d("setBought1000Coins fail");
                        }
                    });
                }
                // The 1000, 5000, 10000, 50000 and 100000 branches repeat the same three steps,
                // each with its own preference setter and action name.
                if (productId.equals(Define.PRODUCT_ID_COINS_5000)) {
                    L.d("setBought5000Coins");

                    AppPreferences.setBought5000Coins(getApplicationContext(), true);
                    AppPreferences.setShowBuyFollowers(getApplicationContext());
                    DigitalOceanApi.requestPostAdvert(detailsToJson(details), "add5000Coins", new DigitalOceanApi.OnServerListener() {
                        @Override
                        public void success(JSONObject response) {
                            L.d("setBought5000Coins = " + response);

                        }

                        @Override
                        public void failure() {
                            L.d("setBought5000Coins fail");

                        }
                    });
                }
                if (productId.equals(Define.PRODUCT_ID_COINS_10000)) {
                    L.d("setBought10000Coins");
                    AppPreferences.setBought10000Coins(getApplicationContext(), true);
                    AppPreferences.setShowBuyFollowers(getApplicationContext());
                    DigitalOceanApi.requestPostAdvert(detailsToJson(details), "add10000Coins", new DigitalOceanApi.OnServerListener() {
                        @Override
                        public void success(JSONObject response) {
                            L.d("setBought10000Coins = " + response);

                        }

                        @Override
                        public void failure() {
                            L.d("setBought10000Coins fail");

                        }
                    });
                }
                if (productId.equals(Define.PRODUCT_ID_COINS_50000)) {
                    L.d("setBought50000Coins");

                    AppPreferences.setBought50000Coins(getApplicationContext(), true);
                    AppPreferences.setShowBuyFollowers(getApplicationContext());

                    DigitalOceanApi.requestPostAdvert(detailsToJson(details), "add50000Coins", new DigitalOceanApi.OnServerListener() {
                        @Override
                        public void success(JSONObject response) {
                            L.d("setBought50000Coins = " + response);

                        }

                        @Override
                        public void failure() {
                            L.d("setBought50000Coins fail");

                        }
                    });
                }
                // Largest pack; like the other coin branches it does not call updatePacketTV, so
                // its button changes only when the panel is next refreshed.
                if (productId.equals(Define.PRODUCT_ID_COINS_100000)) {
                    L.d("setBought100000Coins");
                    AppPreferences.setBought100000Coins(getApplicationContext(), true);
                    AppPreferences.setShowBuyFollowers(getApplicationContext());
                    DigitalOceanApi.requestPostAdvert(detailsToJson(details), "add100000Coins", new DigitalOceanApi.OnServerListener() {
                        @Override
                        public void success(JSONObject response) {
                            L.d("setBought100000Coins = " + response);

                        }

                        @Override
                        public void failure() {
                            L.d("setBought100000Coins fail");

                        }
                    });
                }
            }

            // Only logged; owned purchases are instead picked up by updatePurchase, which reloads
            // them itself.
            @Override
            public void onPurchaseHistoryRestored() {
                L.d("onPurchaseHistoryRestored ");

            }

            // Errors are only logged, and no preference or view changes, so the buttons keep their
            // current state and a purchase can be started again.
            @Override
            public void onBillingError(int errorCode, Throwable error) {
                L.d("onProductPurchased error = " + error.getMessage());

            }

            // Once billing is ready, local flags are reconciled with what the account already
            // owns.
            @Override
            public void onBillingInitialized() {
                updatePurchase();

            }
        }
        );
    }

    /**
     * Applies the same flags as onProductPurchased for every product the processor reports as
     * owned. The pro product also goes through getPaidContent (toast, flag, UI refresh, fragment
     * onResume). Each owned coin pack is posted again with its stored transaction details, so
     * every call repeats those posts for all owned packs.
     */
    public void updatePurchase() {
        // Refreshes the processor's record of owned items before the isPurchased checks below read
        // it.
        bp.loadOwnedPurchasesFromGoogle();
        L.d("onBillingInitialized");

        boolean isPurchasedPro = bp.isPurchased(Define.PRODUCT_ID_PAID_VERSION);
        if (isPurchasedPro) {
            // getPaidContent already sets the paid flag and refreshes the panel; the next
            // setPaidVersion writes the same value again.
            getPaidContent();
            AppPreferences.setPaidVersion(getApplicationContext(), true);

            AppPreferences.setShowBuyFollowers(getApplicationContext());
        }
        if (bp.isPurchased(Define.PRODUCT_ID_COINS_100)) {
            L.d("setBought100Coins");
            AppPreferences.setBought100Coins(getApplicationContext(), true);
            AppPreferences.setShowBuyFollowers(getApplicationContext());
            // The body is built from the transaction details the processor holds for this product,
            // not from a fresh purchase event.
            DigitalOceanApi.requestPostAdvert(detailsToJson(bp.getPurchaseTransactionDetails(Define.PRODUCT_ID_COINS_100)), "add100Coins", new DigitalOceanApi.OnServerListener() {
                @Override
                public void success(JSONObject response) {
                    L.d("setBought100Coins = " + response);

                }

                @Override
                public void failure() {
                    L.d("setBought100Coins fail");

                }
            });
        }
        if (bp.isPurchased(Define.PRODUCT_ID_COINS_500)) {
            L.d("setBought500Coins");
            AppPreferences.setBought500Coins(getApplicationContext(), true);
            AppPreferences.setShowBuyFollowers(getApplicationContext());
            DigitalOceanApi.requestPostAdvert(detailsToJson(bp.getPurchaseTransactionDetails(Define.PRODUCT_ID_COINS_500)), "add500Coins", new DigitalOceanApi.OnServerListener() {
                @Override
                public void success(JSONObject response) {
                    L.d("setBought500Coins = " + response);

                }

                @Override
                public void failure() {
                    L.d("setBought500Coins fail");

                }
            });
        }
        if (bp.isPurchased(Define.PRODUCT_ID_COINS_1000)) {
            L.d("setBought1000Coins");
            AppPreferences.setBought1000Coins(getApplicationContext(), true);
            AppPreferences.setShowBuyFollowers(getApplicationContext());
            DigitalOceanApi.requestPostAdvert(detailsToJson(bp.getPurchaseTransactionDetails(Define.PRODUCT_ID_COINS_1000)), "add1000Coins", new DigitalOceanApi.OnServerListener() {
                @Override
                public void success(JSONObject response) {
                    L.d("setBought1000Coins = " + response);

                }

                @Override
                public void failure() {
                    L.d("setBought1000Coins fail");

                }
            });
        }
        if (bp.isPurchased(Define.PRODUCT_ID_COINS_5000)) {
            L.d("setBought5000Coins");

            AppPreferences.setBought5000Coins(getApplicationContext(), true);
            AppPreferences.setShowBuyFollowers(getApplicationContext());
            DigitalOceanApi.requestPostAdvert(detailsToJson(bp.getPurchaseTransactionDetails(Define.PRODUCT_ID_COINS_5000)), "add5000Coins", new DigitalOceanApi.OnServerListener() {
                @Override
                public void success(JSONObject response) {
                    L.d("setBought5000Coins = " + response);

                }

                @Override
                public void failure() {
                    L.d("setBought5000Coins fail");

                }
            });
        }
        if (bp.isPurchased(Define.PRODUCT_ID_COINS_10000)) {
            L.d("setBought10000Coins");
            AppPreferences.setBought10000Coins(getApplicationContext(), true);
            AppPreferences.setShowBuyFollowers(getApplicationContext());
            DigitalOceanApi.requestPostAdvert(detailsToJson(bp.getPurchaseTransactionDetails(Define.PRODUCT_ID_COINS_10000)), "add10000Coins", new DigitalOceanApi.OnServerListener() {
                @Override
                public void success(JSONObject response) {
                    L.d("setBought10000Coins = " + response);

                }

                @Override
                public void failure() {
                    L.d("setBought10000Coins fail");

                }
            });
        }
        if (bp.isPurchased(Define.PRODUCT_ID_COINS_50000)) {
            L.d("setBought50000Coins");

            AppPreferences.setBought50000Coins(getApplicationContext(), true);
            AppPreferences.setShowBuyFollowers(getApplicationContext());

            DigitalOceanApi.requestPostAdvert(detailsToJson(bp.getPurchaseTransactionDetails(Define.PRODUCT_ID_COINS_50000)), "add50000Coins", new DigitalOceanApi.OnServerListener() {
                @Override
                public void success(JSONObject response) {
                    L.d("setBought50000Coins = " + response);

                }

                @Override
                public void failure() {
                    L.d("setBought50000Coins fail");

                }
            });
        }
        if (bp.isPurchased(Define.PRODUCT_ID_COINS_100000)) {
            L.d("setBought100000Coins");
            AppPreferences.setBought100000Coins(getApplicationContext(), true);
            AppPreferences.setShowBuyFollowers(getApplicationContext());
            DigitalOceanApi.requestPostAdvert(detailsToJson(bp.getPurchaseTransactionDetails(Define.PRODUCT_ID_COINS_100000)), "add100000Coins", new DigitalOceanApi.OnServerListener() {
                @Override
                public void success(JSONObject response) {
                    L.d("setBought100000Coins = " + response);

                }

                @Override
                public void failure() {
                    L.d("setBought100000Coins fail");

                }
            });
        }
    }

    /**
     * Billing-only constructor: nothing is inflated and every view field stays null.
     * updatePacketTV therefore returns at its null check, and getPaidContent only shows its toast,
     * writes the flag and resumes a registered fragment.
     */
    public PurchaseManager(Activity activity) {
        this.activity = activity;
        initPurchase();
    }


    /**
     * Builds the body {info:{data:{...},signature},token} from the purchase data, its signature
     * and the stored user token. purchaseTime is sent as epoch milliseconds. Any exception,
     * including one from a null details, is printed and the method returns null.
     */
    private StringEntity detailsToJson(TransactionDetails details) {
        L.d("TransactionDetails = "+details);
        JSONObject sendObject = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("packageName", details.purchaseInfo.purchaseData.packageName);
            data.put("productId", details.purchaseInfo.purchaseData.productId);
            data.put("purchaseTime", details.purchaseInfo.purchaseData.purchaseTime.getTime());
            // PurchasedSuccessfully maps to the number 0; any other state maps to the string
            // "failed", so this field can be either a number or a string.
            data.put("purchaseState", details.purchaseInfo.purchaseData.purchaseState.equals(PurchaseState.PurchasedSuccessfully) ? 0 : "failed");
            data.put("developerPayload", details.purchaseInfo.purchaseData.developerPayload);
            data.put("purchaseToken", details.purchaseInfo.purchaseData.purchaseToken);
            sendObject.put("data", data);
            sendObject.put("signature", details.purchaseInfo.signature);
            JSONObject dataA = new JSONObject();
            dataA.put("info", sendObject);
            // The user token sits beside info rather than inside it, so the data and signature
            // pair keeps the same shape as received from billing.
            dataA.put("token", AppPreferences.getToken(getApplicationContext()));


            // the request body carries the user token, so only the product is logged
            L.d("setBoughtCoins json = " + details.purchaseInfo.purchaseData.productId);
            // The StringEntity constructor can throw for an unsupported encoding; the catch below
            // also handles that case.
            StringEntity se = new StringEntity(dataA.toString());
            return se;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inflates layout_purchase with no parent and then adds it to purchaseLayout, so the view uses
     * the MATCH_PARENT params given here instead of any from the layout root. Views are looked up
     * inside purchaseView, and updatePacketTV runs before the listeners are attached, so items
     * already bought start out disabled.
     */
    private void initUI() {
        purchaseView = LayoutInflater.from(activity).inflate(R.layout.layout_purchase, null);
        purchaseLayout.addView(purchaseView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        dividerLL = (LinearLayout) findViewById(R.id.dividerLL);
        packetTV = (TextView) findViewById(R.id.packetTV);
        helpTV = (TextView) findViewById(R.id.helpTV);

        buyProBTN = (Button) findViewById(R.id.buyBTN);
        coins100BTN = (Button) findViewById(R.id.coins100BTN);
        coins500BTN = (Button) findViewById(R.id.coins500BTN);
        coins1000BTN = (Button) findViewById(R.id.coins1000BTN);
        coins5000BTN = (Button) findViewById(R.id.coins5000BTN);
        coins10000BTN = (Button) findViewById(R.id.coins10000BTN);
        coins50000BTN = (Button) findViewById(R.id.coins50000BTN);
        coins100000BTN = (Button) findViewById(R.id.coins100000BTN);
        freeCoinsBTN = (Button) findViewById(R.id.freeCoinsBTN);
        updatePacketTV();

        // Each button starts the purchase flow for its own product id; these constants must match
        // the ones checked in onProductPurchased and updatePurchase, or a completed purchase is
        // not recorded.
        setListener(buyProBTN, Define.PRODUCT_ID_PAID_VERSION);
        setListener(coins100BTN, Define.PRODUCT_ID_COINS_100);
        setListener(coins500BTN, Define.PRODUCT_ID_COINS_500);
        setListener(coins1000BTN, Define.PRODUCT_ID_COINS_1000);
        setListener(coins5000BTN, Define.PRODUCT_ID_COINS_5000);
        setListener(coins10000BTN, Define.PRODUCT_ID_COINS_10000);
        setListener(coins50000BTN, Define.PRODUCT_ID_COINS_50000);
        setListener(coins100000BTN, Define.PRODUCT_ID_COINS_100000);

        // Not a purchase: this button only opens WrappingActivity from the hosting activity.
        freeCoinsBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WrappingActivity.class);
                activity.startActivity(intent);
            }
        });

    }

    /**
     * The listener captures productId but reads bp when clicked, so it uses the processor from
     * initPurchase even though initUI attaches listeners before bp is assigned.
     */
    private void setListener(Button btn, final String productId) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bp.purchase(getActivity(), productId);
            }
        });
    }

    /**
     * Every preference call made through this helper uses the application context of the stored
     * activity.
     */
    private Context getApplicationContext() {
        return activity.getApplicationContext();
    }

    /**
     * Searches only purchaseView, so it works only after initUI has inflated that view.
     */
    private View findViewById(int id) {
        return purchaseView.findViewById(id);
    }

    private Activity getActivity() {
        return activity;
    }


    /**
     * Only moves views toward the bought state: it hides or disables whatever the stored flags
     * mark as owned and never re-enables anything, so a flag cleared later shows only once the
     * views are rebuilt. The early return covers the one-argument constructor, where no views
     * exist.
     */
    public void updatePacketTV() {
        L.d("purchaseManager updatePacketTV");
        if (packetTV == null || buyProBTN == null)
            return;
        L.d("purchaseManager return");
        // The paid version swaps the packet text and hides the pro button, help text and divider;
        // the coin checks below run either way.
        if (AppPreferences.isPaidVersion(getActivity())) {
            packetTV.setText(R.string.purchase_paid_version);
            buyProBTN.setVisibility(View.GONE);
            helpTV.setVisibility(View.GONE);
            dividerLL.setVisibility(View.GONE);
        }
        // Each pack is checked on its own, so any combination of coin buttons can end up disabled.
        if (AppPreferences.isBought100Coins(getActivity())) {
            disableButton(coins100BTN, R.string.already_bought_100);
            L.d("purchaseManager disable100");
        }
        if (AppPreferences.isBought500Coins(getActivity())) {
            disableButton(coins500BTN, R.string.already_bought_500);
            L.d("purchaseManager disable500");
        }
        if (AppPreferences.isBought1000Coins(getActivity())) {
            disableButton(coins1000BTN, R.string.already_bought_1000);
        }
        if (AppPreferences.isBought5000Coins(getActivity())) {
            disableButton(coins5000BTN, R.string.already_bought_5000);
        }
        if (AppPreferences.isBought10000Coins(getActivity())) {
            disableButton(coins10000BTN, R.string.already_bought_10000);
        }
        if (AppPreferences.isBought50000Coins(getActivity())) {
            disableButton(coins50000BTN, R.string.already_bought_50000);
        }
        if (AppPreferences.isBought100000Coins(getActivity())) {
            disableButton(coins100000BTN, R.string.already_bought_100000);
        }

    }

    /**
     * Replaces the label with an already-bought string, drops alpha to 0.4 so the button looks
     * inactive, and clears both enabled and clickable so taps no longer reach bp.purchase.
     */
    private void disableButton(Button button, int text) {
        button.setText(text);
        button.setAlpha(0.4f);
        button.setEnabled(false);
        button.setClickable(false);
    }

    /**
     * Called from updatePurchase whenever the pro product is owned, so each billing initialization
     * that finds it shows the long success toast again. fragment.onResume is called directly so a
     * registered fragment can redraw for the paid state.
     */
    public void getPaidContent() {
        Toast.makeText(activity, R.string.purchase_order_success, Toast.LENGTH_LONG).show();
        AppPreferences.setPaidVersion(getActivity(), true);
        updatePacketTV();
        if (fragment != null)
            fragment.onResume();
    }
}
