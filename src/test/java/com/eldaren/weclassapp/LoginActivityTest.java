/*
 * Signs in through LoginActivity's own views against a RestServer that is started before each test
 * and stopped after it, with MyApplication.appBaseUrl pointed at that server. A wrong password
 * must show login_refused and start nothing. The right password must start ClassViewActivity with
 * the release notes, finish the login screen, and leave the user id, a saved token and offline
 * login details in MyApplication. The signIn helper types the pair, taps the button and pumps the
 * main looper until a toast appears or time runs out.
 */
package com.eldaren.weclassapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.RestServer;

/** Signing in by hand against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private RestServer server;

    @Before
    public void startServer() throws Exception {
        server = RestServer.start();
        // appBaseUrl is a static field, so it is set before any activity is built.
        MyApplication.appBaseUrl = server.baseUrls().get("appBaseUrl");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void refusedPasswordStaysAndRightOneOpensTheClassesSavingTheSession() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(activity, "teacher", "wrong");
        assertEquals(activity.getString(R.string.login_refused), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        signIn(activity, "teacher", "teach123");
        // The helper stops early only when a toast appears, so this separate wait is what waits
        // for the activity that a successful sign-in starts.
        assertTrue(AppRun.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("androidReleaseNote").contains("Release notes 1.0"));
        assertTrue(activity.isFinishing());
        assertEquals(7, MyApplication.getUserInfo(activity).getId());
        assertTrue(MyApplication.getSavedToken(activity).length() > 0);
        assertTrue(MyApplication.verifyOfflineLoginInfo(activity, "teacher", "teach123"));
    }

    /** Types the pair, taps the button and runs the main looper until the answer is handled. */
    private static void signIn(LoginActivity activity, String name, String password) throws InterruptedException {
        // Without this reset, the toast from the first attempt would end the wait for the second
        // attempt at once.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.login_name)).setText(name);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        // Runs the main looper in 10 ms steps until a toast appears or 10000 ms have passed.
        // Reaching the timeout does not fail anything, so the caller's assertions report the
        // outcome.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
