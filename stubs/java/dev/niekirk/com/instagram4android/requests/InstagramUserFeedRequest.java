// Stand-in for instagram4android (not served): one page of a user's feed.
package dev.niekirk.com.instagram4android.requests;

import com.google.gson.Gson;

import dev.niekirk.com.instagram4android.requests.payload.InstagramFeedResult;

public class InstagramUserFeedRequest extends InstagramRequest<InstagramFeedResult> {

    private final long userId;
    private final String maxId;
    private final long minTimestamp;

    public InstagramUserFeedRequest(long userId, String maxId, long minTimestamp) {
        this.userId = userId;
        this.maxId = maxId;
        this.minTimestamp = minTimestamp;
    }

    @Override
    public String getUrl() {
        return "feed/user/" + userId + "/?max_id=" + (maxId == null ? "" : maxId) + "&min_timestamp=" + minTimestamp;
    }

    @Override
    public InstagramFeedResult parseResult(String json) {
        return new Gson().fromJson(json, InstagramFeedResult.class);
    }
}
