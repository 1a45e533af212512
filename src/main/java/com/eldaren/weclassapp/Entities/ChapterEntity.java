/*
 * Holds a chapter's id, title, status and page count as strings. It carries them across components
 * in a Parcel by writing and reading the four strings in one fixed order.
 */
package com.eldaren.weclassapp.Entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chapter of a course, filled by hand from the course's "chapMeta". Parcelable because the
 * chapter list goes into fragment arguments with putParcelableArrayList.
 */
public class ChapterEntity implements Parcelable {
    private String id;
    private String title;
    private String status;
    /**
     * The chapter's page count.
     */
    private String num;

    /**
     * The no-argument constructor leaves every field null, and callers fill the chapter through
     * the setters.
     */
    public ChapterEntity() {
    }

    /**
     * Must read id, title, status and num in the same order writeToParcel writes them, or values
     * land in the wrong fields.
     */
    protected ChapterEntity(Parcel in) {
        id = in.readString();
        title = in.readString();
        status = in.readString();
        num = in.readString();
    }

    public static final Creator<ChapterEntity> CREATOR = new Creator<ChapterEntity>() {
        @Override
        public ChapterEntity createFromParcel(Parcel in) {
            return new ChapterEntity(in);
        }

        @Override
        public ChapterEntity[] newArray(int size) {
            return new ChapterEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(status);
        dest.writeString(num);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * status has a setter but no getter, so it is only written here and carried through the
     * Parcel.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
