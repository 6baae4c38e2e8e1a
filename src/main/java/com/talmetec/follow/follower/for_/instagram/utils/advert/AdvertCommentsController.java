/*
 * Builds the comment-count series for the chart that BaseAdvertController.drawGraphic draws after
 * it sets historyList, and records the largest and smallest counts used to set the vertical axis
 * bounds.
 */
package com.talmetec.follow.follower.for_.instagram.utils.advert;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public class AdvertCommentsController extends BaseAdvertController {
    public AdvertCommentsController() {
    }

    @Override
    public void getData() {
        yVals1 = new ArrayList<>();
        maxFollowers = 0;
        minFollowers = null;

        for (int i = 0; i < historyList.size(); i++) {
            if (historyList.get(i).getCommentsCount() != null) {
                // The x index stays the record's position, so a record with a null count leaves a
                // gap while the remaining entries still line up with the date labels.
                yVals1.add(new Entry(historyList.get(i).getCommentsCount(), i));
                if (historyList.get(i).getCommentsCount() > maxFollowers) maxFollowers = historyList.get(i).getCommentsCount();

                if (minFollowers == null) minFollowers = historyList.get(i).getCommentsCount();
                else if (historyList.get(i).getCommentsCount() < minFollowers) {
                    minFollowers = historyList.get(i).getCommentsCount();
                }
            }
        }

        if (minFollowers == null) minFollowers = 0;
    }
}
