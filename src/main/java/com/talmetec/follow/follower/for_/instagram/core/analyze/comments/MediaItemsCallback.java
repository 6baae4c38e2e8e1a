/*
 * Takes the first page of one follow's media in the fast flow. It maps each item by its id into a
 * fresh manager.mediaId and starts getComments, passing this follows loop's pauseRunnable as the
 * one to resume. A failed request or an unreadable reply calls setResume on the follows loop
 * instead, so no comments stage runs for that follow.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.comments;

import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class MediaItemsCallback implements InstagramApi.OnInstaListener {
	final MediaIdsThreadListener parent;
	final String id;
	
	MediaItemsCallback(MediaIdsThreadListener parent, String id) {
		this.parent = parent;
		this.id = id;
	}
	
	@Override
	public void success(JSONObject jsonObject) {
		try {
			// A new map per reply replaces the manager's field, so it holds only the current
			// follow's media. Only this first page is read; next_max_id is ignored.
			parent.manager.mediaId = new HashMap<>();
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject media = jsonArray.getJSONObject(i);
				parent.manager.mediaId.put(media.getString("id"), media);
			}
			L.d("get_Likes_mediaId_size = " + parent.manager.mediaId.size());
			parent.manager.getComments(parent.context, parent.listener, parent.manager.mediaId, parent.userId, parent.pauseRunnable, id);
		} catch (Exception e) {
			parent.pauseRunnable.setResume();
			e.printStackTrace();
		}
	}
	
	@Override
	public void failure() {
		parent.pauseRunnable.setResume();
	}
}
