package com.eldaren.weclassapp.Entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A student of a class. Parcelable because student lists go into fragment arguments with
 * putParcelableArrayList; Serializable because lists of them also travel inside an OthersEntity
 * extra, alone or in a Group.
 */
public class Student implements Parcelable, Serializable {
    private int id;
    private String name;
    private String studentNo;
    /**
     * Path under MyApplication.avatarBaseUrl, empty when there is none.
     */
    private String portrait;

    protected Student(Parcel in) {
        id = in.readInt();
        name = in.readString();
        studentNo = in.readString();
        portrait = in.readString();
    }

    public static final Creator<Student> CREATOR = new Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel in) {
            return new Student(in);
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(studentNo);
        dest.writeString(portrait);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public String getPortrait() {
        return portrait;
    }
}
