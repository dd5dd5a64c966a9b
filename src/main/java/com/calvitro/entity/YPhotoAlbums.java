/*
 * Album photo entity with a URL, an id and two date strings, parcelable and usable as an IPhoto.
 * Only url and id pass through the parcel, written and read in that order, so an instance rebuilt
 * from a parcel has null date and time.
 */
package com.calvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvitro.app.ParcelCompat;

public class YPhotoAlbums implements Parcelable,IPhoto {

	private static final long serialVersionUID = -7574480289336872483L;

	private String url;
	private String id;
	private String date;//创建时间
	private String time;//更新时间

	public String getUrl() {
		return url;
	}

	/**
	 * Follows the same sizing rule as YPhoto: width 320 on "a.jpg" gives "a.jpg!320", and a
	 * non-positive width or an empty URL returns the URL as stored.
	 */
	public String getUrl(int width) {
		String url = this.url;
		if (!TextUtils.isEmpty(url) && width > 0) {
			url = url + "!" + String.valueOf(width);
		}
		return url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}	
	
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}		

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelCompat compat = new ParcelCompat(dest);
		compat.writeString(url);
		compat.writeString(id);
	}
	
	/**
	 * The argument order is url, id, time, date, which differs from the field declaration order.
	 */
	public YPhotoAlbums(String url,String id,String time,String date) {
		this.url = url;
		this.id = id;
		this.time = time;
		this.date = date;
	}

	YPhotoAlbums(Parcel in) {
		ParcelCompat compat = new ParcelCompat(in);
		this.url = compat.readString();
		this.id = compat.readString();
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public YPhotoAlbums createFromParcel(Parcel in) {
			return new YPhotoAlbums(in);
		}

		public YPhotoAlbums[] newArray(int size) {
			return new YPhotoAlbums[size];
		}
	};
}
