/*
 * Serializable record for one quiz item: ids, name, status and type codes, sub-items, an average
 * score and an attached QuizResult. Each constructor fills a different subset and leaves the rest
 * at 0 or null, and the setters fill the other fields later. An OthersEntity reaches Item through
 * its child field when serialized, so every field type must be Serializable too, which QuizResult
 * is.
 */
package com.eldaren.weclassapp.Entities;

import java.io.Serializable;
import java.util.ArrayList;

public class Item implements Serializable {

    private int id;
    private String iName;
    private int status;
    private int type;
    private int quesType;
    private int quizId;

    private ArrayList<SubItem> subItems;
    /**
     * The average score is kept as text; QuizResult has its own separate avgScore.
     */
    private String aveScore;
    private QuizResult quizResult;

    public Item() {
    }

    /**
     * Leaves status, type and quesType at 0, and subItems, aveScore and quizResult null.
     */
    public Item(int id, String iName, int quizId) {
        this.id = id;
        this.iName = iName;
        this.quizId = quizId;
    }

    public Item(int id, String iName, int quizId, int status, int type) {
        this.id = id;
        this.iName = iName;
        this.quizId = quizId;
        this.status = status;
        this.type = type;
    }

    /**
     * Name-only item; id and quizId stay 0.
     */
    public Item(String iName) {
        this.iName = iName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getiName() {
        return iName;
    }

    public int getQuizId() {
        return quizId;
    }

    public void setQuizId(int quizId) {
        this.quizId = quizId;
    }

    public void setiName(String iName) {
        this.iName = iName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<SubItem> getSubItems() {
        return subItems;
    }

    public void setSubItems(ArrayList<SubItem> subItems) {
        this.subItems = subItems;
    }

    public String getAveScore() {
        return aveScore;
    }

    public void setAveScore(String aveScore) {
        this.aveScore = aveScore;
    }

    public int getQuesType() {
        return quesType;
    }

    public void setQuesType(int quesType) {
        this.quesType = quesType;
    }

    public QuizResult getQuizResult() {
        return quizResult;
    }

    public void setQuizResult(QuizResult quizResult) {
        this.quizResult = quizResult;
    }
}
