package com.talmetec.follow.follower.for_.instagram.utils;

import android.app.Activity;
import android.os.Handler;

/**
 * Debounces a search: each run restarts the wait, and only the last query is handed to the task,
 * on the activity's UI thread, once typing has paused.
 */
public class TimerSearchBreaker {

    /**
     * Milliseconds. Keys at 0, 300 and 500 ms start a single search at 1200 ms, using the last
     * query.
     */
    private static final long DELAY = 700;

    private final Handler handler;
    private final ISearchTask searchTask;
    private Runnable pending;

    public TimerSearchBreaker(Activity activity, ISearchTask searchTask) {
        // A Handler on the main looper runs the task on the UI thread, whichever thread called
        // run.
        this.handler = new Handler(activity.getMainLooper());
        this.searchTask = searchTask;
    }

    /**
     * Synchronized so that two callers cannot both read the old pending task and leave one search
     * scheduled.
     */
    public synchronized void run(final String query) {
        if (pending != null) {
            // Cancels the search still waiting, so only the newest query reaches the task.
            handler.removeCallbacks(pending);
        }
        pending = new Runnable() {
            @Override
            public void run() {
                searchTask.searchUpdate(query);
            }
        };
        handler.postDelayed(pending, DELAY);
    }

    public interface ISearchTask {
        void searchUpdate(String query);
    }
}
