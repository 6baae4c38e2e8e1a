package com.talmetec.follow.follower.for_.instagram.view.activity.advert;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.digital_ocean.DigitalOceanApi;
import com.talmetec.follow.follower.for_.instagram.digital_ocean.ServerEntityBuilder;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;
import com.talmetec.follow.follower.for_.instagram.view.adapters.ExtraOrdersAdaper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Earn coins by rating other users' promoted photos: the app's server hands out one photo at a
 * time (getPhotoTask) to like, dislike, follow or report; below it, the extra orders (follows and
 * video views) to perform, a long press skips one. A follow, the photo's or an order's, follows the
 * account on the photo network before the server is told.
 */
public class WrappingActivity extends BaseActivity {

    /**
     * Grade codes sent to the server for the shown photo: 1 for like, 0 for dislike.
     */
    private static final int GRADE_LIKE = 1;
    private static final int GRADE_DISLIKE = 0;

    private ImageView taskIV;
    private TextView taskTV;
    private View taskButtonsLL;
    private ListView extraOrdersLV;
    private ExtraOrdersAdaper extraOrdersAdaper;
    private String photoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrapping);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        enableHomeUpBack();
        setTitle(R.string.wrapping_title);
        taskIV = findViewById(R.id.taskIV);
        taskTV = findViewById(R.id.taskTV);
        taskButtonsLL = findViewById(R.id.taskButtonsLL);
        extraOrdersLV = findViewById(R.id.extraOrdersLV);
        extraOrdersLV.setEmptyView(findViewById(R.id.extraOrdersEmptyTV));

        findViewById(R.id.likeBTN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerTask(ServerEntityBuilder.addGrade(getActivity(), photoId, GRADE_LIKE), "addGrade");
            }
        });
        findViewById(R.id.dislikeBTN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerTask(ServerEntityBuilder.addGrade(getActivity(), photoId, GRADE_DISLIKE), "addGrade");
            }
        });
        findViewById(R.id.followBTN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoId == null) {
                    return;
                }
                // The id is kept at tap time, so the answer sent after the asynchronous follow
                // names the photo that was followed.
                final String followedPhotoId = photoId;
                // Hidden while the follow runs, so the photo cannot be answered twice. A failed
                // follow shows the buttons again.
                taskButtonsLL.setVisibility(View.GONE);
                // The owner's id is the part of the media id after '_'.
                follow(photoId.substring(photoId.indexOf('_') + 1), new Runnable() {
                    @Override
                    public void run() {
                        answerTask(ServerEntityBuilder.addFollowers(followedPhotoId, getActivity()), "addFollowers");
                    }
                });
            }
        });
        findViewById(R.id.appealBTN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerTask(ServerEntityBuilder.appeal(photoId, getActivity()), "appeal");
            }
        });

        extraOrdersLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final JSONObject order = extraOrdersAdaper.getItem(position);
                // An order with a video link opens it in a viewer, and it is still reported as
                // performed right after.
                String videoUrl = order.optString("video_url", "");
                if (!videoUrl.isEmpty()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
                }
                Runnable perform = new Runnable() {
                    @Override
                    public void run() {
                        answerOrder(ServerEntityBuilder.performExtraOrder(order.optString("_id"), typeOf(order), getActivity()), "performExtraOrder");
                    }
                };
                // A followers order is reported only once the follow has succeeded. A video order
                // is reported at once.
                if (typeOf(order).equals("followers")) {
                    follow(order.optString("user_id"), perform);
                } else {
                    perform.run();
                }
            }
        });
        extraOrdersLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject order = extraOrdersAdaper.getItem(position);
                answerOrder(ServerEntityBuilder.skipExtraOrder(order.optString("_id"), typeOf(order), getActivity()), "skipExtraOrder");
                // Returning true consumes the long press, so the ordinary click does not also
                // perform the skipped order.
                return true;
            }
        });

        loadTask();
        loadExtraOrders();
    }

    /**
     * Any order that carries user_id is a followers order. Every other order counts as video
     * views.
     */
    private String typeOf(JSONObject order) {
        return order.has("user_id") ? "followers" : "video_views";
    }

    /**
     * Follows the account on the photo network, then runs next. requestSetFollow toggles, so an
     * account that is already followed (or asked to be) is left as it is.
     */
    private void follow(final String userId, final Runnable next) {
        final InstagramApi.OnInstaListener followed = new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                next.run();
            }

            @Override
            public void failure() {
                Toast.makeText(getApplicationContext(), R.string.check_internet, Toast.LENGTH_LONG).show();
                // The buttons come back only when a photo is still shown. With no task they stay
                // hidden.
                taskButtonsLL.setVisibility(photoId == null ? View.GONE : View.VISIBLE);
            }
        };
        InstagramApi.requestIsFollow(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                String status = data == null ? "" : data.optString("outgoing_status");
                // These two states skip the toggle, which would otherwise undo the existing follow
                // or request.
                if (status.equals("follows") || status.equals("requested")) {
                    next.run();
                } else {
                    InstagramApi.requestSetFollow(followed, userId);
                }
            }

            @Override
            public void failure() {
                followed.failure();
            }
        }, getActivity(), userId);
    }

    private void loadTask() {
        // Cleared before the request, so no answer can be sent for the previous photo while the
        // next one loads.
        photoId = null;
        taskButtonsLL.setVisibility(View.GONE);
        DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.getPhotoTask(getActivity()), "getPhotoTask", new DigitalOceanApi.OnServerListener() {
            @Override
            public void success(JSONObject json) {
                L.d("getPhotoTask = " + json);
                photoId = json.optString("photo_id", "");
                // An empty or missing photo_id means no task. photoId stays null, so every answer
                // button is ignored.
                if (photoId.isEmpty()) {
                    photoId = null;
                    taskIV.setImageDrawable(null);
                    taskTV.setText(R.string.wrapping_no_task);
                    return;
                }
                taskTV.setText(R.string.wrapping_rate);
                taskButtonsLL.setVisibility(View.VISIBLE);
                String path = json.optString("photo_path_standart", "");
                // Without a path the image view keeps whatever it showed before.
                if (!path.isEmpty()) {
                    Picasso.with(getActivity()).load(path).into(taskIV);
                }
            }

            @Override
            public void failure() {
                // On failure photoId stays null and the buttons stay hidden, so nothing can be
                // answered until the screen reloads.
                taskTV.setText(R.string.check_internet);
            }
        });
    }

    /**
     * Sends the answer for the shown photo, shows the coins it brought and fetches the next photo.
     */
    private void answerTask(Object entity, String method) {
        // Guards the like, dislike and appeal buttons while no photo is shown or one is still
        // loading.
        if (photoId == null) {
            return;
        }
        taskButtonsLL.setVisibility(View.GONE);
        DigitalOceanApi.requestPostAdvert(entity, method, new DigitalOceanApi.OnServerListener() {
            @Override
            public void success(JSONObject json) {
                showCoins(json);
                loadTask();
            }

            @Override
            public void failure() {
                Toast.makeText(getApplicationContext(), R.string.check_internet, Toast.LENGTH_LONG).show();
                // Shows the buttons again, so the same answer can be retried for the same photo.
                taskButtonsLL.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadExtraOrders() {
        DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.getExtraOrders(getActivity()), "getExtraOrders", new DigitalOceanApi.OnServerListener() {
            @Override
            public void success(JSONObject json) {
                // A missing array becomes an empty one, so the adapter always gets both lists.
                JSONArray forFollowers = json.optJSONArray("for_followers");
                JSONArray forVideoViews = json.optJSONArray("for_video_views");
                // Each load replaces the adapter, so the list shows only the orders the server
                // still returns.
                extraOrdersAdaper = new ExtraOrdersAdaper(getActivity(),
                        forFollowers != null ? forFollowers : new JSONArray(),
                        forVideoViews != null ? forVideoViews : new JSONArray());
                extraOrdersLV.setAdapter(extraOrdersAdaper);
            }

            @Override
            public void failure() {
                // On failure the previous list, or the empty view, stays on screen.
                L.d("getExtraOrders failure");
            }
        });
    }

    private void answerOrder(Object entity, String method) {
        DigitalOceanApi.requestPostAdvert(entity, method, new DigitalOceanApi.OnServerListener() {
            @Override
            public void success(JSONObject json) {
                showCoins(json);
                // Reloads the orders, so the performed or skipped order leaves the list once the
                // server drops it.
                loadExtraOrders();
            }

            @Override
            public void failure() {
                Toast.makeText(getApplicationContext(), R.string.check_internet, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showCoins(JSONObject json) {
        // Only replies carrying count_coins show a toast. A non-numeric value is shown as 0.
        if (json.has("count_coins")) {
            int coins = json.optInt("count_coins");
            Toast.makeText(getApplicationContext(), getString(R.string.wrapping_coins, coins), Toast.LENGTH_SHORT).show();
        }
    }
}
