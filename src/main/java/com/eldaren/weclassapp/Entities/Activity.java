/*
 * Holds one assessment activity and carries it between components through a Parcel. A Parcel has
 * no field names, so writeToParcel and the Parcel constructor must handle the same nine fields in
 * the same order. Adding a field means adding it at the same position in both.
 */
package com.eldaren.weclassapp.Entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An assessment activity of a class record ("测评"), from the record's "acts" or from
 * REST/getRawBizObject. Parcelable because the record's list goes into fragment arguments with
 * putParcelableArrayList.
 */
public class Activity implements Parcelable {
    private int id;
    private int prodId;
    private String name;
    private int enrollNum;
    private boolean publish;
    /**
     * startDate and deadline are "yyyy-MM-dd HH:mm:ss".
     */
    private String startDate;
    private String deadline;
    private String description;
    private String prodName;

    /**
     * Reads fields back in exactly writeToParcel's order; a mismatch would shift every later value
     * into the wrong field.
     */
    protected Activity(Parcel in) {
        id = in.readInt();
        prodId = in.readInt();
        name = in.readString();
        enrollNum = in.readInt();
        // publish travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        publish = in.readByte() != 0;
        startDate = in.readString();
        deadline = in.readString();
        description = in.readString();
        prodName = in.readString();
    }

    /**
     * Parcelable needs this public static CREATOR, which the framework calls to rebuild single
     * Activity objects and arrays of them.
     */
    public static final Creator<Activity> CREATOR = new Creator<Activity>() {
        @Override
        public Activity createFromParcel(Parcel in) {
            return new Activity(in);
        }

        @Override
        public Activity[] newArray(int size) {
            return new Activity[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(prodId);
        dest.writeString(name);
        dest.writeInt(enrollNum);
        dest.writeByte((byte) (publish ? 1 : 0));
        dest.writeString(startDate);
        dest.writeString(deadline);
        dest.writeString(description);
        dest.writeString(prodName);
    }

    public int getId() {
        return id;
    }

    public int getProdId() {
        return prodId;
    }

    public String getName() {
        return name;
    }

    public int getEnrollNum() {
        return enrollNum;
    }

    public boolean isPublish() {
        return publish;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getDescription() {
        return description;
    }

    public String getProdName() {
        return prodName;
    }
}
