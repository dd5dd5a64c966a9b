/*
 * Pairs a user with a role tag and is Parcelable so a Group's member list can be parcelled.
 * writeToParcel and the private constructor handle the fields in the same order, tag then user.
 */
package com.calvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of a chat group: the user and the member's role.
 */
public class Member implements Parcelable {

	/** 0 member, 1 owner, 2 admin. */
	public int tag;
	public YUser user;

	public Member() {
	}

	private Member(Parcel in) {
		tag = in.readInt();
		// YUser's class loader is passed so the nested Parcelable can be rebuilt.
		user = in.readParcelable(YUser.class.getClassLoader());
	}

	public int getTag() {
		return tag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(tag);
		dest.writeParcelable(user, flags);
	}

	public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
		public Member createFromParcel(Parcel in) {
			return new Member(in);
		}

		public Member[] newArray(int size) {
			return new Member[size];
		}
	};
}
