/*
 * Builds ClubOffer objects from a parcel through the package-private constructor, and makes typed
 * arrays for Android unparceling.
 */
package com.calvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

class ClubOfferCreator implements Parcelable.Creator {

	@Override
	public ClubOffer createFromParcel(Parcel source) {
		return new ClubOffer(source);
	}

	@Override
	public ClubOffer[] newArray(int size) {
		return new ClubOffer[size];
	}
}
