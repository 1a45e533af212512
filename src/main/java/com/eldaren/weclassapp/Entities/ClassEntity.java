package com.eldaren.weclassapp.Entities;

/**
 * Holds fields only, with no accessors. classId, clientId and teacherId are package-private.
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
}
