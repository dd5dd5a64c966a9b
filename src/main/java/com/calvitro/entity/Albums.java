/*
 * Groups photo-bearing status objects under one album name together with a total photo count, and
 * carries them between Android components as a Parcelable. writeToParcel writes the name, then the
 * status list, then the count, and the Parcel constructor reached through CREATOR reads them back
 * in that same order, so the two must change together. The count is stored exactly as given and is
 * never derived from the list size.
 */
package com.calvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvitro.app.ParcelCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 类Albums.java的实现描述：相册分类
 */
public class Albums implements Parcelable {

    /**
     * 相册分类名字
     */
    private String name;
    /**
     * 含有相片的Status
     */
    private List statuses;
    /**
     * 分类下相片的总数
     */
    private int count;
    /**
     * CREATOR is the public static field Android looks up to rebuild an Albums from a Parcel;
     * newArray only allocates an empty typed array.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Albums createFromParcel(Parcel in) {
            return new Albums(in);
        }

        public Albums[] newArray(int size) {
            return new Albums[size];
        }
    };

    public Albums() {
    }

    Albums(Parcel in) {
        ParcelCompat p = new ParcelCompat(in);
        this.name = p.readString();
        this.statuses = new ArrayList();
        // readList 需要一个已创建的 list，否则会产生 NullPointerException
        p.readList(this.statuses, this.getClass().getClassLoader());
        this.count = p.readInt();
    }

    public Albums(String name, YStatus status, int count) {
        this.setName(name);
        // Wraps the single status in a list sized for one element; the count argument is kept
        // separately, so it can exceed 1 even though the list holds one entry.
        statuses = new ArrayList(1);
        statuses.add(status);
        this.count = count;
    }

    public Albums(String name, List statuses, int count) {
        this.setName(name);
        this.statuses = statuses;
        this.count = count;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the status
     */
    public List getStatus() {
        return statuses;
    }

    /**
     * @param count
     *            the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(List status) {
        this.statuses = status;
    }

    public void writeToParcel(Parcel dest, int flags) {
        ParcelCompat p = new ParcelCompat(dest);
        p.writeString(name);
        p.writeList(statuses);
        p.writeInt(count);
    }

}
