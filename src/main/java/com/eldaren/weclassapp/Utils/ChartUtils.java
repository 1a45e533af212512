package com.eldaren.weclassapp.Utils;

import android.content.Context;
import android.graphics.Color;

import com.eldaren.weclassapp.Entities.Item;
import com.eldaren.weclassapp.Entities.SubItem;
import com.eldaren.weclassapp.MyMarkerView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills the charts from the app's data. An Item's sub items are the choices of a vote or quiz
 * question, or the groups of a score chart: desc the label, hits the count. isProjection is true
 * for the projection screen, which is read from afar: bigger texts, and the question above the
 * chart, since nothing else there shows it.
 */
public class ChartUtils {

    private static final List<Integer> COLORS = Arrays.asList(Color.rgb(64, 137, 214), Color.rgb(239, 83, 80),
            Color.rgb(102, 187, 106), Color.rgb(255, 167, 38), Color.rgb(171, 71, 188), Color.rgb(38, 198, 218),
            Color.rgb(141, 110, 99), Color.rgb(120, 144, 156));

    private static float textSize(boolean isProjection) {
        return isProjection ? 24f : 13f;
    }

    /** One slice a choice. */
    public static void initPieChartConfig(PieChart chart, Item item, Context context, boolean isProjection) {
        setTitle(chart.getDescription(), item, isProjection);
        chart.setData(new PieData(pieDataSet(item, isProjection)));
    }

    /**
     * Sub item 0 counts the students not signed in, sub item 1 those signed in; the item's name,
     * such as "28/40", stands in the middle. Mode 1 draws for the projection screen.
     */
    public static void initAttendPieChartConfig(PieChart chart, Item attendItem, Context context, int mode) {
        PieDataSet dataSet = pieDataSet(attendItem, mode == 1);
        dataSet.setColors(Arrays.asList(Color.rgb(239, 83, 80), Color.rgb(102, 187, 106)));
        chart.setCenterText(attendItem.getiName());
        chart.setData(new PieData(dataSet));
    }

    /** One bar a choice or group, its label below it. */
    public static void initBarChartConfig(Context context, BarChart chart, Item item, boolean isProjection) {
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        for (SubItem subItem : subItems(item)) {
            entries.add(new BarEntry(entries.size(), subItem.getHits()));
            labels.add(StringUtils.delHTMLTag(subItem.getDesc()));
        }
        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setColors(COLORS);
        dataSet.setValueTextSize(textSize(isProjection));
        chart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
        chart.getXAxis().setTextSize(textSize(isProjection));
        setTitle(chart.getDescription(), item, isProjection);
        chart.setData(new BarData(dataSet));
    }

    /** A student's assessment values as a line, with the class average beside it. */
    public static void initLineChartConfig(LineChart chart, Context context, LinkedHashMap<String, Object> data,
                                           LinkedHashMap<String, Object> aveItem) {
        initLines(chart, context, aveItem, data);
    }

    /** The class average of the assessment values as a line. */
    public static void initAveLineChartConfig(LineChart chart, Context context, LinkedHashMap<String, Object> aveItem) {
        initLines(chart, context, aveItem, null);
    }

    /**
     * The x values are the value columns: the entries of aveItem that hold a number (its fixed
     * entries hold the text "平均值"). A touched point shows its column and value in the marker.
     */
    private static void initLines(LineChart chart, Context context, LinkedHashMap<String, Object> aveItem,
                                  LinkedHashMap<String, Object> student) {
        ArrayList<String> columns = new ArrayList<>();
        HashMap<Float, String> labels = new HashMap<>();
        for (Map.Entry<String, Object> entry : aveItem.entrySet()) {
            if (entry.getValue() instanceof Number) {
                labels.put((float) columns.size(), entry.getKey());
                columns.add(entry.getKey());
            }
        }
        LineDataSet average = lineDataSet(aveItem, columns, COLORS.get(1));
        chart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(columns));
        chart.setMarker(new MyMarkerView(context, labels));
        if (student == null) {
            chart.setData(new LineData(average));
        } else {
            chart.setData(new LineData(lineDataSet(student, columns, COLORS.get(0)), average));
        }
    }

    /** A row's values at the given columns, named by the row's "姓名" entry; empty values left out. */
    private static LineDataSet lineDataSet(Map<String, Object> row, List<String> columns, int color) {
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < columns.size(); i++) {
            Object value = row.get(columns.get(i));
            if (value != null) {
                entries.add(new Entry(i, Float.parseFloat(value.toString())));
            }
        }
        LineDataSet dataSet = new LineDataSet(entries, String.valueOf(row.get("姓名")));
        dataSet.setColor(color);
        return dataSet;
    }

    private static PieDataSet pieDataSet(Item item, boolean isProjection) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        for (SubItem subItem : subItems(item)) {
            entries.add(new PieEntry(subItem.getHits(), StringUtils.delHTMLTag(subItem.getDesc())));
        }
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(COLORS);
        dataSet.setValueTextSize(textSize(isProjection));
        return dataSet;
    }

    /** An item holds no sub items until they are set. */
    private static List<SubItem> subItems(Item item) {
        return item.getSubItems() == null ? new ArrayList<SubItem>() : item.getSubItems();
    }

    private static void setTitle(Description description, Item item,
                                 boolean isProjection) {
        description.setText(isProjection ? StringUtils.delHTMLTag(item.getiName()) : "");
        description.setTextSize(textSize(isProjection));
    }
}
