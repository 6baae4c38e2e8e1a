/*
 * Shows a swipeable gallery of media items from the shared PhotoHeap list, starting at the index
 * passed in SELECT_POSITION. onCreate builds one PageFragment per JSON item before the pager is
 * set up. It hands that fixed list to a FragmentPagerAdapter. It keeps videos in step with the
 * pager by starting the selected page's video and pausing the pages on either side. Each
 * PageFragment renders its item's image or video, date, likers and comments, opens the full like
 * or comment lists, and toggles the like through the private API.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.core.heap.PhotoHeap;
import com.talmetec.follow.follower.for_.instagram.utils.DateHandler;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.utils.view.ZoomImageView;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseTransparentABActivity;
import com.bumptech.glide.Glide;
import com.virgo.VirgoX;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryPhotoActivity extends BaseTransparentABActivity {

    /**
     * Intent extra key for the index of the first page to show; a missing extra means page 0.
     */
    public static final String SELECT_POSITION = "SELECT_POSITION";
    /**
     * Read from PhotoHeap once in onCreate; a null list leads getImageFragments to build a single
     * page with no media.
     */
    private ArrayList<JSONObject> imageLinks;
    @BindView(R.id.imageVP)
    ViewPager pager;
    private ImagePagerAdapter pagerAdapter;
    private int selectPosition;
    /**
     * Filled by getImageFragments and the same list the adapter serves, so the pager's pages are
     * these exact fragment instances.
     */
    private ArrayList<PageFragment> fImageList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portfolio_image);
        VirgoX.loadAndshow(GalleryPhotoActivity.this, "las_activity_gallerry");
        // Fills pager from R.id.imageVP, so it has to run before pager is used below.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        imageLinks = PhotoHeap.getPhotoList();
        // selectPosition must be read before getImageFragments runs, because that method uses it
        // to mark the launch fragment.
        selectPosition = intent.getIntExtra(SELECT_POSITION, 0);

        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), getImageFragments());
        pager.setAdapter(pagerAdapter);
        // The page listener is added after this call, so onPageSelected does not fire for the
        // first page; that page's video is started by the marked launch fragment itself.
        pager.setCurrentItem(selectPosition);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // getItem returns null for an out-of-range index, so these checks skip index -1 on
                // the first page and the index past the end on the last page. Example: selecting
                // page 3 pauses pages 2 and 4 and starts page 3.
                if (pagerAdapter.getItem(position - 1) != null)
                    ((GalleryPhotoActivity.PageFragment) pagerAdapter.getItem(position - 1)).videoStop();
                if (pagerAdapter.getItem(position) != null)
                    ((GalleryPhotoActivity.PageFragment) pagerAdapter.getItem(position)).videoStart();
                if (pagerAdapter.getItem(position + 1) != null)
                    ((GalleryPhotoActivity.PageFragment) pagerAdapter.getItem(position + 1)).videoStop();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Refreshes the pager when the shared list changes.
        PhotoHeap.setOnChangeListener(new PhotoHeap.OnChangeListener() {
            @Override
            public void onChange() {
                pagerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds one PageFragment per item in imageLinks, or one fragment with no media when the list
     * is null, and stores the result in fImageList. Only the fragment whose index equals
     * selectPosition is marked as the launch fragment.
     */
    private List<PageFragment> getImageFragments() {

        fImageList = new ArrayList<>();
        PageFragment imageFragment;
        if (imageLinks == null) {
            imageFragment = new PageFragment();
            imageFragment.setLink(null);
            fImageList.add(imageFragment);
        } else {
            int i = 0;
            for (JSONObject jsonObject : imageLinks) {
                imageFragment = new PageFragment();
                imageFragment.setLink(jsonObject);
                // The index is compared before it is incremented, so the first item counts as 0;
                // with selectPosition 2 the third fragment is marked, and a position past the list
                // end marks none.
                if (i++ == selectPosition) {
                    imageFragment.setLaunchFragment();
                }
                fImageList.add(imageFragment);
            }
        }
        return fImageList;
    }

    /**
     * Returns the fragments built in advance by index, rather than creating new fragments in
     * getItem.
     */
    private class ImagePagerAdapter extends FragmentPagerAdapter {

        private List<PageFragment> fragments;

        public ImagePagerAdapter(FragmentManager fm, List<PageFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            L.d("position = " + position);
            Fragment fragment = null;
            // Any failed lookup, such as index -1 or one past the end, is caught and leaves
            // fragment null; onPageSelected relies on getting this null rather than an exception.
            try {
                fragment = this.fragments.get(position);
            } catch (Exception e) {
            }
            return fragment;
        }

        /**
         * The count follows the fragment list, built once; photos added to PhotoHeap later get no page.
         */
        @Override
        public int getCount() {
            L.d("fragments.size() = " + fragments.size());
            return fragments.size();
        }
    }

    /**
     * Shows one media item: a square image or video, the date, likers, comments and a like toggle.
     * setLink must be called before onCreateView, since every section reads media; it keeps the
     * media in the arguments too, for a page the fragment manager recreates.
     */
    public static class PageFragment extends Fragment {

        public static final String LINK = "LINK";
        private ZoomImageView myImage;
        private VideoView videoVV;
        /**
         * The item's JSON, set by setLink or restored from the arguments; every section of
         * onCreateView reads it.
         */
        private JSONObject media;
        private RelativeLayout photoRL;
        private TextView expandCommentsTV;
        private TextView expandLikeTV;
        private ImageView likeIV;
        /**
         * Local like state behind the toggle: it starts false and becomes true only after a tap or
         * a media-info reply saying the user has liked the item.
         */
        private Boolean isCheckedLike = false;
        private TextView likesTV;
        private TextView commentsTV;
        private TextView dateTV;
        private LinearLayout likeListLL;
        private LinearLayout commentListLL;
        /**
         * Set by setLaunchFragment for the page shown first; onCreateView starts that page's video
         * once and then clears the flag.
         */
        private boolean isLauncFragment = false;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_portfolio_image, null);
            myImage = (ZoomImageView) view.findViewById(R.id.photoSIV);
            videoVV = (VideoView) view.findViewById(R.id.videoVV);
            photoRL = (RelativeLayout) view.findViewById(R.id.photoRL);
            likeIV = (ImageView) view.findViewById(R.id.likeIV);
            likesTV = (TextView) view.findViewById(R.id.likesTV);
            commentsTV = (TextView) view.findViewById(R.id.commentsTV);
            expandLikeTV = (TextView) view.findViewById(R.id.expandLikeTV);
            expandCommentsTV = (TextView) view.findViewById(R.id.expandCommentsTV);
            likeListLL = (LinearLayout) view.findViewById(R.id.likeListLL);
            commentListLL = (LinearLayout) view.findViewById(R.id.commentListLL);
            dateTV = (TextView) view.findViewById(R.id.dateTV);
            // A page the fragment manager recreated (rotation, restore) gets its media back from
            // its arguments; a page with no media (no photo list) shows the bare layout.
            try {
                if (media == null) media = new JSONObject(getArguments().getString(LINK));
            } catch (Exception e) {
                return view;
            }

            try {
                Long taken_at = media.getLong("taken_at");
                // taken_at is a seconds value and Date takes milliseconds, so 1500000000 becomes
                // 1500000000000; a missing key leaves dateTV unchanged.
                dateTV.setText(DateHandler.getFullMonthDate(new Date(taken_at * 1000)));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            likeListLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.d("media = " + String.valueOf(media));
                    try {
                        // A like_count of zero opens nothing; a missing count or id is caught, and
                        // the tap then does nothing.
                        if (media.getLong("like_count") != 0) {
                            Intent intent = new Intent(getActivity(), AllLikesActivity.class);
                            intent.putExtra("MEDIA_ID", media.getString("id"));
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            commentListLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    L.d("media = " + String.valueOf(media));
                    try {

                        // Unlike the likes row, this opens the comments screen even when there are
                        // no comments.
                        Intent intent = new Intent(getActivity(), AllCommentsActivity.class);
                        intent.putExtra("MEDIA_ID", media.getString("id"));
                        startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            Display display = ((WindowManager) getActivity().getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            String srcImage = null;
            // If parsing fails before media_type is read, the item is handled as an image, and
            // srcImage can still be null.
            int typeMedia = 1;
            try {
                JSONArray imageVersion;
                // For a carousel, only the first child's image candidates are used; otherwise the
                // item's own candidates are used.
                if (media.has("carousel_media")){
                    imageVersion = media.getJSONArray("carousel_media")
                            .getJSONObject(0)
                            .getJSONObject("image_versions2")
                            .getJSONArray("candidates");
                } else{
                    imageVersion = media.getJSONObject("image_versions2").getJSONArray("candidates");
                }

                typeMedia = media.getInt("media_type");
                // media_type 2 takes the video branch; any other value uses the URL of the first
                // image candidate.
                if (typeMedia != 2) {
                    srcImage = imageVersion.optJSONObject(0).getString("url");
                } else {
                    // A carousel with media_type 2 takes the first child's image URL, while a
                    // single video takes the first video_versions URL; either URL goes to the
                    // VideoView below.
                    if (media.has("carousel_media")){
                        srcImage = media.getJSONArray("carousel_media")
                                .getJSONObject(0)
                                .getJSONObject("image_versions2")
                                .getJSONArray("candidates")
                                .optJSONObject(0)
                                .getString("url");
                    } else{
                        srcImage = media.getJSONArray("video_versions")
                                .optJSONObject(0)
                                .getString("url");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                String likesCount = "" + media.getInt("like_count");

                // The label is the string resource followed by the count and a closing
                // parenthesis, so 12 likes gives the resource text and then "12)".
                expandLikeTV.setText(getActivity().getString(R.string.gallery_photo_act_all_likes) + likesCount + ")");

                L.d("media likes = " + media);
                JSONArray dataLikes = media.getJSONArray("likers");
                String listLikes = "";
                // Usernames are joined with ", ", so ann and bob become "ann, bob". An empty
                // likers array hides likesTV, and a missing key hides it through the catch.
                for (int i = 0; i < dataLikes.length(); i++) {
                    JSONObject itemLike = dataLikes.getJSONObject(i);
                    if (!listLikes.isEmpty()) listLikes += ", ";
                    listLikes += itemLike.getString("username");
                }

                if (listLikes.isEmpty()) likesTV.setVisibility(View.GONE);

                likesTV.setText("❤ " + listLikes);

            } catch (JSONException e) {
                e.printStackTrace();
                likesTV.setVisibility(View.GONE);
            }

            try {
                String countComments = "" + media.getInt("comment_count");

                expandCommentsTV.setText(getActivity().getString(R.string.gallery_photo_act_all_comments) + countComments + ")");

                JSONArray dataComments = media.getJSONArray("comments");
                String listComments = "";
                for (int i = 0; i < dataComments.length(); i++) {
                    JSONObject itemComment = dataComments.getJSONObject(i);
                    // Each comment becomes a bold name, a colon and the comment text on its own
                    // line. The full name is used unless it is empty, in which case the username
                    // is used. Example: user bob with no full name writing hi gives "<b>bob:
                    // </b>hi<br>".
                    if (itemComment.getJSONObject("user").getString("full_name").isEmpty()) {
                        listComments += "<b>" + itemComment.getJSONObject("user").getString("username") + ": </b>";
                    } else {
                        listComments += "<b>" + itemComment.getJSONObject("user").getString("full_name") + ": </b>";
                    }
                    listComments += itemComment.getString("text") + "<br>";
                }

                // Html.fromHtml turns the bold and line-break tags into styled text; any JSON
                // error in this block hides commentsTV instead.
                commentsTV.setText(Html.fromHtml(listComments));

            } catch (JSONException e) {
                e.printStackTrace();
                commentsTV.setVisibility(View.GONE);

            }

            // The image and its container are both set to the display width in each dimension, so
            // a screen 1080 pixels wide gives a 1080 by 1080 area.
            myImage.getLayoutParams().width = display.getWidth();
            myImage.getLayoutParams().height = display.getWidth();
            photoRL.getLayoutParams().width = display.getWidth();
            photoRL.getLayoutParams().height = display.getWidth();
            // Only one of image and video stays visible: the image path hides the VideoView, and
            // the video path hides the image.
            if (typeMedia != 2) {
                Glide.with(getActivity()).load(srcImage).placeholder(R.drawable.ic_account_box_56dp).centerCrop().into(myImage);
                videoVV.setVisibility(View.GONE);
            } else {
                Uri video = Uri.parse(srcImage);
                videoVV.setMediaController(new MediaController(getActivity()));
                videoVV.setVideoURI(video);
                videoVV.requestFocus();
                // Pages other than the launch page stay paused until onPageSelected starts them.
                // The launch page starts at once and clears its flag, so a later recreation of its
                // view pauses instead.
                if (!isLauncFragment) {
                    videoVV.pause();
                } else {
                    videoStart();
                    isLauncFragment = false;
                }

                myImage.setVisibility(View.GONE);
            }
            // Runs last because it needs both likeIV and media in place.
            initLikeIV();
            return view;
        }

        /**
         * Sets up the like toggle, then requests the media's info to set the starting icon. A tap
         * switches the state and icon as soon as the request is sent; both result callbacks are
         * empty, so the icon does not follow the request's outcome. The info reply can only switch
         * the icon to liked, never back.
         */
        private void initLikeIV() {
            likeIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCheckedLike) {
                        try {
                            InstagramPrivateApi.delLike(new InstagramApi.OnInstaListener() {
                                @Override
                                public void success(JSONObject jsonObject) {
                                }

                                @Override
                                public void failure() {
                                }
                            }, media.getString("id"));
                            setUnCheckedLike();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            InstagramPrivateApi.setLike(new InstagramApi.OnInstaListener() {
                                @Override
                                public void success(JSONObject jsonObject) {
                                }

                                @Override
                                public void failure() {
                                }
                            }, media.getString("id"));
                            setCheckedLike();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            try {
                InstagramApi.requestGetMediaInfo(new InstagramApi.OnInstaListener() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        try {
                            if (jsonObject.getJSONObject("data").getBoolean("user_has_liked")) {
                                setCheckedLike();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure() {
                    }
                }, getActivity(), media.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * setCheckedLike and setUnCheckedLike keep isCheckedLike and the icon in step, so change
         * them together.
         */
        private void setCheckedLike() {
            isCheckedLike = true;
            likeIV.setImageResource(R.mipmap.ic_favorite_red_24dp);
        }

        private void setUnCheckedLike() {
            isCheckedLike = false;
            likeIV.setImageResource(R.mipmap.ic_favorite_border_white_24dp);
        }

        /**
         * A null item stores a null string, so the parse in onCreateView fails and the page stays
         * bare. Because it sets arguments, this has to be called before the fragment is added to a
         * manager.
         */
        public void setLink(JSONObject media) {
            this.media = media;
            Bundle arguments = new Bundle();
            arguments.putString(LINK, media == null ? null : media.toString());
            setArguments(arguments);
        }

        /**
         * videoStop and videoStart do nothing until onCreateView has created the VideoView; on an
         * image page they act on the hidden VideoView.
         */
        public void videoStop() {
            if (videoVV != null) {
                videoVV.pause();
            }
        }

        public void videoStart() {
            if (videoVV != null) {
                videoVV.start();
            }

        }

        public void setLaunchFragment() {
            this.isLauncFragment = true;
        }
    }
}
