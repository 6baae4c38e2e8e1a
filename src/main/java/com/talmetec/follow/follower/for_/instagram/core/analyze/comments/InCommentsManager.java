/*
 * Finds which accounts commented on which of one user's media and reports the grouping to an
 * OnAnalyticListener. getMyMedia requests the first page of media on a PauseRunnable thread. While
 * a page carries next_max_id, fullImages keeps paging with the stored cursors. The first page
 * without that key sends the collected media to getComments, which walks them and merges each
 * commenter into finalList and mapLiked, instance maps shared by all three stages. Progress is
 * reported as step against sumStep, and the loops finish at a call that sees isStop set by
 * setStop.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.comments;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talmetec.follow.follower.for_.instagram.Define;
import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.utils.PauseRunnable;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InCommentsManager implements IAnalyzeManager
{
	Context context;
	protected IAnalyzeManager iAnalyzeManager;
	/**
	 * Denominator for every onProgress call, set once per run in getMyMedia.
	 */
	int sumStep;
	/**
	 * Commenter user objects keyed by their pk as a string; a later comment by the same user
	 * replaces the stored object.
	 */
	protected Map<String, JSONObject> mapLiked = new HashMap<>();
	String userId;
	protected int step = 0;
	protected int length = 0;
	/**
	 * Commenter pk string mapped to the media objects that user commented on; entries grow across
	 * all media in a run.
	 */
	final Map<String, ArrayList<JSONObject>> finalList = new HashMap<>();
	private long delay = Define.getDelay();
	/**
	 * Media objects keyed by their "id" string, filled page by page through putInMapMediaId; a
	 * repeated id replaces the earlier entry.
	 */
	Map<String, JSONObject> mediaId = new HashMap<>();
	/**
	 * next_max_id cursors in the order pages returned them; fullImages requests the page for the
	 * cursor at its call index.
	 */
	ArrayList<String> fullUrl = new ArrayList<>();
	/**
	 * Bound to the main looper so listener callbacks from the parse thread run on the main thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	protected boolean isStop = false;

	@Override
	public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String userId, Integer sum) {
		this.userId = userId;
		this.context = context;
		getMyMedia(context, onAnalyticListener, userId, sum);
	}

	@Override
	public boolean isStop() {
		return isStop;
	}

	@Override
	public void setStop() {
		isStop = true;
	}

	@Override
	public List<Map<String, Object>> getResult() {
		return null;
	}



	public void getMyMedia(final Context context, final OnAnalyticListener onAnalyticListener, final String userId, final Integer sum) {

		// Integer division, so sum 90 gives 90 / 18 + 90 = 5 + 90 = 95 progress steps.
		sumStep = sum / 18 + sum;

		PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
			PauseRunnable pauseRunnable;

			@Override
			public void onCreate(PauseRunnable pauseRunnable) {
				this.pauseRunnable = pauseRunnable;
			}

			@Override
			public void onCall(int i) {
				try {
					if (isStop) {
						pauseRunnable.setFinish();
					} else {
						// A null cursor asks for the first page. On success the cursor is stored
						// and paging passes to fullImages. If getString throws because the key is
						// absent, this page is the only one, so its items go straight to
						// getComments.
						InstagramPrivateApi.getMedia(new InstagramApi.OnInstaListener() {
							@Override
							public void success(final JSONObject jsonObject) {
								try {
									fullUrl.add(jsonObject.getString("next_max_id"));
									putInMapMediaId(jsonObject);
									L.d("get_Likes_mediaId_size = "+mediaId.size());
									fullImages(context, onAnalyticListener, fullUrl, mediaId, pauseRunnable, sum);
								} catch (Exception ex) {
									L.d("iterator = ex");
									putInMapMediaId(jsonObject);
									getComments(context, onAnalyticListener, mediaId, sum);
									ex.printStackTrace();
								}
							}

							@Override
							public void failure() {
								// A failed first request only resumes this runnable; no error
								// reaches the listener here.
								pauseRunnable.setResume();
							}
						}, userId, null);
						L.d("iterator = "+i);
					}
				} catch (Exception ex) {
					pauseRunnable.setFinish();
					onAnalyticListener.onSuccess();
					ex.printStackTrace();

				}
			}

			@Override
			public void onFinish() {
			}
		}, delay);

		Thread thread = new Thread(pauseRunnable);
		thread.start();
	}

	public void fullImages(final Context context, final OnAnalyticListener onAnalyticListener, final ArrayList<String> fullUrl, final Map<String, JSONObject> mediaId, final PauseRunnable previousRunnable, final int sum) {

		PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
			PauseRunnable pauseRunnable;

			@Override
			public void onCreate(PauseRunnable pauseRunnable) {
				this.pauseRunnable = pauseRunnable;
			}

			@Override
			public void onCall(int i) {
				L.d("fullUrl " + i);
				if (isStop) {
					pauseRunnable.setFinish();
				} else {

					// Paging progress is shown only when sum is at least 20, using the page index
					// as the step.
					if (sum >= 20) {
						step = i;
						onAnalyticListener.onProgress(step, sumStep);
					}

					// Each successful page appends its cursor before resuming, so the list grows
					// by one entry per page fetched.
					InstagramPrivateApi.getMedia(new InstagramApi.OnInstaListener() {
						@Override
						public void success(JSONObject jsonObject) {
							try {
								putInMapMediaId(jsonObject);
								fullUrl.add(jsonObject.getString("next_max_id"));
								pauseRunnable.setResume();
							} catch (Exception ex) {
								// A page without next_max_id is the last one: the full mediaId map
								// goes to getComments and paging stops.
								L.d("fullUrl ex " + mediaId.size());
								getComments(context, onAnalyticListener, mediaId, sum);
								pauseRunnable.setFinish();
								ex.printStackTrace();
							}
						}

						@Override
						public void failure() {
							// Failure reports onError and leaves this runnable unresumed.
							onAnalyticListener.onError();
						}
					}, userId, fullUrl.get(i));
				}
			}

			@Override
			public void onFinish() {
			}
		}, delay);
		Thread thread = new Thread(pauseRunnable);
		thread.start();
	}

	public void getComments(final Context context, final OnAnalyticListener onAnalyticListener, final Map<String, JSONObject> mediaId, final int sum) {
		// Snapshot of the ids, so call index i addresses a fixed order; media added to the map
		// afterwards are not walked.
		final String[] keys = mediaId.keySet().toArray(new String[mediaId.size()]);


		L.d("get_Likes_mediaId = " + keys.length);

		L.d("test request start");

		PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
			PauseRunnable pauseRunnable;

			@Override
			public void onCreate(PauseRunnable pauseRunnable) {
				this.pauseRunnable = pauseRunnable;
			}

			@Override
			public void onCall(int i) {
				// step carries on from where paging left it, so progress keeps counting toward
				// sumStep.
				step++;
				onAnalyticListener.onProgress(step, sumStep);

				try {
					// Posts with zero comments are skipped without a request. An index past the
					// last key, or a missing comment_count, throws here, and the outer catch ends
					// the walk with onSuccess.
					if (mediaId.get(keys[i]).getInt("comment_count") == 0) {
						pauseRunnable.setResume();
					} else {
						if (isStop) {
							pauseRunnable.setFinish();
						} else {
							final String id = keys[i];
							L.d("get_Likes_mediaId = " + keys[i]+ " "+i);
							InstagramPrivateApi.getComments(new InstagramApi.OnInstaListener() {
								@Override
								public void success(JSONObject jsonObject) {
									final Map<String, ArrayList<JSONObject>> stepMap = new HashMap<>();
									try {
										final JSONArray data = jsonObject.getJSONArray("comments");
										if (data.length() == 0) {
											L.d("test request block i = "+i);
											// An empty comments array puts the runnable to sleep
											// through setSleepWhithIBack, which needs context to
											// be an Activity; otherwise the cast throws and the
											// exception is only logged.
											pauseRunnable.setSleepWhithIBack((Activity) context);
										} else {
											// Parsing runs off the request callback, and the
											// listener is then reached on the main looper through
											// the handler. The next media waits for the parse, so
											// only one thread fills the maps.
											Thread thread = new Thread(new Runnable() {
												@Override
												public void run() {
													try {
														for (int i=0;i<data.length(); i++) {

															ArrayList<JSONObject> photos = new ArrayList<>();
															photos.add(mediaId.get(id));

															// The commenter's numeric pk becomes the map key,
															// e.g. pk 123 gives "123".
															String key = ""+data.getJSONObject(i).getJSONObject("user").getLong("pk");
															stepMap.put(key, photos);

															mapLiked.put(key, data.getJSONObject(i).getJSONObject("user"));

															// A user already present gets this post appended;
															// two comments by one user on one post therefore
															// list that post twice.
															if(!finalList.isEmpty() && finalList.containsKey(key)){

																ArrayList<JSONObject> photoOld = finalList.get(key);
																photoOld.add(mediaId.get(id));
																finalList.put(key, photoOld);
															}else {
																finalList.put(key, photos);
															}
														}

														if(finalList.isEmpty()){
															finalList.putAll(stepMap);
														}

														// The owner's own comments are dropped, matched by
														// userId as a string key.
														if(finalList.containsKey(userId))
															finalList.remove(userId);

														// The listener receives the same map instances that
														// later parses keep updating.
														handler.post(new Runnable() {
															@Override
															public void run() {
																onAnalyticListener.onStepPhotos(finalList);
																onAnalyticListener.onStepMap(mapLiked);
															}
														});
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});
											thread.start();
											thread.join();
											pauseRunnable.setResume();
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}

								@Override
								public void failure() {
									pauseRunnable.setResume();
								}
							}, id, null);

							if (i == keys.length) {
								onAnalyticListener.onSuccess();
								pauseRunnable.setFinish();
							}
						}
					}
				} catch (Exception ex) {
					onAnalyticListener.onSuccess();
					pauseRunnable.setFinish();
					ex.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				L.d("ex ");
			}
		});
		Thread thread = new Thread(pauseRunnable);
		thread.start();
	}

	/**
	 * Adds each entry of the "items" array under its "id". A missing array or a malformed entry is
	 * logged and stops the fill, but entries added before it stay in the map.
	 */
	public void putInMapMediaId(JSONObject jsonObject) {
		try {
			JSONArray data = jsonObject.getJSONArray("items");
			for (int i = 0; i < data.length(); i++) {
				JSONObject media = data.getJSONObject(i);
				mediaId.put(media.getString("id"), media);
			}
		} catch (Exception et) {
			et.printStackTrace();
		}
	}
}
