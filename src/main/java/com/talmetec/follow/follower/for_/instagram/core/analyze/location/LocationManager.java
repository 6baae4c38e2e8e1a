/*
 * Collects a user's media page by page through InstagramPrivateApi, groups located photos by
 * rounded coordinates, then reverse-geocodes each group into a city name. getMyMedia fetches the
 * first page and hands its cursor to fullImages, which keeps paging on its own PauseRunnable
 * thread until a page lacks "next_max_id". Both loops store photos through putInMap into the
 * shared fullCoordiantes map. When paging ends with at least one group, getLocation walks the
 * group keys, merges photos into finalList by city and reports through onStepPhotos before
 * onSuccess. A maintainer must keep this order: groups are complete before geocoding reads them.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.talmetec.follow.follower.for_.instagram.Define;
import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.utils.PauseRunnable;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results are delivered only through the OnAnalyticListener callbacks, so each instance holds
 * state for one analysis run.
 */
public class LocationManager implements IAnalyzeManager {

    protected IAnalyzeManager iAnalyzeManager;
    /**
     * Pause interval passed to both paging loops; the geocoding loop is built without one.
     */
    private long delay = Define.getDelay();
    /**
     * Running progress count, raised by 18 per fetched page in fullImages and never reset, so
     * reusing an instance keeps counting from the old total.
     */
    protected int step = 0;
    protected int length = 0;
    /**
     * Total given to onProgress as the upper bound, copied from sum when getMyMedia starts.
     */
    int sumStep;
    /**
     * City name to photos, filled in getLocation and passed whole to onStepPhotos after each city
     * match.
     */
    final Map<String, ArrayList<JSONObject>> finalList = new HashMap<>();
    /**
     * Coordinate key such as "40.7&-74." to every located photo sharing it, shared by both paging
     * loops and read by getLocation.
     */
    Map<String, ArrayList<JSONObject>> fullCoordiantes = new HashMap<>();

