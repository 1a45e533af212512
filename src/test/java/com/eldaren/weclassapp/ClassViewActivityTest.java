/*
 * Runs the home screen's drawer jobs and class list under Robolectric against a RestServer started
 * from a JSON data file. signIn starts that server, saves a login, launches MainActivity and
 * follows the started activities until ClassViewActivity is in front, then waits for the list and
 * profile to arrive. The update tests chain askUpdate, grantStorage and update; parsedAsADevice
 * then fills the package manager's archive answer with the signer of the downloaded file, so the
 * app's signature comparison has something to compare. The stop method undoes what tests change
 * for the whole process: it stops the run, puts the default SSL socket factory back and destroys
 * the static progress dialog.
 */
package com.eldaren.weclassapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.eldaren.weclassapp.Utils.ACache;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.RestServer;

/** The home screen's jobs (class list, profile, update, release notes, cache, log out, QR sign-in). */
@RunWith(RobolectricTestRunner.class)
public class ClassViewActivityTest {
    /**
     * Set by signIn, which every test reaches first, directly or through askUpdate; stop() relies
     * on it being set.
     */
    private AppRun run;
    /**
     * The home screen under test; some tests relaunch the activity and reassign this field, and
     * the helpers always read the current value.
     */
    private ClassViewActivity home;

    /**
     * Captured when the class loads, before the QR test swaps in the server's socket factory, so
     * stop() can restore the JVM-wide default for later tests.
     */
    private static final javax.net.ssl.SSLSocketFactory TRUSTED = HttpsURLConnection.getDefaultSSLSocketFactory();

    @After
    public void stop() {
        run.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(TRUSTED);
        // the app-wide progress dialog is a static: it outlives a test in Robolectric's sandbox, not an app's process
        com.eldaren.weclassapp.Utils.ProgressDialogUtils.destoryProgressDialog(home);
    }

    /** Signs in at launch with the teacher of the data file and waits for the class list. */
    private void signIn(String dataFile, String name, String password) throws Exception {
        // Each sign-in starts a fresh server over the given data file, so no test sees changes
        // another test made on the server.
        run = new AppRun(RestServer.start(0, new File(dataFile)));
        // The login is saved before launch, so MainActivity signs in by itself instead of showing
        // its form.
        AppRun.saveLogin(name, password);
        run.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // followStarts moves Robolectric on through the activities started so far; idleUntil
        // repeats until the front one is the home screen.
        assertTrue(AppRun.idleUntil(() -> run.followStarts() instanceof ClassViewActivity));
        home = (ClassViewActivity) run.front();
        // The class list and the profile arrive by separate calls, so this waits for both: the
        // refresh spinner has stopped and the header's first text (the user name) is filled.
        assertTrue(AppRun.idleUntil(() -> !refreshing() && header().get(0).length() > 0));
    }

    private boolean refreshing() {
        return ((android.support.v4.widget.SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh_layout)).isRefreshing();
    }

