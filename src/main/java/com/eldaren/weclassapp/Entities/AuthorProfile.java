package com.eldaren.weclassapp.Entities;

import java.io.Serializable;

/**
 * The signed-in teacher's profile from REST/getAuthorProfile. Serializable because
 * MyApplication.saveAuthorProfile stores it with ObjectOutputStream.
 */
public class AuthorProfile implements Serializable {
    private String name;
    private String email;
    private String title;
    /**
     * portrait and slideLogo are paths under MyApplication.fileBaseUrl, empty when there is none.
     */
    private String portrait;
    private String slideLogo;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getTitle() {
        return title;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getSlideLogo() {
        return slideLogo;
    }
}
