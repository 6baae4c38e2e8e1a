/*
 * Walks the follows in the slow flow, in the same way as the fast walk except for its callback.
 * For each index it reports progress and requests the first page of that follow's media.
 * SlowMediaItemsCallback then either pages on through fullImages or goes straight to getComments.
 * Running past the last key throws in keys[iterator], and the catch finishes the loop and calls
 * onSuccess. A stop request finishes the loop without onSuccess.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.comments;

import android.content.Context;

import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.utils.PauseRunnable;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.Map;

import org.json.JSONObject;

class SlowMediaIdsThreadListener implements PauseRunnable.OnThreadListener {
	final SlowOutCommentsManager manager;
	final OnAnalyticListener listener;
	final Map<String, JSONObject> mapFollows;
	final String[] keys;
	final Context context;
	final String userId;
	PauseRunnable pauseRunnable;
	
	SlowMediaIdsThreadListener(SlowOutCommentsManager manager, OnAnalyticListener listener, Map<String, JSONObject> mapFollows, String[] keys, Context context, String userId) {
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
		// step is stored on the manager; for example, index 4 of 12 follows reports onProgress(4,
		// 12).
		manager.step = iterator;
		listener.onProgress(manager.step, mapFollows.size());
		try {
			String id = keys[iterator];
			if (manager.isStop) {
				pauseRunnable.setFinish();
			}else {
				InstagramPrivateApi.getMedia(new SlowMediaItemsCallback(this,  id), id, null);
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
