package com.caldanor.dataprovider;

// An account the signed-in user unfollowed, and when; stored as JSON in the UNFOLLOWING_HISTORY preference.
public class UnfollowingHistoryData {

    private String id;
    private String userName;
    private String fullName;
    private String profilePicUrl;
    /**
     * unfollowTime is 0 if its setter never ran. With no getters, the fields leave only through
     * reflection, so renaming one changes the stored JSON.
     */
    private long unfollowTime;

    public void setId(String id) {
        this.id = id;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public void setUnfollowTime(long unfollowTime) {
        this.unfollowTime = unfollowTime;
    }
}
