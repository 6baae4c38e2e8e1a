package com.caldanor.dataprovider;

// An account the signed-in user follows.
public class FollowingsData {

    /**
     * This has the same four fields as FollowersData but is a separate type, so a list of one
     * cannot be passed where the other is expected.
     */
    private String id;
    private String userName;
    private String fullName;
    private String profilePicUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }
}
