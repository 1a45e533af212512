/*
 * Checks the result extras of the zxing library's CaptureActivity by filling in its form and
 * pressing its button. scan() builds a fresh activity for each call, so the two scans share no
 * state.
 */
package com.eldaren.weclassapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanResultTest {

    /**
     * The scanned text comes back in the extras that ClassViewActivity.onActivityResult reads:
     * result_type 1 with the text in result_string; an empty scan is result_type 2, its failure.
     */
    @Test
    public void scannedTextComesBackAsTheScanLoginReadsIt() {
        Bundle bundle = scan("127.0.0.1:8080/:token42");
        assertEquals(1, bundle.getInt("result_type"));
        assertEquals("127.0.0.1:8080/:token42", bundle.getString("result_string"));

        // A whitespace-only scan still finishes with RESULT_OK, but carries result_type 2 instead
        // of 1.
        assertEquals(2, scan("  ").getInt("result_type"));
    }

    private static Bundle scan(String typed) {
        Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The form is the first child of the content view. Its children are walked in order, so
        // the text is set only if the EditText comes before the Button that submits it.
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setText(typed);
            } else if (child instanceof Button) {
                child.performClick();
            }
        }
        // Both the success and the failure case end with RESULT_OK; only result_type tells them
        // apart.
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        return shadowOf(capture).getResultIntent().getExtras();
    }
}
