// Host program (not app code): starts the app the way a device does, under Robolectric.
package com.talmetec.follow.follower.for_.instagram.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * `mvn -q test-compile exec:java` runs this: it launches the manifest's launcher activity through
 * {@link LaunchScenario}, prints what the window shows and saves target/screen.png.
 */
public class AppStarter {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchScenario.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric leaves a non-daemon main thread behind
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
