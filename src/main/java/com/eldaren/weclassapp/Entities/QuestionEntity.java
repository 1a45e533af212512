package com.eldaren.weclassapp.Entities;

/**
 * A quiz question, the "newObject" of BIZREST/updateRawBizObject for class 2005.
 */
public class QuestionEntity {
    private int id;
    /**
     * HTML text.
     */
    private String description;
    private String tags;
    /**
     * 10 single choice, 20 multiple choice.
     */
    private int quesType;
    /**
     * JSON text of the option list, parsed by the callers.
     */
    private String options;
    private float difficulty;

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getQuesType() {
        return quesType;
    }

    public void setQuesType(int quesType) {
        this.quesType = quesType;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public float getDifficulty() {
        return difficulty;
    }
}
