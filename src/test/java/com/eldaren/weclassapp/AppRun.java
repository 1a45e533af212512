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
        // the app-wide progress dialog is a static: it would outlive the test's windows in the sandbox
        com.eldaren.weclassapp.Utils.ProgressDialogUtils.destoryProgressDialog(null);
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
                launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), parcelled(next));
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

    /** The intent as the started activity gets it on a device: its extras written to a Parcel and read back. */
    public static Intent parcelled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Signs in as the teacher at launch; clears what a former test left in MyApplication's statics. */
    public void signIn() {
        try { // the app's one progress dialog may belong to a former test's window
            com.eldaren.weclassapp.Utils.ProgressDialogUtils.destoryProgressDialog(null);
        } catch (RuntimeException ignored) {
        }
        MyApplication.imagePresentation = null;
        MyApplication.setSameScreen(false);
        MyApplication.setClassRecInfoEntity(null);
        MyApplication.setCurrentKclassRecId(0);
        saveLogin("teacher", "teach123");
        launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        idleUntil(() -> followStarts() instanceof ClassViewActivity);
    }

    /**
     * Signs in as the teacher, loads lesson record kclassRecId as the app does and opens a chapter
     * without slides of it for teaching, then the tools drawer.
     */
    public PreviewMiracastActivity teach(int kclassRecId) {
        signIn();
        MyApplication.updateClassRec(kclassRecId);
        idleUntil(() -> MyApplication.getClassRecInfoEntity() != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewMiracastActivity.class);
        PreviewMiracastActivity preview = launch(PreviewMiracastActivity.class,
                intent.putExtra("chapterId", "61").putExtra("kclassRecId", kclassRecId));
        settle(300);
        shadowOf(preview).clickMenuItem(R.id.action_more);
        drawFrames(preview, 63); // the drawer slides in
        return preview;
    }

    /**
     * Runs the main looper a frame (16 ms) at a time and draws the activity's screen after each, as
     * a device does; Robolectric draws nothing itself, and a drawer or pager moves only when drawn.
     */
    public static void drawFrames(Activity activity, int frames) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < frames; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }

    /** The camera app answers the activity's photo request with a photo where the app asked; gives the file's name. */
    public static String takePhoto(Activity activity) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult camera;
        do camera = shadowOf(activity).getNextStartedActivityForResult(); // past permission requests
        while (camera != null && !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        org.junit.Assert.assertNotNull("no camera started", camera);
        android.net.Uri photo = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream out = activity.getContentResolver().openOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        return photo.getLastPathSegment();
    }

    /** A finger taps the view at (x, y). */
    public static void tap(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Clicks the view showing the text, or the clickable view that holds it, as a finger would. */
    public static boolean click(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
            return target.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (click(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** What the server now holds: a REST call (relative to app/REST/, or a whole URL) with the signed-in teacher's token. */
    public org.json.JSONObject rest(String call) throws Exception {
        String url = call.startsWith("http") ? call : server.baseUrl() + "app/REST/" + call;
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        http.setRequestProperty("token", MyApplication.getSavedToken(RuntimeEnvironment.getApplication()));
        try (java.io.InputStream in = http.getInputStream()) {
            return new org.json.JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** A student's phone scanning the QR image at the URL: the text it encodes. */
    public static String scan(String imageUrl) throws Exception {
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.net.URL(imageUrl));
        return scan(image.getWidth(), image.getHeight(), image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()));
    }

    /** A student's phone scanning the QR shown in a bitmap on the screen (needs native graphics). */
    public static String scan(Bitmap shown) throws Exception {
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        return scan(shown.getWidth(), shown.getHeight(), pixels);
    }

    private static String scan(int width, int height, int[] pixels) throws Exception {
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(width, height, pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /** The user comes back to the activity from the ones it started: it is stopped, then resumed. */
    public void returnTo(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) controller.pause().stop().restart().start().resume();
        }
    }
}
