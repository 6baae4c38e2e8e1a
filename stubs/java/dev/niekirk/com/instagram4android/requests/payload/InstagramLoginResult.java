// Stand-in for instagram4android (not served): the answer to a login.
package dev.niekirk.com.instagram4android.requests.payload;

public class InstagramLoginResult {
    private String status;
    private String message;
    private LoggedUser logged_in_user;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public LoggedUser getLogged_in_user() {
        return logged_in_user;
    }

    public static class LoggedUser {
        private long pk;
        private String username;
        private String full_name;
        private String profile_pic_url;

        public long getPk() {
            return pk;
        }
    }
}
