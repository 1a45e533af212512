/*
 * Holds one quiz, vote or homework paper and carries it between components through a Parcel. The
 * Parcel constructor and writeToParcel handle seven fields in one shared order, with difficulty as
 * a float and publish as a single byte, so both methods must change together.
 */
package com.eldaren.weclassapp.Entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A quiz, vote or homework paper. Parcelable because the record's lists go into fragment
 * arguments with putParcelableArrayList.
 */
public class QuizsEntity implements Parcelable {
    private int id;
    private String name;
    /**
     * HTML text.
     */
    private String description;
    /**
     * 10 test paper ("试卷"), 20 vote ("投票").
     */
    private int type;
    private float difficulty;
    /**
     * Minutes.
     */
    private int timelimit;
    private boolean publish;

    /**
     * Reads fields in writeToParcel's order; readFloat must line up with writeFloat, or difficulty
     * and every later field would be read from the wrong bytes.
     */
    protected QuizsEntity(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        type = in.readInt();
        difficulty = in.readFloat();
        timelimit = in.readInt();
        // Any non-zero byte reads back as true, and writeToParcel writes only 1 or 0.
        publish = in.readByte() != 0;
    }

    public static final Creator<QuizsEntity> CREATOR = new Creator<QuizsEntity>() {
        @Override
        public QuizsEntity createFromParcel(Parcel in) {
            return new QuizsEntity(in);
        }

        @Override
        public QuizsEntity[] newArray(int size) {
            return new QuizsEntity[size];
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
        dest.writeString(description);
        dest.writeInt(type);
        dest.writeFloat(difficulty);
        dest.writeInt(timelimit);
        dest.writeByte((byte) (publish ? 1 : 0));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public float getDifficulty() {
        return difficulty;
    }

    public int getTimelimit() {
        return timelimit;
    }

    public boolean isPublish() {
        return publish;
    }

    /**
     * The new value is part of what writeToParcel writes, so a parcelled copy made afterwards
     * carries it.
     */
    public void setPublish(boolean publish) {
        this.publish = publish;
    }
}
