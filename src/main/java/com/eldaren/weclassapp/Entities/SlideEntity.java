package com.eldaren.weclassapp.Entities;

import java.io.Serializable;

/**
 * A courseware slide, filled by hand from a chapter's "slides". Serializable because the slide
 * list goes into the pager fragment's arguments with putSerializable.
 */
public class SlideEntity implements Serializable {
    private String id;
    /**
     * "10" is an image slide.
     */
    private String type;
    /**
     * File name under the bunch folder, also appended to MyApplication.fileBaseUrl.
     */
    private String fileId;
    /**
     * HTML text.
     */
    private String description;
    private String fileUrl;
    private int category;
    /**
     * Absolute path of the downloaded file, null until it is downloaded.
     */
    private String localFileId;

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getLocalFileId() {
        return localFileId;
    }

    public void setLocalFileId(String localFileId) {
        this.localFileId = localFileId;
    }
}