    /**
     * Set by setStop and checked at the start of each first-page call and each geocoding step.
     */
    protected boolean isStop = false;

    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String userId, Integer sum) {
        getMyMedia(context, onAnalyticListener, userId, sum);
    }

    @Override
    public boolean isStop() {
        return isStop;
    }

    @Override
    public void setStop() {
        this.isStop = true;
    }

    @Override
    public List<Map<String, Object>> getResult() {
        // Always null here; callers get the grouped photos from onStepPhotos instead.
        return null;
    }

    /**
     * Starts the first-page fetch on a new thread; the method returns at once and all results
     * arrive later on the listener.
     */
    public void getMyMedia(Context context, OnAnalyticListener onAnalyticListener, String userId, Integer sum) {
        this.sumStep = sum;
        final PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable myThread) {
                // Keeps the owning runnable so the callbacks below can resume or finish it.
                this.pauseRunnable = myThread;
            }

            @Override
            public void onCall(int i) {
                try {
                    if (isStop) {
                        pauseRunnable.setFinish();
                    } else {
                        final Map<String, JSONObject> mediaId = new HashMap<>();
                        final ArrayList<String> fullUrl = new ArrayList<>();
                        // A null cursor asks for the first page of the user's media.
                        InstagramPrivateApi.getMedia(new InstagramApi.OnInstaListener() {
                            @Override
                            public void success(JSONObject response) {
                                try {
                                    // Reading the cursor first means a last page, which has none,
                                    // throws and is stored by the catch instead.
                                    fullUrl.add(response.getString("next_max_id"));
                                    putInMap(response, onAnalyticListener, context);
                                    // Paging continues on a second runnable that starts from this
                                    // cursor.
                                    fullImages(context, onAnalyticListener, fullUrl, mediaId, pauseRunnable, sum, userId);

                                } catch (Exception e) {
                                    L.d("iterator = ex");
                                    putInMap(response, onAnalyticListener, context);
                                    pauseRunnable.setFinish();
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failure() {
                                // A failed first page resumes this loop rather than ending it or
                                // reporting an error.
                                pauseRunnable.setResume();
                            }
                        }, userId, null);
                        L.d("iterator = " + i);
                    }
                } catch (Exception e) {
                    // Any other exception ends the loop and still reports success, with no
                    // geocoding step.
                    pauseRunnable.setFinish();
                    onAnalyticListener.onSuccess();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // With located media, success comes when their places have been looked up.
                if (fullCoordiantes.size() != 0) {
                    getLocation(context, fullCoordiantes, onAnalyticListener);
                    L.d("finalList_size = " + fullCoordiantes.size() + " " + fullCoordiantes.keySet());
                } else {
                    onAnalyticListener.onSuccess();
                }
            }
        }, delay);
        // The runnable drives onCall on its own thread, so listener callbacks never run on the
        // caller's thread.
        Thread thread = new Thread(pauseRunnable);
        thread.start();
    }

    /**
     * Fetches later pages one per onCall index, using fullUrl as the list of cursors in fetch
     * order; mediaId and previousRunnable are not read here.
     */
    public void fullImages(Context context, OnAnalyticListener onAnalyticListener, ArrayList<String> fullUrl, Map<String, JSONObject> mediaId, PauseRunnable previousRunnable, int sum, String userId) {

        final PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable myThread) {
                this.pauseRunnable = myThread;
            }

            @Override
            public void onCall(final int i) {
                L.d("fullUrl " + i);
                // Progress only moves when sum is at least 18; for example sum 90 gives 18, 36, 54
                // and so on per page.
                if (sum >= 18) {
                    step = step + 18;
                    onAnalyticListener.onProgress(step, sumStep);
                    L.d("process = " + step + " " + sumStep);
                }
                InstagramPrivateApi.getMedia(new InstagramApi.OnInstaListener() {
                    @Override
                    public void success(JSONObject response) {
                        try {
                            // Each successful page appends the next cursor before resuming, so
                            // fullUrl has an entry for the next index. The cursor is read before
                            // the page is stored: a page without one is stored by the catch alone,
                            // which ends the loop.
                            fullUrl.add(response.getString("next_max_id"));
                            putInMap(response, onAnalyticListener, context);
                            pauseRunnable.setResume();
                        } catch (Exception e) {
                            L.d("fullUrl ex ");
                            putInMap(response, onAnalyticListener, context);
                            pauseRunnable.setFinish();
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void failure() {
                        // A failed page reports onError but neither resumes nor finishes this
                        // loop.
                        onAnalyticListener.onError();
                    }
                }, userId, fullUrl.get(i));
            }

            @Override
            public void onFinish() {
                // With located media, success comes when their places have been looked up.
                if (fullCoordiantes.size() != 0) {
                    getLocation(context, fullCoordiantes, onAnalyticListener);
                    L.d("finalList_size = " + fullCoordiantes.size() + " " + fullCoordiantes.keySet());
                } else {
                    onAnalyticListener.onSuccess();
                }
            }
        }, delay);
        Thread thread = new Thread(pauseRunnable);
        thread.start();
    }

    /**
     * Adds every item with non-empty lat and lng strings to fullCoordiantes under its rounded key;
     * items without a location are skipped.
     */
    public void putInMap(JSONObject jsonObject, OnAnalyticListener onAnalyticListener, Context context) {
        Map<String, ArrayList<JSONObject>> stepMap = new HashMap<>();
        try {
            JSONArray data = jsonObject.getJSONArray("items");
            L.d("data.length = " + data.length());
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                if (item.has("location") && !item.getJSONObject("location").getString("lng").equals("") && !item.getJSONObject("location").getString("lat").equals("")) {
                    final ArrayList<JSONObject> firstPhoto = new ArrayList<>();
                    firstPhoto.add(item);

                    String lat = item.getJSONObject("location").getString("lat");
                    String lon = item.getJSONObject("location").getString("lng");
                    // Photos are grouped by the first four characters of each coordinate
                    String key = lat.substring(0, 4) + "&" + lon.substring(0, 4);
                    stepMap.put(key, firstPhoto);

                    // With lat "40.7128" and lng "-74.0060" the key is "40.7&-74.", so nearby
                    // photos fall into one group; a known key grows its list, a new key gets a
                    // one-item list.
                    if (!fullCoordiantes.isEmpty() && fullCoordiantes.containsKey(key)) {
                        final ArrayList<JSONObject> addPhoto = fullCoordiantes.get(key);
                        addPhoto.add(item);
                        fullCoordiantes.put(key, addPhoto);
                        L.d("get_Likes_mediaId = addPhoto " + addPhoto.size());
                    } else {
                        fullCoordiantes.put(key, firstPhoto);
                    }
                }
            }
        } catch (JSONException e) {
            // A page whose "items" can't be read stops here, but items already stored from earlier
            // in the page stay in the map.
            L.d("get_Likes2 EX");
            e.printStackTrace();
        }
    }


    /**
     * Reverse-geocodes one coordinate key per onCall step, then reports success once every key has
     * been visited.
     */
    public void getLocation(Context context, Map<String, ArrayList<JSONObject>> coordinates, OnAnalyticListener onAnalyticListener) {

        final PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            // Snapshot of the keys taken when the runnable is built, so each onCall index maps to
            // one fixed key.
            private final String[] keys = coordinates.keySet().toArray(new String[coordinates.size()]);
            private PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable myThread) {
                this.pauseRunnable = myThread;
            }

            @Override
            public void onCall(final int i) {
                // An index equal to the key count means every group has been handled.
                if (i == keys.length) {
                    pauseRunnable.setFinish();
                } else {
                    if (isStop) {
                        pauseRunnable.setFinish();
                    }
                    // Splitting the key rebuilds the rounded coordinates, for example "40.7&-74."
                    // gives 40.7 and -74.0.
                    String[] parts = keys[i].split("&");
                    double latitude = Double.parseDouble(parts[0]);
                    double longitude = Double.parseDouble(parts[1]);
                    // English locale makes city names come back in English, so matching names
                    // merge into one finalList entry.
                    Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
                    List<Address> addresses;
                    L.d("location city coordinates = " + latitude + " " + longitude);
                    try {
                        // At most one address is asked for; an IOException skips this key but the
                        // loop still resumes below.
                        addresses = geocoder.getFromLocation(latitude, longitude, 1);
                        String cityName = "";
                        if (!addresses.isEmpty()) {
                            // Locality is preferred, falling back to the admin area when the
                            // address has no locality.
                            cityName = addresses.get(0).getLocality();

                            if (cityName == null) {
                                cityName = addresses.get(0).getAdminArea();
                            }
                        }

                        L.d("location city = " + cityName);

                        // Keys with no address or a blank name add nothing and send no update.
                        if (cityName != null && !cityName.equals("")) {

                            if (finalList.get(cityName) != null) {
                                finalList.get(cityName).addAll(fullCoordiantes.get(keys[i]));
                            } else {
                                // The group's own list is stored, not a copy, so a later addAll
                                // for this city also grows that list inside fullCoordiantes.
                                finalList.put(cityName, fullCoordiantes.get(keys[i]));
                            }
                            // The whole map is sent each time, so listeners see the running total
                            // rather than only the new city.
                            onAnalyticListener.onStepPhotos(finalList);

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Every key, matched or not, advances the loop to the next index.
                    pauseRunnable.setResume();

                }
            }

            @Override
            public void onFinish() {
                // Success is reported only after the walk over the keys ends.
                onAnalyticListener.onSuccess();
            }
        });
        Thread thread = new Thread(pauseRunnable);
        thread.start();
    }

}
