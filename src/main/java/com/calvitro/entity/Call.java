package com.calvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvitro.app.ParcelCompat;

/**
 * One call record: the other user's id, name and avatar, start and end times, and status text.
 * Every field is flat, so the whole object goes through the parcel in one fixed order.
 */
public class Call implements Parcelable {
    private long id;
    // user
    private String uid;
    private String name;
    private String avatar;
    /**
     * startTime and endTime are stored as given, with no check that the end comes after the start.
     */
    private long startTime;
    private long endTime;
    /**
     * count and distance are held as text and never parsed here.
     */
    private String count;
    private String status;
    private String callstatus;
    private String distance;
    private String currentUser;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Call createFromParcel(Parcel in) {
            return new Call(in);
        }

        public Call[] newArray(int size) {
            return new Call[size];
        }
    };

    public Call() {

    }

    /**
     * The argument order here is the same as the parcel order. Most of the arguments are adjacent
     * Strings, so two of them can be swapped and the code still compiles.
     */
    public Call(long id, String uid, String name, String avatar, long startTime, long endTime,
            String count, String status, String callstatus, String distance, String currentUser) {
        this.id = id;
        this.uid = uid;
        this.name = name;
        this.avatar = avatar;
        this.startTime = startTime;
        this.endTime = endTime;
        this.count = count;
        this.status = status;
        this.callstatus = callstatus;
        this.distance = distance;
        this.currentUser = currentUser;
    }

    /**
     * Order is id, uid, name, avatar, startTime, endTime, count, status, callstatus, distance,
     * currentUser. The two longs sit between strings, so reading a string where a long was written
     * throws off every value after it.
     */
    Call(Parcel in) {
        ParcelCompat p = new ParcelCompat(in);
        this.id = p.readLong();
        this.uid = p.readString();
        this.name = p.readString();
        this.avatar = p.readString();
        this.startTime = p.readLong();
        this.endTime = p.readLong();
        this.count = p.readString();
        this.status = p.readString();
        this.callstatus = p.readString();
        this.distance = p.readString();
        this.currentUser = p.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the avatar
     */
    public String getAvatar() {
        return avatar;
    }

    /**
     * @return the callstatus
     */
    public String getCallstatus() {
        return callstatus;
    }

    /**
     * @return the count
     */
    public String getCount() {
        return count;
    }

    /**
     * @return the currentUser
     */
    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * @return the distance
     */
    public String getDistance() {
        return distance;
    }

    /**
     * @return the endTime
     */
    public long getEndTime() {
        return endTime;
    }

    public long getId() {
        return id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the startTime
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @param avatar the avatar to set
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * @param callstatus the callstatus to set
     */
    public void setCallstatus(String callstatus) {
        this.callstatus = callstatus;
    }

    /**
     * @param count the count to set
     */
    public void setCount(String count) {
        this.count = count;
    }

    /**
     * @param currentUser the currentUser to set
     */
    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * @param distance the distance to set
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * @param endTime the endTime to set
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param startTime the startTime to set
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @param uid the uid to set
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Write side of the order above. Add or remove a field here and in the Parcel constructor
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelCompat p = new ParcelCompat(dest);
        p.writeLong(id);
        p.writeString(uid);
        p.writeString(name);
        p.writeString(avatar);
        p.writeLong(startTime);
        p.writeLong(endTime);
        p.writeString(count);
        p.writeString(status);
        p.writeString(callstatus);
        p.writeString(distance);
        p.writeString(currentUser);
    }

}
