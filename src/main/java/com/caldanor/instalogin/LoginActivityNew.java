package com.caldanor.instalogin;

import android.app.Activity;

// The sign-in screen the com.caldanor screens restart after a sign-out (an Intent target only; nothing here declares or starts it).
public class LoginActivityNew extends Activity {
}
