package com.caldanor.instalogin;

import android.app.Application;

import com.caldanor.dataprovider.FollowersData;
import com.caldanor.dataprovider.FollowingsData;

import java.util.ArrayList;
import java.util.List;

// The Application of the com.caldanor screens: the fetched followings and followers, kept between screens.
public class AppContext extends Application {

    // Copies go in and out: the screens clear and edit their own lists.
    private List<FollowingsData> followingsData = new ArrayList<>();
    private List<FollowersData> followersData = new ArrayList<>();
    /**
     * Both flags start false, and nothing here resets them. Clearing a list leaves its flag as it
     * was.
     */
    private boolean followingDataFetchingCompleted;
    private boolean followersDataFetchingCompleted;

    public List<FollowingsData> getFollowingsData() {
        // This returns a copy, so the caller's edits never reach the stored list. Storing a change
        // needs setFollowingsData.
        return new ArrayList<>(followingsData);
    }

    public void setFollowingsData(List<FollowingsData> followingsData) {
        // Because the list is copied, later edits to the caller's list are not seen here. A null
        // argument throws.
        this.followingsData = new ArrayList<>(followingsData);
    }

    public void clearFollowingsData() {
        followingsData = new ArrayList<>();
    }

    public List<FollowersData> getFollowersData() {
        return new ArrayList<>(followersData);
    }

    public void setFollowersData(List<FollowersData> followersData) {
        this.followersData = new ArrayList<>(followersData);
    }

    public void clearFollowersData() {
        followersData = new ArrayList<>();
    }

    public boolean isFollowingDataFetchingCompleted() {
        return followingDataFetchingCompleted;
    }

    public void setFollowingDataFetchingCompleted(boolean followingDataFetchingCompleted) {
        this.followingDataFetchingCompleted = followingDataFetchingCompleted;
    }

    public boolean isFollowersDataFetchingCompleted() {
        return followersDataFetchingCompleted;
    }

    public void setFollowersDataFetchingCompleted(boolean followersDataFetchingCompleted) {
        this.followersDataFetchingCompleted = followersDataFetchingCompleted;
    }
}
