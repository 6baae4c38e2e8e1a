/*
 * Shows visitors in an expandable list, one group per calendar day, newest day first. The
 * constructor groups the flat guest list into PairGuestInDay buckets keyed by the formatted date
 * of created_time. The buckets are kept in ascending time order while building and reversed at the
 * end. Group views show the date label, and child views show a guest's name, optional text and
 * avatar. setGuests replaces the buckets directly.
 */
package com.talmetec.follow.follower.for_.instagram.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.utils.DateHandler;
import com.talmetec.follow.follower.for_.instagram.utils.PicassoCrutch;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Адаптер для отображения списка посетителей пользователя
 */
public class GuestAdapter extends BaseExpandableListAdapter {

    private Context ctx;
    private LayoutInflater lInflater;
    // список гостей, распределенных по дням
    private List<PairGuestInDay> guests;

    /**
     * The guest list is grouped right away and not kept; only the resulting buckets are stored.
     */
    public GuestAdapter(Context context, List<JSONObject> mGuests) {
        ctx = context;
        convertToPairGuestsInDay(mGuests);
        if(ctx != null) lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Конвертируем список гостей в список список, где каждый внутренний список — это гости за
     * определенную дату
     * @param mGuests
     */
    private void convertToPairGuestsInDay(List<JSONObject> mGuests){

        // A fresh bucket list is built on every call.
        guests = new ArrayList<>();
        for(JSONObject guest : mGuests){
            PairGuestInDay existPairGuestInDay = null;
            // нужно определить попадает ли текущий гость под определенную дату
            try {

                for(PairGuestInDay iterPairGuestInDay : guests){
                    // Guests are matched by formatted date string, not by timestamp, so any two
                    // times that format to the same date share a bucket.
                    if(DateHandler.getFullMonthDate(new Date(Long.parseLong(guest.getString("created_time")) * 1000L)).equals(iterPairGuestInDay.getDate())){
                        // если дата текущего гостя соответствует дате искомой пары
                        existPairGuestInDay = iterPairGuestInDay;
                        break;
                    }
                }

                /**
                 * если по обноим условиям заход не производился, значит гость текущий не добавлял еще
                 * для своей сегоднешней даты
                 */
                if(guests.isEmpty() || existPairGuestInDay == null){
                    // создаем новую пару даты список с всеми гостями за нее
                    PairGuestInDay pairGuestInDay = new PairGuestInDay();
                    // A bucket's label and timestamp both come from the first guest added to it;
                    // created_time is in seconds and is scaled to milliseconds.
                    pairGuestInDay.setDate(DateHandler.getFullMonthDate(new Date(Long.parseLong(guest.getString("created_time")) * 1000L)));
                    pairGuestInDay.setDateUnixTime(Long.parseLong(guest.getString("created_time")) * 1000L);
                    pairGuestInDay.addGuest(guest);

                    // если это первый добавляем без всяких проверок
                    if(guests.isEmpty()){
                        guests.add(pairGuestInDay);
                    }else{
                        // для всех последующих добавлени нужно выстраивать цепочку с последующим увеличением даты
                        for(int i=0;i<guests.size(); i++){
                            // Keeps buckets ascending. The new bucket goes before the first
                            // existing bucket with a later timestamp, or at the end if it is later
                            // than the last one. With buckets for 1 and 3 March, a guest from 2
                            // March is inserted at index 1.
                            long currentDateUnixTime = Long.parseLong(guest.getString("created_time")) * 1000L;
                            L.d("cycle i = " + i + " currentDateUnixTime = " + currentDateUnixTime + " guests.get(i).getDateUnixTime() = " + guests.get(i).getDateUnixTime());
                            // если это последний элемент массива и новая пара позже него, она добавляется в конец
                            if(i == guests.size()-1 && currentDateUnixTime > guests.get(i).getDateUnixTime()){
                                guests.add(pairGuestInDay);
                                break;
                            }else if(currentDateUnixTime <= guests.get(i).getDateUnixTime()){
                                if(currentDateUnixTime < guests.get(i).getDateUnixTime()){
                                    guests.add(i, pairGuestInDay);
                                    break;
                                }
                            }
                        }
                    }

                }else{
                    // пара за эту дату уже есть — добавляем гостя в нее
                    existPairGuestInDay.addGuest(guest);
                }
            } catch (JSONException e) {
                // A guest without a readable created_time is dropped and never appears in any
                // bucket.
                e.printStackTrace();
            }

        }
        // Reverses ascending order into newest first: buckets for 1, 2 and 3 March end up as 3, 2,
        // 1. Guests within a day keep their input order.
        Collections.reverse(guests);

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the number of guests in that day's bucket.
        return guests.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        String dateGroupPosition = "";
        try {
            // An out-of-range position is caught and yields an empty label instead of crashing.
            dateGroupPosition = guests.get(groupPosition).getDate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateGroupPosition;
    }

    @Override
    public int getGroupCount() {
        return guests.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child id is 0, which is why hasStableIds reports false.
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LinearLayout layout = (LinearLayout) convertView;
        if (layout == null) {
            // A group row is inflated only when no view is recycled; only its label is rebound.
            layout = (LinearLayout) lInflater.inflate(R.layout.item_text_group, null);
        }

        TextView labelTv = (TextView) layout.findViewById(R.id.labelTv);
        labelTv.setText(getGroup(groupPosition));

        return layout;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public JSONObject getChild(int groupPosition, int childPosition) {
        return guests.get(groupPosition).getGuests(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        if (convertView == null) {
            // No view holder here, so the child views are looked up on every bind.
            convertView = lInflater.inflate(R.layout.item_guest, parent, false);
        }

        // текущий гость
        JSONObject guest = getChild(groupPosition, childPosition);

        RoundedImageView avatarIV = (RoundedImageView) convertView.findViewById(R.id.avatarIV);
        TextView nameTV = (TextView) convertView.findViewById(R.id.nameTV);
        TextView textTV = (TextView) convertView.findViewById(R.id.textTV);
        TextView photoCountTV = (TextView) convertView.findViewById(R.id.photoCountTV);
        // Both optional lines are hidden up front so a recycled row never shows leftovers; the
        // text is shown again only when present.
        photoCountTV.setVisibility(View.GONE);
        textTV.setVisibility(View.GONE);
        try {
            // текст комментария показываем, только если он есть
            if (!guest.isNull("text")) {
                textTV.setText(guest.getString("text"));
                textTV.setVisibility(View.VISIBLE);
            }
            //  если фамилия пользователя пустая ставим в место нее его ник
            if (guest.has("full_name") && !guest.getString("full_name").isEmpty()) {
                nameTV.setText(guest.getString("full_name"));
            } else {
                nameTV.setText(guest.getString("username"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The placeholder is set first, so it stays whenever no photo can be loaded.
        avatarIV.setImageResource(R.drawable.ic_account_box_56dp);
        try {
            // A guest without a profile_picture key throws here; the exception is caught and the
            // placeholder remains.
            if(guest.getString("profile_picture") != null && !guest.getString("profile_picture").isEmpty()){
                PicassoCrutch.loadRoundedImage(ctx, guest.getString("profile_picture"), avatarIV);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return convertView;
    }

    public void setGuests(List<PairGuestInDay> mGuests) {
        // Takes already-built buckets as they are, with no regrouping or sorting, so the caller
        // decides the order.
        guests = mGuests;
        notifyDataSetChanged();
    }

    /**
     * Класс пары дата => список гостей
     */
    public class PairGuestInDay{

        /**
         * Inside this class, guests means the bucket's own list, which shadows the adapter's field
         * of the same name.
         */
        public JSONObject getGuests(int position) {
            return guests.get(position);
        }

        public void addGuest(JSONObject guest) {
            guests.add(guest);
        }

        public int size(){
            return guests.size();
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public long getDateUnixTime() {
            return dateUnixTime;
        }

        public void setDateUnixTime(long dateUnixTime) {
            this.dateUnixTime = dateUnixTime;
        }

        private String date;
        private long dateUnixTime;
        /**
         * The guests of one day, kept in the order they were added.
         */
        private List<JSONObject> guests = new ArrayList<>();
    }
}
