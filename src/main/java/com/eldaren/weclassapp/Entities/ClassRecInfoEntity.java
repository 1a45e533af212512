package com.eldaren.weclassapp.Entities;

import java.util.ArrayList;

/**
 * A class record ("课堂实录") as REST/getClassRec returns it: the data behind every teaching tool.
 * The lists are ArrayLists because they go into fragment arguments with putParcelableArrayList.
 */
public class ClassRecInfoEntity {
    private String name;
    /**
     * startTime and endTime are "yyyy-MM-dd HH:mm:ss".
     */
    private String startTime;
    private String endTime;
    /**
     * 0 not begun, 1 begun, 2 ended.
     */
    private int status;
    private int kclassId;
    private ArrayList<CourseEntity> courses;
    /**
     * In-class quizzes, and afterQuizs the homework, with their comma-separated id lists.
     */
    private ArrayList<QuizsEntity> quizs;
    private ArrayList<QuizsEntity> afterQuizs;
    private String quizIds;
    private String afterQuizIds;
    /**
     * JSON text of the OthersEntity list, parsed by the callers; may be null or empty.
     */
    private String others;
    /**
     * JSON text of the StudentScore map keyed by student id, parsed by the callers; may be null
     * or empty.
     */
    private String scores;
    /**
     * JSON text such as {"type2":{"speaker":3,"member":1}}, parsed by the callers.
     */
    private String scoreConfig;
    private ArrayList<Student> signedStudents;
    private ArrayList<Student> unSignedStudents;
    private ArrayList<Group> groups;
    private ArrayList<Activity> acts;

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }

    public int getKclassId() {
        return kclassId;
    }

    public ArrayList<CourseEntity> getCourses() {
        return courses;
    }

    public ArrayList<QuizsEntity> getQuizs() {
        return quizs;
    }

    public ArrayList<QuizsEntity> getAfterQuizs() {
        return afterQuizs;
    }

    public String getQuizIds() {
        return quizIds;
    }

    public String getAfterQuizIds() {
        return afterQuizIds;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    public String getScores() {
        return scores;
    }

    public String getScoreConfig() {
        return scoreConfig;
    }

    public ArrayList<Student> getSignedStudents() {
        return signedStudents;
    }

    public void setSignedStudents(ArrayList<Student> signedStudents) {
        this.signedStudents = signedStudents;
    }

    public ArrayList<Student> getUnSignedStudents() {
        return unSignedStudents;
    }

    public void setUnSignedStudents(ArrayList<Student> unSignedStudents) {
        this.unSignedStudents = unSignedStudents;
    }

    public ArrayList<Group> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<Group> groups) {
        this.groups = groups;
    }

    public ArrayList<Activity> getActs() {
        return acts;
    }
}
