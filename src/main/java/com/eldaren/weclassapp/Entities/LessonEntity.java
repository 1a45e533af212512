package com.eldaren.weclassapp.Entities;

/**
 * A lesson of a class: one class record from the class's "avaiClassRecs".
 */
public class LessonEntity {
    /**
     * The class record id (kclassRecId).
     */
    private int id;
    private String startTime;
    private String classRoom;
    /**
     * 0 not begun, 1 begun.
     */
    private int status;

    public int getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getClassRoom() {
        return classRoom;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
