package com.eldaren.weclassapp.Adapter;

import android.content.Context;

import com.eldaren.weclassapp.Entities.Student;

import java.util.ArrayList;

/**
 * One page per signed-in student for the random pick on the second screen, showing the student
 * number above the name as the random-pick panel does.
 */
public class UltraPagerAdapter extends RandomPickPagerAdapter<Student> {

    /**
     * multiScreen tells whether the pager shows the neighbouring pages beside the current one, and
     * context is the screen that opens it; the pages are built the same either way.
     */
    public UltraPagerAdapter(boolean multiScreen, Context context, ArrayList<Student> students) {
        super(students);
    }

    @Override
    String getPageText(Student student) {
        return student.getStudentNo() + "\n" + student.getName();
    }
}
