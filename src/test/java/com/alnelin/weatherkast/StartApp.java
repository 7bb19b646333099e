/*
 * Runs the app's start once under Robolectric with native graphics against the local StubServer,
 * then captures the screen and any dialog the user would see.
 */
package com.alnelin.weatherkast;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

/**
 * The app's start with Robolectric as its host: the stand-in services, then MainActivity as a
 * launcher starts it. Writes the screen to target/screen.png and prints its texts.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // StubServer.start() comes first so that it is already listening when setup() runs the
        // activity's start.
        StubServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The capture waits until MainActivity.locationA is empty or MainActivity.weatherpop has
        // been set, so it is not taken before one of those two states is reached.
        Host.waitFor(() -> MainActivity.locationA.isEmpty() || MainActivity.weatherpop != null);
        View screen = activity.getWindow().getDecorView();
        Host.screenshot(screen, "target/screen.png");
        System.out.println("== screen ==\n" + Host.texts(screen) + "== dialog ==\n" + Host.dialogTexts());
    }
}
