package com.eldaren.weclassapp.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The permission chain as the camera and whiteboard buttons write it: rationale and settings
 * dialogs from DialogHelper, a full-screen request screen, and the callback told what the user
 * answered.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    private static final String[] ASKED = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private Activity caller;
    private List<String> granted;
    private List<String> deniedForever;
    private List<String> denied;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(ActivityUtils.Provider.class);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void request() {
        String[] storage = PermissionConstants.getPermissions(PermissionConstants.STORAGE);
        PermissionUtils.permission(storage[0], storage[1], PermissionConstants.CAMERA)
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        DialogHelper.showRationaleDialog(shouldRequest);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        granted = permissionsGranted;
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        if (!permissionsDeniedForever.isEmpty()) {
                            DialogHelper.showOpenAppSettingDialog();
                        }
                        deniedForever = permissionsDeniedForever;
                        denied = permissionsDenied;
                    }
                })
                .theme(new PermissionUtils.ThemeCallback() {
                    @Override
                    public void onActivityCreate(Activity activity) {
                        ScreenUtils.setFullScreen(activity);
                    }
                })
                .request();
    }

    /** The request screen started by request(), the user having refused before or not. */
    private Activity requestScreen(boolean refusedBefore) {
        for (String permission : ASKED) {
            shadowOf(caller.getPackageManager()).setShouldShowRequestPermissionRationale(permission, refusedBefore);
        }
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, intent).setup().get();
    }

    private static void answer(Activity screen, int... results) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList(ASKED), Arrays.asList(asked.requestedPermissions));
        shadowOf(screen).getNextStartedActivity(); // the system's permission dialog
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    @Test
    public void grantedByTheUserOrBeforeReachesOnGranted() {
        request();
        Activity screen = requestScreen(false);
        int fullScreen = screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, fullScreen);
        int ok = PackageManager.PERMISSION_GRANTED;
        shadowOf(caller.getApplication()).grantPermissions(ASKED);
        answer(screen, ok, ok, ok);
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList(ASKED), granted);

        // Asked again once granted: answered at once, with no request screen.
        granted = null;
        request();
        assertNull(shadowOf(caller).getNextStartedActivity());
        assertEquals(Arrays.asList(ASKED), granted);
    }

    @Test
    public void deniedForeverOffersTheSettingsPage() {
        request();
        Activity screen = requestScreen(false);
        int ok = PackageManager.PERMISSION_GRANTED;
        answer(screen, ok, ok, PackageManager.PERMISSION_DENIED);
        assertNull(granted);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), denied);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), deniedForever);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertSame(caller, ((ContextWrapper) dialog.getContext()).getBaseContext());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(caller).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + caller.getPackageName(), settings.getDataString());
    }

    @Test
    public void refusedBeforeShowsTheRationaleFirst() {
        request();
        Activity screen = requestScreen(true);
        assertNull(shadowOf(screen).getLastRequestedPermission());

        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int no = PackageManager.PERMISSION_DENIED;
        answer(screen, no, no, no);
        assertEquals(Arrays.asList(ASKED), denied);
        assertTrue("refused, but not for good", deniedForever.isEmpty());
    }
}
