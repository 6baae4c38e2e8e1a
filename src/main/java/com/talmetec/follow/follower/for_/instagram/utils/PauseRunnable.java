/*
 * Runs a loop that calls the listener's onCall once per step with an increasing index. After each
 * call it waits until another thread calls setResume, so every step must be released explicitly.
 * setFinish ends the loop and reports onFinish. setSleepWhithIBack pauses the loop for
 * BAN_SLEEP_TIME while showing a minute:second countdown dialog on the main thread, then retries
 * the same index. All pause and finish state is guarded by mPauseLock.
 */
package com.talmetec.follow.follower.for_.instagram.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;

import java.util.Timer;
import java.util.TimerTask;

import me.drakeet.materialdialog.MaterialDialog;

public class PauseRunnable implements Runnable {

    private final OnThreadListener onThreadListener;
    private Object mPauseLock;
    private boolean mPaused;
    private boolean mFinished;
    private int callIndex = 0;
    public static final long BAN_SLEEP_TIME = 305 * 1000;
    private long currentBanSleepTime;
    private TextView timeToUnbanTV;
    private MaterialDialog mMaterialDialog;
    private Timer timer;
    private long delay;

    public interface OnThreadListener {
        void onCall(int callIndex);

        void onFinish();

        void onCreate(PauseRunnable thread);
    }

    public PauseRunnable(OnThreadListener onThreadListener) {
        mPauseLock = new Object();
        mPaused = false;
        mFinished = false;
        this.onThreadListener = onThreadListener;
        // onCreate receives this object before the constructor returns; delay is assigned only
        // after that call.
        onThreadListener.onCreate(this);
        delay = 500;
    }

    public PauseRunnable(OnThreadListener onThreadListener, long delay) {
        mPauseLock = new Object();
        mPaused = false;
        mFinished = false;
        this.onThreadListener = onThreadListener;
        onThreadListener.onCreate(this);
        this.delay = delay;
    }

    @Override
    public void run() {
        while (!mFinished) {
            synchronized (mPauseLock) {
                while (mPaused && !mFinished) {
                    try {
                        // Interrupts are swallowed and the while re-checks mPaused, so only
                        // setResume or setFinish ends the wait.
                        mPauseLock.wait();
                    } catch (InterruptedException e) {
                        // someone must have resumed execution
                    }
                }
                if (mFinished) {
                    break;
                }
                // Pausing before onCall makes the next step wait for a setResume, while a
                // setResume issued during onCall clears the pause. onCall runs while holding
                // mPauseLock, so setPause, setResume and setFinish called from other threads block
                // until it returns.
                this.setPause();
                onThreadListener.onCall(callIndex);
                callIndex++;
            }
        }
    }

    /**
     * Pauses the loop before its next call.
     */
    public void setPause() {
        synchronized (mPauseLock) {
            mPaused = true;

        }
    }

    /**
     * Call this method from your GUI (not this thread) to finish this
     * thread.
     */
    public void setFinish() {
        // A paused thread wakes and ends without another onCall.
        synchronized (mPauseLock) {
            mFinished = true;
            mPauseLock.notifyAll();
        }

        onThreadListener.onFinish();
    }


    /**
     * Call this method from your GUI (not this thread) to resume thread.
     */
    public void setResume() {

        try {
            // The sleep runs on the calling thread before the pause is cleared, which spaces steps
            // at least delay ms apart (500 ms with the one-argument constructor).
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        synchronized (mPauseLock) {
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }

    public void setSleepWhithIBack(Activity activity) {
        // Resets the countdown to the full 305 s on every call.
        currentBanSleepTime = BAN_SLEEP_TIME;
        setPause();
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                View view = activity.getLayoutInflater().inflate(R.layout.dialog_time_to_unban, null);
                timeToUnbanTV = (TextView) view.findViewById(R.id.timeToUnbanTV);

                mMaterialDialog = new MaterialDialog(activity);
                mMaterialDialog.setView(view);

                class MyTimerTask extends TimerTask {
                    Handler handler = new Handler(Looper.getMainLooper());
                    @Override
                    public void run() {

                        handler.post(new Runnable() {
                            public void run() {
                                // The first tick fires immediately, so the display starts one
                                // second below the total. Example: 305000 - 1000 = 304000 ms,
                                // which is 304 s, or 5 min 4 s, shown as 05:04.
                                currentBanSleepTime = currentBanSleepTime - 1000;
                                int allSeconds = (int) currentBanSleepTime / 1000;
                                int minutes = Math.round(allSeconds / 60);
                                int seconds = allSeconds % 60;
                                timeToUnbanTV.setText((minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds));
                            }
                        });
                    }
                }

                MyTimerTask myTask = new MyTimerTask();
                timer = new Timer();
                timer.schedule(myTask, 0, 1000);

                // Finishing from the dialog ends the loop. The delayed runnable below still runs
                // later, but the loop has already exited by then.
                mMaterialDialog.setPositiveButton("Прекратить поиск", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFinish();
                        mMaterialDialog.dismiss();
                    }
                });

                mMaterialDialog.show();
            }
        });


        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Decrementing makes the next onCall repeat the index of the call during which the
                // wait began.
                callIndex--;
                timer.cancel();
                mMaterialDialog.dismiss();
                // setResume sleeps delay ms here on the main thread before releasing the loop.
                setResume();
            }
        }, BAN_SLEEP_TIME);

    }
}
