/*
 * Shows one sortable table row per student, with avatar, score columns and total, built from the
 * score JSON and student lists in the fragment arguments. onCreateView parses the scores into a
 * map keyed by student id, lets each parsed entry compute its total, and adds or refreshes an
 * entry for every signed and unsigned student. The map becomes dataList, which both the SmartTable
 * and shareScreen use. Avatars load asynchronously through Glide into profileMap, and each
 * finished load redraws the table. Column clicks change the sort column, and the title draw format
 * shows the matching sort arrow.
 */
package com.eldaren.weclassapp.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.column.ColumnInfo;
import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.bg.BaseCellBackgroundFormat;
import com.bin.david.form.data.format.draw.BitmapDrawFormat;
import com.bin.david.form.data.format.title.TitleImageDrawFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.table.TableData;
import com.bin.david.form.listener.OnColumnClickListener;
import com.bin.david.form.utils.DensityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.weclassapp.Entities.Group;
import com.eldaren.weclassapp.Entities.Item;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.Entities.Student;
import com.eldaren.weclassapp.Entities.StudentScore;
import com.eldaren.weclassapp.Entities.SubItem;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.ProjectionMiracastActivity;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.StringUtils;
import com.eldaren.weclassapp.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ScoreStudentFragment extends Fragment {

    private TextView message;


    /**
     * Table rows made from the score map; the same list is sent to the projection screen, so it
     * must be filled by onCreateView before shareScreen runs.
     */
    private ArrayList dataList;

    private SmartTable score_table;
    private String scores;

    private String scoreConfig;
    private int kclassRecId;
    private ArrayList<Student> unSignedStudents = new ArrayList<>();
    private ArrayList<Student> signedStudents = new ArrayList<>();
    private ArrayList<Student> allStudents = new ArrayList<>();
    /**
     * Avatar bitmaps keyed by the profile path string; an entry appears only after its Glide load
     * completes.
     */
    private Map<String, Bitmap> profileMap = new HashMap<>();
    private ArrayList<Group> groups = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_score_student, container, false);
        Bundle bundleObject = getArguments();
        // Defaults to 0 when the argument is absent.
        kclassRecId = bundleObject.getInt("kclassRecId", 0);
        scores = bundleObject.getString("scores");
        scoreConfig = bundleObject.getString("scoreConfig");
        groups = (ArrayList<Group>) bundleObject.getSerializable("groups");
        signedStudents = bundleObject.getParcelableArrayList("signedStudents");
        unSignedStudents = bundleObject.getParcelableArrayList("unSignedStudents");
        // Both list arguments must be present, since addAll on a null list throws
        // NullPointerException.
        allStudents.addAll(signedStudents);
        allStudents.addAll(unSignedStudents);
        Gson gson = new Gson();
        // Gson returns null for a null or empty scores string, which skips the total step and
        // leads to the else branch below.
        Map<Integer, StudentScore> studentScoreMap = gson.fromJson(scores,
                new TypeToken<Map<Integer, StudentScore>>() {
                }.getType());
        if (null != studentScoreMap) {
            Iterator<Map.Entry<Integer, StudentScore>> iterator = studentScoreMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, StudentScore> mapEntry = iterator.next();
                StudentScore studentScore = mapEntry.getValue();
                // Runs only over entries parsed from the JSON, before the merge below adds blank
                // entries for students who have none.
                studentScore.setTotalScoreValue();
            }
        }
        // Make sure every student has an entry, with current name, number and avatar
        if (null != studentScoreMap) {
            for (Student student : allStudents) {
                // Missing students get a fresh entry with default scores, while parsed entries
                // keep their scores and only take the current number, name and portrait.
                if (studentScoreMap.get(student.getId()) == null) {
                    StudentScore studentScore = new StudentScore();
                    studentScore.setStuId(student.getId());
                    studentScore.setStuNo(student.getStudentNo());
                    studentScore.setStuName(student.getName());
                    studentScore.setProfile(student.getPortrait());
                    studentScoreMap.put(student.getId(), studentScore);
                } else {
                    StudentScore studentScore = studentScoreMap.get(student.getId());
                    studentScore.setStuNo(student.getStudentNo());
                    studentScore.setStuName(student.getName());
                    studentScore.setProfile(student.getPortrait());
                }
            }
        } else {
            // With no parsed scores, each student still gets a blank row so that the table lists
            // the whole class.
            studentScoreMap = new HashMap<>();
            for (Student student : allStudents) {
                StudentScore studentScore = new StudentScore();
                studentScore.setStuId(student.getId());
                studentScore.setStuNo(student.getStudentNo());
                studentScore.setStuName(student.getName());
                studentScore.setProfile(student.getPortrait());
                studentScoreMap.put(student.getId(), studentScore);
            }
        }

        Item item = new Item();
        item.setiName("小组PK");
        item.setSubItems(new ArrayList<SubItem>());
        for (Group group : groups) {
            SubItem subItem = new SubItem();
            subItem.setDesc(group.getName());
            ArrayList<Student> students = group.getStuIds();
            for (Student student : students) {
                int curScore = subItem.getHits();
                StudentScore studentScore = studentScoreMap.get(student.getId());
                if (null != studentScore) {
                    subItem.setHits(studentScore.getTotalScore() + curScore);
                }

            }
            item.getSubItems().add(subItem);
        }

        // Rows come from the merged map, so there is one row per distinct student id, in whatever
        // order Utils.mapTransitionList yields.
        dataList = (ArrayList) Utils.mapTransitionList(studentScoreMap);

        message = (TextView) view.findViewById(R.id.message);
        // The message is hidden only when score JSON was supplied; otherwise it shows above a
        // table of blank rows.
        if (!StringUtils.isEmpty(scores)) {
            message.setVisibility(View.GONE);
        }
        score_table = (SmartTable) view.findViewById(R.id.score_table);
        float px_14 = getResources().getDimension(R.dimen.font_text);
        float fontSizeSp = ConvertUtils.px2sp(px_14);
        // The second constructor argument names the StudentScore field whose value the column
        // displays.
        Column<String> column1 = new Column<String>("姓名",
                "stuName");
        Column<String> column2 = new Column<String>("学号",
                "stuNo");


        Column<String> column4 = new Column<String>("签到",
                "score0");

        Column<String> column5 = new Column<String>("个人",
                "score4");

        Column<String> column6 = new Column<String>("小组",
                "score2");
        Column<String> column7 = new Column<String>("测验",
                "score5");
        Column<String> column8 = new Column<String>("作业",
                "score3");

        Column<String> column11 = new Column<String>("总分",
                "totalScore");
        // The spacing dimension is turned into dp and then back into pixels for the current
        // screen, giving a square avatar cell size.
        int dp_32 = ConvertUtils.px2dp(getResources().getDimension(R.dimen.spacing_32));
        int imgSize = DensityUtils.dp2px(getActivity(), dp_32);
        // The table calls getBitmap each time it draws an avatar cell. On the first draw the cache
        // is empty, so it returns null and starts a Glide load of avatarBaseUrl plus the path.
        // When the load finishes, the bitmap is stored and invalidate forces a redraw that finds
        // the cached image. An empty path starts no load and leaves the cell without an image.
        final Column<String> column3 = new Column<String>("头像",
                "profile", new BitmapDrawFormat<String>(imgSize, imgSize) {
            @Override
            protected Bitmap getBitmap(final String s, String value, int position) {
                // Load the avatar once, then redraw the table when it arrives
                if (null == profileMap.get(s) && !StringUtils.isEmpty(s)) {
                    Glide.with(getActivity()).load(MyApplication.avatarBaseUrl + s)
                            .asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            profileMap.put(s, resource);
                            score_table.invalidate();
                        }
                    });
                }
                return profileMap.get(s);
            }
        });
        column3.setFixed(false);

        column1.setAutoCount(true);
        // Fixed keeps the name column pinned while the rest of the table scrolls sideways.
        column1.setFixed(true);
        float spValue = ConvertUtils.px2sp(getResources().getDimension(R.dimen.font_text_big));
        // The big-text dimension goes from px to sp and back to px so the table title uses that
        // size on this display.
        score_table.getConfig().setTableTitleStyle(new FontStyle(DensityUtils.sp2px(getActivity(), spValue),
                getResources().getColor(R.color.text_common)));

        score_table.getConfig().setShowXSequence(false);
        score_table.getConfig().setShowYSequence(false);
        score_table.getConfig().setFixedTitle(true);


        int screenWith = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // For example, a 1920-pixel-wide display gives a minimum table width of 1344 pixels.
        score_table.getConfig().setMinTableWidth((int) (screenWith * 0.7));
        int dpPadding = ConvertUtils.px2dp(getResources().getDimension(R.dimen.spacing_36));
        int dpzHPadding = ConvertUtils.px2dp(getResources().getDimension(R.dimen.spacing_32));
        score_table.getConfig().setColumnTitleVerticalPadding(dpPadding);
        score_table.getConfig().setColumnTitleHorizontalPadding(dpzHPadding);

        // Zoom is turned off, so the header paddings and fonts set above keep their size.
        score_table.setZoom(false);
        score_table.getConfig().setColumnTitleBackground(new BaseBackgroundFormat(getResources().getColor(R.color.gray)));
        score_table.getConfig().setContentCellBackgroundFormat(new BaseCellBackgroundFormat<CellInfo>() {

            @Override
            public int getBackGroundColor(CellInfo cellInfo) {

                // Rows alternate colours: even rows, starting with row 0, are white, and odd rows
                // use control_bg.
                return cellInfo.row % 2 == 0 ? ContextCompat.getColor(getActivity(), R.color.white) : ContextCompat.getColor(getActivity(), R.color.control_bg);
            }
        });

        // Columns appear in argument order: name, number, avatar, the five score fields, then the
        // total.
        final TableData<StudentScore> tableData = new TableData<>("", dataList, column1, column2, column3, column4, column5, column6, column7, column8, column11
        );

        score_table.setTableData(tableData);

        int dp_16 = ConvertUtils.px2dp(getResources().getDimension(R.dimen.spacing_16));
        int dp_10 = ConvertUtils.px2dp(getResources().getDimension(R.dimen.spacing_10));
        score_table.setOnColumnClickListener(new OnColumnClickListener() {
            @Override
            public void onClick(ColumnInfo columnInfo) {
                // A click on a leaf column makes it the sort column, with the opposite of its
                // current reverse flag, so repeated clicks flip the order; parent columns are
                // ignored.
                if (!columnInfo.column.isParent()) {
                    score_table.setSortColumn(columnInfo.column, !columnInfo.column.isReverseSort());
                }

            }
        });
        int size = DensityUtils.dp2px(getActivity(), dp_16);
        // One draw format serves every column title, so getResourceID sets the icon side again on
        // each call; otherwise a direction chosen for one title would carry over to the next.
        tableData.setTitleDrawFormat(new TitleImageDrawFormat(size, size, TitleImageDrawFormat.RIGHT, dp_10) {


            @Override
            protected Context getContext() {
                return getActivity();
            }

            @Override
            protected int getResourceID(Column column) {
                int resId = 0;
                if (!column.isParent()) {
                    // The sorted column shows its arrow on the right, up when the sort is reversed
                    // and down otherwise.
                    if (tableData.getSortColumn() == column) {
                        setDirection(RIGHT);
                        if (column.isReverseSort()) {
                            resId = R.mipmap.sort_up;
                        } else {
                            resId = R.mipmap.sort_down;
                        }
                    } else {
                        setDirection(LEFT);
                        // Among unsorted columns only the name column gets a left-side icon; all
                        // others return 0.
                        if (column == column1) {
                            resId = R.mipmap.name;

                        }
                    }
                } else {
                    setDirection(LEFT);

                }
                return resId;
            }
        }
        );
        return view;
    }

    public void shareScreen() {
        // Sets the application-wide same-screen flag before the row list is packed into an
        // OthersEntity and the projection activity opens with the student-score title.
        MyApplication.setSameScreen(true);
        OthersEntity othersEntity = new OthersEntity();
        othersEntity.setType(50);
        othersEntity.setResult(true);
        othersEntity.setData(dataList);
        Intent intent = new Intent(getActivity(),
                ProjectionMiracastActivity.class);
        intent.putExtra("othersEntity", othersEntity);
        String msg = getActivity().getResources().getString(
                R.string.student_score);
        intent.putExtra("actionBarTitle", msg);
        getActivity().startActivity(intent);
    }
}
