/*
 * Pages through one follow's media in the slow flow. Each onCall requests the page whose cursor is
 * at fullUrl[iterator], and FullImagesCallback appends the next cursor, so the list stays one step
 * ahead of the index. mediaId gathers items across all pages and goes to getComments, together
 * with outerPauseRunnable, once paging stops.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.comments;

import android.content.Context;

import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.utils.PauseRunnable;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

class FullImagesThreadListener implements PauseRunnable.OnThreadListener {
	final SlowOutCommentsManager manager;
	final Map<String, JSONObject> mediaId;
	/**
	 * Starts with the cursor taken from the first page, so index 0 fetches the second page. After
	 * page 2 arrives it holds two cursors, and onCall(1) fetches page 3.
	 */
	final ArrayList<String> fullUrl;
	final Context context;
	final OnAnalyticListener listener;
	final String userId;
	final PauseRunnable outerPauseRunnable;
	final String id;
	PauseRunnable pauseRunnable;
	
	FullImagesThreadListener(SlowOutCommentsManager manager, Map<String, JSONObject> mediaId, ArrayList<String> fullUrl, Context context, OnAnalyticListener listener, String userId, PauseRunnable outerPauseRunnable, String id) {
		this.manager = manager;
		this.mediaId = mediaId;
		this.fullUrl = fullUrl;
		this.context = context;
		this.listener = listener;
		this.userId = userId;
		this.outerPauseRunnable = outerPauseRunnable;
		this.id = id;
	}
	
	@Override
	public void onCreate(PauseRunnable pauseRunnable) {
		this.pauseRunnable = pauseRunnable;
	}
	
	@Override
	public void onCall(int iterator) {
		L.d("fullUrl " + iterator);
		if (manager.isStop) {
			// A stop request finishes paging without calling getComments and without resuming the
			// outer follows loop.
			pauseRunnable.setFinish();
		}else {
			// fetch the next page of media using the cursor collected so far
			InstagramPrivateApi.getMedia(new FullImagesCallback(this), id, fullUrl.get(iterator));
		}
	}
	
	@Override
	public void onFinish() {
	
	}
}
