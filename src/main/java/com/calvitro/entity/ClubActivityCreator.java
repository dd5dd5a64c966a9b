/*
 * Builds ClubActivity objects from a parcel through the package-private constructor, and makes
 * typed arrays for Android's unparceling.
 */
package com.calvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

class ClubActivityCreator implements Parcelable.Creator {

	@Override
	public ClubActivity createFromParcel(Parcel source) {
		return new ClubActivity(source);
	}

	@Override
	public ClubActivity[] newArray(int size) {
		return new ClubActivity[size];
	}
}
