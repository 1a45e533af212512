/*
 * Shows a chart for one Item on a secondary display. onCreate picks the pie or bar layout from the
 * item's type codes, then passes the chart view, the item and the outer context to ChartUtils for
 * setup. onCreate reads mItem, so the presentation needs the constructor that takes an Item.
 */
package com.eldaren.weclassapp.RemotePresention;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.eldaren.weclassapp.Entities.Item;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.ChartUtils;

public final class RemoteChartPresentation extends Presentation {

    private final String TAG = "RemoteChartPresentation";

    private Context mContext;
    private Item mItem;

    private BarChart barChart; // 柱状图
    private PieChart pieChart; // 饼状图


    public RemoteChartPresentation(Context outerContext, Display display) {
        super(outerContext, display);
        this.mContext = outerContext;
    }

    public RemoteChartPresentation(Context outerContext, Display display,Item item) {
        super(outerContext, display);
        this.mContext = outerContext;
        this.mItem=item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 10：饼状图，20：柱状图
        if(mItem.getQuesType()== 10){
            setContentView(R.layout.piechart_item);
            pieChart = (PieChart) findViewById(R.id.pie_chart);
            ChartUtils.initPieChartConfig(pieChart, mItem, mContext, true);
        }else if(mItem.getQuesType() == 20||mItem.getType()==20){
            setContentView(R.layout.barchart_item);
            barChart = (BarChart) findViewById(R.id.bar_chart);
            ChartUtils.initBarChartConfig(mContext, barChart, mItem, true);
        }
    }

}
