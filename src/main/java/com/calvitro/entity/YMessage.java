/*
 * Holds one chat message, private or group, and carries it between components as a Parcelable.
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order
 * with the same types. The type constants decide how getContent(context, true) summarises a
 * message: non-text payloads are replaced by a localised label, and everything else returns the
 * stored content.
 */
package com.calvitro.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.calvitro.R;
import com.calvitro.app.ParcelCompat;

/**
 * A chat message, private or to a group, as stored in the message tables. Travels in a Bundle
 * as "msg", so it is Parcelable; the parcel holds every field in the order of writeToParcel.
 */
public class YMessage implements Parcelable {

	/**
	 * Values of the type field. Only PICTURE, VOICE, LOCATION and DYNAMIC_FACE have summary labels
	 * in getContent.
	 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_PICTURE = 1;
	public static final int TYPE_VOICE = 2;
	public static final int TYPE_LOCATION = 3;
	public static final int TYPE_DYNAMIC_FACE = 4;
	/**
	 * TYPE_READ has no case in getContent, so it returns its raw content even when summary is set.
	 */
	public static final int TYPE_READ = 5;

	/** The local row id (_id). */
	private long id;
	private String messageId;
	/** Milliseconds. */
	private long time;
	private String content;
	private boolean isRead;
	private int type;
	private long size;
	private int duration;
	/** 0 failed, 1 sending, 2 sent, 3 read. */
	private int state;
	private boolean hide;
	private double latitude;
	private double longitude;
	private String groupId;
	private String groupName;
	private String groupAvatar;
	/** 1 sent to a group, 2 received from one. */
	private int direction;
	private YUser sender;
	private YUser receiver;
	private Attach attach;

	public YMessage() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; any mismatch shifts every later
	 * value.
	 */
	private YMessage(Parcel in) {
		ParcelCompat pc = new ParcelCompat(in);
		id = pc.readLong();
		messageId = pc.readString();
		time = pc.readLong();
		content = pc.readString();
		isRead = pc.readBoolean();
		type = pc.readInt();
		size = pc.readLong();
		duration = pc.readInt();
		state = pc.readInt();
		hide = pc.readBoolean();
		latitude = pc.readDouble();
		longitude = pc.readDouble();
		groupId = pc.readString();
		groupName = pc.readString();
		groupAvatar = pc.readString();
		direction = pc.readInt();
		// The three nested Parcelables come last, each rebuilt with its own class's loader.
		sender = pc.readParcelable(YUser.class.getClassLoader());
		receiver = pc.readParcelable(YUser.class.getClassLoader());
		attach = pc.readParcelable(Attach.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelCompat pc = new ParcelCompat(dest);
		// The write order here is the contract the constructor above reads back.
		pc.writeLong(id);
		pc.writeString(messageId);
		pc.writeLong(time);
		pc.writeString(content);
		pc.writeBoolean(isRead);
		pc.writeInt(type);
		pc.writeLong(size);
		pc.writeInt(duration);
		pc.writeInt(state);
		pc.writeBoolean(hide);
		pc.writeDouble(latitude);
		pc.writeDouble(longitude);
		pc.writeString(groupId);
		pc.writeString(groupName);
		pc.writeString(groupAvatar);
		pc.writeInt(direction);
		pc.writeParcelable(sender, flags);
		pc.writeParcelable(receiver, flags);
		pc.writeParcelable(attach, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<YMessage> CREATOR = new Parcelable.Creator<YMessage>() {
		public YMessage createFromParcel(Parcel in) {
			return new YMessage(in);
		}

		public YMessage[] newArray(int size) {
			return new YMessage[size];
		}
	};

	/**
	 * The message as one line: the text itself for text messages; with summary set, a label in
	 * place of the content of a picture, voice, location or dynamic face.
	 */
	public String getContent(Context context, boolean summary) {
		// Without summary, the stored content is returned for every type, e.g. a picture message
		// gives its content string rather than the label.
		if (!summary) {
			return content;
		}
		// For example, type 2 with summary gives the string resource core_msg_voice. Types 0 and
		// 5, or any unlisted value, fall to the default and return content.
		switch (type) {
		case TYPE_PICTURE:
			return context.getString(R.string.core_msg_picture);
		case TYPE_VOICE:
			return context.getString(R.string.core_msg_voice);
		case TYPE_LOCATION:
			return context.getString(R.string.core_msg_location);
		case TYPE_DYNAMIC_FACE:
			return context.getString(R.string.core_msg_dynamic_face);
		default:
			return content;
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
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

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupAvatar() {
		return groupAvatar;
	}

	public void setGroupAvatar(String groupAvatar) {
		this.groupAvatar = groupAvatar;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public YUser getSender() {
		return sender;
	}

	public void setSender(YUser sender) {
		this.sender = sender;
	}

	public YUser getReceiver() {
		return receiver;
	}

	public void setReceiver(YUser receiver) {
		this.receiver = receiver;
	}

	public Attach getAttach() {
		return attach;
	}

	public void setAttach(Attach attach) {
		this.attach = attach;
	}
}
