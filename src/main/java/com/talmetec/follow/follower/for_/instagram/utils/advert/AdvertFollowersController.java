/*
 * Builds the follower-count series for the statistics chart. BaseAdvertController.drawGraphic sets
 * historyList and then runs getData, which fills the entries plus the max and min that the axis is
 * scaled from.
 */
package com.talmetec.follow.follower.for_.instagram.utils.advert;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public class AdvertFollowersController extends BaseAdvertController {
    @Override
    public void getData() {
        yVals1 = new ArrayList<>();
        // The max starts at 0, so it never goes below 0, while the min takes the first non-null
        // count and shrinks from there.
        maxFollowers = 0;
        minFollowers = null;

        for (int i = 0; i < historyList.size(); i++) {
            if (historyList.get(i).getFollowersCount() != null) {
                yVals1.add(new Entry(historyList.get(i).getFollowersCount(), i));
                if (historyList.get(i).getFollowersCount() > maxFollowers)
                    maxFollowers = historyList.get(i).getFollowersCount();

                if (minFollowers == null) minFollowers = historyList.get(i).getFollowersCount();
                else if (historyList.get(i).getFollowersCount() < minFollowers) {
                    minFollowers = historyList.get(i).getFollowersCount();
                }
            }
        }

        if (minFollowers == null) minFollowers = 0;
    }
}
