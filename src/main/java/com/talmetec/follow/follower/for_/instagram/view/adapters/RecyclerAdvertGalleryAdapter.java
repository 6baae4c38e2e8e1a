/*
 * Shows a grid of the user's media posts as image tiles and lets the user pay coins to order
 * likes, comments or views for any tile. Each item is a raw media JSON object: binding sizes the
 * tile from widthScreen and numColumns, loads the highest-index image candidate with Glide, and
 * shows either a start icon or a "done / ordered" counter taken from the shared photoStatistics
 * and myTasks. Tapping a tile opens PhotoStatisticsActivity for a result. Tapping start runs a
 * chain: showChooseTypeDialog, then showCoinsPickerDialog, which sets countCampaign and
 * orderCoinsCount, then startCampaignRequest, whose success callback updates myTasks,
 * photoStatistics and the tile. Binding near the end of the list calls the OnScrollListener so the
 * owner can load more.
 */
package com.talmetec.follow.follower.for_.instagram.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.digital_ocean.DigitalOceanApi;
import com.talmetec.follow.follower.for_.instagram.digital_ocean.ServerEntityBuilder;
import com.talmetec.follow.follower.for_.instagram.utils.DeclensionManager;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.advert.AdvertUserPhotosActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.advert.PhotoStatisticsActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerAdvertGalleryAdapter extends RecyclerView.Adapter<RecyclerAdvertGalleryAdapter.MyViewHolder> {
    /**
     * Typed as the activity rather than a plain Context because callbacks call
     * ctx.requestGetCoins() and ctx.startActivityForResult(); it also supplies resources, dialogs
     * and the Glide scope.
     */
    AdvertUserPhotosActivity ctx;
    LayoutInflater lInflater;
    /**
     * Each object must carry "id", "media_type", "image_versions2" or "carousel_media", and
     * "code"; items with media_type 2 also need "video_versions".
     */
    List<JSONObject> imagesInfo;
    private OnScrollListener onScrollListener;
    /**
     * Starts at 0, so setWidthScreen must be called before items bind, or every tile gets a width
     * and height of 0.
     */
    private Integer widthScreen = 0;
    /**
     * Divides widthScreen in onBindViewHolder; a value of 0 there would throw ArithmeticException.
     */
    private Integer numColumns = 2;
    /**
     * Number of tasks chosen in the coin picker; written by showCoinsPickerDialog and its
     * TextWatcher, read later by startCampaignRequest, so only one picker should be in flight at a
     * time.
     */
    private int countCampaign;
    private String coinsText;
    /**
     * Balance given through setCoinsCount; read only when a picker opens to compute its default
     * task count.
     */
    private int coinsCount;
    private int orderCoinsCount;
    /**
     * Expected to hold a "photos_relation" array of objects keyed by "photo_id", with count_likes,
     * count_dislikes, count_followers, count_appeal, count_coins and all_coins; read while binding
     * and opening tiles, mutated by addItemInStatistics and campaign success.
     */
    private JSONObject photoStatistics;
    /**
     * Ids of media that already have a campaign; membership decides whether a tile shows the
     * counter or the start icon, and what IS_ACTIVE_CAMPAIGN carries.
     */
    private ArrayList<String> myTasks;
/**
 * Coins per like task; the counter shows all_coins / TASKS_PRICE, so all_coins 40 shows 20
 * ordered. Public, static and non-final, so a change affects every instance.
 */
public static int TASKS_PRICE = 2;
    /**
     * The lists and the statistics object are stored as given, so later adds and removes here are
     * seen by the caller's list and vice versa.
     */
    public RecyclerAdvertGalleryAdapter(AdvertUserPhotosActivity context, List<JSONObject> imagesInfo, ArrayList<String> myTasks, JSONObject mPhotoStatistics) {
        ctx = context;
        this.imagesInfo = imagesInfo;
        this.myTasks = myTasks;
        photoStatistics = mPhotoStatistics;
        // Skips the inflater lookup when no context is given; the view holders are inflated from
        // the parent's context instead.
        if (ctx != null) {
            lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    public JSONObject getPhotoStatistics() {
        return photoStatistics;
    }

    public void setPhotoStatistics(JSONObject photoStatistics) {
        this.photoStatistics = photoStatistics;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Appends straight to photos_relation without a rebind; a missing array prints the
     * JSONException and adds nothing, and photoStatistics must not be null.
     */
    public void addItemInStatistics(JSONObject object){
        try {
            photoStatistics.getJSONArray("photos_relation").put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect the next time a coin picker opens; nothing is rebound.
     */
    public void setCoinsCount(int count){
        coinsCount = count;
    }

    /**
     * Fired from onBindViewHolder when a bound position is near the end or the list is short.
     */
    public interface OnScrollListener {
        void onScroll();
    }

    /**
     * Caches the views of layout_item_advert_photo so binding does not repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView photoIV;
        ImageView trendIV;
        LinearLayout startCampaignLL;
        ImageView startCampaignIV;
        TextView startCampaignTV;

        public MyViewHolder(View view) {
            super(view);
            photoIV = (ImageView) view.findViewById(R.id.photoIV);
            trendIV = (ImageView) view.findViewById(R.id.trendIV);
            startCampaignLL = (LinearLayout) view.findViewById(R.id.startCampaignLL);
            startCampaignIV  = (ImageView) view.findViewById(R.id.startCampaignIV);
            startCampaignTV  = (TextView) view.findViewById(R.id.startCampaignTV);
        }
    }
/**
 * Adapter position of the last tile tapped; starts at 0 and is read by deleteTask.
 */
private int lastPosition;
    public int getLastPosition() {
        return lastPosition;
    }

    /**
     * Does not notify the adapter, so the tile keeps its old look until it is rebound.
     */
    public void addMyTask(String id){
        myTasks.add(id);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives correct layout params while leaving the
        // attach step to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_advert_photo, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Final so the start-click listener below can read the same item.
        final JSONObject jsonObject = getItem(position);
        String imageUrl = null;

        RelativeLayout.LayoutParams params;
        // With widthScreen 1080 and 2 columns the width is 540; the height below becomes (int)(540
        // * 0.63) = 340.
        int width = Math.round(widthScreen / numColumns);
        L.d("getView width = " + width);
        int height = (int) (width * 0.63);
        params = new RelativeLayout.LayoutParams(width, height);
        holder.photoIV.setLayoutParams(params);
        try {
            JSONArray imageVersions;
            if (jsonObject.getInt("media_type") == 1) {

            }
            // A carousel post takes its picture from the first child's candidates.
            if (jsonObject.has("carousel_media")) {
                imageVersions = jsonObject.getJSONArray("carousel_media").
                        getJSONObject(0).getJSONObject("image_versions2").getJSONArray("candidates");
            } else {
                imageVersions = jsonObject.getJSONObject("image_versions2").getJSONArray("candidates");
            }

            // Takes the highest index present among 0 to 4; with three candidates the URL of index
            // 2 is used.
            if (imageVersions.optJSONObject(4) != null) {
                imageUrl = imageVersions.optJSONObject(4).getString("url");
            } else if (imageVersions.optJSONObject(3) != null) {
                imageUrl = imageVersions.optJSONObject(3).getString("url");
            } else if (imageVersions.optJSONObject(2) != null) {
                imageUrl = imageVersions.optJSONObject(2).getString("url");
            } else if (imageVersions.optJSONObject(1) != null) {
                imageUrl = imageVersions.optJSONObject(1).getString("url");
            } else if (imageVersions.optJSONObject(0) != null) {
                imageUrl = imageVersions.optJSONObject(0).getString("url");
            }
            L.d("getView mediaType = " + jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            L.d("image adapter = " + jsonObject);
        }
        // The image load, the campaign state and both click handlers are set only when a URL was
        // found.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            L.d("Glide = " + imageUrl);
            // A dark solid placeholder shows while the image loads, then cross-fades into the
            // center-cropped photo.
            Glide
                    .with(ctx)
                    .load(imageUrl)
                    .centerCrop()
                    .placeholder(new ColorDrawable(ctx.getResources().getColor(R.color.blue_dark_empty_photo)))
                    .crossFade()
                    .into(holder.photoIV);

            try {
                L.d("campaign myTasks position = " + position);
                // A media id in myTasks switches the tile to counter mode; a match is looked up in
                // photos_relation by photo_id.
                if (myTasks != null && myTasks.size() > 0 && myTasks.contains(getItem(position).getString("id"))) {
                    holder.startCampaignIV.setVisibility(View.GONE);
                    for (int i = 0; i < photoStatistics.getJSONArray("photos_relation").length(); i++) {
                        if (photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getString("photo_id")
                                .equals(getItem(position).getString("id"))) {
                            int likes = photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getInt("count_likes");
                            int dislikes = photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getInt("count_dislikes");
                            int allCoins = photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getInt("all_coins");

                            L.d("campaign myTasks 2 = " + likes + "  " + dislikes + " " + allCoins);
                            // The int sum is evaluated before string concatenation, so likes 3,
                            // dislikes 2 and all_coins 20 show "5 / 10". Without a matching entry
                            // the text keeps whatever the holder showed before.
                            holder.startCampaignTV.setText(likes + dislikes + " / " + allCoins/TASKS_PRICE);
                            holder.startCampaignTV.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                } else {
                    // Media without a campaign get the play icon and no counter text.
                    holder.startCampaignIV.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_play_arrow_white_24dp));
                    holder.startCampaignIV.setVisibility(View.VISIBLE);
                    holder.startCampaignTV.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both the photo and the trend icon open the statistics screen for this position.
            startPhotoActivity(holder.photoIV, position, getItem(position));
            startPhotoActivity(holder.trendIV, position, getItem(position));
            // Rebuilt on every bind so the listener captures the current item, holder and
            // position.
            holder.startCampaignLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.d("startCampaignLL onClick 1");
                    try {
                        String path = "";
                        boolean isPhoto = true;
                        JSONArray itemPhotoSizes;
                        if (jsonObject.has("carousel_media")) {
                            itemPhotoSizes = jsonObject.getJSONArray("carousel_media").
                                    getJSONObject(0).getJSONObject("image_versions2").
                                    getJSONArray("candidates");

                        } else {
                            itemPhotoSizes = jsonObject.getJSONObject("image_versions2").
                                    getJSONArray("candidates");
                        }

                        if (itemPhotoSizes.optJSONObject(2) != null) {
                            itemPhotoSizes.optJSONObject(2).getString("url");
                        } else if (itemPhotoSizes.optJSONObject(1) != null) {
                            itemPhotoSizes.optJSONObject(1).getString("url");
                        } else if (itemPhotoSizes.optJSONObject(0).getString("url") != null) {
                            itemPhotoSizes.optJSONObject(0).getString("url");
                        }

                        // Videos send the first video URL as path and set isPhoto false; other
                        // media use the highest image candidate among indices 0 to 2.
                        if (jsonObject.getInt("media_type") == 2) {
                            path = jsonObject.getJSONArray("video_versions").optJSONObject(0).getString("url");
                            isPhoto = false;
                        }else {
                            if (itemPhotoSizes.optJSONObject(2) != null) {
                                path = itemPhotoSizes.optJSONObject(2).getString("url");
                            } else if (itemPhotoSizes.optJSONObject(1) != null) {
                                path = itemPhotoSizes.optJSONObject(1).getString("url");
                            } else if (itemPhotoSizes.optJSONObject(0).getString("url") != null) {
                                path = itemPhotoSizes.optJSONObject(0).getString("url");
                            }
                            isPhoto = true;
                        }

                        // backPath comes from the same 0-to-4 candidate rule used for the tile; an
                        // empty result falls back to path.
                        String backPath = getBackPath(jsonObject);
                        if(backPath == null || backPath.equals("")) backPath = path;

                        String mediaID = getItem(position).getString("id");
                        if (myTasks != null) {
                            L.d("startCampaignLL onClick 2");
                            try {
                                // Stored in a field for the views order; a post without "code"
                                // keeps the value from the previous click.
                                lastCodeForUrl = jsonObject.getString("code");
                            }catch (Exception e){

                            }
                            // Opens the type chooser; the picker it leads to and the request share
                            // this item's data through parameters.
                            showChooseTypeDialog(path, backPath, isPhoto,mediaID, holder, position);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // With 50 items any bind at position 35 or later calls onScroll, and with fewer than 20
        // items every bind does, so the listener can receive repeated calls and should ignore them
        // while loading.
        if (onScrollListener != null && position >= getItemCount() - 15) {
            onScrollListener.onScroll();
        } else if (onScrollListener != null && getItemCount() < 20) {
            onScrollListener.onScroll();
        }
    }

    @Override
    public int getItemCount() {
        return imagesInfo.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside imagesInfo.
     */
    public JSONObject getItem(int position) {
        return imagesInfo.get(position);
    }

    /**
     * Same candidate choice as onBindViewHolder but returns the URL; gives "" when no candidate
     * exists or a key is missing.
     */
    private String getBackPath(JSONObject jsonObject){
        try {
            JSONArray imageVersions;
            if (jsonObject.has("carousel_media")) {
                imageVersions = jsonObject.getJSONArray("carousel_media").
                        getJSONObject(0).getJSONObject("image_versions2").
                        getJSONArray("candidates");
            } else {
                imageVersions = jsonObject.getJSONObject("image_versions2").
                        getJSONArray("candidates");
            }

            if (imageVersions.optJSONObject(4) != null) {
                return imageVersions.optJSONObject(4).getString("url");
            } else if (imageVersions.optJSONObject(3) != null) {
                return imageVersions.optJSONObject(3).getString("url");
            } else if (imageVersions.optJSONObject(2) != null) {
                return imageVersions.optJSONObject(2).getString("url");
            } else if (imageVersions.optJSONObject(1) != null) {
                return imageVersions.optJSONObject(1).getString("url");
            } else if (imageVersions.optJSONObject(0) != null) {
                return imageVersions.optJSONObject(0).getString("url");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
/**
 * Post code of the last item whose start button was tapped, used to build the post link for views
 * orders.
 */
private String lastCodeForUrl;
    /**
     * typeOrder is 3 for likes, 2 for comments and 1 for views, as set by showChooseTypeDialog;
     * any other value sends nothing.
     */
    private void startCampaignRequest(final String path, final String backPath, final boolean isPhoto, final String mediaID,
                                      final MyViewHolder holder, final int position, final int typeOrder) {
        L.d("photo path = " + path);
        L.d("photo backgroundPath = " + backPath);
        L.d("photo video url = https://www.instagram.com/p/" + lastCodeForUrl);
        // Like campaigns send countCampaign * TASKS_PRICE coins, so 15 tasks at price 2 send 30.
        if(typeOrder == 3) {
            DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.setPhotoState(ctx, path, backPath, true, isPhoto, mediaID, countCampaign * TASKS_PRICE),
                    "setPhotoState", new DigitalOceanApi.OnServerListener() {
                        @Override
                        public void success(JSONObject json) {
                            L.d("Campaign started successfully json = " + json);
                            // ctx.requestGetCoins() runs for any reply with a "response" key,
                            // before checking whether the campaign was accepted.
                            if (json != null && json.has("response")) {
                                ctx.requestGetCoins();
                                try {
                                    // Only responses 1 and 2 update the tile and the local
                                    // statistics.
                                    if (json.getInt("response") == 1 || json.getInt("response") == 2) {
                                        holder.startCampaignIV.setVisibility(View.GONE);
                                        try {
                                            // Adds countCampaign to the number after the slash, so
                                            // "5 / 10" with 15 new tasks becomes "5 / 25"; text
                                            // without a slash becomes "0 / 15".
                                            String oldCountTask = holder.startCampaignTV.getText() + "";
                                            if (oldCountTask.contains("/")) {
                                                String[] parts = oldCountTask.split(" / ");
                                                int oldCount = Integer.parseInt(parts[1]);
                                                String newCountTask = oldCountTask.replace(oldCount + "", (oldCount +
                                                        countCampaign) + "");
                                                holder.startCampaignTV.setText(newCountTask);
                                            } else {
                                                holder.startCampaignTV.setText("0" + " / " + countCampaign);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        holder.startCampaignTV.setVisibility(View.VISIBLE);
                                        // Added so the next bind of this media shows the counter
                                        // instead of the start icon.
                                        myTasks.add(mediaID);
                                        boolean isPhotoState = false;
                                        // An existing entry gets count_coins replaced with
                                        // orderCoinsCount and all_coins raised by the new coins,
                                        // so 20 plus 15 tasks at 2 gives 50.
                                        for (int i = 0; i < photoStatistics.getJSONArray("photos_relation").length(); i++) {
                                            if (photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getString("photo_id")
                                                    .equals(getItem(position).getString("id"))) {
                                                JSONObject object = photoStatistics.getJSONArray("photos_relation").getJSONObject(i);
                                                object.put("count_coins", orderCoinsCount);
                                                int all_coins = object.getInt("all_coins") + (countCampaign * TASKS_PRICE);
                                                L.d("campaign coins = " + object.getInt("all_coins") + " added coins = " + countCampaign * TASKS_PRICE);
                                                object.put("all_coins", all_coins);
                                                isPhotoState = true;
                                                L.d("campaign json1 = " + object);
                                                break;
                                            }
                                        }
                                        // A first campaign creates a fresh entry with zeroed
                                        // counters and both image paths, so later binds and the
                                        // statistics screen find it.
                                        if (!isPhotoState) {
                                            JSONObject object = new JSONObject();

                                            object.put("photo_id", mediaID);
                                            object.put("is_active", true);
                                            object.put("is_photo", isPhoto);
                                            object.put("photo_path_low", backPath);
                                            object.put("photo_path_standart", path);
                                            object.put("count_likes", 0);
                                            object.put("count_dislikes", 0);
                                            object.put("count_followers", 0);
                                            object.put("count_appeal", 0);
                                            object.put("count_coins", orderCoinsCount);
                                            int all_coins = countCampaign * TASKS_PRICE;
                                            object.put("all_coins", all_coins);
                                            photoStatistics.getJSONArray("photos_relation").put(object);
                                            L.d("campaign json2 = " + object);
                                        }
                                        // The rebind recomputes the counter from photoStatistics;
                                        // a new entry with all_coins 30 shows "0 / 15".
                                        notifyItemChanged(position);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // A failed request changes nothing in the tile, the statistics or myTasks.
                        @Override
                        public void failure() {
                        }
                    });
        }else if(typeOrder == 2){
            // Comments orders send orderCoinsCount, the cost of the amount typed, as a string
            // together with the media path.
            DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.addExtraOrder("" + orderCoinsCount,
                    "", path, mediaID, typeOrder + "", ctx),
                    "addExtraOrder", new DigitalOceanApi.OnServerListener() {
                        @Override
                        public void success(JSONObject json) {
                            // Called for every reply, including a null one, so the balance is
                            // re-requested even when the order is refused.
                            ctx.requestGetCoins();
                            // A refused order (response 0, e.g. beyond the balance) is no success.
                            if (json != null && json.optInt("response") != 0)
                                Toast.makeText(ctx, R.string.success_order, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void failure() {
                        }
                    });
        }else if(typeOrder == 1){
            // Views orders send the post link built from lastCodeForUrl instead of the media path,
            // with orderCoinsCount as the amount.
            DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.addExtraOrder("" + orderCoinsCount,
                    "", "https://www.instagram.com/p/" + lastCodeForUrl , mediaID, typeOrder + "", ctx),
                    "addExtraOrder", new DigitalOceanApi.OnServerListener() {
                        @Override
                        public void success(JSONObject json) {
                            ctx.requestGetCoins();
                            // A refused order (response 0, e.g. beyond the balance) is no success.
                            if (json != null && json.optInt("response") != 0)
                                Toast.makeText(ctx, R.string.success_order, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void failure() {
                        }
                    });
        }
    }

    /**
     * position and jsonObject are captured at bind time; lastPosition is updated on each tap so
     * deleteTask can later find this item.
     */
    private void startPhotoActivity(View clickableView, final int position, final JSONObject jsonObject) {
        clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, PhotoStatisticsActivity.class);
                intent.putExtra("POSITION", position);
                lastPosition = position;
                try {
                    intent.putExtra("MEDIA_ID", jsonObject.getString("id"));
                    // Tells the statistics screen whether this media already has a campaign.
                    intent.putExtra("IS_ACTIVE_CAMPAIGN", myTasks.contains(jsonObject.getString("id")));
                    // IS_PHOTO is true only for media_type 1.
                    intent.putExtra("IS_PHOTO", jsonObject.getInt("media_type") == 1);
                    // The count extras are added only for media in myTasks that also have a
                    // matching photos_relation entry; otherwise they are absent.
                    if (myTasks.contains(jsonObject.getString("id"))) {
                        for (int i = 0; i < photoStatistics.getJSONArray("photos_relation").length(); i++) {
                            if (photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getString("photo_id")
                                    .equals(getItem(position).getString("id"))) {
                                int likes = photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getInt("count_likes");
                                int dislikes = photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getInt("count_dislikes");
                                int allCoins = photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getInt("all_coins");
                                int count_followers = photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getInt("count_followers");
                                int count_appeal = photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getInt("count_appeal");

                                L.d("campaign = " + likes + "  " + dislikes + " " + allCoins);
                                intent.putExtra("COUNT_LIKES", likes);
                                intent.putExtra("COUNT_DISLIKES", dislikes);
                                intent.putExtra("COUNT_FOLLOWERS", count_followers);
                                intent.putExtra("COUNT_APPEAL", count_appeal);
                                intent.putExtra("COUNT_ALL_COINS", allCoins);
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Starts even after a JSON error, with whatever extras were set; request code 12
                // routes the result to ctx.
                ctx.startActivityForResult(intent, 12);
            }
        });
    }

    /**
     * Maps each button to a task price and typeOrder: likes use TASKS_PRICE and 3, comments 10 and
     * 2, views 10 and 1. The views button is hidden for photos, so views can be ordered only for
     * non-photo media.
     */
    public void showChooseTypeDialog(final String path, final String backPath, final boolean isPhoto, final String photoID,
                                     final MyViewHolder holder, final int position) {
        final View content = ctx.getLayoutInflater().inflate(R.layout.layout_dialog_choose_type, null);
        final MaterialDialog mMaterialDialog = new MaterialDialog(ctx);

        final Button likesBTN = (Button) content.findViewById(R.id.likesBTN);
        final Button commentsBTN = (Button) content.findViewById(R.id.commentsBTN);
        final Button viewsBTN = (Button) content.findViewById(R.id.viewsBTN);
        // isPhoto is false only for media_type 2, the only case where the views button stays
        // visible.
        if(isPhoto) viewsBTN.setVisibility(View.GONE);

        mMaterialDialog.setView(content);

        likesBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoinsPickerDialog(path, backPath, isPhoto, photoID, holder, position, TASKS_PRICE, 3);
            }
        });

        commentsBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoinsPickerDialog(path, backPath, isPhoto, photoID, holder, position, 10, 2);
            }
        });

        viewsBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoinsPickerDialog(path, backPath, isPhoto, photoID, holder, position, 10, 1);

            }
        });

        mMaterialDialog
                .setNegativeButton(ctx.getString(R.string.cancel_coins), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });

        mMaterialDialog.show();
    }

    /**
     * Default task count is what the balance buys: balance 30 at price 10 gives 3, balance 25
     * gives (25 - 1) / 10 = 2, balance 7 at price 2 gives 3.
     */
    public void showCoinsPickerDialog(final String path, final String backPath, final boolean isPhoto, final String photoID,
                                      final MyViewHolder holder, final int position, final int taskPrice, final int typeOrder) {
        final View content = ctx.getLayoutInflater().inflate(R.layout.layout_dialog_coin_picker, null);
        final MaterialDialog mMaterialDialog = new MaterialDialog(ctx);

        final EditText coinsET = (EditText) content.findViewById(R.id.coinsET);
        final TextView coinsTV = (TextView) content.findViewById(R.id.coinsTV);

        if (coinsCount % taskPrice == 0) {
            countCampaign = coinsCount / taskPrice;
        } else {
            countCampaign = (coinsCount - 1) / taskPrice;
        }
        coinsET.setText("0");
        coinsET.setInputType(InputType.TYPE_CLASS_NUMBER);
        coinsET.setInputType(InputType.TYPE_CLASS_NUMBER);
        // coinsCount keeps the balance; orderCoinsCount holds the cost of the amount typed
        // (tasks × taskPrice). The setText("0") above runs before the watcher is attached, so
        // until the user edits the field countCampaign keeps the value computed from the balance
        // and orderCoinsCount its cost, the amount the text below shows.
        orderCoinsCount = countCampaign * taskPrice;
        // A negative product, which only a negative balance can cause, is shown as 0 coins; the
        // amount goes to DeclensionManager.declension with three coin strings.
        coinsText = ctx.getResources().getString(R.string.will_be_paid) + " " +
                DeclensionManager.declension(countCampaign * taskPrice < 0 ? 0
                                : countCampaign * taskPrice,
                        ctx.getString(R.string.coin),
                        ctx.getString(R.string.coin_2),
                        ctx.getString(R.string.coin_5));

        coinsTV.setText(coinsText);

        mMaterialDialog.setView(content);

        // Runs on each edit, rewriting both shared counts and the cost label.
        coinsET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field counts as 0, and any text containing '-' is treated as 0, so the
                // count never goes negative here. Typing 5 at price 10 gives countCampaign 5 and
                // orderCoinsCount 50.
                String string = "" + s;
                if (string.isEmpty()) {
                    countCampaign = 0;
                    string = "0";
                }
                if (string.contains("-")) string = "0";
                countCampaign = Integer.parseInt(string);
                orderCoinsCount = countCampaign * taskPrice;
                coinsText = ctx.getResources().getString(R.string.will_be_paid) + " " +
                        DeclensionManager.declension(countCampaign * taskPrice,
                                ctx.getString(R.string.coin),
                                ctx.getString(R.string.coin_2),
                                ctx.getString(R.string.coin_5));

                coinsTV.setText(coinsText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mMaterialDialog
                .setPositiveButton(ctx.getString(R.string.start), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the countCampaign and orderCoinsCount left by the picker at the moment
                        // Start is pressed.
                        startCampaignRequest(path, backPath, isPhoto, photoID, holder, position, typeOrder);
                        mMaterialDialog.dismiss();
                    }
                });

        // Cancel only closes this picker; countCampaign and orderCoinsCount keep the last values
        // it set.
        mMaterialDialog
                .setNegativeButton(ctx.getString(R.string.cancel_coins), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });

        mMaterialDialog.show();
    }

    /**
     * Replaces the list reference itself and rebinds every item.
     */
    public void setImagesInfo(List<JSONObject> list) {
        imagesInfo = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes by the caller are seen by the adapter without a notify.
     */
    public List<JSONObject> getImagesInfo() {
        return imagesInfo;
    }

    public Integer getWidthScreen() {
        return widthScreen;
    }

    /**
     * Does not rebind; a change made after items are shown applies only to tiles bound later.
     */
    public void setWidthScreen(Integer widthScreen) {
        this.widthScreen = widthScreen;
    }

    public Integer getNumColumns() {
        return numColumns;
    }

    /**
     * Same as widthScreen: tiles already bound keep their old size until rebound.
     */
    public void setNumColumns(Integer numColumns) {
        this.numColumns = numColumns;
    }

    /**
     * Removes from myTasks the id of the media at lastPosition, the adapter position of the last
     * tile opened through startPhotoActivity. The whole list is rebound afterwards.
     */
    public void deleteTask(){
        L.d("lastPosition = " + lastPosition);
        // The String argument selects List.remove(Object), so the first equal id is removed rather
        // than an index; an item without "id" gives "", which matches no real id.
        myTasks.remove(getItem(lastPosition).optString("id"));
        notifyDataSetChanged();
    }
}
