/*
 * Lists stored unfollower records from a RealmResults in a ListView, one row per record with
 * username, full name and a rounded avatar. Each row picks a follow or unfollow look for its
 * button by checking whether the record's id, as a string, is a key in currentFollows, and then
 * hides that button. Tapping the row content opens UserActivity for that user. The two
 * button-state methods call each other through the InstagramApi.requestSetFollow callbacks, so
 * each successful request flips the button to the opposite state.
 */
package com.talmetec.follow.follower.for_.instagram.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.model.MyUnFollowers;
import com.talmetec.follow.follower.for_.instagram.utils.PicassoCrutch;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.UserActivity;
import com.makeramen.RoundedImageView;

import io.realm.RealmResults;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUnfollowersAdapter extends BaseAdapter {

    /**
     * Serves as the context for inflating views and loading drawables, and it starts UserActivity.
     * lInflater is set only when it is non-null.
     */
    private Activity activity;
    private LayoutInflater lInflater;
    private RealmResults<MyUnFollowers> myUnFollowerses;
    /**
     * Keys are user ids as strings. getView reads this map without a null check, so it must be
     * non-null.
     */
    private Map<String, JSONObject> currentFollows;

    public MyUnfollowersAdapter(RealmResults<MyUnFollowers> follows, Activity activity, Map<String, JSONObject> currentFollows) {
        this.activity = activity;
        this.myUnFollowerses = follows;
        this.currentFollows = currentFollows;

        if (activity != null) {
            lInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


    }

    // кол-во элементов
    @Override
    public int getCount() {
        int size = 0;
        try {
            // A failure while reading the size, such as a null result set, is printed and counted
            // as an empty list.
            size = myUnFollowerses.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    // элемент по позиции
    @Override
    public MyUnFollowers getItem(int position) {
        return myUnFollowerses.get(position);

    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        return position;
    }

    // пункт списка
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        ViewHolder viewHolder;
        // A recycled row reuses the ViewHolder from its tag. New rows are inflated against parent
        // without being attached to it.
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.my_unfollowers_item, parent, false);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.nameTV.setText(myUnFollowerses.get(position).getUsername());
        viewHolder.textTV.setText(myUnFollowerses.get(position).getFull_name());
        // The placeholder is set first, so a recycled row does not keep the previous user's avatar
        // while the new one loads.
        viewHolder.avatarIV.setImageResource(R.drawable.ic_account_box_56dp);

        PicassoCrutch.loadRoundedImage(activity, myUnFollowerses.get(position).getProfile_picture(), viewHolder.avatarIV);



        L.d("currentFollows = " + currentFollows.size() + " id = ");
        // getId() + "" turns the id into the string form used as map keys. A match means the user
        // is currently followed, so the button offers unfollow.
        if (currentFollows.keySet().contains(myUnFollowerses.get(position).getId() + "")) {
            setButtonUnfollow(viewHolder, position);
        } else {
            setButtonFollow(viewHolder, position);
        }
        

        // The button is set up above and then hidden for every row. Its look and listener only
        // show if its visibility is changed.
        viewHolder.unfollowBTN.setVisibility(View.GONE);

        viewHolder.contentLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is bound, and the item is read again through
                // getItem when the click happens.
                Intent intent = new Intent(activity, UserActivity.class);
                intent.putExtra("USER_ID", "" + getItem(position).getId());
                intent.putExtra("USER_NAME", "" + getItem(position).getUsername());

                activity.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Maps data.outgoing_status from a user JSON: "follows" or "requested" give the unfollow
     * state, and any other value gives the follow state. A missing field raises JSONException,
     * which is printed and leaves the button as it was.
     */
    private void updateStateSubscribeBTN(final JSONObject user, final ViewHolder viewHolder, final int position) {
        try {
            String outgoing_status = user.getJSONObject("data").getString("outgoing_status");

            if (outgoing_status.equals("follows")) {
                setButtonUnfollow(viewHolder, position);
            } else if (outgoing_status.equals("requested")) {
                setButtonUnfollow(viewHolder, position);
            } else {
                setButtonFollow(viewHolder, position);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces the button's click listener, so only the latest state's action runs. A
     * click sends requestSetFollow with the record's id. Success switches to the unfollow state;
     * failure is only logged and the button stays as it is.
     */
    private void setButtonFollow(final ViewHolder viewHolder, final int position) {
        setBackgroundInView(viewHolder.unfollowBTN, ContextCompat.getDrawable(activity, R.drawable.button_stroke));
        viewHolder.unfollowBTN.setTextColor(ContextCompat.getColor(activity, R.color.white));
        viewHolder.unfollowBTN.setText(R.string.follow);
        viewHolder.unfollowBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InstagramApi.requestSetFollow(new InstagramApi.OnInstaListener() {
                    @Override
                    public void success(JSONObject user) {

                        setButtonUnfollow(viewHolder, position);
                    }

                    @Override
                    public void failure() {
                        L.d("failure");
                    }
                }, myUnFollowerses.get(position).getId() + "");

            }
        });
    }

    /**
     * Mirror of setButtonFollow with the filled background and unfollow text. It also calls
     * requestSetFollow, and success switches back to the follow state.
     */
    private void setButtonUnfollow(final ViewHolder viewHolder, final int position) {
        setBackgroundInView(viewHolder.unfollowBTN, ContextCompat.getDrawable(activity, R.drawable.blue_button_stroke_back));
        viewHolder.unfollowBTN.setTextColor(ContextCompat.getColor(activity, R.color.white));
        viewHolder.unfollowBTN.setText(R.string.unfollow);
        viewHolder.unfollowBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InstagramApi.requestSetFollow(new InstagramApi.OnInstaListener() {
                    @Override
                    public void success(JSONObject user) {
                        setButtonFollow(viewHolder, position);

                    }

                    @Override
                    public void failure() {
                        L.d("failure");
                    }
                }, myUnFollowerses.get(position).getId() + "");
            }
        });
    }

    /**
     * setBackground exists only from API 16 (Jelly Bean) onward, so older devices use
     * setBackgroundDrawable.
     */
    private void setBackgroundInView(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * Holds the row's views, looked up once for each inflated row.
     */
    private class ViewHolder {
        private final TextView nameTV;
        private final LinearLayout contentLL;
        private final Button unfollowBTN;
        private final TextView textTV;
        private final RoundedImageView avatarIV;


        public ViewHolder(View item) {
            nameTV = (TextView) item.findViewById(R.id.nameTV);
            contentLL = (LinearLayout) item.findViewById(R.id.contentLL);
            unfollowBTN = (Button) item.findViewById(R.id.unfollowBTN);
            textTV = (TextView) item.findViewById(R.id.textTV);
            avatarIV = (RoundedImageView) item.findViewById(R.id.avatarIV);

        }
    }

}
