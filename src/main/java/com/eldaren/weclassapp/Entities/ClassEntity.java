package com.eldaren.weclassapp.Entities;

/**
 * One of the teacher's classes, as Gson fills it from an "allRows" element of REST/getMyClasses.
 * classId, clientId and teacherId are package-private.
 */
public class ClassEntity {

    private int category;
    int classId;
    int clientId;
    int teacherId;
    private int icon;

    private String name;
    private String coverImg;
    private String id;
    private String desc;
    private String coverImg2;
    private int bookmarks;
    private int status;
    /**
     * Comma-separated student ids, such as "3,7,9".
     */
    private String studentIds;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStudentIds() {
        return studentIds;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getCoverImg2() {
        return coverImg2;
    }

    public int getIcon() {
        return icon;
    }
}
