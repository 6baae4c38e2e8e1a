// Stand-in for instagram4android (not served): a GET request of the private API and how its answer is read.
package dev.niekirk.com.instagram4android.requests;

public abstract class InstagramRequest<T> {

    /** The path under the private API's root, with its query. */
    public abstract String getUrl();

    public abstract T parseResult(String json);
}
