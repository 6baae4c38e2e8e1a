package com.talmetec.follow.follower.for_.instagram;

import static org.junit.Assert.assertEquals;

import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefineTest {

    @Test
    public void delayIsShortOnlyWhilePaid() {
        // The delay is read through UILApplication.context, so that must be the same application
        // whose preferences this test changes.
        assertEquals(UILApplication.context, RuntimeEnvironment.getApplication());
        // Unpaid is the default and gives 150. The paid flag cuts it to 15, and clearing the flag
        // gives 150 again.
        assertEquals(150, Define.getDelay());
        AppPreferences.setPaidVersion(UILApplication.context, true);
        assertEquals(15, Define.getDelay());
        AppPreferences.setPaidVersion(UILApplication.context, false);
        assertEquals(150, Define.getDelay());
    }
}
