/*
 * Lists the followers of the user in the "user_id" extra and pages through them as the user
 * scrolls. getFollowedBy loads the first page without a cursor. When that reply carries
 * next_max_id, the cursor is kept in fullUrl and setOnScroll attaches the listener.
 * onScrollRequest then fetches the page for fullUrl[i] and appends the cursor of the page it gets.
 * The rows of every page are passed to putInArray from BaseListUserActivity.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseListUserActivity;
import com.virgo.VirgoX;

import java.util.ArrayList;

import org.json.JSONObject;

public class FollowedByActivity extends BaseListUserActivity {
    private String userId;
    /**
     * One next_max_id per loaded page, in arrival order; index k holds the cursor that fetches
     * page k + 1.
     */
    ArrayList<String> fullUrl;
    /**
     * Only a touch scroll sets this, and each request clears it, so a fling keeps to one load per
     * touch.
     */
    private boolean userScrolled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VirgoX.loadAndshow(this,"las_activity_followedby");
        userId = getIntent().getStringExtra("user_id");
        fullUrl = new ArrayList<String>();
        ((TextView) findViewById(R.id.emptyTitleTV)).setText(R.string.followed_act_title);
        ((TextView) findViewById(R.id.emptyTV)).setText(R.string.followed_act_desc);
        getFollowedBy();
        contentLoaded();
    }

    public void setOnScroll() {
        friendsLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolled = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 20 or fewer rows before the end, e.g. total 50 and first visible 30 or later, so a
                // fling past row 30 still loads. The flag is cleared, so each touch scroll triggers
                // at most one request; while a page is loading its cursor is not stored yet, so
                // onScrollRequest sends nothing.
                if (userScrolled && (totalItemCount - 20) <= firstVisibleItem) {
                    onScrollRequest();
                    userScrolled = false;
                }
            }
        });
    }


    public void getFollowedBy() {
        InstagramPrivateApi.getFollowers(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                L.d("jsonObj1 = "+jsonObject);
                try {
                    // If next_max_id is missing, getString throws before putInArray runs. The
                    // catch adds the rows but skips setOnScroll, so a list that fits in one page
                    // never pages.
                    fullUrl.add(jsonObject.getString("next_max_id"));
                    putInArray(jsonObject);
                    setOnScroll();
                } catch (Exception e) {
                    putInArray(jsonObject);
                }
            }

            @Override
            public void failure() {
                L.d("fail4 = ");
            }
        }, userId, null);
    }

    /**
     * Position in fullUrl of the cursor to send next. It is incremented after each request is
     * issued, so with fullUrl [c1, c2] and i at 1 the next scroll sends c2.
     */
    int i = 0;

    public void onScrollRequest() {
        try {
            InstagramPrivateApi.getFollowers(new InstagramApi.OnInstaListener() {
                @Override
                public void success(JSONObject jsonObject) {
                    try {
                        putInArray(jsonObject);
                        // The rows are added before the cursor. A final page with no next_max_id
                        // throws here, leaving fullUrl without a new entry, so paging ends.
                        fullUrl.add(jsonObject.getString("next_max_id"));
                        L.d("datafull = " + fullUrl.size());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure() {
                    L.d("fail3 = ");
                    // The same cursor is sent again at the next scroll.
                    i--;
                };
                }, userId, fullUrl.get(i));
            i++;
        } catch (Exception e1) {
            userScrolled = false;
        }
    }
}
