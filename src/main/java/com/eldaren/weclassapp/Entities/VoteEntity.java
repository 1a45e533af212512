package com.eldaren.weclassapp.Entities;

/**
 * A vote or quiz offered for selection. type 20 is a vote, 10 a quiz with a rating, time limit
 * and full score.
 */
public class VoteEntity {
    private int id;
    private int type;
    private String name;
    private int numOfQues;
    private float difficulty;
    /**
     * Minutes.
     */
    private int timelimit;
    private int totalScore;
    /**
     * HTML text.
     */
    private String description;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getNumOfQues() {
        return numOfQues;
    }

    public float getDifficulty() {
        return difficulty;
    }

    public int getTimelimit() {
        return timelimit;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public String getDescription() {
        return description;
    }
}
