/*
 * Runs background refreshes driven by AlarmManager: SetAlarm schedules a broadcast to this
 * receiver every 30 minutes and shows an ongoing notification, and CancelAlarm undoes both. Each
 * broadcast walks the stored Favorite records on a PauseRunnable thread. For each one it fetches
 * media, and for records whose update history has no new follower value it also fetches profile
 * info and a follow list. Realm reads and writes are posted to the main-looper handler. When no
 * statistics row exists for today, it also pages through the user's own media to total likes and
 * comments, and saves them with the follower count as a new AdvertStatistics row.
 */
package com.talmetec.follow.follower.for_.instagram.core.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.talmetec.follow.follower.for_.instagram.Define;
import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.UILApplication;
import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.FollowsManager;
import com.talmetec.follow.follower.for_.instagram.model.AdvertStatistics;
import com.talmetec.follow.follower.for_.instagram.model.Favorite;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.DateHandler;
import com.talmetec.follow.follower.for_.instagram.utils.PauseRunnable;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.MainActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alarm extends BroadcastReceiver {
	/**
	 * Set by each onReceive and read by loadFollows, updateAdvertStatistics, requestGetMedia and
	 * sendMessageReceivePush, so those rely on onReceive having run first.
	 */
	public static Context context;
	Handler handler;
	/**
	 * Opened lazily on the main thread, either by isNeedToUpdateStatistics or by the checkTask
	 * query. It is used by the favorite updates posted to handler and closed in checkTask's
	 * onFinish.
	 */
	Realm realm;
	/**
	 * Running totals filled by the profile request and the requestGetMedia page callbacks, then
	 * written out in getLikesCommentsCount's onFinish. likesCount and commentsCount are reset to
	 * zero at the start of each count.
	 */
	private int commentsCount;
	private int followedCount;
	private int likesCount;
	private int mediaCount;
	/**
	 * Paging cursor for requestGetMedia: null asks for the first page, a stored next_max_id asks
	 * for the page after it, and it returns to null after the last page.
	 */
	private String nextMaxId;


	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"");
		// The lock covers only the calls made directly here; the worker threads and network
		// callbacks they start keep running after release.
		wl.acquire();
		L.d("alarm onReceive");
		// Set before checkTask and the statistics update, whose callbacks read Alarm.context.
		Alarm.context = context;
		UILApplication.context = context;
		// Realm objects and the favorites results are touched only through this main-looper
		// handler, so that work stays on the thread the Realm was opened on.
		handler = new Handler(Looper.getMainLooper());
		checkTask();
		// checkTask has only started its thread at this point, so the favorites walk and the
		// statistics requests proceed side by side.
		if(isNeedToUpdateStatistics()) {
			updateAdvertStatistics();
		}
		wl.release();
	}
	
	public void SetAlarm(final Context context) {
		L.d("SetAlarm");
		handler = new Handler(Looper.getMainLooper());
		// The alarm setup waits 7000 ms (7 s) on the main looper before running.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				AlarmManager am = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
				Intent i = new Intent(context, Alarm.class);
				// CancelAlarm rebuilds this request code 1567 and an intent for this class to find
				// and cancel this alarm.
				PendingIntent pi = PendingIntent.getBroadcast(context, 1567, i, PendingIntent.FLAG_IMMUTABLE);
				// The first firing is immediate; 30 * 60000 ms repeats it every 30 minutes.
				am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
						30 * 60000, pi);
				enableStatusIcon(context);
			}
		}, 7000);

	}

	public void setAlarmGetCoins(final Context context) {
		L.d("setAlarmGetCoins");
		Calendar cur_cal = new GregorianCalendar();
		cur_cal.setTimeInMillis(System.currentTimeMillis());

		// cal keeps today's date and the current seconds and milliseconds, changing only the hour
		// and minute to 17:40.
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.DAY_OF_YEAR, cur_cal.get(Calendar.DAY_OF_YEAR));
		cal.set(Calendar.HOUR_OF_DAY, 17);
		cal.set(Calendar.MINUTE, 40);
		cal.set(Calendar.SECOND, cur_cal.get(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, cur_cal.get(Calendar.MILLISECOND));
		cal.set(Calendar.DATE, cur_cal.get(Calendar.DATE));
		cal.set(Calendar.MONTH, cur_cal.get(Calendar.MONTH));
		cal.set(Calendar.YEAR, cur_cal.get(Calendar.YEAR));

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, Alarm.class);
		// CoinsReceiver also uses request code 1568, but its intent names a different class, so
		// the two pending intents stay separate.
		PendingIntent pi = PendingIntent.getBroadcast(context, 1568, i, 0);
		// Example: at 10:15:23.456 on some day, cal becomes 17:40:23.456 that day, and adding
		// INTERVAL_DAY puts the first firing at 17:40:23.456 the next day, even when 17:40 today
		// is still ahead.
		am.setRepeating(AlarmManager.RTC_WAKEUP,
				cal.getTimeInMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, pi);
	}

	public void CancelAlarm(Context context) {
		Intent intent = new Intent(context, Alarm.class);
		// Must use SetAlarm's request code and target class so it finds the same pending intent to
		// cancel.
		PendingIntent sender = PendingIntent.getBroadcast(context, 1567, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
		disableStatusIcon(context);
	}

	private void enableStatusIcon(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		Notification notif = mBuilder.setContentIntent(contentIntent)
				.setSmallIcon(R.mipmap.ic_launcher_alpha)
				.setTicker(context.getString(R.string.alarm_desc)).setAutoCancel(true)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.alarm_desc))
				.setOngoing(true).build();
		// Assigning replaces every flag the builder set, so auto-cancel is dropped and only the
		// ongoing flag remains.
		notif.flags = Notification.FLAG_ONGOING_EVENT;
		// The id is shared with disableStatusIcon, which removes this notification.
		mNotificationManager.notify(Define.NOTICE_ID, notif);
	}

	private void disableStatusIcon(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(Define.NOTICE_ID);
	}

	private void checkTask() {
		// Each onCall gets an index into favorites, and the requests it issues call setResume from
		// their callbacks. An index past the end calls setFinish, after which onFinish closes the
		// Realm.
		PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
			PauseRunnable pauseRunnable;
			public RealmResults<Favorite> favorites;
			// cleared when a user info request follows, which then resumes the runnable itself
			public boolean isOneRequest;

			@Override
			public void onCreate(PauseRunnable pauseRunnable) {
				this.pauseRunnable = pauseRunnable;
				// Posted so the Realm and its results are made on the main looper. onCall bodies
				// posted later to the same handler run after this one and see favorites set.
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if(realm==null) {
								realm = Realm.getDefaultInstance();
							}
							favorites = realm.where(Favorite.class).findAll();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onCall(final int i) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// An index at or past the size, including an empty favorites list,
							// ends the walk.
							if (i < favorites.size()) {
								final Favorite favorite = favorites.get(i);
								// Set before getMedia so its callback resumes the runnable, unless
								// the user info branch below clears the flag first.
								isOneRequest = true;
								L.d("favorite = "+favorite.getUsername());
								InstagramPrivateApi.getMedia(new InstagramApi.OnInstaListener() {
									@Override
									public void success(final JSONObject jsonObject) {
										// setMedia is posted so the managed favorite is changed on
										// the thread its Realm belongs to, while the resume is
										// called straight from the callback.
										handler.post(new Runnable() {
											@Override
											public void run() {
												favorite.setMedia(jsonObject);
											}
										});
										if (isOneRequest) {
											pauseRunnable.setResume();
										}
									}

									@Override
									public void failure() {
										if (isOneRequest) {
											pauseRunnable.setResume();
										}
									}
								}, ""+favorite.getId(), null);
								// In this branch loadFollows, or a failure path below, resumes the
								// runnable instead of the media callback.
								if (favorite.getHistoryForUpdate().getNewFollowed_by() == null ) {
									L.d("favorite = "+favorite.getUsername()+" with extra");
									isOneRequest = false;
									InstagramPrivateApi.getUserInfo(new InstagramApi.OnInstaListener() {
										@Override
										public void success(final JSONObject jsonObject) {
											handler.post(new Runnable() {
												@Override
												public void run() {
													try {
														// Read again from the live results inside the
														// main-looper runnable for the transaction below.
														Favorite favorite = favorites.get(i);

														JSONObject userObject = jsonObject.getJSONObject("user");
														String profile_picture = userObject.getString("profile_pic_url");
														String username = userObject.getString("username");
														String bio = null;
														if (!userObject.isNull("biography")) {
															bio = userObject.getString("biography");
														}
														String website = null;
														if (!userObject.isNull("external_lynx_url")) {
															website = userObject.getString("external_lynx_url");
														}
														String full_name=null;
														if (!userObject.isNull("full_name")) {
															full_name = userObject.getString("full_name");
														}
														final int followed_by = userObject.getInt("follower_count");
														jsonObject.getJSONObject("user").getInt("media_count");

														// The profile fields are written in one transaction
														// on the main looper, the thread that owns realm.
														realm.beginTransaction();
														favorite.setProfile_picture(profile_picture);
														favorite.setUsername(username);
														favorite.setFull_name(full_name);
														favorite.setFollowed_by(followed_by);
														favorite.setBio(bio);
														favorite.setWebsite(website);
														realm.commitTransaction();
														// loadFollows starts 1000 ms later, with the
														// profile's following_count as its sum argument.
														handler.postDelayed(new Runnable() {
																					@Override
																					public void run() {
																						try {
																							loadFollows(pauseRunnable, favorite, jsonObject.getJSONObject("user").getInt("following_count"));
																						} catch (JSONException e) {
																							// Without a following count the follow list is
																							// skipped, so the runnable is resumed here to move
																							// on.
																							pauseRunnable.setResume();
																							e.printStackTrace();
																						}
																					} }, 1000);
													} catch (JSONException e) {
														pauseRunnable.setResume();
														e.printStackTrace();
													}
													// Only the last favorite, and only in the user info
													// branch, sends the local RECEIVE_PUSH broadcast; it
													// runs whether or not the parsing above failed.
													if(i == (favorites.size() - 1)){
														sendMessageReceivePush();
													}
												}
											});
										}

										@Override
										public void failure() {
											pauseRunnable.setResume();
										}
									}, "" + favorite.getUsername());
								}
							} else {
								pauseRunnable.setFinish();
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onFinish() {
                realm.close();
            }

        });
		Thread thread = new Thread(pauseRunnable);
		thread.start();
	}

	/**
	 * Gathers the favorite's follow list through FollowsManager. Each onStepMap adds its map's
	 * values to followList, and onSuccess posts setFollows with the whole list and resumes the
	 * checkTask walk.
	 */
	final void loadFollows(final PauseRunnable pauseRunnable, final Favorite favorite, int sum) {
		final IAnalyzeManager followsManager = new FollowsManager();
		followsManager.runWithContext(context, new OnAnalyticListener() {
			List<JSONObject> followList = new ArrayList<>();

			@Override
			public void onSuccess() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						favorite.setFollows(followList);
					}
				});
				// Resuming after the setFollows post means the next favorite's onCall body, also
				// posted to handler, runs after the list is stored.
				pauseRunnable.setResume();
			}

			@Override
			public void onError() {
			}

			@Override
			public void onProgress(double indexUser, double lengthUser) {

			}

			@Override
			public void onStep(ArrayList<JSONObject> dataList) {

			}

			@Override
			public void onStepMap(Map<String, JSONObject> dataMap) {
				for (String key : dataMap.keySet()) {
					followList.add(dataMap.get(key));
				}
			}

			@Override
			public void onStepJson(ArrayList<JSONObject> dataList) {

			}

			@Override
			public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {

			}
		}, ""+favorite.getId(), sum);
	}

	/**
	 * Reads the logged-in user's profile by the name in AppPreferences, keeps the media and
	 * follower counts, then starts the paged like and comment count. On failure nothing is saved.
	 */
	public void updateAdvertStatistics(){
		InstagramPrivateApi.getUserInfo(new InstagramApi.OnInstaListener() {
			@Override
			public void success(final JSONObject jsonObject) {
				try {
					JSONObject object = jsonObject.getJSONObject("user");
					mediaCount = object.getInt("media_count");
					followedCount = object.getInt("follower_count");
					getLikesCommentsCount();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void failure() {
			}
		}, AppPreferences.getUserName(context));
	}
	private void getLikesCommentsCount() {
		likesCount = 0;
		commentsCount = 0;
		// Each onCall asks for one media page. requestGetMedia resumes for the next page or a
		// retry, and finishes after the last page or a parse error.
		PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
			private PauseRunnable pauseRunnable;

			@Override
			public void onCreate(PauseRunnable pauseRunnable) {
				this.pauseRunnable = pauseRunnable;
			}

			@Override
			public void onCall(final int i) {
				requestGetMedia(pauseRunnable);
			}

			@Override
			public void onFinish() {
				// Opens its own instance instead of the shared field, since a Realm instance
				// belongs to the thread that opened it, and closes it right after the write.
				Realm realm = Realm.getDefaultInstance();
				realm.executeTransaction(new Realm.Transaction() {
					@Override
					public void execute(Realm realm) {
						// Each run adds a new row rather than updating one;
						// isNeedToUpdateStatistics later reads the last row and its date.
						AdvertStatistics advertStatistics = realm.copyToRealm(new AdvertStatistics());
						advertStatistics.setFollowersCount(followedCount);
						advertStatistics.setLikesCount(likesCount);
						advertStatistics.setDate(System.currentTimeMillis());
						advertStatistics.setCommentsCount(commentsCount);
					}
				});
				realm.close();
				L.d("updateAdvertStatistics followedCount = "+followedCount);
				L.d("updateAdvertStatistics likesCount = "+likesCount);
				L.d("updateAdvertStatistics commentsCount = "+commentsCount);
			}
		}, 15);
		Thread thread = new Thread(pauseRunnable);
		thread.start();
	}

	private void requestGetMedia(final PauseRunnable pauseRunnable) {
		InstagramPrivateApi.getMedia(new InstagramApi.OnInstaListener() {
				@Override
				public void success(final JSONObject json) {
					try {
						L.d("requestGetMedia json = " + json);
						JSONArray jsonArray = json.getJSONArray("items");
						// Example: a first page totalling 3 likes, then items with like_count 10
						// and 5, gives likesCount 18; items missing a count add nothing.
						for (int i = 0; i < jsonArray.length(); i++) {
							final JSONObject object = jsonArray.getJSONObject(i);
							if (object.has("like_count")) {
								likesCount += object.getInt("like_count");
							}
							if (object.has("comment_count")) {
								commentsCount += object.getInt("comment_count");
							}
						}
						if(json.has("next_max_id")) {
							nextMaxId = json.getString("next_max_id");
							pauseRunnable.setResume();
						} else {
							nextMaxId = null;
							pauseRunnable.setFinish();
						}
					} catch (Exception e) {
						L.d("iterator = ex");
						// Asked again, the same page would fail the same way, so paging ends here
						// and the totals counted so far are saved.
						pauseRunnable.setFinish();
						e.printStackTrace();
					}
				}

				@Override
				public void failure() {
					L.d("failure requestGetMedia");
					// nextMaxId is left as it was, so the next call asks for the same page again.
					pauseRunnable.setResume();
				}
			}, AppPreferences.getMyId(context), nextMaxId);
	}

	/**
	 * Returns true when no statistics row exists, or when the last row's date string from
	 * DateHandler.getOnlyDate differs from today's. For example, a row saved late yesterday gives
	 * true just after midnight, while one saved earlier today gives false.
	 */
	private boolean isNeedToUpdateStatistics() {
		if(realm==null) {
			realm = Realm.getDefaultInstance();
		}
		RealmResults<AdvertStatistics> statistics = realm.where(AdvertStatistics.class).findAll();
		L.d("statistics.size() = "+statistics.size());
		if(statistics.size()!=0){
			if(statistics.size() > 0) {
				Date date = new Date(statistics.get(statistics.size()-1).getDate());
				String dateString = DateHandler.getOnlyDate(date);
				String dateStringNow = DateHandler.getOnlyDate(new Date(System.currentTimeMillis()));
				if (!dateString.equals(dateStringNow)) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}


	/**
	 * Sent through LocalBroadcastManager, so only receivers registered in this app for
	 * Define.RECEIVE_PUSH get it, with the extra message set to send.
	 */
	final void sendMessageReceivePush() {
		Intent intent = new Intent(Define.RECEIVE_PUSH);
		intent.putExtra("message", "send");

		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
