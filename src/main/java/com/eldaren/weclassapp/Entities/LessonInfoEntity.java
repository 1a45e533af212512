package com.eldaren.weclassapp.Entities;

import java.util.ArrayList;

/**
 * A class as REST/getClass returns it: its lessons, courses and quizzes.
 */
public class LessonInfoEntity {
    private ArrayList<LessonEntity> avaiClassRecs;
    private ArrayList<CourseEntity> courses;
    private ArrayList<QuizsEntity> quizs;
    /**
     * Comma-separated quiz ids.
     */
    private String quizIds;

    public ArrayList<LessonEntity> getAvaiClassRecs() {
        return avaiClassRecs;
    }

    public ArrayList<CourseEntity> getCourses() {
        return courses;
    }

    public ArrayList<QuizsEntity> getQuizs() {
        return quizs;
    }

    public String getQuizIds() {
        return quizIds;
    }
}
