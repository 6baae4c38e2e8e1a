/*
 * A variant of OutCommentsManager that reads every page of each follow's media before checking
 * comments. It overrides getMediaById to walk the follows with SlowMediaIdsThreadListener, and it
 * adds fullImages, which runs a paging loop per follow that ends in the inherited getComments.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.comments;

import android.content.Context;

import com.talmetec.follow.follower.for_.instagram.Define;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.utils.PauseRunnable;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class SlowOutCommentsManager extends OutCommentsManager {
	
	/**
	 * A private copy of the delay, because the parent's field is private; both loops built here
	 * use it.
	 */
	private long delay = Define.getDelay();
	
	//get_Media_Ids
	@Override
	public void getMediaById(Context context, OnAnalyticListener onAnalyticListener, Map<String, JSONObject> mapFollows, Integer deep, String userId) {
		String[] keys = mapFollows.keySet().toArray(new String[mapFollows.size()]);
		L.d("get_Likes_mediaId1 = " + keys.length);
		// Built the same way as the parent's loop, but its callback pages through a follow's media
		// instead of reading one page.
		PauseRunnable pauseRunnable = new PauseRunnable(new SlowMediaIdsThreadListener(this, onAnalyticListener, mapFollows, keys, context, userId), delay);
		Thread thread = new Thread(pauseRunnable);
		thread.start();
	}
	
	/**
	 * Starts the paging loop. fullUrl holds the cursors and mediaId collects items across pages.
	 * outerPauseRunnable is the media-ids loop, passed through to the comments stage.
	 */
	public void fullImages(Context context, OnAnalyticListener onAnalyticListener, ArrayList<String> fullUrl, Map<String, JSONObject> mediaId, PauseRunnable outerPauseRunnable, String userId, String id) {
		// Each call starts its own thread. outerPauseRunnable is not resumed here; either the
		// comments stage or FullImagesCallback.failure resumes it.
		PauseRunnable pauseRunnable = new PauseRunnable(new FullImagesThreadListener(this, mediaId, fullUrl, context, onAnalyticListener, userId, outerPauseRunnable, id), delay);
		Thread thread = new Thread(pauseRunnable);
		thread.start();
	}
}
