/*
 * Carries one gift's id, name, image address and numeric values, and moves between Android
 * components as a Parcelable. Writing and reading both go through ParcelCompat wrappers in one
 * fixed field order, which the parcel constructor must mirror exactly.
 */
package com.calvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvitro.app.ParcelCompat;

public class Gift implements Parcelable{
	private String 	id;
	private String	name;
	private int 	type;
	private int 	level;
	private int 	price;
	private int 	wealthValue;
	private int 	starValue;
	private String 	imgUrl;
	
	public Gift() {
		super();
	}

	/**
	 * Reads fields in the exact order writeToParcel wrote them: id, level, price, imgUrl, name,
	 * starValue, wealthValue, type; swapping two reads of the same type would silently mix values.
	 */
	Gift(Parcel in) {
		ParcelCompat out = new ParcelCompat(in);
		this.id = out.readString();
		this.level = out.readInt();
		this.price = out.readInt();
		this.imgUrl = out.readString();
		this.name = out.readString();
		this.starValue = out.readInt();
		this.wealthValue = out.readInt();
		this.type = out.readInt();
	}

	/**
	 * Returns 0 because the gift holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel parcel, int flags) {
		ParcelCompat out = new ParcelCompat(parcel);
		out.writeString(this.id);
		out.writeInt(this.level);
		out.writeInt(this.price);
		out.writeString(this.imgUrl);
		out.writeString(this.name);
		out.writeInt(this.starValue);
		out.writeInt(this.wealthValue);
		out.writeInt(this.type);
	}
	
	/**
	 * Android looks up this public static field by name when unparceling; newArray supplies typed
	 * arrays of gifts.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Gift createFromParcel(Parcel in) {
			return new Gift(in);
		}

		public Gift[] newArray(int size) {
			return new Gift[size];
		}
	};	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public int getWealthValue() {
		return wealthValue;
	}
	public void setWealthValue(int wealthValue) {
		this.wealthValue = wealthValue;
	}
	public int getStarValue() {
		return starValue;
	}
	public void setStarValue(int starValue) {
		this.starValue = starValue;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
