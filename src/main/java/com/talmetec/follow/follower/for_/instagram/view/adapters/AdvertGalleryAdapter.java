/*
 * Feeds a grid of the user's media, each a JSON object, into cells sized from the screen width and
 * column count. Each cell shows either a start-campaign button or the campaign's progress. Tapping
 * a photo opens PhotoStatisticsActivity for result and records lastPosition, which deleteTask
 * later reads. Tapping the campaign area opens a coin picker dialog, and its count goes to the
 * server through startCampaignRequest. myTasks, photoStatistics, coinsCount and countCampaign are
 * shared across all cells and callbacks, and setWidthScreen has to be called before cells render,
 * otherwise they get zero width.
 */
package com.talmetec.follow.follower.for_.instagram.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class AdvertGalleryAdapter extends BaseAdapter {

    /**
     * Media items in display order. The positions passed to getItem, startPhotoActivity and
     * deleteTask index into this list.
     */
    List<JSONObject> imagesInfo;
    LayoutInflater lInflater;
    /**
     * The hosting activity. It serves as the Context, and its startActivityForResult and
     * serverRequest are called from here.
     */
    AdvertUserPhotosActivity ctx;
    /**
     * Coin balance set by setCoinsCount. The picker dialog derives its default count from it, and
     * a successful campaign start subtracts the cost here.
     */
    private int coinsCount;
    /**
     * Width split evenly among numColumns to size each cell. It stays 0, giving zero-width photos,
     * until setWidthScreen is called.
     */
    private Integer widthScreen = 0;
    private Integer numColumns = 2;

    /**
     * Ids of media with a running campaign, matched against each item's id. When null, every cell
     * shows the start button and the picker dialog never opens.
     */
    private ArrayList<String> myTasks;
    /**
     * Server statistics whose photos_relation array holds per-photo counters. Entries are looked
     * up by photo_id for cells whose id is in myTasks.
     */
    private JSONObject photoStatistics;

    /**
     * Number of tasks chosen in the most recent picker dialog. The dialog's default and its text
     * watcher set it; startCampaignRequest reads it when building the request and again in the
     * success callback.
     */
    private int countCampaign;
    private String coinsText;
    /**
     * Coins charged per task: a campaign of n tasks costs n * TASKS_PRICE, and the progress label
     * shows all_coins / TASKS_PRICE as its total. The field is public, static and not final, so
     * changing it affects every adapter.
     */
    public static int TASKS_PRICE = 2;

    /**
     * Holds one cell's views so recycled cells skip findViewById. It is stored on the cell with
     * setTag.
     */
    static class ViewHolder {
        public ImageView photoIV;
        public ImageView trendIV;
        public LinearLayout startCampaignLL;
        public ImageView startCampaignIV;
        public TextView startCampaignTV;

    }

    public void setCoinsCount(int coinsCount) {
        this.coinsCount = coinsCount;
    }

    public AdvertGalleryAdapter(AdvertUserPhotosActivity context, List<JSONObject> imageLinks, ArrayList<String> myTasks, JSONObject photoStatistics) {
        ctx = context;
        imagesInfo = imageLinks;
        this.myTasks = myTasks;
        this.photoStatistics = photoStatistics;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Latest position clicked on photo.
     */
    private int lastPosition;

    public int getLastPosition() {
        return lastPosition;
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
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;

        // Inflates a new cell only when the list passes no recycled view. Otherwise it reuses the
        // holder saved in that view's tag.
        if (null == view) {

            view = lInflater.inflate(R.layout.layout_item_advert_photo, viewGroup, false);
            holder = new ViewHolder();
            holder.photoIV = view.findViewById(R.id.photoIV);
            holder.trendIV = view.findViewById(R.id.trendIV);
            holder.startCampaignLL = view.findViewById(R.id.startCampaignLL);
            holder.startCampaignIV = view.findViewById(R.id.startCampaignIV);
            holder.startCampaignTV = view.findViewById(R.id.startCampaignTV);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final JSONObject jsonObject = getItem(position);

        // Both operands are Integers, so the division is done in integers before Math.round: 1081
        // / 2 gives 540. The photo height is 63% of that width, so 540 wide gives (int) 340.2 =
        // 340 high. A numColumns of zero throws ArithmeticException.
        int itemWidth = Math.round(widthScreen / numColumns);
        L.d("getView width = " + itemWidth);
        holder.photoIV.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, (int) (itemWidth * 0.63)));

        String imageUrl = null;
        try {
            if (jsonObject.getInt("media_type") == 1) {
            }
            // Takes the highest candidate index from 4 down to 1 for the thumbnail. Index 0 is
            // never used here. If none exists or the keys are missing, imageUrl stays null.
            if (jsonObject.getJSONObject("image_versions2").getJSONArray("candidates").optJSONObject(4) != null) {
                imageUrl = jsonObject.getJSONObject("image_versions2").getJSONArray("candidates").optJSONObject(4).getString("url");
            } else if (jsonObject.getJSONObject("image_versions2").getJSONArray("candidates").optJSONObject(3) != null) {
                imageUrl = jsonObject.getJSONObject("image_versions2").getJSONArray("candidates").optJSONObject(3).getString("url");
            } else if (jsonObject.getJSONObject("image_versions2").getJSONArray("candidates").optJSONObject(2) != null) {
                imageUrl = jsonObject.getJSONObject("image_versions2").getJSONArray("candidates").optJSONObject(2).getString("url");
            } else if (jsonObject.getJSONObject("image_versions2").getJSONArray("candidates").optJSONObject(1) != null) {
                imageUrl = jsonObject.getJSONObject("image_versions2").getJSONArray("candidates").optJSONObject(1).getString("url");
            }
            L.d("getView mediaType = " + jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The image, campaign state and click handlers are bound only when a thumbnail URL was
        // found; otherwise a recycled cell drops the previous item's image, label and handlers.
        if (imageUrl!=null&&!imageUrl.isEmpty()) {
            L.d("Glide = " + imageUrl);
            Glide.with(ctx).load(imageUrl).centerCrop().placeholder(new ColorDrawable(ctx.getResources().getColor(R.color.blue_dark_empty_photo))).crossFade().into(holder.photoIV);

            try {
                // A campaign counts as running when the item's id is in myTasks. The play icon is
                // hidden and the label reads likes plus dislikes over all_coins / TASKS_PRICE, so
                // 3 likes, 1 dislike and 20 coins give 4 / 10. If no photos_relation entry
                // matches, the label is left as it was.
                if (myTasks != null && myTasks.size() > 0 && myTasks.contains(getItem(position).getString("id"))) {
                    holder.startCampaignIV.setVisibility(View.GONE);
                    for (int i = 0; i < photoStatistics.getJSONArray("photos_relation").length(); i++) {
                        if (photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getString("photo_id").equals(getItem(position).getString("id"))) {

                            int countLikes = photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getInt("count_likes");
                            int countDislikes = photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getInt("count_dislikes");
                            int countAddCoins = photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getInt("all_coins");
                            L.d("campaign = " + countLikes + "  " + countDislikes + " " + countAddCoins);
                            holder.startCampaignTV.setText((countLikes + countDislikes) + " / " + (countAddCoins / TASKS_PRICE));
                            holder.startCampaignTV.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                } else {
                    // Items without a running campaign get the play icon and no progress label.
                    holder.startCampaignIV.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_play_arrow_white_24dp));
                    holder.startCampaignIV.setVisibility(View.VISIBLE);
                    holder.startCampaignTV.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Both the photo and the trend icon open the same statistics screen for this item.
            startPhotoActivity(holder.photoIV, position, getItem(position));
            startPhotoActivity(holder.trendIV, position, getItem(position));

            holder.startCampaignLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.d("startCampaignLL onClick 1");
                    try {
                        String path = "";
                        boolean isPhoto = true;
                        // Picks the media to promote. For photos it takes the candidate at index
                        // 2, then 1, then 0. For videos (media_type 2) it takes the first
                        // video_versions URL and sets isPhoto to false. Otherwise it takes the
                        // first carousel item's first candidate and leaves isPhoto true. A missing
                        // key throws JSONException, which is caught below, and then no dialog
                        // opens.
                        if (jsonObject.getInt("media_type") == 1) {
                            JSONArray jsonArray = jsonObject.getJSONObject("image_versions2").getJSONArray("candidates");
                            if (jsonArray.optJSONObject(2) != null) {
                                path = jsonArray.optJSONObject(2).getString("url");
                            } else if (jsonArray.optJSONObject(1) != null) {
                                path = jsonArray.optJSONObject(1).getString("url");
                            } else if (jsonArray.optJSONObject(0).getString("url") != null) {
                                path = jsonArray.optJSONObject(0).getString("url");
                            }
                            isPhoto = true;
                        } else if (jsonObject.getInt("media_type") == 2) {
                            path = jsonObject.getJSONArray("video_versions").optJSONObject(0).getString("url");
                            isPhoto = false;
                        } else if (jsonObject.has("carousel_media")) {
                            path = jsonObject.getJSONArray("carousel_media").getJSONObject(0).getJSONObject("image_versions2").getJSONArray("candidates").optJSONObject(0).getString("url");
                        }

                        // backPath uses the same index 4 down to 1 order as the thumbnail, not the
                        // 2, 1, 0 order used for path.
                        final String backPath = getBackPath(jsonObject);

                        String id = getItem(position).getString("id");

                        if (myTasks != null) {
                            L.d("startCampaignLL onClick 2");
                            showCoinsPickerDialog(path, backPath, isPhoto, id, holder, id);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            // Glide.clear cancels any load still pending into this reused ImageView.
            Glide.clear(holder.photoIV);
            holder.startCampaignTV.setVisibility(View.GONE);
            holder.photoIV.setOnClickListener(null);
            holder.trendIV.setOnClickListener(null);
            holder.startCampaignLL.setOnClickListener(null);
        }

        return view;
    }

    /**
     * Returns the URL of the highest candidate from index 4 down to 1. It gives an empty string
     * when only index 0 exists, when the array is empty, or when image_versions2 or candidates is
     * missing.
     */
    private String getBackPath(JSONObject jsonObject) {
        String backPath;
        try {
            JSONArray jsonArray = jsonObject.getJSONObject("image_versions2").getJSONArray("candidates");
            if (jsonObject.getJSONObject("image_versions2").getJSONArray("candidates").optJSONObject(4) != null) {
                backPath = jsonArray.optJSONObject(4).getString("url");
            } else if (jsonArray.optJSONObject(3) != null) {
                backPath = jsonArray.optJSONObject(3).getString("url");
            } else if (jsonArray.optJSONObject(2) != null) {
                backPath = jsonArray.optJSONObject(2).getString("url");
            } else if (jsonArray.optJSONObject(1) != null) {
                backPath = jsonArray.optJSONObject(1).getString("url");
            } else {
                backPath = "";
            }
            return backPath;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends setPhotoState for the media with a cost of countCampaign * TASKS_PRICE, so 5 tasks at
     * price 2 send 10. path, backPath, isPhoto and id go into the request entity.
     */
    private void startCampaignRequest(String path, String backPath, boolean isPhoto, String id, final ViewHolder holder, String finalId) {
        DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.setPhotoState(ctx, path, backPath, true, isPhoto, id, countCampaign * TASKS_PRICE), "setPhotoState", new DigitalOceanApi.OnServerListener() {
            @Override
            public void success(JSONObject json) {
                L.d("Campaign started successfully json = " + json);
                if (null != json && json.has("response")) {
                    try {
                        // A response of 1 or 2 counts as started: the balance drops by the same
                        // cost and the cell switches to the progress label. Any other response, a
                        // null json or a failure leaves the cell as it was.
                        if (json.getInt("response") == 1 || json.getInt("response") == 2) {
                            coinsCount = coinsCount - countCampaign * TASKS_PRICE;
                            holder.startCampaignIV.setVisibility(View.GONE);
                            try {
                                String lastText = holder.startCampaignTV.getText() + "";
                                // Adds the new tasks to the total after the slash, so 4 / 10 with
                                // 5 new tasks becomes 4 / 15. A label without a slash, as on a
                                // cell that had no campaign, starts at 0 / countCampaign.
                                if (lastText.contains("/")) {
                                    int newCount = Integer.parseInt(lastText.split(" / ")[1]);
                                    holder.startCampaignTV.setText(lastText.replace(newCount + "", (newCount + countCampaign) + ""));
                                } else {
                                    holder.startCampaignTV.setText("0 / " + countCampaign);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            holder.startCampaignTV.setVisibility(View.VISIBLE);
                            // Asks the hosting activity to run serverRequest after a successful
                            // start.
                            ctx.serverRequest();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * Attaches a listener that opens PhotoStatisticsActivity for result with request code 12. It
     * sets lastPosition before anything else, so deleteTask later removes this item's id. IS_PHOTO
     * is true for any media_type other than 2, carousels included. For items in myTasks, the
     * matching photos_relation counters are copied into extras. A JSONException stops adding
     * extras, but the activity still starts.
     */
    private void startPhotoActivity(View view, final int position, final JSONObject jsonObject) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoIntent = new Intent(ctx, PhotoStatisticsActivity.class);
                photoIntent.putExtra("POSITION", position);
                lastPosition = position;
                try {
                    photoIntent.putExtra("MEDIA_ID", jsonObject.getString("id"));
                    photoIntent.putExtra("IS_ACTIVE_CAMPAIGN", myTasks != null && myTasks.contains(jsonObject.getString("id")));
                    photoIntent.putExtra("IS_PHOTO", jsonObject.getInt("media_type") != 2);
                    if (myTasks != null && myTasks.contains(jsonObject.getString("id"))) {
                        for (int i = 0; i < photoStatistics.getJSONArray("photos_relation").length(); i++) {
                            if (photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getString("photo_id").equals(getItem(position).getString("id"))) {

                                int countLikes = photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getInt("count_likes");
                                int countDislikes = photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getInt("count_dislikes");
                                int countAllCoins = photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getInt("all_coins");
                                int countFollowers = photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getInt("count_followers");
                                int countAppeal = photoStatistics.getJSONArray("photos_relation").getJSONObject(i).getInt("count_appeal");

                                L.d("campaign = " + countLikes + "  " + countDislikes + " " + countAllCoins);
                                photoIntent.putExtra("COUNT_LIKES", countLikes);
                                photoIntent.putExtra("COUNT_DISLIKES", countDislikes);
                                photoIntent.putExtra("COUNT_FOLLOWERS", countFollowers);
                                photoIntent.putExtra("COUNT_APPEAL", countAppeal);
                                photoIntent.putExtra("COUNT_ALL_COINS", countAllCoins);
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ctx.startActivityForResult(photoIntent, 12);
            }
        });
    }

    /**
     * Prefills the dialog with the most tasks the balance covers: 7 coins at price 2 give (7 - 1)
     * / 2 = 3, and 8 coins give 8 / 2 = 4. The cost line is recomputed on every edit. Start sends
     * startCampaignRequest with whatever countCampaign holds at that moment, then dismisses the
     * dialog.
     */
    public void showCoinsPickerDialog(final String path, final String backPath, final boolean isPhoto, final String id, final ViewHolder holder, final String finalId) {

        final View content = ctx.getLayoutInflater().inflate(R.layout.layout_dialog_coin_picker, null);
        final MaterialDialog mMaterialDialog = new MaterialDialog(ctx);
        final EditText coinsET = content.findViewById(R.id.coinsET);
        final TextView coinsTV = content.findViewById(R.id.coinsTV);

        int count;
        if (coinsCount % TASKS_PRICE == 0) {
            count = coinsCount / TASKS_PRICE;
        } else {
            count = (coinsCount - 1) / TASKS_PRICE;
        }
        countCampaign = count;
        coinsET.setText(countCampaign + "");
        coinsET.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The cost line passes the total coins and three coin word resources to
        // DeclensionManager.declension.
        coinsText = ctx.getResources().getString(R.string.will_be_paid) + " " + DeclensionManager.declension(countCampaign * TASKS_PRICE, ctx.getString(R.string.coin), ctx.getString(R.string.coin_2), ctx.getString(R.string.coin_5));
        coinsTV.setText(coinsText);

        mMaterialDialog.setView(content);
        coinsET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strCountCampaign = "" + s;

                // Clearing the field counts as 0 tasks, so parseInt never sees an empty string.
                if (strCountCampaign.isEmpty()) {
                    countCampaign = 0;
                    strCountCampaign = "0";
                }
                countCampaign = Integer.parseInt(strCountCampaign);

                coinsText = ctx.getResources().getString(R.string.will_be_paid) + " " + DeclensionManager.declension(countCampaign * TASKS_PRICE, ctx.getString(R.string.coin), ctx.getString(R.string.coin_2), ctx.getString(R.string.coin_5));
                coinsTV.setText(coinsText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mMaterialDialog.setPositiveButton(ctx.getString(R.string.start), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCampaignRequest(path, backPath, isPhoto, id, holder, finalId);

                mMaterialDialog.dismiss();
            }
        });

        mMaterialDialog.setNegativeButton(ctx.getString(R.string.cancel_coins), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });

        mMaterialDialog.show();
    }


    /**
     * Replaces the list and redraws the grid.
     */
    public void setImagesInfo(List<JSONObject> imagesInfo) {
        this.imagesInfo = imagesInfo;
        notifyDataSetChanged();
    }

    public List<JSONObject> getImagesInfo() {
        return imagesInfo;
    }

    public Integer getWidthScreen() {
        return widthScreen;
    }

    /**
     * Does not call notifyDataSetChanged, so the new width applies only to cells built afterwards.
     */
    public void setWidthScreen(Integer widthScreen) {
        this.widthScreen = widthScreen;
    }

    public Integer getNumColumns() {
        return numColumns;
    }

    /**
     * Like setWidthScreen, this takes effect only on cells built afterwards.
     */
    public void setNumColumns(Integer numColumns) {
        this.numColumns = numColumns;
    }

    /**
     * Removes from myTasks the id of the media whose cell last opened PhotoStatisticsActivity
     * (lastPosition).
     */
    public void deleteTask() {
        L.d("lastPosition = "+lastPosition);
        // optString gives an empty string when the item has no id, and then nothing is removed.
        // myTasks must be non-null and lastPosition must be within imagesInfo; lastPosition is 0
        // until a photo is tapped.
        myTasks.remove(getItem(lastPosition).optString("id"));
        notifyDataSetChanged();
    }
}
