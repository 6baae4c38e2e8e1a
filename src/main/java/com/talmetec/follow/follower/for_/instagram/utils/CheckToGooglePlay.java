/*
 * Shows a one-time dialog asking the user to visit the app's Google Play page. Constructing the
 * object does all the work. saveDateOnce first stores a start time in AppPreferences if none is
 * stored yet. checkLast3Day then compares the clock with that time and, once at least 30 seconds
 * have passed, shows the dialog and sets the checked flag. After that flag is set, neither method
 * does anything.
 */
package com.talmetec.follow.follower.for_.instagram.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

public class CheckToGooglePlay {

    private final String SAVED_DATE = "save_date";
    private Activity act;
    SharedPreferences sPref;
    public CheckToGooglePlay(Activity act) {
        this.act = act;
        // Order matters: the timestamp must exist before the elapsed-time check reads it. On the
        // very first construction the check runs milliseconds after the save, so no dialog appears
        // then.
        saveDateOnce();
        checkLast3Day();


    }


    private void checkLast3Day() {
        if (!AppPreferences.isCheckedToGoogle(act)) {
            L.d("lastTimeChecked = " + AppPreferences.getLastTimeCheckToGoogle(act) + " system = " + (System.currentTimeMillis() + 60000));
            // Example: with a stored time t, constructing at t+29 s shows nothing, while
            // constructing at t+30 s or later shows the dialog.
            if (System.currentTimeMillis() >= AppPreferences.getLastTimeCheckToGoogle(act) + 30 * 1000) {
                new MaterialDialog.Builder(act)
                        .title(R.string.check_to_google_play_title)
                        .content(R.string.check_to_google_play_desc)
                        .positiveText(R.string.check_to_google_play_ok)
                        .negativeText(R.string.check_to_google_play_bad)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.talmetec.follow.follower.for.instagram"));

                                act.startActivity(intent);
                                Toast.makeText(act, R.string.check_to_google_play_ok_thanks, Toast.LENGTH_LONG).show();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Toast.makeText(act, R.string.check_to_google_play_bad_thanks, Toast.LENGTH_LONG).show();
                            }
                        })
                        .show();
                // The flag is set right after show(), not inside a button callback, so the prompt
                // is not repeated whichever button is pressed or if the dialog is dismissed
                // without a choice.
                AppPreferences.setCheckedToGoogle(act);
            }
        }

    }

    private void saveDateOnce() {
        // A stored -1 is read as no time saved yet. Any other stored value is kept, so later
        // constructions never move the start time forward.
        if (!AppPreferences.isCheckedToGoogle(act) && AppPreferences.getLastTimeCheckToGoogle(act) == -1) {
            L.d("lastTimeChecked = ");

            AppPreferences.setLastTimeCheckToGoogle(act);
        }
    }

}
