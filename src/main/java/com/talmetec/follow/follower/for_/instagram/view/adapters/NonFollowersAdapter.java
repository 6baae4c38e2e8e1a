/*
 * Shows a list of user JSON objects in a ListView using the my_unfollowers_item row layout. Each
 * row reads username, full_name and profile_pic_url from its object and opens UserActivity with
 * the pk and username on tap. Each row is put in the unfollow state with its button hidden. Follow
 * and unfollow clicks send InstagramApi.requestSetFollow with the user's pk, and each success
 * flips the button to the other state. The list passed to the constructor goes to ArrayAdapter and
 * is also read directly by getCount and getItem.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.utils.PicassoCrutch;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.UserActivity;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NonFollowersAdapter extends ArrayAdapter<JSONObject> {
    /**
     * Starts true; setBadgeVisibility only ever sets it to false.
     */
    private boolean badgeVisibility = true;
    private final Activity activity;
    public class ViewHolder {
        Button unfollowBTN;
        TextView nameTV;
        TextView textTV;
        RoundedImageView avatarIV;
        LinearLayout contentLL;
    }

    /**
     * getCount and getItem read this field directly, and the click listeners read the pk from it
     * when a click happens.
     */
    private final ArrayList<JSONObject> mFriends;
    private final LayoutInflater mInflater;

    public NonFollowersAdapter(Activity activity, int resourceId,
                               ArrayList<JSONObject> users) {
        super(activity, resourceId, users);
        this.activity = activity;
        mFriends = users;
        mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setBadgeVisibility() {
        badgeVisibility = false;
    }

    @Override
    public int getCount() {
        return mFriends.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return mFriends.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent. A recycled row reuses the ViewHolder stored in its tag.
            convertView = mInflater.inflate(R.layout.my_unfollowers_item, null);
            holder = new ViewHolder();
            holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
            holder.textTV = (TextView) convertView.findViewById(R.id.textTV);
            holder.unfollowBTN = (Button) convertView.findViewById(R.id.unfollowBTN);
            holder.contentLL = (LinearLayout) convertView.findViewById(R.id.contentLL);
            holder.avatarIV = (RoundedImageView) convertView.findViewById(R.id.avatarIV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final JSONObject friend = getItem(position);

        // The button is hidden for every row; the state set later only changes its look and
        // listener.
        holder.unfollowBTN.setVisibility(View.GONE);

        // All binding below needs the JSON item, so a null item skips it.
        if (friend != null) {
            try {
                // textTV gets the username. nameTV gets full_name when it is present and
                // non-empty, otherwise the username again; isNull is true both for a missing key
                // and for JSON null. A JSONException, for instance a missing username, skips the
                // rest of this block, including the avatar load.
                holder.textTV.setText(friend.getString("username"));
                if (!friend.isNull("full_name")
                        && !friend.getString("full_name").isEmpty()) {
                    holder.nameTV.setText(friend.getString("full_name"));
                } else {
                    holder.nameTV.setText(friend
                            .getString("username"));
                }


                //image
                holder.avatarIV.setImageResource(R.drawable.ic_account_box_56dp);
                // The placeholder set just above shows until the rounded image loads from
                // profile_pic_url.
                PicassoCrutch.loadRoundedImage(activity, friend.getString("profile_pic_url"), holder.avatarIV);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.contentLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(activity, UserActivity.class);
                        // pk is read as a long and passed on as a string extra. A missing pk or
                        // username is printed and no activity starts.
                        intent.putExtra("USER_ID", "" + friend.getLong("pk"));
                        intent.putExtra("USER_NAME", friend.getString("username"));
                        activity.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });

            // Every row starts in the unfollow state.
            setButtonUnfollow(holder, position);
        }


        return convertView;
    }



    /**
     * Each call replaces the listener, so only the current state's click action is live. The pk is
     * read from mFriends when the click happens, using the position captured at bind time. Success
     * flips to the unfollow state; failure is only logged.
     */
    private void setButtonFollow(final ViewHolder viewHolder, final int position) {
        setBackgroundInView(viewHolder.unfollowBTN, ContextCompat.getDrawable(activity, R.drawable.button_stroke));
        viewHolder.unfollowBTN.setTextColor(ContextCompat.getColor(activity, R.color.white));
        viewHolder.unfollowBTN.setText(R.string.follow);
        viewHolder.unfollowBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InstagramApi.requestSetFollow(new InstagramApi.OnInstaListener() {
                        @Override
                        public void success(JSONObject user) {

                            setButtonUnfollow(viewHolder, position);
                        }

                        @Override
                        public void failure() {
                            L.d("failure");
                        }
                    }, mFriends.get(position).getLong("pk") + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Same as setButtonFollow with the filled background and unfollow text; success flips back to
     * the follow state.
     */
    private void setButtonUnfollow(final ViewHolder viewHolder, final int position) {
        setBackgroundInView(viewHolder.unfollowBTN, ContextCompat.getDrawable(activity, R.drawable.blue_button_stroke_back));
        viewHolder.unfollowBTN.setTextColor(ContextCompat.getColor(activity, R.color.white));
        viewHolder.unfollowBTN.setText(R.string.unfollow);
        viewHolder.unfollowBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InstagramApi.requestSetFollow(new InstagramApi.OnInstaListener() {
                        @Override
                        public void success(JSONObject user) {
                            setButtonFollow(viewHolder, position);

                        }

                        @Override
                        public void failure() {
                            L.d("failure");
                        }
                    }, mFriends.get(position).getLong("pk") + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses setBackground on API 16 and later and setBackgroundDrawable below that.
     */
    private void setBackgroundInView(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }
}
