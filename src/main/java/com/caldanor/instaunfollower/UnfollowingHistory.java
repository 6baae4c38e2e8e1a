package com.caldanor.instaunfollower;

import android.app.Activity;

// The unfollowing-history screen the com.caldanor screens link to (an Intent target only; nothing here declares or starts it).
public class UnfollowingHistory extends Activity {
}
