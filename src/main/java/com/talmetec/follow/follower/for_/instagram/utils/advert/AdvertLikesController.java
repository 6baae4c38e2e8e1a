/*
 * Builds the like-count series for the statistics chart from historyList, which
 * BaseAdvertController.drawGraphic sets before calling getData, and records the range the vertical
 * axis is padded around.
 */
package com.talmetec.follow.follower.for_.instagram.utils.advert;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public class AdvertLikesController extends BaseAdvertController {
    @Override
    public void getData() {
        yVals1 = new ArrayList<>();
        maxFollowers = 0;
        minFollowers = null;

        for (int i = 0; i < historyList.size(); i++) {
            if (historyList.get(i).getLikesCount() != null) {
                yVals1.add(new Entry(historyList.get(i).getLikesCount(), i));
                if (historyList.get(i).getLikesCount() > maxFollowers) maxFollowers = historyList.get(i).getLikesCount();

                if (minFollowers == null) minFollowers = historyList.get(i).getLikesCount();
                else if (historyList.get(i).getLikesCount() < minFollowers) {
                    minFollowers = historyList.get(i).getLikesCount();
                }
            }
        }

        // With no non-null like counts, both bounds end at 0, so the base class falls back to an
        // axis running from -5 to 5.
        if (minFollowers == null) minFollowers = 0;
    }
}