    /**
     * Answers the header texts in a fixed order: name, e-mail, then description; tests index into
     * it as 0 for the name and 2 for the description.
     */
    private List<String> header() {
        List<String> texts = new ArrayList<>();
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        for (int id : new int[]{R.id.loginUserName, R.id.loginUserEmail, R.id.loginUserDesc}) {
            texts.add(((TextView) header.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * performIdentifierAction runs the menu item's handler as a tap would; the short settle lets
     * the dialogs or toasts it posts appear before the caller looks.
     */
    private void drawer(int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        AppRun.settle(100);
    }

    /**
     * The latest dialog shown by any activity, so after a relaunch it may belong to the new
     * screen.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth first, a view's own text before its children's; EditText counts too, since it is a
     * TextView.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Taps the SweetAlert confirm button of the latest dialog, then lets its handler run.
     */
    private static void confirm() {
        dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        AppRun.settle(100);
    }

    /**
     * A null active network is how the app sees being offline; online(true) puts back the network
     * captured in CONNECTED.
     */
    private static void online(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(CONNECTIVITY);
        shadowOf(manager).setActiveNetworkInfo(connected ? CONNECTED : null);
    }

    /**
     * Static fields initialise in text order, so this must stay above CONNECTED, which reads it.
     */
    private static final String CONNECTIVITY = android.content.Context.CONNECTIVITY_SERVICE;
    /**
     * The network the application reports as active when the class loads, kept so online(true) can
     * restore exactly that state after online(false) cleared it.
     */
    private static final NetworkInfo CONNECTED = ((ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(CONNECTIVITY)).getActiveNetworkInfo();

    @Test
    public void classListShowsTheClassesWithCoversAndTheProfileAndOpensAClass() throws Exception {
        signIn(RestServer.DEFAULT_DATA, "teacher", "teach123");
        List<String> screen = AppRun.texts(home);
        // The screen's texts go in as the failure message, so a failed run shows what was on
        // screen.
        assertTrue(screen.toString(), screen.containsAll(java.util.Arrays.asList("高一（1）班", "学生 5", "高一（2）班", "学生 1")));
        RecyclerView grid = home.findViewById(R.id.class_recycler_view);
        // the bundled cover (coverImg2 standard1.png) and the server's file (coverImg cover.png)
        assertTrue(AppRun.idleUntil(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.class_image)).getDrawable() != null
                && ((ImageView) grid.getChildAt(1).findViewById(R.id.class_image)).getDrawable() != null));

        assertEquals(java.util.Arrays.asList("王老师", "wang@school.example", "实验中学     高级教师"), header());
        View portrait = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.headImageView);
        assertTrue(AppRun.idleUntil(() -> ((ImageView) portrait).getDrawable() != null));

        // The first card is class 11 of the data file; its id is handed to the detail screen as
        // the "kclassId" extra.
        grid.getChildAt(0).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ClassDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("11", detail.getStringExtra("kclassId"));
    }

    @Test
    public void offlineShowsTheCachedListAndPullToRefreshFetchesItAgain() throws Exception {
        signIn(RestServer.DEFAULT_DATA, "teacher", "teach123");
        // The cache key joins "myClasses" with the saved token; writing one made-up class here
        // tells a list read from the cache apart from one fetched from the server.
        ACache.get(home).put("myClasses" + MyApplication.getSavedToken(home),
                new JSONObject("{allRows:[{id:'11',name:'上学期的班',studentIds:'1,2',coverImg2:'',coverImg:''}]}"));
        online(false);
        // Relaunched while offline, the screen can only show what the cache holds.
        home = run.launch(ClassViewActivity.class, new Intent());
        assertTrue(AppRun.texts(home).contains("上学期的班"));
        // The profile header is still filled with no network.
        assertEquals("王老师", header().get(0));

        online(true);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) home.findViewById(R.id.swipe_refresh_layout)).autoRefresh();
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(home).contains("高一（2）班")));
        // The fetched list replaces the cached one entirely rather than being merged into it.
        assertFalse(AppRun.texts(home).contains("上学期的班"));
        assertFalse(refreshing());
    }

    @Test
    public void failedCallToastsItsMessage() throws Exception {
        signIn(RestServer.DEFAULT_DATA, "teacher", "teach123");
        // With the server gone, the refresh call fails; the toast carries the failure message, the
        // list already on screen stays, and the spinner must stop.
        run.server.stop();
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) home.findViewById(R.id.swipe_refresh_layout)).autoRefresh();
        assertTrue(AppRun.idleUntil(() -> "网络连接失败".equals(AppRun.latestToast())));
        assertTrue(AppRun.texts(home).contains("高一（2）班"));
        assertFalse(refreshing());
    }

    @Test
    public void noClassesShowsItsDialog() throws Exception {
        // In data-v2.json the user newcomer has no classes, and their profile has no title, so the
        // description falls back to "职称/职位".
        signIn("stubs/server/data-v2.json", "newcomer", "new123");
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("您还没有班级！"));
        assertEquals("实验中学     职称/职位", header().get(2));
    }

    /** A device's user grants the storage permission on the utilcode stand-in's request screen. */
    private void grantStorage() {
        // Started intents are queued app-wide; this drops each until the utilcode permission
        // screen, skipping implicit intents, which have no component.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!PermissionUtils.PermissionActivity.class.getName().equals(request.getComponent() == null ? null : request.getComponent().getClassName())) {
            request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The permission screen must really run, since the request and its code come from its own
        // onCreate.
        Activity screen = run.launch(PermissionUtils.PermissionActivity.class, request);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Granting on the shadow application makes later permission checks pass; the result below
        // tells the waiting screen.
        shadowOf(home.getApplication()).grantPermissions(storage);
        // The answer must carry the code the screen asked with, or the library ignores it.
        int code = shadowOf(screen).getLastRequestedPermission().requestCode;
        screen.onRequestPermissionsResult(code, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Robolectric's package parser reads an archive's package but not its signature (no APK
     * signature verification on the JVM); a device reads both. This reads the signer's
     * certificate from the downloaded file with the JDK's JAR verification and gives the host
     * what a device's parser would answer for that file.
     */
    private static File parsedAsADevice() throws Exception {
        // The app saves the download to external storage under a name ending in kclass.apk.
        File[] apks = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith("kclass.apk"));
        long size = new File("stubs/server/files/app.apk").length();
        // Answers null until the file is at least as long as the server's app.apk, so a download
        // still in progress is never parsed; for example a half-written file is skipped and polled
        // again.
        if (apks == null || apks.length == 0 || apks[0].length() < size) return null;
        PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        // Robolectric fills the package name and version from the archive, but leaves signatures
        // unset.
        PackageInfo info = manager.getPackageArchiveInfo(apks[0].getPath(), 0);
        // Opening with verify set to true makes the JDK check each entry's signature as it is
        // read.
        try (JarFile jar = new JarFile(apks[0], true)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(entry)) {
                // Code signers are only known once the entry has been read to its end, so the
                // bytes are read and dropped.
                while (in.read() >= 0) {
                    // reading the entry to its end verifies its signature
                }
            }
            // The first certificate of the first signer's path is the signing certificate itself;
            // its encoded bytes become the one Signature a device would report.
            info.signatures = new Signature[]{new Signature(entry.getCodeSigners()[0].getSignerCertPath().getCertificates().get(0).getEncoded())};
        }
        // From here the app's own getPackageArchiveInfo on this path answers the patched info.
        shadowOf(manager).setPackageArchiveInfo(apks[0].getPath(), info);
        return apks[0];
    }

    /** Downloads the newer version after its release notes; answers the downloaded file once checked. */
    private File update() throws Exception {
        // A mounted storage state gives the download a place to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        askUpdate();
        // A one-slot array, because the lambda may only capture effectively final variables yet
        // must hand the file out.
        File[] apk = new File[1];
        assertTrue(AppRun.idleUntil(() -> {
            try {
                return (apk[0] = parsedAsADevice()) != null;
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so they leave wrapped.
                throw new IllegalStateException(e);
            }
        }));
        // While the file is still coming, the download progress dialog must be showing.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("正在下载更新"));
        // Gives the app time after the download to compare signatures and then start the install
        // or delete the file.
        AppRun.settle(3500);
        return apk[0];
    }

    /** Signs in where version 2 is on offer and accepts it, with storage granted: the download starts. */
    private void askUpdate() throws Exception {
        signIn("stubs/server/data-v2.json", "newcomer", "new123");
        // The newcomer has no classes, so the dialog saying so is shown first and must go.
        dialog().dismiss();
        drawer(R.id.check_update);
        assertTrue(AppRun.idleUntil(() -> dialog() instanceof AlertDialog && dialog().isShowing()));
        List<String> shown = texts(dialog().getWindow().getDecorView());
        // Only the notes of version 2 must be offered, not those of the installed 1.0.
        assertTrue(shown.toString(), shown.toString().contains("Release notes 2.0") && !shown.toString().contains("Release notes 1.0"));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);
        grantStorage();
    }

    @Test
    public void anUpdateWithNoStorageToSaveItSaysSoAndClosesItsProgress() throws Exception {
        // With no mounted storage the app has nowhere to save the file, so the download fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        askUpdate();
        assertTrue(AppRun.idleUntil(() -> "下载更新失败".equals(AppRun.latestToast())));
        AppRun.settle(100);
        // The failure must also close the progress dialog that accepting the update opened.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void newerVersionDownloadsTheApkAndStartsItsInstall() throws Exception {
        // installed as a release signed with the same key as the server's app.apk
        PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        // The installed app's signature is set from this certificate, so it matches the signer
        // that parsedAsADevice reads from the downloaded file.
        try (InputStream pem = new FileInputStream("src/test/resources/release-cert.pem")) {
            shadowOf(manager).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures =
                    new Signature[]{new Signature(CertificateFactory.getInstance("X.509").generateCertificate(pem).getEncoded())};
        }
        File apk = update();
        Intent install = null;
        // Drains every started intent and keeps the last VIEW one, since permission and other
        // screens were started in between.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) install = next;
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is handed out through the app's FileProvider under the "external" path, never
        // as a file URI.
        assertEquals("content://com.eldaren.weclassapp.fileprovider/external/" + apk.getName(), install.getDataString());
        assertTrue(apk.exists());
    }

    @Test
    public void apkNotSignedLikeTheInstalledAppIsDeleted() throws Exception {
        // No signature is set on the installed app here, so the downloaded file cannot match and
        // the app deletes it.
        File apk = update();
        assertFalse(apk.exists());
        // Every started intent is drained, and none of them may be an install.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
        }
    }

    @Test
    public void releaseNotesFollowTheLaunchAndTheLastCheckAndTheSameVersionIsNewest() throws Exception {
        signIn(RestServer.DEFAULT_DATA, "teacher", "teach123");
        drawer(R.id.release_note);
        TextView notes = dialog().findViewById(R.id.releaseText);
        // After a launch that reached the server, the notes of 1.0 are kept.
        assertTrue(notes.getText().toString().startsWith("Release notes 1.0"));
        dialog().dismiss();

        home = run.launch(ClassViewActivity.class, new Intent()); // as launched offline: no note
        // Waits for the refresh to end; its result is not asserted.
        AppRun.idleUntil(() -> !refreshing());
        drawer(R.id.release_note);
        notes = dialog().findViewById(R.id.releaseText);
        // The relaunched screen starts with empty notes.
        assertEquals("", notes.getText().toString());
        dialog().dismiss();

        // Checking while on the newest version toasts so, and also brings the notes back.
        drawer(R.id.check_update);
        assertTrue(AppRun.idleUntil(() -> "当前已经是最新的版本".equals(AppRun.latestToast())));
        drawer(R.id.release_note);
        notes = dialog().findViewById(R.id.releaseText);
        assertTrue(notes.getText().toString().startsWith("Release notes 1.0"));
    }

    @Test
    public void clearCacheIsRefusedOfflineElseClearsTheCacheAndDownloads() throws Exception {
        signIn(RestServer.DEFAULT_DATA, "teacher", "teach123");
        String key = "myClasses" + MyApplication.getSavedToken(home);
        File slide = new File(MyApplication.bunchDir, "slide1.png");
        File report = new File(MyApplication.pdfDir, "1_2_51");
        // Uses the non-short-circuit | so both mkdirs and createNewFile run; each side passes when
        // the directory or the file was newly made.
        assertTrue((slide.getParentFile().mkdirs() | slide.createNewFile()) && (report.getParentFile().mkdirs() | report.createNewFile()));
        online(false);
        drawer(R.id.clear_cache);
        // Offline, clearing is refused before any confirmation, and the cached list stays.
        assertEquals("没有网络连接， 不能清除缓存！", AppRun.latestToast());
        assertNotNull(ACache.get(home).getAsJSONObject(key));

        online(true);
        drawer(R.id.clear_cache);
        confirm();
        // Once confirmed online, the cached list, the slide and the report file are all removed.
        assertNull(ACache.get(home).getAsJSONObject(key));
        assertFalse(slide.exists() || report.exists());
    }

    @Test
    public void logOutGoesBackToTheSignInScreen() throws Exception {
        signIn(RestServer.DEFAULT_DATA, "teacher", "teach123");
        drawer(R.id.log_out);
        confirm();
        // The home screen finishes and the login screen is started in its place.
        assertTrue(home.isFinishing());
        assertTrue(run.followStarts() instanceof LoginActivity);
    }

    /** Scans the text with the scanner stand-in (the user types it) and hands the result back. */
    private void scan(String text) {
        // The scan item sits in the toolbar menu, not the drawer.
        shadowOf(home).clickMenuItem(R.id.scan_qrcode);
        Activity scanner = run.followStarts();
        // The scanner screen's form has the text field at child 1 and the button at child 2.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText(text);
        form.getChildAt(2).performClick();
        // Robolectric doesn't deliver activity results by itself, so the scanner's result is
        // handed to the home screen here.
        shadowOf(home).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private String get(String path) throws Exception {
        // The \A delimiter makes the whole body one token; an empty body would make next() throw.
        try (Scanner in = new Scanner(new URL(run.server.baseUrl() + path).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void scanSignsTheWebSessionInAndAnUnreadableScanSaysSo() throws Exception {
        signIn(RestServer.DEFAULT_DATA, "teacher", "teach123");
        // The QR sign-in talks to the server over HTTPS, which it must start on demand.
        run.server.startHttps();
        // the device trusts the server's certificate
        HttpsURLConnection.setDefaultSSLSocketFactory(run.server.sslContext().getSocketFactory());
        // A web session gives the QR text to scan and the qrData that identifies it.
        JSONObject session = new JSONObject(get("web/qrlogin"));
        scan(session.getString("qrText"));
        assertTrue(AppRun.idleUntil(() -> "扫码登录成功！".equals(AppRun.latestToast())));
        JSONObject status = new JSONObject(get("web/qrlogin?qrData=" + session.getString("qrData")));
        assertTrue(status.getBoolean("signedIn"));
        // The session is now signed in as the teacher, user 7 in the data file.
        assertEquals(7, status.getInt("userId"));

        // The same text with an unknown qrData reaches the server but is refused.
        scan(session.getString("qrText").replace(session.getString("qrData"), "UNKNOWN"));
        assertTrue(AppRun.idleUntil(() -> "扫码登录失败！请重新尝试".equals(AppRun.latestToast())));
        scan("");
        // An empty scan fails before any call, so the toast is there at once, with no waiting.
        assertEquals("解析二维码失败", AppRun.latestToast());
    }
}
