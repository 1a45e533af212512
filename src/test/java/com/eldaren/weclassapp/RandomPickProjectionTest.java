/*
 * Projects a random pick of three students onto a simulated second display and checks which
 * student the stopped roll leaves centred. The students are parsed from JSON and handed to the
 * presentation. The presentation is then driven in a fixed order: show, startRandom, endRandom,
 * setCurrentPosition. Between steps the paused main looper's clock is advanced so that posted work
 * runs. The result is read from the ViewPager page whose left edge sits at the pager's scroll
 * position.
 */
package com.eldaren.weclassapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldaren.weclassapp.Entities.Student;
import com.eldaren.weclassapp.RemotePresention.RemoteRandomPresentation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class RandomPickProjectionTest {

    /**
     * The roll on the second screen turns through the signed-in students, and when it stops the
     * page in the middle shows the student that was drawn.
     */
    @Test
    public void projectedPickShowsTheDrawnStudent() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The display is added with its own qualifiers, and its id is resolved through
        // DisplayManager so the Presentation is built on a real Display object.
        int displayId = ShadowDisplayManager.addDisplay("w960dp-h540dp");
        Display display = ((DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(displayId);
        // Gson parses leniently here, so the unquoted keys and single-quoted strings are accepted.
        ArrayList<Student> students = new Gson().fromJson("[{id:1,name:'张三',studentNo:'S1',portrait:''},"
                + "{id:2,name:'李四',studentNo:'S2',portrait:''},{id:3,name:'王五',studentNo:'S3',portrait:''}]",
                new TypeToken<ArrayList<Student>>() {
                }.getType());
        RemoteRandomPresentation presentation = new RemoteRandomPresentation(activity, display, students);
        presentation.show();
        presentation.startRandom();
        // Moves the main looper's clock on by 1050 ms so the roll's delayed messages run before it
        // is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1050));
        presentation.endRandom();
        // Index 1 is the second student in the list, S2 李四, which the assertion expects.
        presentation.setCurrentPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The cast relies on the ViewPager being the first child of the view with id
        // ultra_viewpager.
        ViewPager pager = (ViewPager) ((ViewGroup) presentation.findViewById(R.id.ultra_viewpager)).getChildAt(0);
        // Robolectric draws no frames, which would move the scroll on: end it here.
        pager.computeScroll();
        String shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page aligned with scrollX is the one filling the viewport; if several matched, the
            // last one would win.
            if (page.getLeft() == pager.getScrollX()) {
                shown = ((TextView) page).getText().toString();
            }
        }
        // A page's text is the student number, a newline, then the name.
        assertEquals("S2\n李四", shown);
    }
}
