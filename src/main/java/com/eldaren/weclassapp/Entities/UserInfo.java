/*
 * Serializable user record holding the account id, role, name, email, token, app title, several
 * service URLs, a Client and a flag to skip the class license check. Every field has a plain
 * getter and setter with no checks. Ints default to 0, the flag to false and the rest to null
 * until set. Serializing an instance that has a client also requires Client to be Serializable.
 */
package com.eldaren.weclassapp.Entities;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private int id;
    private String mailServiceUrl;
    private String userName;
    private String appTitle;
    private String ssoServiceUrl;
    private String token;
    private String consultantMailbox;
    private String email;
    private String homeUrl;
    private String fileServiceUrl;
    /**
     * Kept as a bare int code; nothing here limits its range.
     */
    private int role;

    private Client client;

    public Client getClient() {
        return client;
    }

    /**
     * Stores the reference it receives.
     */
    public void setClient(Client client) {
        this.client = client;
    }

    /**
     * Declared after the client accessors but an ordinary field; it is false until
     * setSkipClassLicenseCheck(true) is called.
     */
    private boolean skipClassLicenseCheck;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getMailServiceUrl() {
        return mailServiceUrl;
    }

    public void setMailServiceUrl(String mailServiceUrl) {
        this.mailServiceUrl = mailServiceUrl;
    }

    public boolean isSkipClassLicenseCheck() {
        return skipClassLicenseCheck;
    }

    public void setSkipClassLicenseCheck(boolean skipClassLicenseCheck) {
        this.skipClassLicenseCheck = skipClassLicenseCheck;
    }

    public String getConsultantMailbox() {
        return consultantMailbox;
    }

    public void setConsultantMailbox(String consultantMailbox) {
        this.consultantMailbox = consultantMailbox;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getToken() {
        return token;
    }

    /**
     * Stored as given, with no trimming or validation.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public String getFileServiceUrl() {
        return fileServiceUrl;
    }

    public void setFileServiceUrl(String fileServiceUrl) {
        this.fileServiceUrl = fileServiceUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSsoServiceUrl() {
        return ssoServiceUrl;
    }

    public void setSsoServiceUrl(String ssoServiceUrl) {
        this.ssoServiceUrl = ssoServiceUrl;
    }
}
