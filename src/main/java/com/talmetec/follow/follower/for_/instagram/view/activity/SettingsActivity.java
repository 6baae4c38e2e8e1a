/*
 * Settings screen whose three checkboxes mirror flags in AppPreferences.Settings and whose button
 * asks for confirmation before opening ClearOutLikesActivity. onCreate loads each checkbox from
 * its stored value and only then attaches its listener, and each listener writes the new state
 * straight back. The history option also starts CheckChangeStatusService when switched on and
 * cancels through the alarm field when switched off.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.receivers.Alarm;
import com.talmetec.follow.follower.for_.instagram.core.services.CheckChangeStatusService;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;
import com.virgo.VirgoX;

import me.drakeet.materialdialog.MaterialDialog;

public class SettingsActivity extends BaseActivity  {

    private CheckBox parseHistoryCB, pushCB, pushSoundCB;
    private Button clearLikesBtn;
    /**
     * One Alarm instance per activity, used only to cancel when history parsing is turned off.
     */
    private Alarm alarm = new Alarm();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        VirgoX.loadAndshow(this, "las_activity_setting");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        enableHomeUpBack();

        parseHistoryCB = (CheckBox) findViewById(R.id.parseHistoryCB);
        pushCB = (CheckBox) findViewById(R.id.pushCB);
        pushSoundCB = (CheckBox) findViewById(R.id.pushSoundCB);
        clearLikesBtn = (Button) findViewById(R.id.clearLikesBtn);
        clearLikesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogAlert();
            }
        });
        // setChecked runs before the listener is attached, so loading the saved value neither
        // rewrites the preference nor starts the service or cancels the alarm.
        parseHistoryCB.setChecked(AppPreferences.Settings.isHistoryParseEnable(getApplicationContext()));
        parseHistoryCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on saves true and then starts CheckChangeStatusService; turning off
                // saves false and then cancels through alarm.
                if(isChecked){
                    AppPreferences.Settings.setHistoryParseEnable(getApplicationContext(), true);
                    startService(new Intent(getApplicationContext(), CheckChangeStatusService.class));
                }else{
                    AppPreferences.Settings.setHistoryParseEnable(getApplicationContext(), false);
                    alarm.CancelAlarm(getApplicationContext());
                }
            }
        });
        pushCB.setChecked(AppPreferences.Settings.isPush(getApplicationContext()));
        pushCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Push and sound flags are stored exactly as toggled, with no other immediate
                // effect.
                AppPreferences.Settings.setIsPush(getApplicationContext(), isChecked);
            }
        });
        pushSoundCB.setChecked(AppPreferences.Settings.isSound(getApplicationContext()));
        pushSoundCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.Settings.setIsSound(getApplicationContext(), isChecked);
            }
        });
    }

    /**
     * Builds a confirmation dialog from layout_alert_delete_all_out_likes, inflated with no
     * parent, and shows it only after both buttons are set.
     */
    public void showDialogAlert() {
        final View content = getActivity().getLayoutInflater().inflate(R.layout.layout_alert_delete_all_out_likes, null);
        final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());
        mMaterialDialog.setView(content);

        mMaterialDialog.setPositiveButton(getString(R.string.yes),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Yes opens ClearOutLikesActivity and then dismisses the dialog; this
                        // screen stays in the back stack because finish is not called.
                        Intent intent = new Intent(getActivity(), ClearOutLikesActivity.class);
                        startActivity(intent);
                        mMaterialDialog.dismiss();
                    }
                });
        mMaterialDialog.setNegativeButton(getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only dismisses; nothing is changed.
                        mMaterialDialog.dismiss();
                    }
                });
        mMaterialDialog.show();
    }

}
