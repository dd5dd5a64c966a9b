/*
 * Models one feed status: who sent it, who or what it targets, when it happened, a YWhat payload,
 * context objects in _where, and a position with a cached distance. getContent turns the payload
 * type and a reader perspective into display text. It pulls club, activity, user or parent-status
 * details out of receiver, _where[0] or the payload object, by casting them to the class that type
 * implies. The object round-trips through a Parcel via ParcelCompat, and writeToParcel and the
 * Parcel constructor must handle the fields in the same order. updateDistance recomputes distance
 * from the stored coordinates and the cached user location.
 */
package com.calvitro.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvitro.R;
import com.calvitro.app.ParcelCompat;
import com.calvitro.utils.LocationUtils;
import com.calvitro.utils.YCache;

public class YStatus implements Parcelable {

	private static final long serialVersionUID = 2015641320786095370L;

	private String feedId;
	/**
	 * Holds any object type; getContent casts receiver by status type to YUser, Club or
	 * ClubActivity.
	 */
	private Object sender;
	private Object receiver;
	private long time;
	private long now_Time;
	private YWhat what;
	/**
	 * Context objects for the status; getContent reads only index 0, cast to Club, ClubActivity or
	 * YStatus depending on the type.
	 */
	private Object[] _where;
	/**
	 * Written by setDistance or recomputed by updateDistance; not derived automatically when
	 * coordinates change.
	 */
	private int distance;
	private double longitude;
	private double latitude;
	private int checkState;

	/**
	 * The four values getContent accepts; any other int makes it throw IllegalArgumentException.
	 */
	public static final int PERSPECTIVE_NONE = 0;
	public static final int PERSPECTIVE_FIRST_PERSON = 1;
	public static final int PERSPECTIVE_SECOND_PERSON = 2;
	public static final int PERSPECTIVE_THIRD_PERSON = 3;

	public int getCheckState() {
		return checkState;
	}

	public void setCheckState(int type) {
		this.checkState = type;
	}

	public String getFeedId() {
		return feedId;
	}

	public Object getSender() {
		return sender;
	}

	public Object getReceiver() {
		return receiver;
	}

	public long getTime() {
		return time;
	}

	public long getNow_Time() {
		return now_Time;
	}

	public YWhat getWhat() {
		return what;
	}

	public Object[] getWhere() {
		return _where;
	}

