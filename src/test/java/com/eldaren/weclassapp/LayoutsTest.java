package com.eldaren.weclassapp;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    private final Activity activity =
            Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();

    /** The question dialogs cast each option row to a LinearLayout and find its parts by tag. */
    @Test
    public void voteOptionRowHasThePartsTheDialogsFindByTag() {
        LinearLayout row = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.vote_option, null);
        assertTrue(row.findViewWithTag("up") instanceof ImageButton);
        assertTrue(row.findViewWithTag("down") instanceof ImageButton);
        assertTrue(row.findViewWithTag("delete") instanceof ImageButton);
        assertTrue(row.findViewWithTag("optionText") instanceof EditText);
        assertTrue(row.findViewWithTag("photo") instanceof Button);
        // the uploaded picture's id is kept in this view's tag, read back as "no picture" while null
        ImageView optionImage = row.findViewById(R.id.optionImage);
        assertNull(optionImage.getTag());
    }

    /** The countdown panels tell idle from running by the text of controlTime. */
    @Test
    public void countdownButtonStartsWithTheTextTheTimerCompares() {
        Button controlTime = LayoutInflater.from(activity).inflate(R.layout.layout_timer, null)
                .findViewById(R.id.controlTime);
        // compared the way TimeCountSimple compares it: getText().equals("开始")
        assertTrue(controlTime.getText().equals("开始"));
    }
}
