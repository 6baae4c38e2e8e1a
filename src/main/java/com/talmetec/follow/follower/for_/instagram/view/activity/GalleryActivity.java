/*
 * Shows a grid of photos and opens GalleryPhotoActivity at the tapped position. The user id comes
 * from a String extra or, failing that, a long extra. With no id at all, the grid shows the list
 * PhotoHeap already holds. With an id, PhotoHeap.loadStartPhotos fills the grid, and a scroll
 * listener calls loadMorePhotos near the end. The isLoading flag keeps that to one request at a
 * time. setAdapters builds the adapter and gives it the screen width and column count.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.heap.PhotoHeap;
import com.talmetec.follow.follower.for_.instagram.utils.CheckToGooglePlay;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseTransparentABActivity;
import com.talmetec.follow.follower.for_.instagram.view.adapters.GalleryAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class GalleryActivity extends BaseTransparentABActivity {

    /**
     * Intent key for the user id, read both as a String and as a long.
     */
    public static final String USER_ID = "USER_ID";
    /**
     * Intent key that, when true, opens the first photo as soon as the first page is loaded.
     */
    public static final String LAUNCH_SINGLE = "LAUNCH_SINGLE";
    private GalleryAdapter galleryAdapter;
    private GridView gridView;
    /**
     * True while a loadMorePhotos request is running; cleared by both of its callbacks.
     */
    private boolean isLoading = false;
    ArrayList<String> photoArray = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        CheckToGooglePlay checkToGooglePlay = new CheckToGooglePlay(getActivity());
        gridView = (GridView) findViewById(R.id.gridView);
        String userId = getIntent().getStringExtra(USER_ID);
        // Falls back to the long form of the same extra when no usable String was sent.
        if (userId == null || userId.isEmpty()) {
            // -1 stands for "no long extra", so a long 42 becomes "42", and an id of exactly -1 is
            // treated as absent.
            if (getIntent().getLongExtra(USER_ID, -1) != -1) {
                userId = getIntent().getLongExtra(USER_ID, -1) + "";
            }
        }
        L.d("userId = " + userId);
        photoArray = getIntent().getStringArrayListExtra("photo_array");
        // Only null takes this branch. An empty String with no long extra goes to the else branch
        // and is passed to loadStartPhotos as "".
        if (userId == null) {

            // post queues the call on the UI thread to run after onCreate returns. This branch
            // installs no scroll listener, so nothing more is ever loaded here.
            gridView.post(new Runnable() {
                @Override
                public void run() {

                    L.d("PhotoHeap.getPhotoList() = " + PhotoHeap.getPhotoList());
                    setAdapters(PhotoHeap.getPhotoList());
                }
            });
        } else {
            PhotoHeap.loadStartPhotos(new PhotoHeap.OnLoad() {
                @Override
                public void onLoadFailure() {
                    L.d("onLoadFailure");
                }

                @Override
                public void onLoadComplete(ArrayList<JSONObject> images) {
                    L.d("images = " + images);
                    L.d("images size = " + images.size());
                    setAdapters(images);
                    // The single-photo view opens only after setAdapters has shown the first page.
                    if (getIntent().getBooleanExtra(LAUNCH_SINGLE, false)) {
                        Intent intent = new Intent(GalleryActivity.this, GalleryPhotoActivity.class);
                        intent.putExtra("SELECT_POSITION", 0);
                        startActivity(intent);
                    }
                }
            }, getActivity(), userId);
            gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private Integer lastLoadIndex = 0;

                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    L.d("lastLoadIndex = " + lastLoadIndex + " totalItemCount = " + totalItemCount);
                    // Loads when the rows past the visible area number fewer than 15. For example,
                    // first 10, visible 12 and total 37 loads, while total 38 does not. isLoading
                    // is reset in onLoadComplete and onLoadFailure, so after a failure the next
                    // scroll asks for the page again.
                    if (firstVisibleItem + 1 + visibleItemCount + 15 > totalItemCount && galleryAdapter != null && !isLoading) {
                        // Set before the request so the many onScroll calls during one scroll skip
                        // further loads until a callback clears it.
                        isLoading = true;
                        // The galleryAdapter null check above means no more are asked for until
                        // loadStartPhotos has completed and set up the adapter.
                        PhotoHeap.loadMorePhotos(new PhotoHeap.OnLoad() {
                            @Override
                            public void onLoadFailure() {
                                isLoading = false;
                            }

                            @Override
                            public void onLoadComplete(ArrayList<JSONObject> images) {
                                // The new page goes to the existing adapter through setImagesInfo;
                                // setAdapters is not called again here.
                                galleryAdapter.setImagesInfo(images);
                                isLoading = false;
                                L.d("images size = " + images.size());
                            }
                        }, getActivity());
                    }
                }
            });
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(GalleryActivity.this, GalleryPhotoActivity.class);
                // Only the tapped position is sent, as SELECT_POSITION; no photo data goes with
                // the intent.
                intent.putExtra("SELECT_POSITION", position);
                startActivity(intent);
            }
        });

    }

    /**
     * Builds a new adapter on every call. The screen width and the grid's column count are given
     * to the adapter before setAdapter, so they are set before the grid asks it for views.
     */
    public void setAdapters(ArrayList<JSONObject> images) {
        galleryAdapter = new GalleryAdapter(getApplicationContext(), images);
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        galleryAdapter.setWidthScreen(display.getWidth());
        galleryAdapter.setNumColumns(gridView.getNumColumns());
        gridView.setAdapter(galleryAdapter);
        L.d("galleryAdapter " + galleryAdapter.getCount());
    }

}
