package com.eldaren.weclassapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourcesTest {

    private final Activity activity =
            Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();

    /** The countdown stops its alarm only when the display reads "时间到", which it takes from timeEnd. */
    @Test
    public void comparedTextsAreWhatTheCodeCompares() {
        assertEquals("时间到", activity.getString(R.string.timeEnd));
        // the question type is read from the checked button's text; the dialog's scroll view by its tag
        View dialog = LayoutInflater.from(activity).inflate(R.layout.create_question_dialog, null);
        assertTrue(dialog.findViewWithTag("scrollView") instanceof ScrollView);
        RadioGroup group = dialog.findViewById(R.id.radioGroup);
        for (int i = 0; i < group.getChildCount(); i++) {
            assertTrue(group.getChildAt(i) instanceof RadioButton);
        }
        assertEquals("多选", ((RadioButton) dialog.findViewById(R.id.btn_multiple)).getText().toString());
    }

    /** The music and the countdown alarm open their tracks with openRawResourceFd: only stored entries open. */
    @Test
    public void everyRawTrackOpensAsAFileDescriptor() throws Exception {
        Field[] tracks = R.raw.class.getFields();
        assertEquals(11, tracks.length);
        for (Field track : tracks) {
            AssetFileDescriptor fd = activity.getResources().openRawResourceFd(track.getInt(null));
            assertNotNull(track.getName(), fd);
            assertTrue(track.getName(), fd.getLength() > 0);
        }
    }

    /** createFromAsset falls back to the default typeface when a file is no font it can read. */
    @Test
    public void bothFontsLoad() {
        for (String font : new String[] {"fonts/PingFangSC-Regular.ttf", "fonts/material-icon-font.ttf"}) {
            assertNotSame(font, Typeface.DEFAULT, Typeface.createFromAsset(activity.getAssets(), font));
        }
    }

    /** The slide screen's tools and fragments rely on this structure through casts and lookups. */
    @Test
    public void slideScreenHasTheStructureItsCodeWalks() {
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_miracast, null);
        FrameLayout contentContainer = root.findViewById(R.id.content_container);
        assertTrue(contentContainer.findViewById(R.id.fixed_content) instanceof LinearLayout);
        assertTrue(root.findViewById(R.id.list_container).getLayoutParams() instanceof LinearLayout.LayoutParams);
        assertTrue(root.findViewById(R.id.detail_container).getLayoutParams() instanceof LinearLayout.LayoutParams);
        assertTrue(root.findViewById(R.id.btn_pre_slide).getLayoutParams() instanceof FrameLayout.LayoutParams);
        assertTrue(root.findViewById(R.id.btn_next_slide).getLayoutParams() instanceof FrameLayout.LayoutParams);
    }
}
