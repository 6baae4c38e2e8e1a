/*
 * Collects a user's Instagram media, groups the items that carry a location by their latitude and
 * longitude, then reverse-geocodes each distinct pair. runWithContext starts a background
 * PauseRunnable thread that requests the user's first media page. That page's next_url seeds
 * fullImages, which pages through later URLs on a second thread, merging each page into the shared
 * mapLocation. When no next page is found or a page request fails, the listener's onSuccess is
 * called and getLocation walks the collected keys on a third thread, looking up and logging a city
 * for each. setStop raises the isStop flag that the callbacks of these threads check at each step.
 */
package com.talmetec.follow.follower.for_.instagram.old_managers.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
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
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationManager implements IAnalyzeManager {
    /**
     * Counts every media item read by putInMapLocation, with or without a location, and is logged
     * when geocoding finishes.
     */
    int mediaCount;
    protected IAnalyzeManager iAnalyzeManager;
    // Media grouped by their "latitude&longitude" key.
    protected Map<String, ArrayList<JSONObject>> mapLocation = new HashMap<>();
    /**
     * Holds the latest iterator passed to the first-page callback.
     */
    protected int step = 0;
    protected int length = 0;
    protected boolean isStop = false;
    protected Set<String> createdTime;
    private Long date;
    Long finalId;

    public LocationManager() {
        this.mediaCount = 0;
    }

    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String userId, Integer sum) {
        // Returns as soon as the first thread is started; completion is reported later through
        // onAnalyticListener.onSuccess.
        getMediaById(context, onAnalyticListener, userId, sum);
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
        // The grouped media are kept in mapLocation and are not returned here.
        return null;
    }


    public void getMediaById(Context context, OnAnalyticListener onAnalyticListener, String userId, Integer sum) {
        // Long.valueOf throws NumberFormatException for a non-numeric userId before any thread
        // starts.
        finalId = Long.valueOf(userId);
        PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {

            // The listener keeps the runnable handed to onCreate so that onCall can finish or
            // resume it.
            PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(int iterator) {
                step = iterator;
                // When iterator is 1 the runnable is marked finished, and the request below is
                // still sent on that call.
                if (iterator == 1) {
                    pauseRunnable.setFinish();
                }
                try {
                    if (isStop) {
                        pauseRunnable.setFinish();
                    }
                    InstagramApi.requestGetOtherMedia(new InstagramApi.OnInstaListener() {
                        // Holds page URLs in order: fullImages' call i fetches index i, and each
                        // successful page appends the URL of the page after it.
                        ArrayList<String> fullUrl = new ArrayList<>();

                        @Override
                        public void success(JSONObject jsonObject) {
                            try {
                                // next_url is read before the page's data is stored. If pagination
                                // or next_url is missing, the catch below still stores this page
                                // and ends the analysis, as no paging thread is started.
                                fullUrl.add(jsonObject.getJSONObject("pagination").getString("next_url"));
                                JSONArray data = jsonObject.getJSONArray("data");
                                putInMapLocation(data, pauseRunnable);
                                // Paging continues in fullImages on its own thread, which shares
                                // this fullUrl list and mapLocation.
                                fullImages(context, onAnalyticListener, fullUrl, pauseRunnable);
                            } catch (Exception e) {
                                try {
                                    JSONArray data = jsonObject.getJSONArray("data");
                                    putInMapLocation(data, pauseRunnable);
                                } catch (Exception et) {
                                    et.printStackTrace();
                                }
                                // Without a next page, the listener is told the analysis is done
                                // and geocoding starts on what has been collected.
                                onAnalyticListener.onSuccess();
                                getLocation(context, mapLocation);
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void failure() {
                            // A failed first-page request resumes the runnable, so onCall runs
                            // again and retries.
                            pauseRunnable.setResume();
                        }
                    }, context, Long.parseLong(userId));
                    L.d("iterator = " + iterator);
                } catch (Exception e) {
                    pauseRunnable.setFinish();
                    onAnalyticListener.onSuccess();
                    getLocation(context, mapLocation);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {

            }

        });
        Thread pauseRunnableThread = new Thread(pauseRunnable);
        pauseRunnableThread.start();
    }

    /**
     * For each media item whose location is present, builds the key from the location's latitude
     * and longitude strings, for example "40.7&-74.0". It then appends the item to that key's list
     * in mapLocation, or starts a one-item list if the key is new. Items without a location only
     * raise mediaCount.
     */
    final void putInMapLocation(JSONArray data, PauseRunnable pauseRunnable) {
        Map<String, ArrayList<JSONObject>> stepMap = new HashMap<>();
        L.d("mapLocation = data " + data.length() + " " + data.toString());
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject media = data.getJSONObject(i);
                L.d("mapLocation stepMap = media " + i + " " + media);
                // org.json's isNull is true both for a missing key and for a JSON null, so both
                // skip grouping.
                if (!media.isNull("location")) {
                    String latitude = media.getJSONObject("location").getString("latitude");
                    String longitude = media.getJSONObject("location").getString("longitude");
                    L.d("mapLocation = latitude + longitude " + latitude + " " + longitude);
                    ArrayList<JSONObject> photos = new ArrayList<>();
                    photos.add(media);
                    stepMap.put(latitude + '&' + longitude, photos);
                    L.d("mapLocation stepMap = stepMap " + stepMap.size());
                    // An existing key's list is appended in place, so media shot at the same
                    // coordinates end up together.
                    if (!mapLocation.isEmpty() && mapLocation.containsKey(latitude + '&' + longitude)) {
                        ArrayList<JSONObject> addPhoto = new ArrayList<>();
                        addPhoto = mapLocation.get(latitude + '&' + longitude);
                        addPhoto.add(media);
                        mapLocation.put(latitude + '&' + longitude, addPhoto);
                        L.d("mapLocation = addPhoto " + addPhoto.size());
                    } else {
                        mapLocation.put(latitude + '&' + longitude, photos);
                    }
                    if (mapLocation.isEmpty()) {
                        mapLocation.putAll(stepMap);
                    }
                }
                mediaCount++;
                L.d("mapLocation = no location" + mediaCount + " " + mapLocation.size());
            }
        } catch (Exception e) {
            L.d("mapLocation =  ex");
            e.printStackTrace();
        }
    }


    /**
     * Each call fetches fullUrl.get(iterator). On success the page is grouped, its next_url is
     * appended and the runnable is resumed. For example, call 0 reads the first page's next_url
     * and adds the URL that call 1 will read.
     */
    public void fullImages(Context context, OnAnalyticListener onAnalyticListener, ArrayList<String> fullUrl, PauseRunnable finalPauseRunnable) {
        PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            PauseRunnable pauseRunnable;
            @Override
            public void onCreate(PauseRunnable pauseRunnable) {

                this.pauseRunnable = pauseRunnable;
            }
            @Override
            public void onCall(int iterator) {
                L.d("fullUrl " + iterator);
                if (isStop) {
                    pauseRunnable.setFinish();
                }
                InstagramApi.requestByFullURL(new InstagramApi.OnInstaListener() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        try {
                            JSONArray data = jsonObject.getJSONArray("data");
                            putInMapLocation(data, pauseRunnable);
                            // The page is stored before next_url is read, so a last page without
                            // pagination is still kept, and the catch below then ends paging.
                            fullUrl.add(jsonObject.getJSONObject("pagination").getString("next_url"));
                            pauseRunnable.setResume();

                        } catch (Exception e) {
                            // Missing pagination data is how paging ends, reporting completion and
                            // starting geocoding.
                            pauseRunnable.setFinish();
                            onAnalyticListener.onSuccess();
                            getLocation(context, mapLocation);
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void failure() {
                        // A failed page ends paging as the last page does.
                        pauseRunnable.setFinish();
                        onAnalyticListener.onSuccess();
                        getLocation(context, mapLocation);
                    }
                }, context, fullUrl.get(iterator));
            }

            @Override
            public void onFinish() {
            }

        }, 500L);
        Thread pauseRunnableThread = new Thread(pauseRunnable);
        pauseRunnableThread.start();

    }



    /**
     * The key array is copied when the listener is created, so keys added to the map afterwards
     * are not geocoded. Each call handles keys[step].
     */
    public void getLocation(Context context, Map<String, ArrayList<JSONObject>> coordinates) {
        new Thread(new PauseRunnable(new PauseRunnable.OnThreadListener() {
            private PauseRunnable pauseRunnable;
            final String[] keys = coordinates.keySet().toArray(new String[coordinates.size()]);

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }
            @Override
            public void onCall(int step) {
                // With 3 keys, steps 0 to 2 geocode and step 3 finishes. An empty map has length
                // 0, so a step of 0 finishes at once.
                if (step == keys.length){
                    pauseRunnable.setFinish();
                    return;
                }
                if (isStop) {
                    pauseRunnable.setFinish();
                }
                // Only IOException is caught below. A key that does not parse as two doubles throws
                // out of onCall.
                String[] coord = keys[step].split("&");
                double latitude = Double.parseDouble(coord[0]);
                double longitude = Double.parseDouble(coord[1]);
                Geocoder geocoder;
                List<Address> addresses;
                geocoder = new Geocoder(context, Locale.getDefault());
                L.d("location city coordinates = " + latitude + " " + longitude);
                try {
                    // Asks for at most one address; a null or empty result leaves city null, and
                    // the city is only logged.
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    String city = addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
                    L.d("location city = " + city);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Resuming after every key, including failed lookups, lets the next key be
                // processed.
                pauseRunnable.setResume();
            }
            @Override
            public void onFinish() {
                // Logs the total media count once geocoding ends.
                L.d("mapLocation finish" + mediaCount);
            }
        })).start();
    }


}
