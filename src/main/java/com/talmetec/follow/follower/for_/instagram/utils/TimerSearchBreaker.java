package com.talmetec.follow.follower.for_.instagram.utils;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Debounces a search: each run restarts the wait, and only the last query is handed to the task,
 * on the UI thread, once typing has paused.
 */
public class TimerSearchBreaker {

    private static final long DELAY = 700;

    private final Activity activity;
    private final ISearchTask searchTask;
    private Timer timer;

    public TimerSearchBreaker(Activity activity, ISearchTask searchTask) {
        this.activity = activity;
        this.searchTask = searchTask;
    }

    public synchronized void run(final String query) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchTask.searchUpdate(query);
                    }
                });
            }
        }, DELAY);
    }

    public interface ISearchTask {
        void searchUpdate(String query);
    }
}
