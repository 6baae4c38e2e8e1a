/*
 * Feeds a grid of media thumbnails built from media JSON objects. The caller supplies the screen
 * width and column count, and each cell is sized to a square of width divided by columns.
 * Thumbnails are taken from the first image candidate, using the first carousel item for
 * carousels. They are loaded with Glide over a colored placeholder. A play overlay is shown only
 * for video items.
 */
package com.talmetec.follow.follower.for_.instagram.view.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.bumptech.glide.Glide;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Галлерия пользователя
 */
public class GalleryAdapter extends BaseAdapter {

    Context ctx;
    LayoutInflater lInflater;
    List<JSONObject> imagesInfo;
    /**
     * Defaults to 0, which makes every cell 0 by 0 until setWidthScreen is called.
     */
    private Integer widthScreen = 0;
    /**
     * Used as a divisor, so it must never be set to 0.
     */
    private Integer numColumns = 1;

    public GalleryAdapter(Context context, List<JSONObject> imageLinks) {
        ctx = context;
        imagesInfo = imageLinks;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imagesInfo.size();
    }

    @Override

    public JSONObject getItem(int position) {
        return imagesInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        ViewHolder viewHolder ;
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.photo_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
            viewHolder.playIV = (ImageView) convertView.findViewById(R.id.playIV);
            viewHolder.playRl = (RelativeLayout) convertView.findViewById(R.id.playRL);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // текущий элемент галереи
        JSONObject jsonObject = getItem(position);
        L.d("getView jsonObject = " + jsonObject);

        L.d("getView widthScreen = " + widthScreen + " numColumns = " +numColumns);
        // This is integer division, which truncates before Math.round: 1080 px over 3 columns
        // gives 360, and 1000 over 3 gives 333.
        int width = Math.round(widthScreen/numColumns);
        L.d("getView width = " + width);

        // Width is used for both sides, so every cell is square.
        viewHolder.imageView1.setLayoutParams(new RelativeLayout.LayoutParams(width, width));

        String thumbnailUrl = null;
        try {

            // 2 — видео
            if(jsonObject.getInt("media_type") != 2){
                // The overlay is set in both branches so a recycled cell does not keep the
                // previous item's state.
                viewHolder.playRl.setVisibility(View.GONE);
            }else {
                viewHolder.playRl.setVisibility(View.VISIBLE);
            }

            if(jsonObject.has("carousel_media")){
                // For a carousel, the thumbnail is the first candidate image of its first item.
                thumbnailUrl = jsonObject.getJSONArray("carousel_media").getJSONObject(0).getJSONObject("image_versions2")
                        .getJSONArray("candidates").optJSONObject(0).getString("url");
            }else{
                // A single item carries image_versions2 directly; its first candidate is used.
                thumbnailUrl = jsonObject.getJSONObject("image_versions2")
                        .getJSONArray("candidates").optJSONObject(0).getString("url");
            }


            L.d("getView mediaType = " + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Glide is only called when a URL was found; a JSON error leaves thumbnailUrl null and
        // skips the load.
        if(thumbnailUrl != null && !thumbnailUrl.isEmpty()){
            L.d("Glide = " + thumbnailUrl);
            // Загрузка изображений
            Glide.with(ctx)
                    .load(thumbnailUrl)
                    .centerCrop()
                    .placeholder(new ColorDrawable(ctx.getResources().getColor(R.color.blue_dark_empty_photo)))
                    .crossFade()
                    .into(viewHolder.imageView1);
        }

        return convertView;
    }

    /**
     * Replaces the backing list and triggers a redraw.
     */
    public void setImagesInfo(List<JSONObject> mImagesInfo) {
        imagesInfo = mImagesInfo;
        notifyDataSetChanged();
    }

    public List<JSONObject> getImagesInfo() {
        return imagesInfo;
    }

    public Integer getWidthScreen() {
        return widthScreen;
    }

    /**
     * getView reads this on every call, but setting it does not notify, so rows already drawn keep
     * their old size until they are rebound.
     */
    public void setWidthScreen(Integer widthScreen) {
        this.widthScreen = widthScreen;
    }

    public Integer getNumColumns() {
        return numColumns;
    }

    /**
     * Like widthScreen, it is read in getView and only affects rows bound after the change.
     */
    public void setNumColumns(Integer numColumns) {
        this.numColumns = numColumns;
    }

    // кеш для View
    static class ViewHolder {
        public ImageView imageView1;
        public ImageView playIV;
        public RelativeLayout playRl;
    }
}
