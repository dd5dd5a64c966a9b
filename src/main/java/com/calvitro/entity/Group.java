/*
 * Holds a chat group's data and carries it between components as a Parcelable. writeToParcel and
 * the private Parcel constructor must handle the same fields in the same order with the same
 * types, so a new field has to be added at the same position in both. The member list is preceded
 * by a presence flag so a null list survives the round trip as null. Distance has no plain setter:
 * setDistance computes it from the cached user location.
 */
package com.calvitro.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvitro.app.ParcelCompat;
import com.calvitro.utils.LocationUtils;
import com.calvitro.utils.YCache;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat group (crowd). Travels as the extra "group", so it is Parcelable; the parcel holds
 * every field in the order of writeToParcel.
 */
public class Group implements Parcelable {

	private String id;
	private String name;
	private String avatar;
	private String introduce;
	private double latitude;
	private double longitude;
	/** Metres from the cached user location, set by setDistance. */
	private int distance;
	private Club club;
	private String groupNumber;
	private int nowCount;
	private int maxCount;
	/** img_check */
	private int type;
	/** The local user's role in the group (the server's type). */
	private int identityType;
	private long createTime;
	private long now_Time;
	private boolean needVerify;
	private List<Member> member;

	public Group() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them. A missing or swapped read shifts
	 * every later value and corrupts the object.
	 */
	private Group(Parcel in) {
		ParcelCompat pc = new ParcelCompat(in);
		id = pc.readString();
		name = pc.readString();
		avatar = pc.readString();
		introduce = pc.readString();
		latitude = pc.readDouble();
		longitude = pc.readDouble();
		distance = pc.readInt();
		// Club's own class loader is passed so the nested Parcelable can be rebuilt.
		club = pc.readParcelable(Club.class.getClassLoader());
		groupNumber = pc.readString();
		nowCount = pc.readInt();
		maxCount = pc.readInt();
		type = pc.readInt();
		identityType = pc.readInt();
		createTime = pc.readLong();
		now_Time = pc.readLong();
		needVerify = pc.readBoolean();
		// A false flag leaves member null, matching a null list on the writing side. A true flag
		// means a list follows, which is read into a fresh ArrayList.
		if (pc.readBoolean()) {
			member = new ArrayList<Member>();
			pc.readList(member, Member.class.getClassLoader());
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelCompat pc = new ParcelCompat(dest);
		pc.writeString(id);
		pc.writeString(name);
		pc.writeString(avatar);
		pc.writeString(introduce);
		pc.writeDouble(latitude);
		pc.writeDouble(longitude);
		pc.writeInt(distance);
		pc.writeParcelable(club, flags);
		pc.writeString(groupNumber);
		pc.writeInt(nowCount);
		pc.writeInt(maxCount);
		pc.writeInt(type);
		pc.writeInt(identityType);
		pc.writeLong(createTime);
		pc.writeLong(now_Time);
		pc.writeBoolean(needVerify);
		// The flag lets the reader tell a null list from a present one: null writes only false,
		// while an empty list writes true followed by the list.
		pc.writeBoolean(member != null);
		if (member != null) {
			pc.writeList(member);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this public static field named CREATOR to rebuild a Group from a parcel, so
	 * its name and modifiers must stay.
	 */
	public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
		public Group createFromParcel(Parcel in) {
			return new Group(in);
		}

		public Group[] newArray(int size) {
			return new Group[size];
		}
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	/** The image URL at the given size ("url!size"), as the other entities build it. */
	public String getAvatar(int size) {
		String url = avatar;
		if (!TextUtils.isEmpty(avatar) && size > 0)
			url = avatar + "!" + String.valueOf(size);
		return url;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getDistance() {
		return distance;
	}

	/** Distance in metres from the cached user location to the given point. */
	public void setDistance(Context context, double lat, double lng) {
		// Overwrites distance with LocationUtils.getDistance for the given point and the cached
		// location. The group's own latitude and longitude fields are not read here.
		distance = LocationUtils.getDistance(lat, lng, YCache.getUserLocation(context));
	}

	public Club getClub() {
		return club;
	}

	public void setClub(Club club) {
		this.club = club;
	}

	/** The address of the group's club; null when it has none. */
	public String getAddress() {
		// Checks club for null first, so a group without a club yields null instead of throwing.
		return club == null ? null : club.getAddress();
	}

	public String getGroupNumber() {
		return groupNumber;
	}

	public void setGroupNumber(String groupNumber) {
		this.groupNumber = groupNumber;
	}

	public int getNowCount() {
		return nowCount;
	}

	public void setNowCount(int nowCount) {
		this.nowCount = nowCount;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIdentityType() {
		return identityType;
	}

	public void setIdentityType(int identityType) {
		this.identityType = identityType;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getNow_Time() {
		return now_Time;
	}

	public void setNow_Time(long now_Time) {
		this.now_Time = now_Time;
	}

	public boolean isNeedVerify() {
		return needVerify;
	}

	public void setNeedVerify(boolean needVerify) {
		this.needVerify = needVerify;
	}

	public List<Member> getMember() {
		return member;
	}

	public void setMember(List<Member> member) {
		this.member = member;
	}
}
