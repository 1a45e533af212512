/*
 * Fills MPAndroidChart bar, pie and line charts through ChartUtils, then reads back entries, axis
 * labels, descriptions and data-set labels. item() builds an Item from alternating description and
 * hit-count strings. The line-chart test builds rows of a fixed column set followed by value
 * columns, mirroring AssessmentActivity's layout.
 */
package com.eldaren.weclassapp.Utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.eldaren.weclassapp.Entities.Item;
import com.eldaren.weclassapp.Entities.SubItem;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The charts of votes, scores, attendance and assessments, filled from the app's data. */
@RunWith(RobolectricTestRunner.class)
public class ChartUtilsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Arguments alternate description and count. For example, "A", "3", "B", "8" gives two
     * sub-items. An odd number of arguments would throw at descAndHits[i + 1].
     */
    private static Item item(String name, String... descAndHits) {
        Item item = new Item(name);
        item.setSubItems(new ArrayList<SubItem>());
        for (int i = 0; i < descAndHits.length; i += 2) {
            SubItem subItem = new SubItem();
            subItem.setDesc(descAndHits[i]);
            subItem.setHits(Integer.parseInt(descAndHits[i + 1]));
            item.getSubItems().add(subItem);
        }
        return item;
    }

    @Test
    public void choicesGroupsAndAttendanceBecomeBarsAndSlices() {
        // A quiz question on the projection screen: one bar a choice, the question above.
        BarChart bar = new BarChart(activity, null);
        // The HTML tags in both the question and the choice are expected to be gone from the
        // description and the axis labels.
        ChartUtils.initBarChartConfig(activity, bar, item("<p>哪个对？</p>", "<b>A</b>", "3", "B", "8"), true);
        assertEquals(2, bar.getData().getDataSets().get(0).getEntryCount());
        // Entry index 1 is choice B, with 8 hits.
        assertEquals(8f, bar.getData().getDataSets().get(0).getEntryForIndex(1).getY(), 0f);
        assertEquals("A", bar.getXAxis().getLabel(0));
        assertEquals("B", bar.getXAxis().getLabel(1));
        assertEquals("哪个对？", bar.getDescription().getText());
        // On the tablet the row shows the question itself.
        ChartUtils.initBarChartConfig(activity, bar, item("小组得分", "一组", "8"), false);
        // Passing false leaves the description empty, while the axis still takes the choice
        // labels.
        assertEquals("", bar.getDescription().getText());
        assertEquals("一组", bar.getXAxis().getLabel(0));

        // Attendance: 12 not signed in, 28 signed in.
        PieChart pie = new PieChart(activity, null);
        ChartUtils.initAttendPieChartConfig(pie, item("28/40", "未签到", "12", "已签到", "28"), activity, 1);
        // Slices follow sub-item order, so the not-signed-in count comes first.
        PieDataSet slices = pie.getData().getDataSet();
        assertEquals("未签到", slices.getEntryForIndex(0).getLabel());
        assertEquals(12f, slices.getEntryForIndex(0).getValue(), 0f);
        assertEquals(28f, slices.getEntryForIndex(1).getValue(), 0f);
        // An item whose choices are not set yet draws no slices.
        ChartUtils.initPieChartConfig(pie, new Item("投票"), activity, false);
        assertEquals(0, pie.getData().getEntryCount());
    }

    @Test
    public void assessmentLinesFollowTheValueColumnsOfStudentAndAverage() {
        // Rows as AssessmentActivity builds them: nine fixed entries, then the value columns.
        String[] fixed = {"姓名", "学号", "头像", "学院", "原始分", "有效", "报告", "图表", "发送"};
        LinkedHashMap<String, Object> student = new LinkedHashMap<>();
        LinkedHashMap<String, Object> average = new LinkedHashMap<>();
        for (String key : fixed) {
            // Every fixed column holds 7.0, so any point at y = 7 would mean a fixed column was
            // plotted.
            student.put(key, 7.0);
            average.put(key, "平均值");
        }
        student.put("姓名", "张三");
        student.put("合作", 4.0);
        // The null value must produce no point but still keep its x slot.
        student.put("沟通", null);
        student.put("创新", 2.0);
        average.put("合作", 3f);
        average.put("沟通", 2.5f);
        average.put("创新", 3.5f);

        LineChart chart = new LineChart(activity, null);
        ChartUtils.initLineChartConfig(chart, activity, student, average);
        // One data set for the student and one for the average.
        assertEquals(2, chart.getData().getDataSets().size());
        LineDataSet line = chart.getData().getDataSets().get(0);
        assertEquals("张三", line.getLabel());
        assertEquals(2, line.getEntryCount()); // no point where the value is empty
        // The second point is 创新 at x = 2, not 1. x is the value column's index: 合作 0, 沟通 1, 创新 2,
        // even though 沟通 has no point.
        assertEquals(2f, line.getEntryForIndex(1).getX(), 0f);
        assertEquals(2f, line.getEntryForIndex(1).getY(), 0f);
        assertEquals("创新", chart.getXAxis().getLabel(2));

        ChartUtils.initAveLineChartConfig(chart, activity, average);
        // The average call replaces the chart's data with a single set.
        assertEquals(1, chart.getData().getDataSets().size());
        LineDataSet averageLine = chart.getData().getDataSets().get(0);
        assertEquals("平均值", averageLine.getLabel());
        // Entry 1 is 沟通, whose average is 2.5.
        assertEquals(2.5f, averageLine.getEntryForIndex(1).getY(), 0f);
    }
}
