package com.dorlevex;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README): the stand-in server, then the app from its launcher, MainActivity,
 * following each screen it opens; prints every screen reached and saves a picture of the last
 * one as target/screen.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + Fresh.server());
        AppRunner app = new AppRunner(true);
        app.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        app.run(Long.getLong("start.seconds", 8) * 1000);
        app.picture(new File("target/screen.png"));
        System.out.println("Picture of the last screen: target/screen.png");
    }
}
