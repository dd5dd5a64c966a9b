/*
 * Holds one gift record (an id, a creation time, the sending and receiving users and the gift) and
 * passes it between Android components as a Parcelable. writeToParcel and the package-private
 * Parcel constructor must handle the same fields in the same order: id, createTime, fromUser,
 * toUser, gift.
 */
package com.calvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvitro.app.ParcelCompat;

public class GiftRecord implements Parcelable{
	private int id;
	private long createTime;
	private YUser fromUser;
	private YUser toUser;
	private Gift gift;
	
	public GiftRecord() {
	}
	
	/**
	 * createTime arrives here as an int and is widened into the long field. A caller holding a
	 * long value has to use setCreateTime instead.
	 */
	public GiftRecord(int id, int createTime, YUser fromUser, YUser toUser,
			Gift gift) {
		this.id = id;
		this.createTime = createTime;
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.gift = gift;
	}

	public long getCreateTime() {
		return createTime;
	}

	public YUser getFromUser() {
		return fromUser;
	}

	public Gift getGift() {
		return gift;
	}

	public int getId() {
		return id;
	}

	public YUser getToUser() {
		return toUser;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setFromUser(YUser fromUser) {
		this.fromUser = fromUser;
	}

	public void setGift(Gift gift) {
		this.gift = gift;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setToUser(YUser toUser) {
		this.toUser = toUser;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelCompat compat = new ParcelCompat(dest);
		compat.writeInt(id);
		compat.writeLong(createTime);
		compat.writeParcelable(fromUser, flags);
		compat.writeParcelable(toUser, flags);
		compat.writeParcelable(gift, flags);
	}
	
	GiftRecord(Parcel in) {
		ParcelCompat compat = new ParcelCompat(in);
		id = compat.readInt();
		createTime = compat.readLong();
		// Each nested object is read with this class's loader and cast to its declared type. The
		// writer must therefore have stored a YUser, a YUser and a Gift in exactly that order.
		fromUser = (YUser) compat.readParcelable(getClass().getClassLoader());
		toUser = (YUser) compat.readParcelable(getClass().getClassLoader());
		gift = (Gift) compat.readParcelable(getClass().getClassLoader());
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public GiftRecord createFromParcel(Parcel in) {
			return new GiftRecord(in);
		}

		public GiftRecord[] newArray(int size) {
			return new GiftRecord[size];
		}
	};
}
