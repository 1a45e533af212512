/*
 * Checks how the launcher handles a stored login: each test starts the app environment, stores a
 * name and password, launches MainActivity with the launcher intent, then follows the activities
 * it starts until the expected screen is in front.
 */
package com.eldaren.weclassapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher signs in with the saved name and password against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppRun run;

    @Before
    public void start() throws Exception {
        // A new AppRun for each test, stopped again in stop(), so no test sees another's run.
        run = AppRun.start();
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void savedLoginOpensTheClassList() throws Exception {
        AppRun.saveLogin("teacher", "teach123");
        run.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // followStarts is called again on each check because the sign-in answer arrives after
        // launch, so the front activity changes over time.
        assertTrue(AppRun.idleUntil(() -> {
            Activity front = run.followStarts();
            return front instanceof ClassViewActivity && AppRun.texts(front).contains("高一（2）班");
        }));
        // The signed-in user is read from the application's state through the front activity.
        assertEquals("teacher", MyApplication.getUserInfo(run.front()).getUserName());
    }

    @Test
    public void refusedSavedLoginOpensTheSignInScreen() throws Exception {
        AppRun.saveLogin("teacher", "old-password");
        run.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // "old-password" is not the stored account's password, so the launcher falls back to
        // LoginActivity instead of ClassViewActivity.
        assertTrue(AppRun.idleUntil(() -> run.followStarts() instanceof LoginActivity));
    }
}
