/*
 * Chart marker for MPAndroidChart that shows, for the highlighted entry, a label looked up by its
 * x value and the entry's y value as text. The label map comes from the second constructor. With
 * the first constructor the map stays empty, and the label view is given no text.
 */
package com.eldaren.weclassapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.HashMap;

@SuppressLint("ViewConstructor")
public class MyMarkerView extends MarkerView {

    private TextView tvValue0;
    private TextView tvValue1;
    /**
     * Keys are the exact float x positions of entries. A value not in the map sets null text.
     */
    private HashMap<Float, String> xLabelMap = new HashMap<>();

    public MyMarkerView(Context context) {
        super(context, R.layout.custom_marker_view);
        // 显示x标签与y值
        tvValue0 = (TextView) findViewById(R.id.tv_value0);
        tvValue1 = (TextView) findViewById(R.id.tv_value1);

    }

    public MyMarkerView(Context context, HashMap<Float, String> nameMap) {
        super(context, R.layout.custom_marker_view);
        // 显示x标签与y值
        tvValue0 = (TextView) findViewById(R.id.tv_value0);
        tvValue1 = (TextView) findViewById(R.id.tv_value1);
        xLabelMap = nameMap;

    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @SuppressLint("SetTextI18n")
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        tvValue0.setText(xLabelMap.get(e.getX()));
        // Appending an empty string prints the float the way Java formats it, for example 3.0 for
        // a value of 3.
        tvValue1.setText(e.getY() + "");

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Negative half width and negative full height centre the marker over the point and place
        // it above. For example, a 100 by 40 view shifts by (-50, -40), and integer division makes
        // a width of 101 shift by -50.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
