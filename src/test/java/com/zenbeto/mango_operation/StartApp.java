package com.zenbeto.mango_operation;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start command (mvn -Pstart test, see README): runs the stand-in server and the app from its
 * launcher, switches to the local server the way the app offers it, follows the screens the app
 * opens, then prints the screen reached with its texts and saves target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity welcome = AppHarness.startOnLocalServer();
        Activity screen = AppHarness.follow(welcome);
        File png = new File("target/screenshots/start.png");
        // The picture is taken of the screen follow ended on, with any dialog that is showing.
        ScreenShot.save(screen, png);
        System.out.println("== Screen reached: " + screen.getClass().getSimpleName());
        for (String text : AppHarness.visibleTexts(screen)) System.out.println("   " + text);
        System.out.println("== Screenshot: " + png.getAbsolutePath());
        // The list of answered requests shows which server calls the run made to reach this
        // screen.
        System.out.println("== Stand-in server at " + AppHarness.server().baseUrl() + " answered: " + AppHarness.server().requests);
    }
}
