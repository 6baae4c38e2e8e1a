/*
 * Groups a list of Media by day and shows the days in an expandable list, with one header per day
 * and that day's photos as square children. The constructor sorts the media into day buckets with
 * convertToPairInDay. The buckets are kept in ascending order of each bucket's first-seen
 * timestamp and then reversed, so the newest day comes first. getGroupView and getChildView read
 * that list by index. setWidthScreen and setNumColumns size the tiles drawn by getChildView, and
 * setImages swaps in a list that is already grouped.
 */
package com.talmetec.follow.follower.for_.instagram.view.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.model.Media;
import com.talmetec.follow.follower.for_.instagram.utils.DateHandler;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HistoryMediaExpandbleAdapter extends BaseExpandableListAdapter {


    /**
     * Day groups, newest first after construction. The group and child positions the list view
     * passes in index straight into this list and into each group's media.
     */
    private List<PairInDay> images;
    /**
     * Both values set the tile edge in getChildView. widthScreen stays 0 until setWidthScreen is
     * called, which gives zero-sized tiles.
     */
    private Integer widthScreen = 0;
    private Integer numColumns = 1;
    private Context ctx;
    private LayoutInflater lInflater;

    public HistoryMediaExpandbleAdapter(Context context, List<Media> images) {
        this.ctx = context;
        // Grouping runs before the null check on ctx, so it works without a context. lInflater is
        // set only when a context is given, so views can only be built in that case.
        convertToPairInDay(images);
        if (ctx != null) {
            lInflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    /**
     * Builds this.images in one pass. Each media's created_time is in seconds, so it is multiplied
     * by 1000L to get milliseconds, then formatted as a date string. The media joins the group
     * with an equal string, or starts a new group placed by timestamp. Example: times 200 (day A)
     * then 100 (day B) first give [A]. B is not found, and at i=0 100000 < 200000, so B is
     * inserted at 0, giving [B, A]. The final reverse turns that into [A, B]. The input list must
     * be non-null.
     */
    private void convertToPairInDay(List<Media> images) {
        this.images = new ArrayList<>();
        PairInDay existPairInDay = null;
        for (Media image : images) {
            // Reset for each media so a match from the previous iteration is not reused.
            existPairInDay = null;
            // Matching is by the formatted date string, not by timestamp, so media whose times
            // format to the same day share one group.
            for (PairInDay iterPairInDay : this.images) {
                if (DateHandler.convertOnlyDateToString(new Date(image.getCreated_time() * 1000L)).equals(iterPairInDay.getDate())) {
                    existPairInDay = iterPairInDay;
                    break;
                }
            }

            if (this.images.isEmpty() || existPairInDay == null) {
                PairInDay pairInDay = new PairInDay();
                pairInDay.setDate(DateHandler.convertOnlyDateToString(new Date(image.getCreated_time() * 1000L)));
                // A group's timestamp is that of the first media seen for its day, not the start
                // of the day, and the order between groups uses this value.
                pairInDay.setDateUnixTime(image.getCreated_time() * 1000L);
                pairInDay.addImages(image);
                if (this.images.isEmpty()) {
                    this.images.add(pairInDay);
                } else {
                    // Scans the groups in ascending order and inserts before the first group with
                    // a later timestamp. A time later than the current group just moves on to the
                    // next one.
                    for (int i = 0; i < this.images.size(); i++) {
                        long currentDateUnixTime = image.getCreated_time() * 1000L;
                        L.d("cycle i = " + i + " currentDateUnixTime = " + currentDateUnixTime + " guests.get(i).getDateUnixTime() = " + this.images.get(i).getDateUnixTime());
                        // Reaching the last group without an earlier insert appends the new group
                        // at the end when it is later than that group; else it goes before it.
                        if (i == this.images.size() - 1 && currentDateUnixTime > this.images.get(i).getDateUnixTime()) {
                            this.images.add(pairInDay);
                            break;
                        } else if (currentDateUnixTime > this.images.get(i).getDateUnixTime()) {
                            //pass
                        } else if (currentDateUnixTime < this.images.get(i).getDateUnixTime()) {
                            this.images.add(i, pairInDay);
                            break;
                        }
                    }
                }
            } else {
                // The day already has a group, so the media is appended, keeping media in input
                // order within each day.
                existPairInDay.addImages(image);
            }

        }

        // Turns ascending order into newest-day-first for display.
        Collections.reverse(this.images);

    }

    public int getGroupCount() {
        return images.size();
    }

    public int getChildrenCount(int groupPosition) {

        return images.get(groupPosition).size();
    }

    /**
     * Returns the day label. Any exception, such as an out-of-range position, is printed and an
     * empty label is returned instead.
     */
    public String getGroup(int groupPosition) {
        String nameGroup = "";
        try {
            nameGroup = images.get(groupPosition).getDate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nameGroup;
    }

    public Media getChild(int groupPosition, int childPosition) {

        return images.get(groupPosition).getImages(childPosition);
    }

    /**
     * Every group and child id is 0, and hasStableIds returns false, so these ids carry no
     * meaning.
     */
    public long getGroupId(int groupPosition) {
        return 0;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Reuses convertView as the header layout when one is given; otherwise a fresh one is
        // inflated without a parent.
        LinearLayout linearLayout = (LinearLayout) convertView;
        if (linearLayout == null) {
            linearLayout = (LinearLayout) lInflater.inflate(R.layout.item_text_group, null, false);
        }
        TextView labelTv = (TextView) linearLayout.findViewById(R.id.labelTv);
        labelTv.setText(getGroup(groupPosition));
        return linearLayout;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {


        ViewHolder viewHolder;

        // ViewHolder caches the two image views in the row's tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.photo_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
            viewHolder.playIV = (ImageView) convertView.findViewById(R.id.playIV);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Media currentImage = getChild(groupPosition, childPosition);


        // The play overlay is hidden for every child.
        viewHolder.playIV.setVisibility(View.GONE);
        // widthScreen / numColumns is integer division, so the remainder is dropped before
        // Math.round: 1080/3 gives 360 and 1000/3 gives 333. A numColumns of 0 throws
        // ArithmeticException. The tile is square, width by width.
        int width = Math.round(widthScreen / numColumns);
        viewHolder.imageView1.setLayoutParams(new RelativeLayout.LayoutParams(width, width));

        String url = currentImage.getPhoto_standard_resolution();
        // Only a non-empty URL is loaded. Glide center-crops the image and shows a solid colour
        // placeholder while it loads.
        if (url != null && !url.isEmpty()) {
            L.d("Glide = " + url);
            Glide.with(ctx).load(url).centerCrop().placeholder(new ColorDrawable(ctx.getResources().getColor(R.color.blue_dark_empty_photo))).crossFade().into(viewHolder.imageView1);
        }
        return convertView;
    }

    static class ViewHolder {
        public ImageView imageView1;
        public ImageView playIV;
    }

    public void setNumColumns(Integer numColumns) {
        this.numColumns = numColumns;
    }

    public void setWidthScreen(Integer widthScreen) {
        this.widthScreen = widthScreen;
    }


    /**
     * Replaces the groups as given and skips convertToPairInDay, so the caller must supply data
     * that is already grouped and ordered. PairInDay is an inner class, so its instances are
     * created through an adapter instance.
     */
    public void setImages(List<PairInDay> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    /**
     * One day's bucket: the display date string, the media in insertion order, and the millisecond
     * timestamp used for ordering.
     */
    public class PairInDay {
        private String date;
        private List<Media> images = new ArrayList<>();
        private long dateUnixTime;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public Media getImages(int position) {
            return images.get(position);
        }

        public void addImages(Media image) {
            this.images.add(image);
        }

        public int size() {
            return this.images.size();
        }

        public long getDateUnixTime() {
            return dateUnixTime;
        }

        public void setDateUnixTime(long dateUnixTime) {
            this.dateUnixTime = dateUnixTime;
        }
    } // PairInDay
}
