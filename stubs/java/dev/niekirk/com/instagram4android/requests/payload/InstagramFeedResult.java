// Stand-in for instagram4android (not served): a feed page as the private API answers it.
package dev.niekirk.com.instagram4android.requests.payload;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * This stub has no getters, so no code outside can read the page. Instagram4android's result
 * exposes its fields.
 */
public class InstagramFeedResult {
    private String status;
    private boolean auto_load_more_enabled;
    private int num_results;
    private String next_max_id;
    private List<JsonObject> items;
    private boolean more_available;
}
