/*
 * Describes one downloadable Android app by numeric id, icon URL, name, short introduction and
 * download URL, and moves it across Android components as a Parcelable. The fields are public and
 * are also exposed through getters and setters, so both routes reach the same values.
 * writeToParcel writes the id as a long and then the four strings in a fixed order, and the Parcel
 * constructor reads them in that same order; adding or reordering a field means editing both.
 */
package com.calvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvitro.app.ParcelCompat;

public class AndroidApp implements Parcelable {

    /**app的id*/
    public long id;
    /**app图标的URL*/
    public String iconUrl;
    /**app的名字*/
    public String name;
    /**app的简介*/
    public String introduce;
    /**下载app的URL*/
    public String appUrl;

    public AndroidApp() {
    }

    public AndroidApp(long id,String iconUrl,String name,String introduce,String appUrl) {
        this.id = id;
        this.iconUrl = iconUrl;
        this.name = name;
        this.introduce = introduce;
        this.appUrl = appUrl;
    }

    /**
     * CREATOR rebuilds an instance through the package-private Parcel constructor, and getCreator
     * returns this same shared object.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public AndroidApp createFromParcel(Parcel in) {
            return new AndroidApp(in);
        }

        public AndroidApp[] newArray(int size) {
            return new AndroidApp[size];
        }
    };

    AndroidApp(Parcel in) {
        ParcelCompat p = new ParcelCompat(in);
        this.id = p.readLong();
        this.iconUrl = p.readString();
        this.name = p.readString();
        this.introduce = p.readString();
        this.appUrl = p.readString();
    }

    public static Parcelable.Creator getCreator() {
        return CREATOR;
    }

    /**
     * Returns 0 because nothing written by writeToParcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelCompat p = new ParcelCompat(dest);
        p.writeLong(id);
        p.writeString(iconUrl);
        p.writeString(name);
        p.writeString(introduce);
        p.writeString(appUrl);
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getId() {
        return id;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getName() {
        return name;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setName(String name) {
        this.name = name;
    }

}
