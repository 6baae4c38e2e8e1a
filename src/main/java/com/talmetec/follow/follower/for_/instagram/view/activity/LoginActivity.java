package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;

import dev.niekirk.com.instagram4android.Instagram4Android;
import dev.niekirk.com.instagram4android.requests.payload.InstagramLoginResult;

/**
 * Sign-in with the photo network account. On success the account is stored in AppPreferences and
 * the home screen opens; a refused login or an empty field shows a message and stays.
 */
public class LoginActivity extends BaseActivity {

    private EditText usernameET;
    private EditText passwordET;
    private Button loginBTN;
    private ProgressBar loginPB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        usernameET = (EditText) findViewById(R.id.usernameET);
        passwordET = (EditText) findViewById(R.id.passwordET);
        loginBTN = (Button) findViewById(R.id.loginBTN);
        loginPB = (ProgressBar) findViewById(R.id.loginPB);
        loginBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user name is trimmed. The password is sent as typed, so a space in it
                // counts.
                String username = usernameET.getText().toString().trim();
                String password = passwordET.getText().toString();
                if (username.isEmpty() || password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.login_empty_fields, Toast.LENGTH_LONG).show();
                    return;
                }
                login(username, password);
            }
        });
    }

    private void login(final String username, final String password) {
        // Disables the button first, so a second tap cannot start a parallel login.
        setLoading(true);
        final Instagram4Android instagram4Android = Instagram4Android.builder().username(username)
                .password(password).build();
        // setup runs on the UI thread before the worker starts. Only login itself runs off the
        // main thread.
        instagram4Android.setup();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    InstagramLoginResult loginResult = instagram4Android.login();
                    // All three must hold. A reply that is not "ok", or a client that does not
                    // report itself logged in, counts as a refusal.
                    ok = loginResult != null && "ok".equals(loginResult.getStatus()) && instagram4Android.isLoggedIn();
                    L.d("login status = " + (loginResult == null ? null : loginResult.getStatus()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the Runnable below can read it.
                final boolean success = ok;
                // Views and toasts must be touched on the UI thread, so the result is handed back
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                        if (success) {
                            onLoggedIn(instagram4Android, password);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        thread.start();
    }

    private void onLoggedIn(Instagram4Android instagram4Android, String password) {
        // The numeric id is stored as a String, the form the other screens read.
        String myId = "" + instagram4Android.getUserId();
        AppPreferences.setMyId(getApplicationContext(), myId);
        AppPreferences.setUserName(getApplicationContext(), instagram4Android.getUsername());
        AppPreferences.setPassword(getApplicationContext(), password);
        AppPreferences.setToken(getApplicationContext(), instagram4Android.getAccessToken());
        startActivity(new Intent(getActivity(), MainActivity.class));
        // Finishing keeps Back on the home screen from returning to the login form.
        finish();
    }

    private void setLoading(boolean loading) {
        loginBTN.setEnabled(!loading);
        loginPB.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