	public int getDistance() {
		return distance;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Builds the display text of this status for the given perspective,
	 * falling back to the raw content of {@link #getWhat()}.
	 */
	public String getContent(Context context, int perspective) {
		// The perspective is checked before what is read, so a bad value throws even for types
		// that would ignore the perspective.
		if (perspective != PERSPECTIVE_NONE
				&& perspective != PERSPECTIVE_FIRST_PERSON
				&& perspective != PERSPECTIVE_SECOND_PERSON
				&& perspective != PERSPECTIVE_THIRD_PERSON) {
			throw new IllegalArgumentException("Unknow perspective "
					+ perspective);
		}

		// This raw content is the fallback: any type and perspective pair not matched below
		// returns it unchanged. For example, TYPE_HI with PERSPECTIVE_FIRST_PERSON yields
		// what.getContent(). A null what fails here.
		String content = what.getContent();

		switch (what.getType()) {
		case YWhat.TYPE_CLUB_REMARK_REPLY:
			switch (perspective) {
			case PERSPECTIVE_SECOND_PERSON:
				content = context.getString(R.string.status_feed_club_reply_second,
						((Club) _where[0]).getName());
				break;
			}
			break;
		case YWhat.TYPE_CLUB_ACTIVITY_REMARK_REPLY:
			switch (perspective) {
			case PERSPECTIVE_SECOND_PERSON:
				content = context.getString(R.string.status_feed_party_reply_second,
						((ClubActivity) _where[0]).getTitle());
				break;
			}
			break;
		case YWhat.TYPE_MOOD_REMARK:
			switch (perspective) {
			case PERSPECTIVE_SECOND_PERSON:
				content = context.getString(R.string.status_feed_mood_remark_second,
						((YStatus) _where[0]).getWhat().getContent());
				break;
			}
			break;
		case YWhat.TYPE_MOOD_REMARK_REPLY:
			switch (perspective) {
			case PERSPECTIVE_SECOND_PERSON:
				content = context.getString(R.string.status_feed_mood_reply_second,
						((YStatus) _where[0]).getWhat().getContent());
				break;
			}
			break;
		case YWhat.TYPE_PICTURE_REMARK:
			switch (perspective) {
			// The block braces scope statusContent to this case; an empty parent text becomes the
			// status_feed_no_text string.
			case PERSPECTIVE_SECOND_PERSON: {
				String statusContent = ((YStatus) _where[0]).getWhat()
						.getContent();
				content = context.getString(R.string.status_feed_photo_remark_second, TextUtils
						.isEmpty(statusContent) ? context
						.getString(R.string.status_feed_no_text) : statusContent);
				break;
			}
			}
			break;
		case YWhat.TYPE_PICTURE_REMARK_REPLY:
			switch (perspective) {
			case PERSPECTIVE_SECOND_PERSON: {
				String statusContent = ((YStatus) _where[0]).getWhat()
						.getContent();
				content = context.getString(R.string.status_feed_photo_reply_second, TextUtils
						.isEmpty(statusContent) ? context
						.getString(R.string.status_feed_no_text) : statusContent);
				break;
			}
			}
			break;
		case YWhat.TYPE_HI:
			switch (perspective) {
			case PERSPECTIVE_SECOND_PERSON:
				content = context.getString(R.string.status_feed_hi_second);
				break;
			}
			break;
		case YWhat.TYPE_PICTURE:
		case YWhat.TYPE_CITY_GROUP:
		case YWhat.TYPE_SHOW:
			// For these types the raw content itself is replaced by the no-text string when it is
			// null or empty.
			if (TextUtils.isEmpty(content)) {
				content = context.getString(R.string.status_feed_no_text);
			}
			break;
		case YWhat.TYPE_PICTURE_FAVOR:
			// The cast runs before the perspective switch, so every perspective, PERSPECTIVE_NONE
			// included, requires _where[0] to be a YStatus.
			YStatus yStatus = (YStatus) _where[0];
			switch (perspective) {
			case PERSPECTIVE_FIRST_PERSON:
				content = context.getString(R.string.status_feed_favor_first,
						yStatus.getWhat().getContent());
				break;
			case PERSPECTIVE_SECOND_PERSON:
				content = context.getString(R.string.status_feed_favor_second,
						yStatus.getWhat().getContent());
				break;
			// Only the third-person form substitutes the no-text string for an empty parent text;
			// the first and second forms pass the text as is.
			case PERSPECTIVE_THIRD_PERSON: {
				String statusContent = yStatus.getWhat().getContent();
				content = context.getString(R.string.status_feed_favor_third, TextUtils
						.isEmpty(statusContent) ? context
						.getString(R.string.status_feed_no_text) : statusContent);
				break;
			}
			}
			break;
		case YWhat.TYPE_FOLLOW:
			switch (perspective) {
			case PERSPECTIVE_FIRST_PERSON:
				content = context.getString(R.string.status_feed_follow_first,
						((YUser) receiver).getNickName());
				break;
			case PERSPECTIVE_SECOND_PERSON:
				content = context.getString(R.string.status_feed_follow_second);
				break;
			case PERSPECTIVE_THIRD_PERSON:
				content = context.getString(R.string.status_feed_follow_third,
						((YUser) receiver).getNickName());
				break;
			}
			break;
		case YWhat.TYPE_CLUB_FAVOR:
			switch (perspective) {
			case PERSPECTIVE_FIRST_PERSON:
				content = context.getString(R.string.status_feed_club_favor_first,
						((Club) receiver).getName());
				break;
			case PERSPECTIVE_THIRD_PERSON:
				content = context.getString(R.string.status_feed_club_favor_third,
						((Club) receiver).getName());
				break;
			}
			break;
		case YWhat.TYPE_CLUB_OFFER:
			// The perspective is ignored here; the text is always the offer title taken from the
			// payload object rather than the raw content.
			content = ((ClubOffer) what.getObj()).getTitle();
			break;
		case YWhat.TYPE_CLUB_ACTIVITY:
		case YWhat.TYPE_USER_ACTIVITY:
			content = ((ClubActivity) what.getObj()).getTitle();
			break;
		case YWhat.TYPE_CLUB_ACTIVITY_JOIN:
			switch (perspective) {
			case PERSPECTIVE_FIRST_PERSON:
				content = context.getString(R.string.status_feed_party_join_first,
						((ClubActivity) receiver).getTitle());
				break;
			case PERSPECTIVE_THIRD_PERSON:
				content = context.getString(R.string.status_feed_party_join_third,
						((ClubActivity) receiver).getTitle());
				break;
			}
			break;
		case YWhat.TYPE_CLUB_ACTIVITY_FAVOR:
			switch (perspective) {
			case PERSPECTIVE_FIRST_PERSON:
				content = context.getString(R.string.status_feed_party_favor_first,
						((ClubActivity) receiver).getTitle());
				break;
			case PERSPECTIVE_THIRD_PERSON:
				content = context.getString(R.string.status_feed_party_favor_third,
						((ClubActivity) receiver).getTitle());
				break;
			}
			break;
		}

		return content;
	}

	/**
	 * Delegates to the payload, so it needs setWhat to have been called first.
	 */
	public int getType() {
		return what.getType();
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public void setSender(Object user) {
		this.sender = user;
	}

	public void setReceiver(Object receiver) {
		this.receiver = receiver;
	}

	public void setNow_Time(long nowTime) {
		this.now_Time = nowTime;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setWhat(YWhat what) {
		this.what = what;
	}

	/**
	 * The varargs array is stored as passed; calling it with no arguments leaves an empty array,
	 * and then any getContent case that reads _where[0] throws.
	 */
	public void setWhere(Object... _where) {
		this._where = _where;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Uses the latitude and longitude already stored, so set them before calling this; the result
	 * overwrites distance.
	 */
	public void updateDistance(Context context) {
		distance = LocationUtils.getDistance(latitude, longitude,
				YCache.getUserLocation(context));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// The field order here is a contract with the Parcel constructor: checkState, feedId,
		// sender, time, now_Time, latitude, longitude, distance, _where, receiver, what.
		// Reordering one side alone corrupts every field read after that point.
		ParcelCompat compat = new ParcelCompat(dest);
		compat.writeInt(checkState);
		compat.writeString(feedId);
		compat.writeValue(sender);
		compat.writeLong(time);
		compat.writeLong(now_Time);
		compat.writeDouble(latitude);
		compat.writeDouble(longitude);
		compat.writeInt(distance);
		// sender, receiver and the _where elements go through generic value writing, so each must
		// be a type Parcel can serialize.
		compat.writeArray(_where);
		compat.writeValue(receiver);
		compat.writeParcelable(what, flag);
	}

	/**
	 * 著名的CREATOR对象
	 */
	public static final Creator CREATOR = new Creator() {
		@Override
		public YStatus createFromParcel(Parcel dest) {
			return new YStatus(dest);
		}

		@Override
		public YStatus[] newArray(int size) {
			return new YStatus[size];
		}
	};

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; only the Parcel-based
	 * creation path and this package can call it.
	 */
	YStatus(Parcel in) {
		ParcelCompat compat = new ParcelCompat(in);
		checkState = compat.readInt();
		feedId = compat.readString();
		// The YStatus class loader resolves the classes of the nested objects written with
		// writeValue, writeArray and writeParcelable.
		sender = compat.readValue(getClass().getClassLoader());
		time = compat.readLong();
		now_Time = compat.readLong();
		latitude = compat.readDouble();
		longitude = compat.readDouble();
		distance = compat.readInt();
		_where = compat.readArray(getClass().getClassLoader());
		receiver = compat.readValue(getClass().getClassLoader());
		// The cast assumes the payload came from writeParcelable of a YWhat; a null payload is
		// read back as null.
		what = (YWhat) compat.readParcelable(getClass().getClassLoader());
	}

	/**
	 * Leaves what null and all numbers zero; getContent and getType both need setWhat to be called
	 * first.
	 */
	public YStatus() {
	}
}
