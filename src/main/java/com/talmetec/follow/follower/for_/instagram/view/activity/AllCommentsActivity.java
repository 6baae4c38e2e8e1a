/*
 * Shows the comments of one media item, named by the MEDIA_ID extra, and lets the user post a new
 * one. onCreate wires up the list, its empty view and two listeners, then calls updateList.
 * updateList fetches the comments, rebuilds the list through addToList and puts a fresh
 * CommentsAdapter on the ListView. Tapping a row opens UserActivity for that comment's author. The
 * send button posts the typed text and then, on success or failure, clears the field and reloads
 * the whole list.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;
import com.talmetec.follow.follower.for_.instagram.view.adapters.CommentsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCommentsActivity extends BaseActivity {

    private String mediaID;
    protected ListView listLV;
    /**
     * Holds the comment objects the adapter shows. addToList swaps in a new list on every load
     * instead of appending, so a reload never duplicates rows.
     */
    protected List<JSONObject> list = new ArrayList<>();

    /**
     * Null until the first successful load, and replaced by a new instance on every reload.
     */
    public CommentsAdapter commentsAdapter;

    private ImageButton sendBTN;
    private EditText messageET;

    public static final String MEDIA_ID = "MEDIA_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_comments);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.enableHomeUpBack();
        mediaID = getIntent().getStringExtra(MEDIA_ID);
        listLV = findViewById(R.id.listLV);
        messageET = findViewById(R.id.messageET);

        listLV.setEmptyView(findViewById(R.id.emptyLL));
        listLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getActivity(), UserActivity.class);
                try {
                    L.d("jsonObjectUserId = " + commentsAdapter.getItem(position).getLong("user_id"));
                    // The numeric user id is sent as a String by concatenating an empty string, so
                    // 123 becomes "123".
                    intent.putExtra("USER_ID", commentsAdapter.getItem(position).getLong("user_id") + "");
                    // If a lookup here throws, the extras put before it stay and the activity
                    // still starts. For example, a comment with user_id but no user object opens
                    // UserActivity without USER_NAME.
                    intent.putExtra("USER_NAME", commentsAdapter.getItem(position).getJSONObject("user").getString("username"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
        this.updateList();
        sendBTN = findViewById(R.id.sendBTN);
        sendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InstagramPrivateApi.writeComment(new InstagramApi.OnInstaListener() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        messageET.setText("");
                        updateList();
                    }

                    @Override
                    public void failure() {
                        messageET.setText("");
                        updateList();
                    }
                }, mediaID, messageET.getText().toString());
            }
        });
    }

    private void updateList() {
        // The null argument asks for comments without a cursor. On failure nothing changes, so the
        // last loaded list stays on screen.
        InstagramPrivateApi.getComments(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                addToList(jsonObject);
                commentsAdapter = new CommentsAdapter(getApplicationContext(), list);
                listLV.setAdapter(commentsAdapter);
            }

            @Override
            public void failure() {

            }
        }, mediaID, null);
    }

    /**
     * Replaces list with the entries of the "comments" array, in order. If parsing fails part way,
     * list keeps the objects added before the error. A missing "comments" key leaves the list
     * empty.
     */
    public void addToList(JSONObject jsonObject) {
        try {
            list = new ArrayList<>();
            JSONArray data;
            data = jsonObject.getJSONArray("comments");
            for (int i = 0; i < data.length(); i++) {
                list.add(data.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
