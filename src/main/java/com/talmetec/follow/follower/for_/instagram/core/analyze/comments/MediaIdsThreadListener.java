/*
 * Walks the follows found by FollowsManager in the fast flow. For each index it reports progress,
 * then requests the first page of that follow's media and leaves MediaItemsCallback to start the
 * comments stage. keys holds the follow ids, fixed when the loop is built. Reading past the last
 * key throws in keys[iterator], and the catch finishes the loop and calls onSuccess, which is how
 * the whole analysis reports completion.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.comments;

import android.content.Context;

import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.utils.PauseRunnable;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.Map;

import org.json.JSONObject;

class MediaIdsThreadListener implements PauseRunnable.OnThreadListener {
	final OutCommentsManager manager;
	final OnAnalyticListener listener;
	final Map<String, JSONObject> mapFollows;
	final String[] keys;
	final Context context;
	final String userId;
	PauseRunnable pauseRunnable;
	
	MediaIdsThreadListener(OutCommentsManager manager, OnAnalyticListener listener, Map<String, JSONObject> mapFollows, String[] keys, Context context, String userId) {
		this.manager = manager;
		this.listener = listener;
		this.mapFollows = mapFollows;
		this.keys = keys;
		this.context = context;
		this.userId = userId;
	}
	
	@Override
	public void onCreate(PauseRunnable pauseRunnable) {
		this.pauseRunnable = pauseRunnable;
	}
	
	@Override
	public void onCall(int iterator) {
		// Progress is step over the follow count; for example, index 3 of 10 follows reports
		// onProgress(3, 10).
		manager.step = iterator;
		listener.onProgress(manager.step, mapFollows.size());
		try {
			String id = keys[iterator];
			if (manager.isStop) {
				// A stop request finishes the loop without calling onSuccess.
				pauseRunnable.setFinish();
			}else {
				InstagramPrivateApi.getMedia(new MediaItemsCallback(this, id), id, null);
				L.d("iterator = " + iterator);
				if (iterator == keys.length) {
					pauseRunnable.setFinish();
					listener.onSuccess();
				}
			}
		} catch (Exception e) {
			pauseRunnable.setFinish();
			listener.onSuccess();
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFinish() {
	
	}
}
