/*
 * Handles the first page of one follow's media in the slow flow. Each callback owns a fresh
 * mediaId map and fullUrl list, so every follow pages into its own collections. If the page has a
 * next_max_id, its items and the cursor go to fullImages to fetch the remaining pages. If it has
 * none, the items of this single page go straight to getComments.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.comments;

import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class SlowMediaItemsCallback implements InstagramApi.OnInstaListener {
	final SlowMediaIdsThreadListener parent;
	Map<String, JSONObject> mediaId;
	ArrayList<String> fullUrl;
	final String id;
	
	SlowMediaItemsCallback(SlowMediaIdsThreadListener parent, String id) {
		this.parent = parent;
		this.id = id;
		mediaId = new HashMap<>();
		fullUrl = new ArrayList<>();
	}
	
	@Override
	public void success(JSONObject jsonObject) {
		
		try {
			// The cursor is read before the items, so a missing next_max_id jumps to the catch
			// before anything is stored, and the catch must then collect this page's items itself.
			fullUrl.add(jsonObject.getString("next_max_id"));
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject media = jsonArray.getJSONObject(i);
				mediaId.put(media.getString("id"), media);
			}
			L.d("get_Likes_mediaId_size = " + mediaId.size());
			parent.manager.fullImages(parent.context, parent.listener, fullUrl, mediaId, parent.pauseRunnable, parent.userId, id);
		} catch (Exception e) {
			
			L.d("iterator = ex");
			
			// no further page: collect what this page holds and go straight to the comments
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("items");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject media = jsonArray.getJSONObject(i);
					mediaId.put(media.getString("id"), media);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			// Runs even if reading the items failed, in which case mediaId is empty. The first
			// onCall of the comments loop then reads keys[0] of an empty array and throws, and its
			// catch resumes this follows loop.
			parent.manager.getComments(parent.context, parent.listener, mediaId, parent.userId, parent.pauseRunnable, id);
			
			e.printStackTrace();
		}
	}
	
	@Override
	public void failure() {
		// A failed first page skips the comments stage and calls setResume on the follows loop
		// directly.
		parent.pauseRunnable.setResume();
	}
}
