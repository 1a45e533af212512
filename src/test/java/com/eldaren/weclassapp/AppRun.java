package com.eldaren.weclassapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.liulishuo.okdownload.OkDownloadProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubserver.RestServer;

/**
 * Runs the app the way Android would, under Robolectric: the replacement server on this machine,
 * the app's base URLs pointed at it, the providers the manifest names, then activities launched
 * as the app starts them. Shared by the start and the tests of the jobs.
 */
public class AppRun {
    public final RestServer server;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public AppRun(RestServer server) throws Exception {
        this.server = server;
        for (Map.Entry<String, String> url : server.baseUrls().entrySet()) {
            Field field = MyApplication.class.getField(url.getKey());
            field.set(null, url.getValue());
        }
        Robolectric.setupContentProvider(ActivityUtils.Provider.class);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // A device has free storage; Robolectric's StatFs reports none, and downloads refuse to start.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // Each run has its own storage folders, while FileProvider keeps the roots it read first.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static AppRun start() throws Exception {
        return new AppRun(RestServer.start());
    }

    public void stop() {
        server.stop();
    }

    /** Saves the name and password where the app keeps them (MainActivity signs in with them). */
    public static void saveLogin(String name, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("username", name).putString("password", password).commit();
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Runs the main looper while the server's answers arrive, until the condition holds (10 s at most). */
    public static boolean idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            if (done.getAsBoolean()) return true;
            settle(20);
        }
        return done.getAsBoolean();
    }

    /** Runs the main looper for the given time. */
    public static void settle(long millis) {
        long deadline = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < deadline);
    }

    /** Launches each activity the app started, as Android would, and answers the one now in front. */
    public Activity followStarts() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("Started outside the app: " + next);
                continue;
            }
            try {
                launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            settle(300);
        }
        return front();
    }

    /** The newest activity that is not finishing. */
    public Activity front() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) return activity;
        }
        return null;
    }

    /** The texts of the visible text views on the activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws the activity's window into a PNG file (needs native graphics). */
    public static File screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The user comes back to the activity from the ones it started: it is stopped, then resumed. */
    public void returnTo(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) controller.pause().stop().restart().start().resume();
        }
    }
}
