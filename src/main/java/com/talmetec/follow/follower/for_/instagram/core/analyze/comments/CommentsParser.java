/*
 * Scans one media's comments for a comment by the analysed user. On a match it adds that media to
 * the follow's shared photos list, stores the list in finalList under followId, and posts
 * ShowPhotosRunnable to the main-thread handler. An empty comments array calls setSleepWhithIBack
 * and returns without setResume. Every other path, a JSON error included, ends with setResume on
 * the comments loop.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.comments;

import android.app.Activity;

import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CommentsParser implements Runnable {
	final CommentsCallback parent;
	final JSONObject jsonObject;
	
	CommentsParser(CommentsCallback parent, JSONObject jsonObject) {
		this.parent = parent;
		this.jsonObject = jsonObject;
	}
	
	@Override
	public void run() {
		JSONArray jsonArray = null;
		try {
			jsonArray = jsonObject.getJSONArray("comments");
			if (jsonArray.length() == 0) {
				L.d("test request block i = " + parent.index);
				// The context must be an Activity here, or the cast throws; that exception is not
				// a JSONException and escapes the catch below.
				parent.parent.pauseRunnable.setSleepWhithIBack((Activity) parent.parent.context);
				return;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				String commenterId = "" + jsonArray.getJSONObject(i).getJSONObject("user").getLong("pk");
				// the analysed user commented on this media
				if (parent.parent.userId.equals(commenterId)) {
					parent.parent.photos.add(parent.parent.mediaId.get(parent.id));
					parent.parent.finalList.put(parent.parent.followId, parent.parent.photos);
					L.d("get_Likes_mediaId = WWWWOOOOOWWWW");
					
					L.d("mapfinalMedia " + parent.parent.followId + " " + parent.parent.finalList.get(parent.parent.followId).size() + " " + parent.parent.finalList.get(parent.parent.followId));
					
					
					parent.parent.manager.handler.post(new ShowPhotosRunnable(this));
					// Stops at the first matching comment, so a media is added once even if the
					// user commented on it several times.
					break;
				}
				
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parent.parent.pauseRunnable.setResume();
	}
}
