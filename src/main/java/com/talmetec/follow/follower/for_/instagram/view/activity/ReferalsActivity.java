/*
 * Lets the user share an invitation text carrying their own id and shows the coins earned from
 * referrals. onCreate builds the layout and toolbar, wires the share button to an ACTION_SEND
 * chooser, and asks the server for the referral coin count; the label is filled in and made
 * visible only when the reply holds a positive count.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.digital_ocean.DigitalOceanApi;
import com.talmetec.follow.follower.for_.instagram.digital_ocean.ServerEntityBuilder;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.DeclensionManager;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;
import com.virgo.VirgoX;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferalsActivity extends BaseActivity {

    private Button shareBTN;
    private TextView friendsTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referals);
        VirgoX.loadAndshow(this, "las_activity_referals");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        enableHomeUpBack();

        shareBTN = (Button) findViewById(R.id.shareBTN);
        friendsTV = (TextView) findViewById(R.id.friendsTV);
        shareBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the register_with_promo string, a space, the id from
                // AppPreferences.getMyId and the app's store link, so the recipient receives the
                // sender's id with the link.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.register_with_promo) + " " +
                                AppPreferences.getMyId(getApplicationContext()) + " https://play.google.com/store/apps/details?id=com.talmetec.follow.follower.for.instagram");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sample image");
                // A wildcard type together with the chooser lets any app that accepts ACTION_SEND
                // appear in the list.
                sendIntent.setType("*/*");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.send_with)));
            }
        });

        DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.getMyReferals(getApplicationContext()), "getMyReferalsCoins", new DigitalOceanApi.OnServerListener() {
            @Override
            public void success(JSONObject jsonObject) {
                try {
                    // Only a positive referals_coins value changes the label; 0 or less leaves
                    // friendsTV as the layout set it, and a missing or non-integer field throws
                    // JSONException, which is printed and otherwise ignored.
                    if (jsonObject.getInt("referals_coins") > 0) {
                        // The count and three word forms from the coin, coin_2 and coin_5
                        // resources go to DeclensionManager.declension, whose result is appended
                        // after the received string and a space.
                        friendsTV.setText(getString(R.string.received) + " " +
                                DeclensionManager.declension(
                                        jsonObject.getInt("referals_coins"),
                                        getString(R.string.coin),
                                        getString(R.string.coin_2),
                                        getString(R.string.coin_5)));
                        friendsTV.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure() {

            }
        });


    }
}
