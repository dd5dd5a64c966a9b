package com.calvitro.widget.rich;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * the special decoder of the class FaceData
 */
class FaceDataCreator implements Parcelable.Creator{
	
	@Override
	public FaceData createFromParcel(Parcel in) {
		return new FaceData(in);
	}

	@Override
	public FaceData[] newArray(int size) {
		return new FaceData[size];
	}

}
