package com.eldaren.weclassapp.Entities;

/**
 * A stored file, looked up by its uuid.
 */
public class FileInfo {
    private String uuid;

    public String getUuid() {
        return uuid;
    }
}
