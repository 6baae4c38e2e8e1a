/*
 * Lists friends as rows showing the username, a display name and a rounded avatar. It keeps its
 * own reference to the list handed to ArrayAdapter and reads counts and items from it. Rows are
 * recycled through a ViewHolder in the tag. An optional flag hides the badge view when new rows
 * are inflated.
 */
package com.talmetec.follow.follower.for_.instagram.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.utils.PicassoCrutch;
import com.talmetec.follow.follower.for_.instagram.utils.view.BadgeView;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsAdapter extends ArrayAdapter<JSONObject> {
    private final Context mContext;
    /**
     * This is the same list passed to the superclass; getCount and getItem read it directly.
     */
    private final ArrayList<JSONObject> mFriends;
    private final LayoutInflater mInflater;
    /**
     * Starts true; once cleared it cannot be set back.
     */
    private boolean badgeVisibility = true;

    public FriendsAdapter(Context context, int resource,  ArrayList<JSONObject> friends) {
        super(context, resource, friends);
        this.mContext = context;
        this.mFriends = friends;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    /**
     * Only hides the badge, and only on rows inflated afterwards, so call it before the list first
     * draws its rows.
     */
    public void setBadgeVisibility() {
        this.badgeVisibility = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.item_guest, null);

            holder = new ViewHolder();
            holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
            holder.textTV = (TextView) convertView.findViewById(R.id.textTV);
            holder.avatarIV = (RoundedImageView) convertView.findViewById(R.id.avatarIV);
            holder.photoCountTv = (BadgeView) convertView.findViewById(R.id.photoCountTV);

            // Applied only at inflation; a recycled row keeps whatever badge visibility it got
            // when it was created.
            if(!badgeVisibility){
                holder.photoCountTv.setVisibility(View.GONE);
            }

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        final JSONObject friend =  getItem(position);

        // A null entry skips all binding, so the row keeps the content of its previous use.
        if (friend != null) {

            try {
                // The username always goes in the secondary line, whatever the display name turns
                // out to be.
                holder.textTV.setText(friend.getString("username"));

                //  если фамилия пользователя пустая ставим в место нее его ник
                if (friend.isNull("full_name") || friend.getString("full_name").isEmpty()) {
                    holder.nameTV.setText(friend.getString("username"));
                } else {
                    holder.nameTV.setText(friend.getString("full_name"));
                }

                // The placeholder is set before loading, so a recycled row does not show the
                // previous friend's photo while the new one loads.
                holder.avatarIV.setImageResource(R.drawable.ic_account_box_56dp);
                // загрузка фото
                PicassoCrutch.loadRoundedImage(mContext, friend.getString("profile_pic_url"), holder.avatarIV);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return convertView;
    }

    @Override
    public int getCount() {
        return mFriends.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return mFriends.get(position);
    }


    public class ViewHolder{
       TextView nameTV;
       TextView textTV;
       BadgeView photoCountTv;
       RoundedImageView avatarIV;
    }


}
