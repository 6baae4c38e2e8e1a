/*
 * Contract for a background analysis run: runWithContext takes a user id and a count and reports
 * through OnAnalyticListener. AdvertFollowersManager drives NewFollowesManager through it.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze;

import android.content.Context;

import java.util.List;
import java.util.Map;

public interface IAnalyzeManager {

    void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String userPk, Integer followsCount);
    void setStop();
    boolean isStop();
    List<Map<String, Object>> getResult();

}
