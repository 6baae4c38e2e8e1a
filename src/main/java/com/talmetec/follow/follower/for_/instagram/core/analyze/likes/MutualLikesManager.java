/*
 * Runs the in-likes analysis and, once it reports success, an OutLikesManager with the same user
 * id and sum, passing their results to one outer listener. The in phase fills listInLiked and
 * mapLikedPeople without forwarding them. The out phase fills listOutLiked, forwards the merged
 * liker map, and compares its photo lists with listInLiked to find ids present in both. Progress
 * from both phases is combined into one value measured against sum. iAnalyzeManager holds the most
 * recently started of the two managers, and setStop forwards to it.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.likes;

import android.content.Context;

import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MutualLikesManager implements IAnalyzeManager {

    private String userId;
    private Integer sum;
    private OnAnalyticListener onAnalyticListener;
    private IAnalyzeManager iAnalyzeManager;
    private Context context;
    /**
     * Static, so these maps are shared by every instance and exposed through the static getters.
     * Each run starts them empty.
     */
    public static Map<String, ArrayList<JSONObject>> listInLiked = new HashMap<>();
    public static Map<String, ArrayList<JSONObject>> listOutLiked = new HashMap<>();
    /**
     * Last scaled progress value of the in phase, used as the base offset for the out phase.
     */
    double step = 0;
    /**
     * Liker id to user JSON, merged from both phases.
     */
    private Map<String, JSONObject> mapLikedPeople = new HashMap<>();
    /**
     * Ids found in both phases with their chosen photo list; entries build up across out-phase
     * steps.
     */
    private  Map<String, ArrayList<JSONObject>> finalList = new HashMap<>();


    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String userId, Integer sum) {
        this.onAnalyticListener = onAnalyticListener;
        this.userId = userId;
        this.sum = sum;
        this.context = context;
        listInLiked.clear();
        listOutLiked.clear();
        getInLikes();

    }

    @Override
    public boolean isStop() {
        return false;
    }

    @Override
    public void setStop() {
        iAnalyzeManager.setStop();
    }

    @Override
    public List<Map<String, Object>> getResult() {
        return null;
    }

    public void getInLikes( ) {
        iAnalyzeManager = new InLikesManager();
        iAnalyzeManager.runWithContext(context, new OnAnalyticListener() {
            @Override
            public void onSuccess() {

                // The out phase starts from the in phase's success callback, so the two phases run
                // one after the other.
                getOutLikes();
            }

            @Override
            public void onStep(ArrayList<JSONObject> listMediaId) {
                L.d("my_final_list " + listMediaId);
            }

            @Override
            public void onStepMap(Map<String, JSONObject> mapLiked) {
                L.d("mapSize " + mapLiked.size());
                mapLikedPeople.putAll(mapLiked);
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> data) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> finalList) {
                // The in phase sends the same cumulative map each time, so putAll just refreshes
                // the entries.
                listInLiked.putAll(finalList);
            }

            @Override
            public void onProgress(double process, double sum) {
                // The in-phase count is divided by 18, so 36 becomes 2.0, and is reported against
                // the outer sum.
                step = process / 18;
                onAnalyticListener.onProgress(step, MutualLikesManager.this.sum);
            }

            @Override
            public void onError() {
                onAnalyticListener.onError();
            }
        }, userId, this.sum);
    }

    public void getOutLikes( ) {
        iAnalyzeManager = new OutLikesManager();

        iAnalyzeManager.runWithContext(context, new OnAnalyticListener() {


            @Override
            public void onSuccess() {
                onAnalyticListener.onSuccess();

            }

            @Override
            public void onStep(ArrayList<JSONObject> listMediaId) {
                L.d("my_final_list " + listMediaId);
            }

            @Override
            public void onStepMap(Map<String, JSONObject> mapLiked) {
                L.d("mapSize " + mapLiked.size());
                mapLikedPeople.putAll(mapLiked);
                // Only the out phase forwards the merged map, so the outer listener sees likers
                // from both phases.
                onAnalyticListener.onStepMap(mapLikedPeople);

            }

            @Override
            public void onStepJson(ArrayList<JSONObject> data) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> finalList) {
                listOutLiked.putAll(finalList);
                // Each out step compares the new photo map with listInLiked and forwards the
                // matches.
                compareLists(finalList);


            }

            @Override
            public void onProgress(double process, double sum) {
                // Out-phase progress is offset by the last in-phase value, so step 2.0 plus 5
                // reports 7.0.
                onAnalyticListener.onProgress(step + process , MutualLikesManager.this.sum);
            }

            @Override
            public void onError() {
                onAnalyticListener.onError();
            }
        }, userId, sum);
    }

    // keeps users present in both lists, with the smaller of their two photo lists
    public void compareLists(Map<String, ArrayList<JSONObject>> finalListOut) {

        for (String key : listInLiked.keySet()) {
            if (finalListOut.containsKey(key)) {
                // When the sizes are equal, the in-liked list is kept.
                if (finalListOut.get(key).size() < listInLiked.get(key).size()) {
                    finalList.put(key, finalListOut.get(key));
                } else {
                    finalList.put(key, listInLiked.get(key));
                }
            }
        }
        L.d("friends = " + finalList.size());

        // The shared finalList object is forwarded, so the listener sees the matches from every
        // compare call so far.
        onAnalyticListener.onStepPhotos(finalList);
    }

    /**
     * These return the static maps themselves, so callers see later changes, including the
     * clearing at the next run.
     */
    public static Map<String, ArrayList<JSONObject>> getResultInLiked() {
        return listInLiked;
    }
    public static Map<String, ArrayList<JSONObject>> getResultOutLiked() {
        return listOutLiked;
    }
}
