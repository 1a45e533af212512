package com.eldaren.weclassapp.Entities;

import java.io.Serializable;

/**
 * The school or company a user belongs to: the "client" object of the login response. Serializable
 * because UserInfo, which holds one, is stored with ObjectOutputStream.
 */
public class Client implements Serializable {
    private int id;
    private String name;
    /**
     * Path under MyApplication.fileBaseUrl.
     */
    private String logo;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }
}
