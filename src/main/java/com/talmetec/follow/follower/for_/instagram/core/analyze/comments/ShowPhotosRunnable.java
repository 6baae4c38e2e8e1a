package com.talmetec.follow.follower.for_.instagram.core.analyze.comments;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posted to the main looper through the manager's handler. It passes the whole finalList, not just
 * the latest match.
 */
class ShowPhotosRunnable implements Runnable {
	final CommentsParser parent;
	
	ShowPhotosRunnable(CommentsParser parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		parent.parent.parent.listener.onStepPhotos((Map<String, ArrayList<JSONObject>>) parent.parent.parent.finalList);
	}
}
