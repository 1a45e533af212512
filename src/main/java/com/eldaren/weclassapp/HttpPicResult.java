package com.eldaren.weclassapp;

/**
 * Answer of an image upload (HttpUtil.uploadBitmap), read with Gson once "success" is true.
 */
public class HttpPicResult {
    private boolean success;
    private String newUuid;
    private String fileName;
    private String thumbnailUrl;

    public String getNewUuid() {
        return newUuid;
    }

    public String getFileName() {
        return fileName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
