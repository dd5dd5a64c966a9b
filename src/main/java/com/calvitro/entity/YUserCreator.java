/*
 * Rebuilds YUser objects and arrays from a Parcel for YUser.CREATOR, through the package-private
 * Parcel constructor.
 */
package com.calvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

class YUserCreator implements Parcelable.Creator {
	
	@Override
	public YUser createFromParcel(Parcel source) {
		return new YUser(source);
	}
	@Override
	public YUser[] newArray(int size) {
		return new YUser[size];
	}
}
