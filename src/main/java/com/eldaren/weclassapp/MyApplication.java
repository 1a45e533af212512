/*
 * Application class that keeps process-wide state in static fields: server base URLs, the current
 * class record and its ids, the same-screen flag, and the remote display with its presentation.
 * onCreate sets up the request queue, the default font, the cache, the permission list and the
 * working directories. It also shows the presentation when Utils.getRemoteDisplay finds a display,
 * and it registers a listener that refreshes remoteDisplay as displays come and go. The static
 * helpers keep credentials, the token, and Base64-encoded Java-serialized UserInfo and
 * AuthorProfile in the private config preferences. Per-user settings go in a file named after the
 * stored user. updateClassRec fetches a record, caches its raw JSON and replaces the static
 * entity.
 */
package com.eldaren.weclassapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;

import com.android.volley.RequestQueue;
import com.blankj.utilcode.constant.PermissionConstants;
import com.google.gson.Gson;
import com.eldaren.weclassapp.Business.KClassRest;
import com.eldaren.weclassapp.Entities.AuthorProfile;
import com.eldaren.weclassapp.Entities.ClassRecInfoEntity;
import com.eldaren.weclassapp.Entities.UserInfo;
import com.eldaren.weclassapp.RemotePresention.RemoteImagePresentation;
import com.eldaren.weclassapp.Utils.ACache;
import com.eldaren.weclassapp.Utils.FileUtil;
import com.eldaren.weclassapp.Utils.RequestQueueUtil;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.eldaren.weclassapp.Utils.Utils;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApplication extends Application {
    /**
     * Base URLs that callers extend with paths, for example appBaseUrl plus REST/getAppVersion in
     * MainActivity.
     */
    public static String appBaseUrl = "https://service.example:82/app/";
    public static String fileBaseUrl = "https://service.example:81/file/";
    public static String imageBaseUrl = "https://service.example:81/upload";
    public static String avatarBaseUrl = "https://files.example/file/";
    public static String otherFileBaseUrl = "https://service.example:81/file/";
    public static String apkUrl = "https://service.example/app.apk";
    public static final String[] storagePermissions = PermissionConstants.getPermissions(PermissionConstants.STORAGE);
    /**
     * Holds three nulls until onCreate fills it with the first two storage permissions and the
     * camera permission.
     */
    public static final String[] permissions = new String[3];

    private static final String TAG = "MyApplication";
    public static File bunchDir;
    public static File pdfDir;

    /**
     * Replaced by updateClassRec on each successful fetch, so readers see the most recent record
     * that arrived.
     */
    private static ClassRecInfoEntity classRecInfoEntity;
    /**
     * Assigned in onCreate. updateClassRec writes to it, so that method depends on the application
     * having been created.
     */
    private static ACache mCache;

    public static RequestQueue requestQueue;

    /**
     * Shared between screens: MediaActivity sets it on resume and clears it on stop.
     */
    private static boolean sameScreen = false;

    // 当前索引
    private static int currentIndex = 0;


    public static ClassRecInfoEntity getClassRecInfoEntity() {
        return classRecInfoEntity;
    }

    public static void setClassRecInfoEntity(ClassRecInfoEntity classRecInfoEntity) {
        MyApplication.classRecInfoEntity = classRecInfoEntity;
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static void setCurrentIndex(int currentIndex) {
        MyApplication.currentIndex = currentIndex;
    }

    // 当前班级活动记录id
    private static int currentKclassRecId = 0;

    // 当前chapterId
    private static String currentChapterId = "";

    // 当前班级活动记录之课程名称
    private static String currentClassTitle = "";

    public static  int getCurrentKclassRecId() {
        return currentKclassRecId;
    }

    public static void setCurrentKclassRecId(int currentKclassRecId) {
        MyApplication.currentKclassRecId = currentKclassRecId;
    }

    public static String getCurrentClassTitle() {
        return currentClassTitle;
    }

    public static void setCurrentClassTitle(String currentClassTitle) {
        MyApplication.currentClassTitle = currentClassTitle;
    }

    public static String getCurrentChapterId() {
        return currentChapterId;
    }

    public static void setCurrentChapterId(String currentChapterId) {
        MyApplication.currentChapterId = currentChapterId;
    }

    public static boolean isSameScreen() {
        return sameScreen;
    }

    public static void setSameScreen(boolean sameScreen) {
        MyApplication.sameScreen = sameScreen;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // ZXing display options are initialised before any scanning screen can open.
        ZXingLibrary.initDisplayOpinion(this);

        // 统一配置字体
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/PingFangSC-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        requestQueue = RequestQueueUtil.getRequestQueue(this);


        // Stored so getApplication can hand out the application context. Until this runs,
        // getApplication returns null.
        sBeyondApplication = this;
        // Only File objects are created here. Creating a File does not create the folders on disk.
        bunchDir = new File(FileUtil.getParentFile(this), "bunch");
        pdfDir = new File(FileUtil.getParentFile(this), "pdfDir");
        mCache = ACache.get(this);

        // Assumes the storage group yields at least two permissions; index 1 would throw
        // otherwise.
        permissions[0] = storagePermissions[0];
        permissions[1] = storagePermissions[1];
        permissions[2] = PermissionConstants.CAMERA;

        // At startup the presentation is built on the application context. With no display found,
        // a toast reports that no projection device is connected.
        MyApplication.remoteDisplay = Utils.getRemoteDisplay(this);

        if (MyApplication.remoteDisplay != null) {
            if (MyApplication.imagePresentation == null) {
                MyApplication.imagePresentation = new RemoteImagePresentation(this, MyApplication.remoteDisplay);
                MyApplication.imagePresentation.show();
            } else MyApplication.imagePresentation.show();
        } else
            ToastUtils.showLong(this, "当前没有投影设备连接！");


        // 设备连接外部显示器时的操作
        mDisplayManager = (DisplayManager)getSystemService(DISPLAY_SERVICE);
        // With a null handler, callbacks arrive on the looper of the calling thread, which here is
        // the main thread.
        mDisplayManager.registerDisplayListener(mDisplayListener, null);
    }


    private DisplayManager mDisplayManager;
    /**
     * Added and changed displays only refresh remoteDisplay. A removed display also dismisses both
     * presentations and sets them to null, so the next show builds a new one for whatever display
     * remains.
     */
    private final DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            Log.d(TAG, "Display #" + displayId + " added.");
            updateContents();
        }

        @Override
        public void onDisplayChanged(int displayId) {
            Log.d(TAG, "Display #" + displayId + " changed.");
            updateContents();
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            Log.d(TAG, "Display #" + displayId + " removed.");
            if (MyApplication.imagePresentation != null) {
                MyApplication.imagePresentation.dismiss();
                MyApplication.imagePresentation = null;
            }
            if (MyApplication.remoteMiracastPresentation != null) {
                MyApplication.remoteMiracastPresentation.dismiss();
                MyApplication.remoteMiracastPresentation = null;
            }
            updateContents();
        }
    };

    /**
     * Static so every activity shares one display and one presentation. The display listener and
     * releaseImagePresentation reset them to null.
     */
    public static Display remoteDisplay = null;
    public static RemoteImagePresentation imagePresentation = null;
    public static RemoteMiracastPresentation remoteMiracastPresentation = null;

    /**
     * The shared presentation made by an activity lives in that activity's window: it goes with
     * it, and the next screen to resume makes its own.
     */
    public static void releaseImagePresentation(android.app.Activity activity) {
        if (imagePresentation != null && imagePresentation.getOwnerActivity() == activity) {
            imagePresentation.dismiss();
            imagePresentation = null;
        }
    }

    public void updateContents() {
        // Logs each connected display and assigns remoteDisplay while walking the array. The
        // default display is never kept as remoteDisplay.
        Display[] displays = mDisplayManager.getDisplays();
        Log.d(TAG, "There are currently " + displays.length + " displays connected.");
        for (int j = 0; j < displays.length; j++) {
            Display display = displays[j];
            Log.d(TAG, "  " + display);
            if (display.getDisplayId() != Display.DEFAULT_DISPLAY)
                remoteDisplay = display;
            else
                remoteDisplay = null;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    // 应用程序的上下文对象，用于全局使用
    private static MyApplication sBeyondApplication = null;

    public static synchronized Application getApplication() {
        // Returns null until onCreate has run.
        return sBeyondApplication;
    }

    public static void saveToken(Context context, String token){
        SharedPreferences sharedPre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("token", token);
        // commit writes synchronously, so the token is stored before the caller goes on.
        editor.commit();
    }

    public static void saveUserInfo(Context context, UserInfo userInfo) {
        SharedPreferences sharedPre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(byteArrayOutputStream);
            // An object that cannot be serialized throws an IOException, which is printed and
            // leaves the previous value in place. The bytes are Base64-encoded because preferences
            // store only strings.
            oos.writeObject(userInfo);
            String base64Student = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            editor.putString("userInfo", base64Student);
            // apply writes asynchronously, unlike the commit used for the token and the
            // credentials.
            editor.apply();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void savePassedClassRecId(Context context, Set<String> kclassRecIdSet) {
        SharedPreferences sharedPre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putStringSet("kclassRecIdSet", kclassRecIdSet);
        editor.commit();
    }

    public static HashSet<String> getPassedClassRecIdSet(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        HashSet<String> kclassRecIdSet = (HashSet<String>)sharedPre.getStringSet("kclassRecIdSet", null);
        // A missing key yields an empty set, so callers never receive null.
        if (kclassRecIdSet == null)
            kclassRecIdSet = new HashSet<>();
        return kclassRecIdSet;
    }

    public static boolean isPassedClassRecIdExist(Context context, String kclassRecId) {
        SharedPreferences sharedPre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        HashSet<String> kclassRecIdSet = (HashSet<String>) sharedPre.getStringSet("kclassRecIdSet", null);
        // A missing key counts as not passed, for any id.
        if (kclassRecIdSet != null)
            return kclassRecIdSet.contains(kclassRecId);
        else
            return false;
    }

    public static UserInfo getUserInfo(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String userInfoString = sharedPre.getString("userInfo", "");
        byte[] base64Student = Base64.decode(userInfoString, Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Student);
        ObjectInputStream ois;
        UserInfo userInfo = null;
        try {
            ois = new ObjectInputStream(bais);
            // If nothing is stored, or the stored bytes cannot be read as a UserInfo, the
            // exception is printed and null is returned.
            userInfo = (UserInfo)ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    public static void saveAuthorProfile(Context context, AuthorProfile authorProfile) {
        SharedPreferences sharedPre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(byteArrayOutputStream);
            oos.writeObject(authorProfile);
            String base64Student = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            editor.putString("authorProfile", base64Student);
            editor.apply();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static AuthorProfile getAuthorProfile(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String userInfoString = sharedPre.getString("authorProfile", "");
        byte[] base64Student = Base64.decode(userInfoString, Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Student);
        ObjectInputStream ois;
        AuthorProfile authorProfile = null;
        try {
            ois = new ObjectInputStream(bais);
            // Same rule as getUserInfo: nothing stored or unreadable data yields null.
            authorProfile = (AuthorProfile)ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return authorProfile;
    }

    public static String getSavedToken(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (sharedPre != null)
            return sharedPre.getString("token", "");
        return null;
    }

    public static void saveUserSettings(Context context, boolean control_position) {
        UserInfo userInfo = MyApplication.getUserInfo(context);
        // The settings file is named after the stored user, for example teacher1_settings for user
        // teacher1. A null from getUserInfo throws here, so call this only after login has saved
        // UserInfo.
        SharedPreferences sharedPre = context.getSharedPreferences(userInfo.getUserName() + "_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putBoolean("control_position", control_position);
        editor.commit();
    }

    public static boolean getUserSettings(Context context) {
        UserInfo userInfo = MyApplication.getUserInfo(context);
        SharedPreferences sharedPre = context.getSharedPreferences(userInfo.getUserName() + "_settings", Context.MODE_PRIVATE);
        // Defaults to true when the user has never saved the setting.
        boolean control_position = sharedPre.getBoolean("control_position", true);
        return control_position;
    }

    // 保存登陆用户的用户名与密码
    // 没有网络时可用本机之前保存的帐号进行离线登陆
    public static void saveLoginInfo(Context context, String username, String password) {
        SharedPreferences sharedPre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();

        // MainActivity reads these same keys on launch to log in again, and verifyOfflineLoginInfo
        // compares against them.
        editor.putString("username", username);
        editor.putString("password", password);
        editor.commit();
    }

    // 验证离线登陆信息是否有效
    public static boolean verifyOfflineLoginInfo(Context context, String username, String password) {
        SharedPreferences sharedPre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // The defaults are the literal text null, so with nothing saved only that exact username
        // and password would match.
        String local_username = sharedPre.getString("username", "null");
        String local_password = sharedPre.getString("password", "null");

        if (!username.equals(local_username))
            return false;
        else if (!password.equals(local_password))
            return false;
        return true;
    }

    public static void hidePresentation() {
        // hide keeps the presentation so showPresentation can reuse it, unlike the dismiss in the
        // display listener.
        if (MyApplication.imagePresentation != null)
            MyApplication.imagePresentation.hide();
    }

    public static void showPresentation() {
        if (MyApplication.imagePresentation != null)
            MyApplication.imagePresentation.show();
    }

    public static void updateClassRec(final int kclassRecId) {
        // The fetch is asynchronous: classRecInfoEntity keeps its previous value until the
        // response arrives, and a failure is only logged.
        KClassRest.fetchClassRec(kclassRecId, new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // 存在ACache中
                mCache.put("classRec-"+kclassRecId, response);
                //获取object
                Gson gs = new Gson();
                classRecInfoEntity = gs.fromJson(response.toString(), ClassRecInfoEntity.class);
            }

            @Override
            public void onFail(String msg) {
                Log.e(TAG, msg);
            }
        });
    }

}
