/*
 * Handles one later page of a follow's media in the slow flow. Items are merged into the shared
 * mediaId map by their id, the page's next_max_id is appended to fullUrl as the cursor for the
 * next onCall, and setResume lets paging continue. If any step throws, the media collected so far
 * go to getComments and the paging loop is finished.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.comments;

import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import org.json.JSONArray;
import org.json.JSONObject;

class FullImagesCallback implements InstagramApi.OnInstaListener {
	final FullImagesThreadListener parent;
	
	FullImagesCallback(FullImagesThreadListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void success(JSONObject jsonObject) {
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject media = jsonArray.getJSONObject(i);
				parent.mediaId.put(media.getString("id"), media);
			}
			L.d("get_Likes_mediaId_size = " + parent.mediaId.size());
			// Read after the items loop, so a last page without next_max_id still has its items
			// stored before the catch runs.
			parent.fullUrl.add(jsonObject.getString("next_max_id"));
			parent.pauseRunnable.setResume();
		} catch (Exception e) {
			// paging ended: check the collected media for comments
			L.d("fullUrl ex " + parent.mediaId.size());
			// outerPauseRunnable, the follows loop, is passed on so the comments stage can resume
			// it when it ends.
			parent.manager.getComments(parent.context, parent.listener, parent.mediaId, parent.userId, parent.outerPauseRunnable, parent.id);
			parent.pauseRunnable.setFinish();
			e.printStackTrace();
		}
	}
	
	@Override
	public void failure() {
		// A failed later page skips this follow, as a failed first page does.
		parent.outerPauseRunnable.setResume();
	}
}
