package com.eldaren.weclassapp.Entities;

import java.util.ArrayList;

/**
 * One card of the sign-in view: a title such as "未签到 (3)" over its students.
 */
public class AttendItemEntity {
    private String title;
    private ArrayList<Student> attendStudents;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Student> getAttendStudents() {
        return attendStudents;
    }

    public void setAttendStudents(ArrayList<Student> attendStudents) {
        this.attendStudents = attendStudents;
    }
}
