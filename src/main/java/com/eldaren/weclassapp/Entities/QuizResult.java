/*
 * Serializable quiz result attached to an Item, holding answers, several Integer-keyed maps of
 * question data, the average score as text, a student total and a finished count. Getters return
 * the stored collections themselves, so changes made through them change this object. Serializing
 * it also needs every ansList element and each SubItem to be Serializable.
 */
package com.eldaren.weclassapp.Entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class QuizResult implements Serializable {

    /**
     * Elements are typed Object, so readers must know their real type and cast.
     */
    private ArrayList<Object> ansList;
    private HashMap<Integer, Integer> avaiPosts;
    private HashMap<Integer, String> quesDescs;
    private HashMap<Integer, Integer> quesTypes;
    /**
     * Each key maps to a list of SubItem options.
     */
    private HashMap<Integer, ArrayList<SubItem>> quesOptions;

    private String avgScore;

    /**
     * totalStudents and finished start at 0 and are set separately; nothing here keeps finished at
     * or below totalStudents.
     */
    private int totalStudents;
    private int finished;
    private ArrayList<ArrayList<Integer>> quesIdList;

    public ArrayList<Object> getAnsList() {
        return ansList;
    }

    public void setAnsList(ArrayList<Object> ansList) {
        this.ansList = ansList;
    }

    public HashMap<Integer, Integer> getAvaiPosts() {
        return avaiPosts;
    }

    public void setAvaiPosts(HashMap<Integer, Integer> avaiPosts) {
        this.avaiPosts = avaiPosts;
    }

    public HashMap<Integer, String> getQuesDescs() {
        return quesDescs;
    }

    public void setQuesDescs(HashMap<Integer, String> quesDescs) {
        this.quesDescs = quesDescs;
    }

    public HashMap<Integer, Integer> getQuesTypes() {
        return quesTypes;
    }

    public void setQuesTypes(HashMap<Integer, Integer> quesTypes) {
        this.quesTypes = quesTypes;
    }

    public HashMap<Integer, ArrayList<SubItem>> getQuesOptions() {
        return quesOptions;
    }

    public void setQuesOptions(HashMap<Integer, ArrayList<SubItem>> quesOptions) {
        this.quesOptions = quesOptions;
    }

    public String getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(String avgScore) {
        this.avgScore = avgScore;
    }

    public int getTotalStudents() {
        return totalStudents;
    }

    public void setTotalStudents(int totalStudents) {
        this.totalStudents = totalStudents;
    }

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public ArrayList<ArrayList<Integer>> getQuesIdList() {
        return quesIdList;
    }

    public void setQuesIdList(ArrayList<ArrayList<Integer>> quesIdList) {
        this.quesIdList = quesIdList;
    }
}
