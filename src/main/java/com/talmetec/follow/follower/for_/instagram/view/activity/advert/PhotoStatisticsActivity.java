/*
 * Shows engagement statistics for one media item taken from a shared list, and lets the user spend
 * coins on a promotion order for it. onCreate reads counters and a list position from the
 * launching Intent, then renders either an image or a playing video with a low-resolution copy in
 * a second image view and a statistics panel. Tapping the start area opens a type-choice dialog,
 * then a coin-picker dialog whose number feeds startCampaignRequest, which posts to
 * DigitalOceanApi. The coinsCount and countCampaign fields are shared by these dialogs and the
 * server callbacks, so the picker must run before a request is sent. A successful setPhotoState
 * sets result code 12 with the order details.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity.advert;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.heap.PhotoHeap;
import com.talmetec.follow.follower.for_.instagram.digital_ocean.DigitalOceanApi;
import com.talmetec.follow.follower.for_.instagram.digital_ocean.ServerEntityBuilder;
import com.talmetec.follow.follower.for_.instagram.utils.DeclensionManager;
import com.talmetec.follow.follower.for_.instagram.utils.PicassoLoader;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.utils.view.CoinsToolbarView;
import com.talmetec.follow.follower.for_.instagram.utils.view.StatisticsProgressView;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;
import com.talmetec.follow.follower.for_.instagram.view.adapters.AdvertGalleryAdapter;
import com.squareup.picasso.Picasso;
import com.virgo.VirgoX;

import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoStatisticsActivity extends BaseActivity {

    /**
     * URL of the full media: image candidate 0 for photos, or the first video version for videos.
     * It is passed as the path to every order request and stays null if parsing fails.
     */
    private String link = null;
    /**
     * URL of the highest-indexed image candidate among the first five that exist. It stays null
     * when there are none or when JSON parsing fails first.
     */
    private String lowResolutionLink = null;
    /**
     * The counters below come from Intent extras and default to 0 when an extra is absent.
     */
    private int countAppeals;
    private int countLikes;
    private int countDislikes;
    private int countFollowers;
    private int allCoinsCount;
    private ImageView photoIV;
    private ImageView startCampaignIV;
    /**
     * Extra keys, used both to read the launch Intent and to fill the result Intent built after a
     * successful order.
     */
    public static final String MEDIA_ID = "MEDIA_ID";
    public static final String FULL_PATH = "FULL_PATH";
    public static final String BACKGROUND_PATH = "BACKGROUND_PATH";
    public static final String IS_PHOTO = "IS_PHOTO";
    public static final String COUNT_ALL_COINS = "COUNT_ALL_COINS";
    public static final String COUNT_APPEAL = "COUNT_APPEAL";
    public static final String COUNT_LIKES = "COUNT_LIKES";
    public static final String COUNT_DISLIKES = "COUNT_DISLIKES";
    public static final String COUNT_FOLLOWERS = "COUNT_FOLLOWERS";
    public static final String COINS_COUNT = "COINS_COUNT";
    public static final String IS_ACTIVE_CAMPAIGN = "IS_ACTIVE_CAMPAIGN";
    public static final String POSITION = "POSITION";
    private TextView startCampaignTV;
    private LinearLayout startCampaignLL;
    private LinearLayout transparentLL;
    /**
     * Starts as the balance returned by getMyCoins, but the picker resets it to 0 and then holds
     * the cost of the typed task count, so its meaning depends on which step ran last.
     */
    private int coinsCount = 0;
    /**
     * Number of tasks being ordered: preset by the picker to the most the balance affords, then
     * replaced by whatever the user types.
     */
    private int countCampaign = 0;
    private String coinsText = "";
    private boolean isActive;
    private ArrayList<JSONObject> imageLinks;
    private VideoView videoVV;
    private RelativeLayout videoRL;
    private int position;
    private String mediaId;
    private StatisticsProgressView statisticsProgressView;
    private LinearLayout rootLL;
    private boolean isPhoto;
    private CoinsToolbarView coinsToolbarView;
    private ImageView bluredIV;
    private JSONObject media;
    /**
     * Display width in pixels; sizes the media views and is passed to the statistics panel.
     */
    private int width;
    /**
     * Height-to-width ratio of the video; 1.0 stands for a square frame.
     */
    private double heightKoef = 1.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_statistics);
        VirgoX.loadAndshow(this, "las_activity_photostatics");
        coinsToolbarView = (CoinsToolbarView) findViewById(R.id.coinsToolbarView);
        Toolbar toolbar = coinsToolbarView.getToolbar();
        setSupportActionBar(toolbar);
        enableHomeUpBack();
        coinsToolbarView.setTitle(getString(R.string.photo_statistics));
        photoIV = (ImageView) findViewById(R.id.photoIV);
        bluredIV = (ImageView) findViewById(R.id.bluredIV);
        startCampaignIV = (ImageView) findViewById(R.id.startCampaignIV);
        videoVV = (VideoView) findViewById(R.id.videoVV);
        transparentLL = (LinearLayout) findViewById(R.id.transparentLL);
        startCampaignLL = (LinearLayout) findViewById(R.id.startCampaignLL);
        startCampaignTV = (TextView) findViewById(R.id.startCampaignTV);
        videoRL = (RelativeLayout) findViewById(R.id.videoRL);
        rootLL = (LinearLayout) findViewById(R.id.rootLL);
        countAppeals = getIntent().getIntExtra(COUNT_APPEAL, 0);
        countLikes = getIntent().getIntExtra(COUNT_LIKES, 0);
        countDislikes = getIntent().getIntExtra(COUNT_DISLIKES, 0);
        countFollowers = getIntent().getIntExtra(COUNT_FOLLOWERS, 0);
        allCoinsCount = getIntent().getIntExtra(COUNT_ALL_COINS, 0);
        statisticsProgressView = (StatisticsProgressView) findViewById(R.id.statisticsProgressView);
        setMyLayoutParams();
        // The position extra indexes this shared list; a missing list or an out-of-range position
        // throws inside the try below and leaves the media unrendered.
        imageLinks = PhotoHeap.getPhotoList();
        position = getIntent().getIntExtra(POSITION, 0);
        mediaId = getIntent().getStringExtra(MEDIA_ID);
        isActive = getIntent().getBooleanExtra(IS_ACTIVE_CAMPAIGN, false);
        isPhoto = getIntent().getBooleanExtra(IS_PHOTO, true);
        // For an active campaign the label shows "done / ordered". Java adds the two ints before
        // concatenating, so likes 3, dislikes 2, allCoinsCount 50 and a price of 5 give "5 / 10".
        // The division is integer division.
        if (isActive) {
            startCampaignIV.setVisibility(View.GONE);
            startCampaignTV.setText(countLikes + countDislikes + " / " + allCoinsCount / AdvertGalleryAdapter.TASKS_PRICE);
        }
        try {
            // Asynchronous; the balance arrives later through the callback, while parsing
            // continues now.
            requestGetCoins();
            media = imageLinks.get(position);
            int mediaType = media.getInt("media_type");
            L.d("json photos = " + media);
            JSONArray extraLink;
            // Carousel posts take their candidates from the first carousel item only.
            if (media.has("carousel_media")) {
                extraLink = media.getJSONArray("carousel_media").getJSONObject(0).getJSONObject("image_versions2").getJSONArray("candidates");
            } else {
                extraLink = media.getJSONObject("image_versions2").getJSONArray("candidates");
            }
            L.d("mediaType photo = " + mediaType);
            // media_type 2 is handled as video and any other value as an image.
            if (mediaType != 2) {
                // optJSONObject returns null on an empty array, so getString would then throw a
                // NullPointerException, caught by the generic catch below.
                link = extraLink.optJSONObject(0).getString("url");
                isPhoto = true;
                setLowResLink();
                loadImages();
                videoVV.setVisibility(View.GONE);
            } else {
                isPhoto = false;
                photoIV.setVisibility(View.GONE);
                videoVV.setVisibility(View.VISIBLE);
                link = media.getJSONArray("video_versions").optJSONObject(0).getString("url");
                // Ratio from the first video version: height 1080 and width 1920 give 0.5625.
                heightKoef = media.getJSONArray("video_versions").optJSONObject(0).getInt("height") / (double) media.getJSONArray("video_versions").optJSONObject(0).getInt("width");
                setLowResLink();
                Uri uri = Uri.parse(link);
                videoVV.setMediaController(new MediaController(this));
                videoVV.setVideoURI(uri);
                videoVV.requestFocus();
                videoVV.start();
            }
            statisticsProgressView.setStatistics(countLikes, countDislikes, countFollowers, countAppeals, width);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startCampaignLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseTypeDialog(link, lowResolutionLink, isPhoto, mediaId);
            }
        });
    }

    /**
     * Scans candidates 4, 3, 2, 1, 0 and takes the first one present. With three candidates, index
     * 2 is chosen. The URL is then loaded into bluredIV; both load callbacks do nothing.
     */
    private void setLowResLink() {
        try {
            JSONArray images;
            if (media.has("carousel_media")) {
                images = media.getJSONArray("carousel_media").getJSONObject(0).getJSONObject("image_versions2").getJSONArray("candidates");
            } else {
                images = media.getJSONObject("image_versions2").getJSONArray("candidates");
            }
            if (images.optJSONObject(4) != null) {
                lowResolutionLink = images.optJSONObject(4).getString("url");
            } else if (images.optJSONObject(3) != null) {
                lowResolutionLink = images.optJSONObject(3).getString("url");
            } else if (images.optJSONObject(2) != null) {
                lowResolutionLink = images.optJSONObject(2).getString("url");
            } else if (images.optJSONObject(1) != null) {
                lowResolutionLink = images.optJSONObject(1).getString("url");
            } else if (images.optJSONObject(0) != null) {
                lowResolutionLink = images.optJSONObject(0).getString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PicassoLoader.load(getApplicationContext(), lowResolutionLink, bluredIV, new PicassoLoader.OnSuccess() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * To get coins count route
     */
    private void requestGetCoins() {
        // Posts the getMyCoins route. On success it overwrites coinsCount with count_coins and
        // updates the toolbar. It therefore also replaces any cost the picker stored in coinsCount
        // whenever it is called again after an order.
        DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.getMyCoins(getApplicationContext()), "getMyCoins", new DigitalOceanApi.OnServerListener() {
            @Override
            public void success(JSONObject jsonObject) {
                try {
                    coinsCount = jsonObject.getInt("count_coins");
                    coinsToolbarView.setCoinsCountTV(coinsCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure() {
            }
        });
    }

    /**
     * Loads the full-resolution link into the main image view.
     */
    private void loadImages() {
        Picasso.with(getApplicationContext()).load(link).into(photoIV);
    }


    /**
     * Gives the photo and video views the screen width and a height of width times heightKoef. It
     * then shifts the start area and the statistics panel up by the unused height. With width 1080
     * and ratio 0.5625 the height is 607 and the shift is -473; with ratio 1.0 the shift is 0.
     */
    private void setMyLayoutParams() {
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) (width * heightKoef));
        photoIV.setLayoutParams(params);

        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(width, (int) (width * heightKoef));
        videoVV.setLayoutParams(videoParams);

        L.d("startCampaignLL.setTranslationY = " + -(width - (int) (width * heightKoef)) + " width = " + width + " heightKoef = " + heightKoef);

        startCampaignLL.setTranslationY(-(width - (int) (width * heightKoef)));
        statisticsProgressView.setTranslationY(-(width - (int) (width * heightKoef)));
        transparentLL.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black_alpha_80));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        L.d("statistics onBackPressed + " + isActive);
        setResult(12);
    }

    /**
     * Offers three order types, each mapped to a price per task and a typeOrder code: likes use
     * TASKS_PRICE with 3, comments use 10 with 2, and views use 10 with 1. Picking a type opens
     * the picker without dismissing this dialog.
     */
    public void showChooseTypeDialog(final String path, final String backgroundPath, final boolean isPhoto, final String id) {
        View content = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_choose_type, null);
        final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());
        Button likesBTN = (Button) content.findViewById(R.id.likesBTN);
        Button commentsBTN = (Button) content.findViewById(R.id.commentsBTN);
        Button viewsBTN = (Button) content.findViewById(R.id.viewsBTN);
        try {
            // The views option is offered only for video (media_type 2); if media_type is missing,
            // the exception leaves the button visible.
            if (media.getInt("media_type") != 2) {
                viewsBTN.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mMaterialDialog.setView(content);
        likesBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoinsPickerDialog(path, backgroundPath, isPhoto, id, AdvertGalleryAdapter.TASKS_PRICE, 3);
            }
        });
        commentsBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoinsPickerDialog(path, backgroundPath, isPhoto, id, 10, 2);
            }
        });
        viewsBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoinsPickerDialog(path, backgroundPath, isPhoto, id, 10, 1);
            }
        });
        mMaterialDialog.setNegativeButton(getActivity().getString(R.string.cancel_coins), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.show();
    }

    public void showCoinsPickerDialog(final String path, final String backgroundPath, final boolean isPhoto, final String id, final int taskPrice, final int typeOrder) {
        View content = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_coin_picker, null);
        final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());

        final EditText coinsET = (EditText) content.findViewById(R.id.coinsET);
        final TextView coinsTV = (TextView) content.findViewById(R.id.coinsTV);
        // The most tasks the balance pays for. A balance of 30 at price 10 gives 3; a balance of
        // 25 gives (25 - 1) / 10 = 2; a balance of 0 gives 0.
        countCampaign = coinsCount % taskPrice == 0 ? coinsCount / taskPrice : (coinsCount - 1) / taskPrice;
        coinsET.setText("0");
        coinsET.setInputType(InputType.TYPE_CLASS_NUMBER);
        coinsET.setInputType(InputType.TYPE_CLASS_NUMBER);
        // From here on coinsCount holds the cost of the typed count, not the balance, and only the
        // text watcher sets it again. Until the user edits the field it stays 0, while
        // countCampaign keeps the preset maximum.
        coinsCount = 0;
        // The initial label shows the cost of that preset maximum, clamped at 0. DeclensionManager
        // receives three word forms for the coin noun to match the number.
        coinsText = getActivity().getResources().getString(R.string.will_be_paid) + " " + DeclensionManager.declension(countCampaign * taskPrice < 0 ? 0 : countCampaign * taskPrice,
                getActivity().getString(R.string.coin),
                getActivity().getString(R.string.coin_2),
                getActivity().getString(R.string.coin_5));
        coinsTV.setText(coinsText);
        mMaterialDialog.setView(content);
        coinsET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the task count and cost on every edit; an empty field counts as 0.
                String text = "" + s;
                if (text.isEmpty()) {
                    countCampaign = 0;
                    text = "0";
                }
                // The field accepts only digits, but any '-' still falls back to 0, and so does a
                // number above Integer.MAX_VALUE.
                if (text.contains("-")) {
                    text = "0";
                }
                try {
                    countCampaign = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    countCampaign = 0;
                }
                // Cost is the task count times the price for the chosen type: 7 tasks at 10 give
                // 70.
                coinsCount = countCampaign * taskPrice;
                coinsText = getActivity().getResources().getString(R.string.will_be_paid) + " " + DeclensionManager.declension(countCampaign * taskPrice,
                        getActivity().getString(R.string.coin),
                        getActivity().getString(R.string.coin_2),
                        getActivity().getString(R.string.coin_5));
                coinsTV.setText(coinsText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Start sends the request with the chosen typeOrder and closes only this picker dialog.
        mMaterialDialog.setPositiveButton(getActivity().getString(R.string.start), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCampaignRequest(path, backgroundPath, isPhoto, id, typeOrder);
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.setNegativeButton(getActivity().getString(R.string.cancel_coins), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.show();
    }

    /**
     * Dispatches on typeOrder. Code 3 calls setPhotoState with a cost of countCampaign times
     * TASKS_PRICE. Code 2 calls addExtraOrder with coinsCount and the media path. Code 1 calls
     * addExtraOrder with a post URL built from the media's "code" field. Any other value sends
     * nothing.
     */
    private void startCampaignRequest(final String path, final String backgroundPath, final boolean isPhoto, final String id, final int typeOrder) {
        L.d("photo path = " + path);
        L.d("photo backgroundPath = " + backgroundPath);
        if (typeOrder == 3) {
            DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.setPhotoState(
                    getActivity(),
                    path,
                    backgroundPath,
                    true,
                    isPhoto,
                    id,
                    countCampaign * AdvertGalleryAdapter.TASKS_PRICE), "setPhotoState", new DigitalOceanApi.OnServerListener() {
                @Override
                public void success(JSONObject jsonObject) {
                    L.d("Campaign started successfully json = " + jsonObject);
                    // Only a non-null reply carrying "response" refreshes the balance; the label
                    // and result are updated only when that value is 1 or 2.
                    if (jsonObject!=null && jsonObject.has("response")) {
                        requestGetCoins();
                        try {
                            if (jsonObject.getInt("response") == 1 || jsonObject.getInt("response") == 2) {
                                startCampaignIV.setVisibility(View.GONE);
                                try {
                                    String text = "" + startCampaignTV.getText();
                                    // Adds the new tasks to the ordered part of an existing label:
                                    // for "5 / 10" and countCampaign 4, sum is 10 and the label
                                    // becomes "5 / 14". Without a "/" it is rebuilt as "done /
                                    // countCampaign".
                                    if (text.contains("/")) {
                                        int sum = Integer.parseInt(text.split(" / ")[1]);
                                        startCampaignTV.setText(text.replace("" + sum, "" + (countCampaign + sum)));
                                    } else {
                                        startCampaignTV.setText(countLikes + countDislikes + " / " + countCampaign);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The result carries the order details and the list position, so
                                // the caller can update the item at that position.
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.putExtra(MEDIA_ID, id);
                                broadcastIntent.putExtra(COUNT_ALL_COINS, countCampaign * AdvertGalleryAdapter.TASKS_PRICE);
                                broadcastIntent.putExtra(FULL_PATH, path);
                                broadcastIntent.putExtra(BACKGROUND_PATH, backgroundPath);
                                broadcastIntent.putExtra(IS_PHOTO, isPhoto);
                                broadcastIntent.putExtra(COINS_COUNT, coinsCount);
                                broadcastIntent.putExtra(POSITION, position);
                                setResult(12,broadcastIntent);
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
        } else if (typeOrder == 2) {
            // The comments order sends coinsCount as a string, that is the cost the picker
            // computed, together with the media path and a type code of "2".
            DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.addExtraOrder("" + coinsCount, "", path, id, "" + typeOrder, getActivity()), "addExtraOrder", new DigitalOceanApi.OnServerListener() {
                @Override
                public void success(JSONObject jsonObject) {
                    requestGetCoins();
                    Toast.makeText(getActivity(), R.string.success_order, Toast.LENGTH_LONG).show();
                }

                @Override
                public void failure() {

                }
            });
        } else if (typeOrder == 1) {
            try {
                // A media item with no "code" field throws here, so nothing is sent and no message
                // is shown.
                L.d("video url = https://www.instagram.com/p/" + media.getString("code"));
                DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.addExtraOrder("" + coinsCount, "", "https://www.instagram.com/p/" + media.getString("code"), id, "" + typeOrder, getActivity()), "addExtraOrder", new DigitalOceanApi.OnServerListener() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        requestGetCoins();
                        Toast.makeText(getActivity(), R.string.success_order, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void failure() {

                    }
                });
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Same flow as the typeOrder 3 branch, but with the application context. Instead of
     * re-fetching the balance, it subtracts the cost locally: a balance of 100 with 4 tasks at a
     * price of 5 leaves 80.
     */
    private void startCampaignRequest(final String path, final String backgroundPath, final boolean isPhoto, final String id) {
        DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.setPhotoState(
                getApplicationContext(),
                path,
                backgroundPath,
                true,
                isPhoto,
                id,
                countCampaign * AdvertGalleryAdapter.TASKS_PRICE), "setPhotoState", new DigitalOceanApi.OnServerListener() {
            @Override
            public void success(JSONObject jsonObject) {
                L.d("Campaign started successfully json = " + jsonObject);
                if (jsonObject!=null && jsonObject.has("response")) {
                    try {
                        if (jsonObject.getInt("response") == 1 || jsonObject.getInt("response") == 2) {
                            startCampaignIV.setVisibility(View.GONE);
                            try {
                                String text = "" + startCampaignTV.getText();
                                if (text.contains("/")) {
                                    int sum = Integer.parseInt(text.split(" / ")[1]);
                                    startCampaignTV.setText(text.replace("" + sum, "" + (countCampaign + sum)));
                                } else {
                                    startCampaignTV.setText(countLikes + countDislikes + " / " + countCampaign);
                                }
                                // The assignment inside the call updates coinsCount before it is
                                // written to the result Intent below.
                                coinsToolbarView.setCoinsCountTV(coinsCount = coinsCount - countCampaign * AdvertGalleryAdapter.TASKS_PRICE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.putExtra(MEDIA_ID, id);
                            broadcastIntent.putExtra(COUNT_ALL_COINS, countCampaign * AdvertGalleryAdapter.TASKS_PRICE);
                            broadcastIntent.putExtra(FULL_PATH, path);
                            broadcastIntent.putExtra(BACKGROUND_PATH, backgroundPath);
                            broadcastIntent.putExtra(IS_PHOTO, isPhoto);
                            broadcastIntent.putExtra(COINS_COUNT, coinsCount);
                            broadcastIntent.putExtra(POSITION, position);
                            setResult(12,broadcastIntent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure() {
                L.d("Campaign started with fail");
            }
        });
    }
}
