/*
 * Lists the accounts followed by the user named in the "user_id" extra, one page at a time.
 * getFollows asks for the first page with a null cursor. If the reply has next_max_id, that cursor
 * goes into fullUrl and the scroll listener is installed. Each later touch scroll near the end
 * calls onScrollRequest, which sends the cursor at index i and stores the next one when the page
 * arrives. The rows themselves are handed to the base class's putInArray.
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

import java.util.ArrayList;

import org.json.JSONObject;

public class FollowActivity extends BaseListUserActivity {
    private String userId;
    /**
     * Cursors in the order they arrived. Entry k is the next_max_id returned with page k, which is
     * the cursor for the page after it.
     */
    ArrayList<String> fullUrl;
    /**
     * Set by a touch scroll and cleared after a request, so scroll events that don't come from a
     * touch never trigger a load.
     */
    private boolean userScrolled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullUrl = new ArrayList<String>();
        userId = getIntent().getStringExtra("user_id");
        getFollows();
        contentLoaded();
        ((TextView) findViewById(R.id.emptyTitleTV)).setText(R.string.follow_act_title);
        ((TextView) findViewById(R.id.emptyTV)).setText(R.string.follow_act_desc);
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
                // Fires once the first visible row is 20 or fewer from the end, e.g. 60 items with
                // row 40 or later first, so a fling past row 40 still loads. It fires once per touch
                // scroll because the flag is cleared; while a page is loading its cursor is not
                // stored yet, so onScrollRequest sends nothing.
                if (userScrolled && (totalItemCount - 20) <= firstVisibleItem) {
                    L.d("request scroll");

                    onScrollRequest();

                    userScrolled = false;
                }
            }
        });
    }

    public void getFollows() {
        InstagramPrivateApi.getFollowing(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                L.d("jsonObj1 = "+jsonObject);
                try {
                    // The cursor is read before the rows are added. getString throws when
                    // next_max_id is absent, and the catch then adds the rows without installing
                    // the scroll listener, so a one-page list never asks for more.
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
     * Index of the next cursor to send. After the first page fullUrl is [c1] and i is 0; the first
     * scroll sends c1 and moves i to 1.
     */
    int i = 0;

    public void onScrollRequest() {
        try {
            InstagramPrivateApi.getFollowing(new InstagramApi.OnInstaListener() {
                @Override
                public void success(JSONObject jsonObject) {
                    try {
                        putInArray(jsonObject);
                        // The last page has no next_max_id, so no cursor is stored and later
                        // scrolls stop at fullUrl.get(i).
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
                }
            }, userId, fullUrl.get(i));
            i++;
        } catch (Exception e1) {
            userScrolled = false;
        }
    }

}
