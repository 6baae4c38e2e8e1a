/*
 * Walks one follow's media ids and sends a comments request for each media that has comments, with
 * CommentsCallback handling the reply. photos and finalList are shared with every CommentsParser
 * thread started for this follow. When the walk runs out of keys, it resumes the outer follows
 * loop, passed in as outerPauseRunnable, and finishes itself, which chains the comments stage back
 * to the media-ids stage.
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

class CommentsThreadListener implements PauseRunnable.OnThreadListener {
	final OutCommentsManager manager;
	final Map<String, JSONObject> mediaId;
	final String[] keys;
	final Context context;
	final String userId;
	/**
	 * Assigned in onCreate; onCall dereferences it, so onCreate must have run before the first
	 * call.
	 */
	PauseRunnable pauseRunnable;
	
	/**
	 * Created fresh per follow in getComments; parsers append matches to photos and store it in
	 * finalList under followId.
	 */
	final ArrayList<JSONObject> photos;
	final Map<String, ArrayList<JSONObject>> finalList;
	final String followId;
	final OnAnalyticListener listener;
	final PauseRunnable outerPauseRunnable;
	
	CommentsThreadListener(OutCommentsManager manager, Map<String, JSONObject> mediaId, String[] keys, Context context, String userId, ArrayList<JSONObject> photos, Map<String, ArrayList<JSONObject>> finalList, String followId, OnAnalyticListener listener, PauseRunnable outerPauseRunnable) {
		this.manager = manager;
		this.mediaId = mediaId;
		this.keys = keys;
		this.context = context;
		this.userId = userId;
		this.photos = photos;
		this.finalList = finalList;
		this.followId = followId;
		this.listener = listener;
		this.outerPauseRunnable = outerPauseRunnable;
	}
	
	@Override
	public void onCreate(PauseRunnable pauseRunnable) {
		this.pauseRunnable = pauseRunnable;
	}
	
	@Override
	public void onCall(int iterator) {
		try {
			JSONObject media = mediaId.get(keys[iterator]);
			// A media with no comments sends no request and calls setResume at once, so no reply
			// is awaited for it.
			if (media.getInt("comment_count") == 0) {
				pauseRunnable.setResume();
			}else {
				if (manager.isStop) {
					pauseRunnable.setFinish();
				}else {
					String id = keys[iterator];
					L.d("get_Likes_mediaId = " + id + " " + iterator);
					InstagramPrivateApi.getComments(new CommentsCallback(this, iterator, id), id, null);
					if (iterator == keys.length) {
						L.d("pause " + keys.length + " " + iterator);
						
						outerPauseRunnable.setResume();
						
						pauseRunnable.setFinish();
					}
				}
			}
		} catch (Exception e) {
			L.d("ex ");
			outerPauseRunnable.setResume();
			pauseRunnable.setFinish();
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFinish() {
		L.d("ex ");
	}
}
