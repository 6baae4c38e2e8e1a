/*
 * Lists the entries of a map from a user key to a list of JSON objects, one row per key showing a
 * name, an optional avatar and the size of that key's list. mData keeps a snapshot of finalList's
 * entries so rows can be fetched by position, and updateResults replaces both maps and rebuilds
 * that snapshot. When mapFollows has entries, the row looks up the key there for the username and
 * profile_pic_url. Otherwise the row shows the raw key and hides the avatar.
 */
package com.talmetec.follow.follower.for_.instagram.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.utils.PicassoCrutch;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OutLikesAdapter extends BaseAdapter {
    /**
     * Keyed like finalList. When this map is not empty, getView expects every finalList key to be
     * present here.
     */
    Map<String, JSONObject> mapFollows = new HashMap<>();
    Map<String, ArrayList<JSONObject>> finalList = new HashMap<>();
    /**
     * Raw list of Map.Entry objects copied from finalList. getItem indexes it by position, so it
     * must be rebuilt whenever finalList changes.
     */
    private ArrayList mData = new ArrayList();

    Context context;
    LayoutInflater inflater;

    public OutLikesAdapter(Context context, Map<String, JSONObject> follows, Map<String, ArrayList<JSONObject>> finalList) {

        this.mapFollows = follows;
        this.finalList = finalList;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        mData.addAll(finalList.entrySet());
    }


    @Override
    public int getCount() {
        // Counts finalList, which matches mData only while the snapshot is current.
        return finalList.size();
    }

    @Override
    public Map.Entry<String, ArrayList<JSONObject>> getItem(int position) {
        return (Map.Entry) mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder mViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_guest, parent, false);
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        Map.Entry<String, ArrayList<JSONObject>> item = getItem(position);
        // textTV is cleared for every row.
        mViewHolder.textTV.setText("");

        if (!mapFollows.isEmpty() && !mapFollows.equals(null)) {
            try {
                mViewHolder.nameTV.setText(mapFollows.get(item.getKey()).getString("username"));
                mViewHolder.avatarIV.setImageResource(R.drawable.ic_account_box_56dp);
                mViewHolder.avatarIV.setVisibility(View.VISIBLE);
                PicassoCrutch.loadRoundedImage(context, mapFollows.get(item.getKey()).getString("profile_pic_url"), mViewHolder.avatarIV);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Indexes the keys by position, which relies on finalList's key order matching the
            // entry order captured in mData.
            String[] keys = finalList.keySet().toArray(new String[finalList.size()]);

            mViewHolder.nameTV.setText(keys[position]);
            mViewHolder.avatarIV.setVisibility(View.GONE);

        }


        mViewHolder.photoCountTV.setVisibility(View.VISIBLE);

        // Shows how many JSON objects the key has; for example, a list of 3 shows "3".
        mViewHolder.photoCountTV.setText(String.valueOf(finalList.get(item.getKey()).size()));


        return convertView;
    }


    /**
     * Replaces both maps by reference, then rebuilds mData from the new entries.
     */
    public void updateResults(Map<String, ArrayList<JSONObject>> results, Map<String, JSONObject> mapLiked) {
        this.finalList = results;
        this.mapFollows = mapLiked;
        notifyDataSetChanged();
        mData.clear();
        mData.addAll(finalList.entrySet());
    }

    private class MyViewHolder {
        private final TextView photoCountTV;
        private final TextView nameTV;
        private final TextView textTV;
        private final RoundedImageView avatarIV;

        public MyViewHolder(View item) {
            photoCountTV = (TextView) item.findViewById(R.id.photoCountTV);
            nameTV = (TextView) item.findViewById(R.id.nameTV);
            textTV = (TextView) item.findViewById(R.id.textTV);
            avatarIV = (RoundedImageView) item.findViewById(R.id.avatarIV);
        }
    }
}
