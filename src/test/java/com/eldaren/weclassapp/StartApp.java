package com.eldaren.weclassapp;

import android.app.Activity;
import android.content.Intent;
import android.view.Display;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplayManager;

/**
 * The start (see README): the replacement server on this machine, the app's base URLs pointed at
 * it, then MyApplication and the launcher MainActivity as Android starts them, under Robolectric.
 * Prints the activity that shows with the texts on its screen and saves a screenshot of it.
 * Properties: start.name and start.password (saved where the app keeps them, so it signs in with
 * them), start.display=true (a projector connected as a second display).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("start.display")) ShadowDisplayManager.addDisplay("w960dp-h540dp", Display.TYPE_EXTERNAL);
        String name = System.getProperty("start.name", "");
        String password = System.getProperty("start.password", "");
        if (!name.isEmpty()) AppRun.saveLogin(name, password);

        AppRun run = AppRun.start();
        try {
            System.out.println("Server: " + run.server.baseUrl());
            run.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
            AppRun.settle(1500);
            Activity front = run.followStarts();
            AppRun.settle(3000);
            front = run.followStarts();

            System.out.println("Showing: " + front.getClass().getName() + " \"" + front.getTitle() + "\"");
            for (String text : AppRun.texts(front)) System.out.println("  | " + text);
            System.out.println("Last toast: " + AppRun.latestToast());
            File png = AppRun.screenshot(front, new File("target/start/" + front.getClass().getSimpleName() + ".png"));
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            run.stop();
        }
    }
}
