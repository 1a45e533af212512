package com.eldaren.weclassapp.Entities;

import java.io.Serializable;

/**
 * One student's scores in a class record: a value of the record's "scores" map, keyed by student
 * id, and a row of the score table, whose columns read these fields by name. Serializable because
 * the rows travel inside an OthersEntity extra to the projection screen.
 */
public class StudentScore implements Serializable {
    private int stuId;
    private String stuNo;
    private String stuName;
    /**
     * Portrait path under MyApplication.avatarBaseUrl.
     */
    private String profile;
    /**
     * 签到 (sign-in).
     */
    private int score0;
    /**
     * 小组 (group).
     */
    private int score2;
    /**
     * 作业 (homework).
     */
    private int score3;
    /**
     * 个人 (individual).
     */
    private int score4;
    /**
     * 测验 (quiz).
     */
    private int score5;
    /**
     * 总分, set by setTotalScoreValue.
     */
    private int totalScore;

    /**
     * Sums the five score columns the table shows into totalScore.
     */
    public void setTotalScoreValue() {
        totalScore = score0 + score2 + score3 + score4 + score5;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public int getScore2() {
        return score2;
    }

    public void setStuId(int stuId) {
        this.stuId = stuId;
    }

    public void setStuNo(String stuNo) {
        this.stuNo = stuNo;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
}
