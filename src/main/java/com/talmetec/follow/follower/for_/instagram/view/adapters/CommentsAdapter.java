/*
 * Binds comment JSON objects to the rows of a list. The list is held by reference and replaced
 * through setUsers, which also triggers a redraw. getView reuses rows through a ViewHolder stored
 * in the view's tag. It fills the date, text and unread count, then the author's name and avatar.
 * The author can come from any of three JSON layouts.
 */
package com.talmetec.follow.follower.for_.instagram.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.utils.DateHandler;
import com.talmetec.follow.follower.for_.instagram.utils.PicassoCrutch;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.makeramen.RoundedImageView;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Адаптер для отображения списка комметов
 */
public class CommentsAdapter extends BaseAdapter {

    private Context ctx;
    private LayoutInflater lInflater;
    /**
     * Kept by reference, so changes the caller makes to this list show up after
     * notifyDataSetChanged.
     */
    private List<JSONObject> users;

    public CommentsAdapter(Context context, List<JSONObject> mUsers) {
        ctx = context;
        users = mUsers;
        // The inflater is only fetched when a context is given, and getView depends on it, so rows
        // can only be built with a non-null context.
        if(ctx != null) lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override

    public JSONObject getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        ViewHolder viewHolder ;
        // A new row is inflated only when there is none to recycle; its child views are looked up
        // once and cached in the tag.
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.item_comments, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatarIV = (RoundedImageView) convertView.findViewById(R.id.avatarIV);
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
            viewHolder.dateTV = (TextView) convertView.findViewById(R.id.dateTV);
            viewHolder.commentTV = (TextView) convertView.findViewById(R.id.commentTV);
            viewHolder.unReadTV = (TextView) convertView.findViewById(R.id.unReadTV);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject comment = getItem(position);
        // текущий коммент
        try {
            if (comment.has("created_at")) {
                String date = comment.getString("created_at");
                // created_at holds Unix seconds as a string and Date wants milliseconds, so
                // "1500000000" becomes 1500000000000 ms before DateHandler formats it.
                viewHolder.dateTV.setText(DateHandler.getFullMonthDate(new Date(Long.parseLong(date) * 1000L)));
                viewHolder.dateTV.setVisibility(View.VISIBLE);
            } else {
                // Without created_at the date line is hidden, so a recycled row does not keep
                // another comment's date.
                viewHolder.dateTV.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            String text = comment.getString("text");
            viewHolder.commentTV.setText(text);
            viewHolder.commentTV.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            // A comment with no text field hides the text line instead of leaving the recycled
            // text.
            viewHolder.commentTV.setVisibility(View.GONE);
        }

        // The badge is hidden first and shown only for a non-zero unread value, so an absent or
        // zero count, or a JSON error, leaves it hidden.
        viewHolder.unReadTV.setVisibility(View.GONE);
        try {
            if (comment.has("unread") && comment.getInt("unread") != 0) {
                viewHolder.unReadTV.setText("" + comment.getInt("unread"));
                viewHolder.unReadTV.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
        }


        // проверка на пустое поле фамилии в гостях
        String username;
        String profilePictureUrl;
        String fullName;

        try {
            L.d("\u0441omment = " + comment);
            // isNull is true for both a missing key and a JSON null. The nested "user" object is
            // tried first, then the nested "from" object, and finally fields on the comment
            // itself. Each layout names the picture key differently.
            if(!comment.isNull("user")){
                JSONObject userObj = comment.getJSONObject("user");
                username = userObj.getString("username");
                profilePictureUrl = userObj.getString("profile_pic_url");
                fullName = userObj.getString("full_name");
            }else if(!comment.isNull("from")){
                JSONObject userObj = comment.getJSONObject("from");
                username = userObj.getString("username");
                profilePictureUrl = userObj.getString("profile_picture");
                fullName = userObj.getString("full_name");
            }else {
                username = comment.getString("username");
                if(comment.has("profile_pic_url")) profilePictureUrl = comment.getString("profile_pic_url");
                else profilePictureUrl = comment.getString("profile_picture");
                fullName = comment.getString("full_name");
            }

            // An empty full name falls back to the username, so the row is never left without a
            // name.
            if (fullName.isEmpty()) {
                viewHolder.nameTV.setText(username);
            } else {
                viewHolder.nameTV.setText(fullName);
            }

           // загрузка фото пользователя
           PicassoCrutch.loadRoundedImage(ctx, profilePictureUrl, viewHolder.avatarIV);

        } catch (JSONException e) {
            // Any field missing from the chosen layout ends the block here, skipping both the name
            // and the avatar update.
            e.printStackTrace();
        }

        return convertView;
    }

    public void setUsers(List<JSONObject> mUsers) {
        users = mUsers;
        // Swaps the backing list and tells the list view to redraw.
        notifyDataSetChanged();
    }

    // кеш для View
    static class ViewHolder {
        public TextView nameTV;
        public RoundedImageView avatarIV;
        public TextView dateTV;
        public TextView commentTV;
        public TextView unReadTV;
    }
}
