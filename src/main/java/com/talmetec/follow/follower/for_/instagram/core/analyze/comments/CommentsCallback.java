/*
 * Handles the reply to one media's comments request: a success is parsed on a new thread by
 * CommentsParser, while a failure calls setResume on the comments loop without parsing anything.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.comments;

import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;

import org.json.JSONObject;

class CommentsCallback implements InstagramApi.OnInstaListener {
	final CommentsThreadListener parent;
	/**
	 * index is this media's position in the comments loop, and id is its key in the shared mediaId
	 * map.
	 */
	final int index;
	final String id;
	
	CommentsCallback(CommentsThreadListener parent, int index, String id) {
		this.parent = parent;
		this.index = index;
		this.id = id;
	}
	
	@Override
	public void success(JSONObject jsonObject) {
		new Thread(new CommentsParser(this, jsonObject)).start();
	}
	
	@Override
	public void failure() {
		parent.pauseRunnable.setResume();
	}
}
