/*
 * Serializable description of what ProjectionMiracastActivity shows, passed as the othersEntity
 * Intent extra. KClassRest fills type, thumbnailUrl and the QR flag, and fetchQrCode also fills
 * the record id. Ints and flags stay 0 or false until set. Putting it in an Intent serializes
 * every field, including child and the elements of data.
 */
package com.eldaren.weclassapp.Entities;

import java.io.Serializable;
import java.util.ArrayList;

public class OthersEntity implements Serializable {
    private String name;
    private int type;
    private String fileId;
    private String thumbnailUrl;
    private String localFileId;
    private Item child;
    /**
     * Raw list: setData takes an ArrayList, but getData returns Object, so readers must cast.
     */
    private ArrayList data;
    private String verifyCode;
    private int studentCount;
    private int kclassRecId;//课堂实录ID
    /**
     * Both QR flows in KClassRest set this, while isResult stays false unless a caller sets it.
     */
    private boolean isQrCode = false;
    //关闭测验之后的结果
    private boolean isResult = false;

    public boolean isResult() {
        return isResult;
    }

    public void setResult(boolean result) {
        isResult = result;
    }

    public boolean isQrCode() {
        return isQrCode;
    }

    public void setQrCode(boolean qrCode) {
        isQrCode = qrCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getLocalFileId() {
        return localFileId;
    }

    public void setLocalFileId(String localFileId) {
        this.localFileId = localFileId;
    }

    public Item getChild() {
        return child;
    }

    public void setChild(Item child) {
        this.child = child;
    }

    public void setData(ArrayList data) {
        this.data = data;
    }

    /**
     * Returns the stored list itself, typed as Object.
     */
    public Object getData() {
        return data;
    }

    public int getKclassRecId() {
        return kclassRecId;
    }

    public void setKclassRecId(int kclassRecId) {
        this.kclassRecId = kclassRecId;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
