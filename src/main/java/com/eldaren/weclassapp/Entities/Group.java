package com.eldaren.weclassapp.Entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of a class. Parcelable because group lists go into fragment arguments with
 * putParcelableArrayList; Serializable because they also travel inside an OthersEntity extra.
 */
public class Group implements Parcelable, Serializable {
    private int id;
    private String name;
    /**
     * The members themselves, not their ids, as the server sends them and as the whole list is
     * posted back.
     */
    private ArrayList<Student> stuIds;

    /**
     * A new group starts with an empty member list.
     */
    public Group(int id, String name) {
        this.id = id;
        this.name = name;
        this.stuIds = new ArrayList<>();
    }

    protected Group(Parcel in) {
        id = in.readInt();
        name = in.readString();
        stuIds = in.createTypedArrayList(Student.CREATOR);
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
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
        dest.writeTypedList(stuIds);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Student> getStuIds() {
        return stuIds;
    }
}
