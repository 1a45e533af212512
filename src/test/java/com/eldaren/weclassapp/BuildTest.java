/*
 * Checks two pieces of app plumbing without any server. The first is the shared progress dialog's
 * show, hide and destroy cycle, with its bar arithmetic. The second is that the library R classes
 * built into the app give each name the same id as the app's own R. check walks one library R
 * class and returns how many int fields it compared, so the test can pin the total.
 */
package com.eldaren.weclassapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.ProgressBar;

import com.eldaren.weclassapp.Utils.ProgressDialogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    /** The shared progress dialog shows on an activity, and the bar follows the sent share of a file. */
    @Test
    public void progressDialogShowsAndBarFollowsProgress() {
        Activity activity = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        ProgressDialogUtils.showProgressDialog(activity, "");
        SweetAlertDialog dialog = ProgressDialogUtils.getSweetAlertDialog(activity);
        assertTrue(dialog.isShowing());
        ProgressDialogUtils.hideProgressDialog(activity);
        assertTrue(!dialog.isShowing());
        ProgressDialogUtils.destoryProgressDialog(activity);
        // After destroy, asking again yields a different dialog, not the one that was dismissed.
        assertTrue(dialog != ProgressDialogUtils.getSweetAlertDialog(activity));

        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        // 512 of 2048 is a quarter of the bar's maximum of 100, so the bar reads 25.
        ProgressDialogUtils.calcProgressToView(bar, 512, 2048);
        assertEquals(25, bar.getProgress());
    }

    /** Every id of the committed library R classes names the same resource in the app's table. */
    @Test
    public void committedLibraryRIdsArePinned() throws Exception {
        int checked = check(q.rorbin.verticaltablayout.R.class) + check(com.bin.david.form.R.class);
        // 33 int fields across both libraries; adding or removing a field changes this count.
        assertEquals(25 + 7 + 1, checked);
        // check skips int[] styleable arrays, so the one array in use is compared here as a whole.
        assertTrue(java.util.Arrays.equals(R.styleable.VerticalTabLayout,
                q.rorbin.verticaltablayout.R.styleable.VerticalTabLayout));
    }

    private static int check(Class<?> libR) throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int n = 0;
        for (Class<?> type : libR.getDeclaredClasses()) {
            // The app's nested R class of the same name must exist, or forName throws and the test
            // fails.
            Class<?> appType = Class.forName(R.class.getName() + "$" + type.getSimpleName());
            for (Field f : type.getDeclaredFields()) {
                // Only static int fields are counted; styleable arrays and any other fields are
                // left out.
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                int id = f.getInt(null);
                String where = type.getSimpleName() + "." + f.getName();
                // A field missing from the app's R makes getField throw; a differing value fails
                // with the type and field name as the message.
                assertEquals(where, appType.getField(f.getName()).getInt(null), id);
                // Styleable int fields are indices into an attribute array, not resource ids, so
                // only the other types are looked up by name and type.
                if (!type.getSimpleName().equals("styleable")) {
                    assertEquals(where, f.getName(), res.getResourceEntryName(id));
                    assertEquals(where, type.getSimpleName(), res.getResourceTypeName(id));
                }
                n++;
            }
        }
        return n;
    }
}
