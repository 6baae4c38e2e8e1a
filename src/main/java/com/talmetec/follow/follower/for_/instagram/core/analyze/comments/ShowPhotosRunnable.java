/*
 * Runs on the main-thread handler and passes the follow's finalList, which holds the media the
 * user commented on, to onStepPhotos.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.comments;

class ShowPhotosRunnable implements Runnable {
	final CommentsParser parent;
	
	ShowPhotosRunnable(CommentsParser parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		parent.parent.parent.listener.onStepPhotos(parent.parent.parent.finalList);
	}
}
