/*
 * Notepad entry with an id, title, body, reminder time, and creation and modification times,
 * carried between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * both go id, title, body, remindTime, createTime, modifiedTime. Reordering one side without the
 * other mixes up the values, and since four of them are longs, swapped times would still read
 * without error.
 */
package com.calvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvitro.app.ParcelCompat;

public class YNotepad implements Parcelable {
	
	private long id;//记事本唯一id
	private String title;//记事本标题
	private String body;//记事本内容
	private long remindTime;//本地通知时间
	private long createTime;//记事本创建时间
	private long modifiedTime;//记事本修改时间
	
	
	
	public YNotepad() {
	}

	/**
	 * Sets every field at once, whereas the no-argument constructor leaves the strings null and
	 * the id and times at 0.
	 */
	public YNotepad(long id, String title, String body, long remindTime,
			long createTime, long modifiedTime) {
		this.id = id;
		this.title = title;
		this.body = body;
		this.remindTime = remindTime;
		this.createTime = createTime;
		this.modifiedTime = modifiedTime;
	}
	
	/**
	 * Public, so the CREATOR or any other code can rebuild an entry directly from a parcel
	 * positioned at the start of its data.
	 */
	public YNotepad(Parcel source) {
		ParcelCompat compat = new ParcelCompat(source);
		this.id = compat.readLong();
		this.title = compat.readString();
		this.body = compat.readString();
		this.remindTime = compat.readLong();
		this.createTime = compat.readLong();
		this.modifiedTime = compat.readLong();
	}
	
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}	
	
	public String getbody() {
		return body;
	}
	
	public void setbody(String body) {
		this.body = body;
	}	
	
	public long getRemindTime() {
		return remindTime;
	}
	
	public void setRemindTime(long remindTime) {
		this.remindTime = remindTime;
	}	
	
	public long getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}	
	
	public long getModifiedTime() {
		return modifiedTime;
	}
	
	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}	
	
	public long getid() {
		return id;
	}
	
	public void setid(long id) {
		this.id = id;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelCompat compat = new ParcelCompat(dest);
		compat.writeLong(id);
		compat.writeString(title);
		compat.writeString(body);
		compat.writeLong(remindTime);
		compat.writeLong(createTime);
		compat.writeLong(modifiedTime);	
	}

	        	
	/**
	 * Rebuilds entries through the Parcel constructor. newArray only allocates an array of nulls
	 * of the requested size.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public YNotepad createFromParcel(Parcel source) {
            return new YNotepad(source);
        }

        public YNotepad[] newArray(int size) {
            return new YNotepad[size];
        }
    };

}
