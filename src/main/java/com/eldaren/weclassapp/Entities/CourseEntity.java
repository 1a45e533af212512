package com.eldaren.weclassapp.Entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course of a class or class record. Parcelable because the record's list goes into fragment
 * arguments with putParcelableArrayList.
 */
public class CourseEntity implements Parcelable {
    private String id;
    private String name;
    private String creatorName;
    private int category;
    /**
     * Path under MyApplication.fileBaseUrl, empty when there is none.
     */
    private String images;
    /**
     * Name of a bundled cover for KClassUtils.getCourseImage, empty when there is none.
     */
    private String images2;
    /**
     * Local drawable resource id, the last cover choice.
     */
    private int icon;

    protected CourseEntity(Parcel in) {
        id = in.readString();
        name = in.readString();
        creatorName = in.readString();
        category = in.readInt();
        images = in.readString();
        images2 = in.readString();
        icon = in.readInt();
    }

    public static final Creator<CourseEntity> CREATOR = new Creator<CourseEntity>() {
        @Override
        public CourseEntity createFromParcel(Parcel in) {
            return new CourseEntity(in);
        }

        @Override
        public CourseEntity[] newArray(int size) {
            return new CourseEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(creatorName);
        dest.writeInt(category);
        dest.writeString(images);
        dest.writeString(images2);
        dest.writeInt(icon);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public int getCategory() {
        return category;
    }

    public String getImages() {
        return images;
    }

    public String getImages2() {
        return images2;
    }

    public int getIcon() {
        return icon;
    }
}
