package com.eldaren.weclassapp.RemotePresention;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;

import com.eldaren.weclassapp.R;

/**
 * Covers the secondary display with black while the teacher wants the class to look away from
 * the screen.
 */
public class RemoteBlackPresentation extends Presentation {

    public RemoteBlackPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_black_presentation);
    }
}
