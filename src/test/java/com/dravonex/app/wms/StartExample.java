package com.dravonex.app.wms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import wmsstub.WmsStub;

/**
 * The start example (not a test; the default test run skips it): starts the stand-in server,
 * launches the app's launcher activity as Android would, lets it ask its version, and prints
 * what the screen shows. Run with: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        WmsStub.start();
        try {
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The version reply arrives only when the pending requests run, so the screen text and
            // Branch.CurrentVersion are read after this.
            Screens.runServices();
            System.out.println("---- " + main.getClass().getSimpleName() + " ----");
            System.out.print(Screens.text(main));
            System.out.println("version from the server: " + Branch.CurrentVersion
                    + (Branch.CurrentVersion.equals(Branch.UserVersion) ? " (up to date, the menu buttons open)" : " (update needed)"));
        } finally {
            // Stopped in finally so a failed launch does not leave the server running into later
            // runs.
            WmsStub.stop();
        }
    }
}
