/*
 * Holds one club offer's details, including its coordinates and a distance to the user, and passes
 * them between Android components as a Parcelable. writeToParcel flattens every field through
 * ParcelCompat in a fixed order. The package-private Parcel constructor, reached through CREATOR
 * and ClubOfferCreator, reads the fields back in that same order. updateDistance recomputes
 * distance from the offer's coordinates and the cached user location. Because distance is
 * parceled, the last computed value travels with the object.
 */
package com.calvitro.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvitro.app.ParcelCompat;
import com.calvitro.utils.LocationUtils;
import com.calvitro.utils.YCache;

public class ClubOffer implements Parcelable {

	private static final long serialVersionUID = -8517431948170056235L;

	private String id;

	private String title;

	private String content;

	private long startTime;
	private long endTime;
	private int lastCount;
	private String pictureUrl;
	private long time;

	private double latitude;
	private double longitude;

	private boolean isAvailable;

	/**
	 * Only updateDistance and unparceling set this field; there is no setter, so it stays 0 until
	 * one of them runs.
	 */
	private int distance;
	private int point;

	private boolean isfavor;

	private boolean isExpired;

	private int count;

	private Club club;

	public ClubOffer() {

	}

	public Club getClub() {
		return club;
	}

	public String getContent() {
		return content;
	}

	public int getCount() {
		return count;
	}

	public int getDistance() {
		return distance;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getId() {
		return id;
	}

	public boolean getIsfavor() {
		return isfavor;
	}

	public int getLastCount() {
		return lastCount;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * "!" plus the width is appended only for a non-empty address and a positive width. For
	 * example, "b.png" with width 120 gives "b.png!120"; otherwise the stored value is returned
	 * unchanged.
	 */
	public String getPictureUrl(int width) {
		String url = pictureUrl;

		if (!TextUtils.isEmpty(url) && width > 0) {
			url += "!" + String.valueOf(width);
		}

		return url;
	}

	public int getPoint() {
		return point;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public boolean isAvailable() {
		return isAvailable;
	}

	public boolean isExpired() {
		return isExpired;
	}

	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}

	public void setClub(Club club) {
		this.club = club;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsfavor(boolean isfavor) {
		this.isfavor = isfavor;
	}

	public void setLastCount(int lastCount) {
		this.lastCount = lastCount;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Stores what LocationUtils.getDistance returns for this offer's latitude and longitude and
	 * the user location that YCache holds for the given context. Nothing else in this class
	 * refreshes the field, so it must be called again after that location changes.
	 */
	public void updateDistance(Context context) {
		distance = LocationUtils.getDistance(latitude, longitude, YCache.getUserLocation(context));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		ParcelCompat pc = new ParcelCompat(dest);

		// The constructor reads values back in this same order. A change here must be mirrored
		// there, or every later value lands in the wrong field.
		pc.writeString(id);
		pc.writeString(title);
		pc.writeString(content);
		pc.writeLong(startTime);
		pc.writeLong(endTime);
		pc.writeInt(lastCount);
		pc.writeString(pictureUrl);
		pc.writeLong(time);
		pc.writeDouble(latitude);
		pc.writeDouble(longitude);
		pc.writeBoolean(isAvailable);
		pc.writeInt(distance);
		pc.writeInt(point);
		pc.writeBoolean(isfavor);
		pc.writeBoolean(isExpired);
		pc.writeInt(count);
		pc.writeParcelable(club, flags);
	}

	public static final Parcelable.Creator CREATOR = new ClubOfferCreator();

	/**
	 * Reached through ClubOfferCreator; each field is read by position, so this sequence must
	 * match writeToParcel.
	 */
	ClubOffer(Parcel src) {

		ParcelCompat pc = new ParcelCompat(src);

		id = pc.readString();
		title = pc.readString();
		content = pc.readString();
		startTime = pc.readLong();
		endTime = pc.readLong();
		lastCount = pc.readInt();
		pictureUrl = pc.readString();
		time = pc.readLong();
		latitude = pc.readDouble();
		longitude = pc.readDouble();
		isAvailable = pc.readBoolean();
		distance = pc.readInt();
		point = pc.readInt();
		isfavor = pc.readBoolean();
		isExpired = pc.readBoolean();
		count = pc.readInt();
		// club is read last, with Club's class loader, matching its position as the final write.
		club = (Club) pc.readParcelable(Club.class.getClassLoader());

	}
}
