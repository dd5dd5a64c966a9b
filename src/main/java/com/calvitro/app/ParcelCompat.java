/*
 * Passes reads and writes straight through to the wrapped Parcel, adding only a boolean encoding.
 * As with any Parcel, values must be read in the same order and with the same types in which they
 * were written.
 */
package com.calvitro.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps a {@link Parcel} and adds booleans, written as an int 0/1.
 */
public class ParcelCompat {

	private final Parcel mParcel;

	public ParcelCompat(Parcel parcel) {
		mParcel = parcel;
	}

	public boolean readBoolean() {
		// Any non-zero int reads as true, and writeBoolean writes 1 or 0.
		return mParcel.readInt() != 0;
	}

	public void writeBoolean(boolean value) {
		mParcel.writeInt(value ? 1 : 0);
	}

	public String readString() {
		return mParcel.readString();
	}

	public void writeString(String value) {
		mParcel.writeString(value);
	}

	public int readInt() {
		return mParcel.readInt();
	}

	public void writeInt(int value) {
		mParcel.writeInt(value);
	}

	public long readLong() {
		return mParcel.readLong();
	}

	public void writeLong(long value) {
		mParcel.writeLong(value);
	}

	public double readDouble() {
		return mParcel.readDouble();
	}

	public void writeDouble(double value) {
		mParcel.writeDouble(value);
	}

	@SuppressWarnings("rawtypes")
	public void readList(List outVal, ClassLoader loader) {
		// Fills the given list rather than returning a new one, and the loader is used to create
		// the list's element classes.
		mParcel.readList(outVal, loader);
	}

	@SuppressWarnings("rawtypes")
	public void writeList(List value) {
		mParcel.writeList(value);
	}

	public <T extends Parcelable> T readParcelable(ClassLoader loader) {
		return mParcel.readParcelable(loader);
	}

	public void writeParcelable(Parcelable p, int flags) {
		mParcel.writeParcelable(p, flags);
	}

	public Object readValue(ClassLoader loader) {
		return mParcel.readValue(loader);
	}

	public void writeValue(Object v) {
		mParcel.writeValue(v);
	}

	public Object[] readArray(ClassLoader loader) {
		return mParcel.readArray(loader);
	}

	public void writeArray(Object[] values) {
		mParcel.writeArray(values);
	}

	public Serializable readSerializable() {
		return mParcel.readSerializable();
	}

	public void writeSerializable(Serializable s) {
		mParcel.writeSerializable(s);
	}

	public int[] createIntArray() {
		return mParcel.createIntArray();
	}

	public void writeIntArray(int[] val) {
		mParcel.writeIntArray(val);
	}
}
