/*
 * Shows extra tasks, each either a follow task or a video-watching task, in one list. Both kinds
 * arrive as JSON arrays and are merged into a single list once, in the constructor. getView picks
 * the icon and label from the keys present in each object. For follow rows, it also installs a
 * click listener that forwards the tap to the hosting AdapterView.
 */
package com.talmetec.follow.follower.for_.instagram.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.follow.follower.for_.instagram.R;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtraOrdersAdaper extends BaseAdapter {
    private Context ctx;
    private LayoutInflater lInflater;
    /**
     * Filled only in the constructor; the adapter has no setter, so the task list is fixed for its
     * lifetime.
     */
    private List<JSONObject> extraOrders = new ArrayList<>();

    public ExtraOrdersAdaper(Context context, JSONArray forFollowers, JSONArray forVideoViews) {
        // заполняем массив доступными заданиями
        for(int i=0; i< forFollowers.length(); i++){
            try {
                // An entry that is not a JSON object throws and is skipped, so the rest of the
                // array still loads.
                extraOrders.add(forFollowers.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Video tasks are appended after all follow tasks, so follow tasks always come first in
        // the list.
        for(int i=0; i< forVideoViews.length(); i++){
            try {
                extraOrders.add(forVideoViews.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ctx = context;
        if(ctx != null) lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return extraOrders.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return extraOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // используем созданные, но не используемые view
        ViewHolder viewHolder ;
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.item_extra_order, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatarIV = (RoundedImageView) convertView.findViewById(R.id.avatarIV);
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject extraOrder = getItem(position);

        // user_id is checked first, so an object carrying both keys is shown as a follow task.
        if(extraOrder.has("user_id")){
            // Задание - подписка
            viewHolder.avatarIV.setImageResource(R.drawable.ic_people_pink_24dp);
            viewHolder.nameTV.setText("Подписаться");

            // A click on a follow row shows a message and hands the click on to the list's handler.
            convertView.setOnClickListener(new View.OnClickListener() {
                // Setting a listener makes the row clickable, so it consumes the tap and the
                // AdapterView's own item click would not fire. The tap is re-sent by hand with the
                // position as id, which matches getItemId. This requires the parent to be an
                // AdapterView.
                @Override
                public void onClick(View v) {
                    ((AdapterView<?>) parent).performItemClick(v, position, position);
                    // The toast uses the adapter's context and appears after the item click has
                    // been forwarded.
                    Toast.makeText(ctx, "Вы успешно дописались и зараотали 5 монет. В случае отписки будет штраф.", Toast.LENGTH_LONG).show();
                }
            });

        }else if(extraOrder.has("video_url")){
            // Задание - просмотр видео

            viewHolder.avatarIV.setImageResource(R.drawable.ic_remove_red_eye_black_24dp);
            viewHolder.nameTV.setText("Смотреть видео");
            // A recycled follow row drops its listener, so the list's handler takes the tap.
            convertView.setOnClickListener(null);
            // setOnClickListener(null) leaves the view clickable, and a clickable row would still
            // swallow the tap. Clearing the flag lets the AdapterView handle it.
            convertView.setClickable(false);
        }


        return convertView;
    }

    // кеш для View
    static class ViewHolder {
        public TextView nameTV;
        public RoundedImageView avatarIV;
    }
}
