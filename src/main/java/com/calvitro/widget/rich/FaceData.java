/*
 * Carries parallel arrays of face codes and their replacement markup, plus an unsupported list and
 * a list of faces, and flattens them to and from a Parcel. Its CREATOR, a FaceDataCreator,
 * rebuilds instances through the package-private Parcel constructor.
 */
package com.calvitro.widget.rich;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FaceData implements Parcelable{

	private static final long serialVersionUID = -2389009299816506029L;
	public String[] original;
	public String[] replacement;
	public String[] unsupport;
	public List faces;
	
	/**
	 * special decoder for face parcelable 
	 */
	public static final Parcelable.Creator CREATOR = new FaceDataCreator();
	
	/**
	 * Reads fields in the same order writeToParcel writes them; changing either order alone
	 * misreads the parcel.
	 */
	FaceData(Parcel in) {
		original = in.createStringArray();
		replacement = in.createStringArray();
		unsupport = in.createStringArray();
		faces = new ArrayList();
		in.readList(faces,ArrayList.class.getClassLoader());
	}
	
	public FaceData(String[] original, String[] replacement,
			String[] unsupport, List faces) {
		super();
		this.original = original;
		this.replacement = replacement;
		this.unsupport = unsupport;
		this.faces = faces;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(original);
		dest.writeStringArray(replacement);
		dest.writeStringArray(unsupport);
		dest.writeList(faces);
	}

}
