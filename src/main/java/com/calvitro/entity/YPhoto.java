/*
 * Photo entity with a URL, an id, a like count and a comment count, all held as strings, that is
 * parcelable and usable as an IPhoto. getUrl(width) builds a sized variant of the URL. The parcel
 * methods write and read url, id, zan, remarkcount in that order.
 */
package com.calvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvitro.app.ParcelCompat;

public class YPhoto implements Parcelable,IPhoto {

	private static final long serialVersionUID = -7574480289336872483L;

	private String url;
	private String id;
	private String zan;//点赞个数
	private String remarkcount;//该图评论个数

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Appends "!" and the width only when the URL is non-empty and the width is positive. For
	 * example, url "p.jpg" with width 200 gives "p.jpg!200", while a width of 0 or a null or empty
	 * URL returns the stored value unchanged.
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
	
	public String getZan() {
		return zan;
	}
	
	public void setZan(String zan) {
		this.zan = zan;
	}
	
	public String getRemarkcount() {
		return remarkcount;
	}

	public void setRemarkcount(String remarkcount) {
		this.remarkcount = remarkcount;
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
		compat.writeString(zan);
		compat.writeString(remarkcount);		
	}
	
	public YPhoto() {
	}
	
	public YPhoto(String id,String url) {
		this.id = id;
		this.url = url;
	}

	/**
	 * Reads the four strings in the same order writeToParcel writes them, so the two methods must
	 * change together.
	 */
	YPhoto(Parcel in) {
		ParcelCompat compat = new ParcelCompat(in);
		this.url = compat.readString();
		this.id = compat.readString();
		this.zan = compat.readString();
		this.remarkcount = compat.readString();
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public YPhoto createFromParcel(Parcel in) {
			return new YPhoto(in);
		}

		public YPhoto[] newArray(int size) {
			return new YPhoto[size];
		}
	};
}
