/*
 * Callbacks an IAnalyzeManager run reports through. AdvertFollowersManager handles only two of
 * them: onStepMap, to collect ids keyed as strings, and onSuccess, to start its check.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public interface OnAnalyticListener {
    void onSuccess();
    void onStep(ArrayList<JSONObject> result);
    void onStepJson(ArrayList<JSONObject> user);
    void onStepMap(Map<String, JSONObject> ids);
    void onStepPhotos(Map<String, ArrayList<JSONObject>> photos);
    void onProgress(double indexUser, double lengthUser);
    void onError();
}
