package com.eldaren.weclassapp.Entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One bar or slice of a chart (desc the label, hits the value), or one answer option of a quiz
 * result. Serializable because Item and QuizResult, which hold these, travel in Intents.
 */
public class SubItem implements Serializable {
    private String desc;
    private int hits;
    /**
     * The first entry is "1" for a correct option.
     */
    private ArrayList<String> correct;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public ArrayList<String> getCorrect() {
        return correct;
    }
}
