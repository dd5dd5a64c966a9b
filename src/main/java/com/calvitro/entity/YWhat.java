/*
 * Holds one feed or notification item, built once through the nested Builder and passed between
 * Android components as a Parcelable. A caller sets values on a Builder and calls build(), which
 * copies them into the instance. Most fields are final. isFavor, favorNum, isFollow, isWw and
 * ctime have setters and can change after construction. writeToParcel and the private Parcel
 * constructor are a matched pair: they write and read the same fields in the same order, and
 * CREATOR routes unparcelling through that constructor.
 */
package com.calvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvitro.app.ParcelCompat;

public class YWhat implements Parcelable {

	/**
	 * The TYPE_ values are plain ints 0 through 19 meant for the type field; nothing in this class
	 * checks that type holds one of them.
	 */
	public static final int TYPE_NOTIFY = 0x000;
	public static final int TYPE_CLUB_REMARK_REPLY = 0x001;
	public static final int TYPE_CLUB_ACTIVITY_REMARK_REPLY = 0x002;
	public static final int TYPE_MOOD_REMARK = 0x003;
	public static final int TYPE_MOOD_REMARK_REPLY = 0x004;
	public static final int TYPE_PICTURE_REMARK = 0x005;
	public static final int TYPE_PICTURE_REMARK_REPLY = 0x006;
	public static final int TYPE_HI = 0x007;
	public static final int TYPE_MOOD = 0x008;
	public static final int TYPE_PICTURE = 0x009;
	public static final int TYPE_PICTURE_FAVOR = 10;
	public static final int TYPE_FOLLOW = 11;
	public static final int TYPE_CLUB_FAVOR = 12;
	public static final int TYPE_CLUB_OFFER = 13;
	public static final int TYPE_CLUB_ACTIVITY = 14;
	public static final int TYPE_CLUB_ACTIVITY_JOIN = 15;
	public static final int TYPE_CLUB_ACTIVITY_FAVOR = 16;
	public static final int TYPE_CITY_GROUP = 17;
	public static final int TYPE_SHOW = 18;
	public static final int TYPE_USER_ACTIVITY = 19;

	private static final long serialVersionUID = 2696307613677386259L;
	private final int type;
	private final String typeId;
	private final String title;
	private final String content;
	private final String imgUrl;
	private final long time;
	private final int uid;
	private final String nickName;
	private final int joinNum;
	private final int commentNum;
	private int favorNum;
	private final Object obj;
	private boolean isFavor;
	private final boolean isAllowComment;
	private final String musicUrl;
	private final int musicTime;
	private int isFollow;
	private int isWw;
	private long ctime;

	/**
	 * Copies every Builder field, so anything not set on the Builder arrives as null, 0 or false;
	 * title, time, joinNum, uid and ctime have no Builder setter and so always start that way, and
	 * isFavor is not taken from the Builder and starts false.
	 */
	private YWhat(YWhat.Builder builder) {
		super();
		this.type = builder.type;
		this.typeId = builder.typeId;
		this.title = builder.title;
		this.content = builder.content;
		this.time = builder.time;
		this.imgUrl = builder.imgUrl;
		this.joinNum = builder.joinNum;
		this.commentNum = builder.commentNum;
		this.favorNum = builder.favorNum;
		this.obj = builder.obj;
		this.isAllowComment = builder.isAllowComment;
		this.musicUrl = builder.musicUrl;
		this.musicTime = builder.musicTime;
		this.isWw = builder.isWw;
		this.isFollow = builder.isFollow;
		this.ctime = builder.ctime;
		this.uid = builder.uid;
		this.nickName = builder.nickName;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int geUid() {
		return uid;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public String getContent() {
		return content;
	}

	public long getCtime() {
		return ctime;
	}

	public int getFavorNum() {
		return favorNum;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	/**
	 * Returns imgUrl unchanged when it is null or empty or when type is 0 or negative; otherwise
	 * appends "!" and the number, e.g. "p.jpg" with type 200 gives "p.jpg!200". The stored field
	 * itself is never modified.
	 */
	public String getImgUrl(int type) {
		String url = imgUrl;
		if (!TextUtils.isEmpty(url))
			if (type > 0)
				url += "!" + String.valueOf(type);
		return url;
	}

	public int getIsFollow() {
		return isFollow;
	}

	public int getIsWw() {
		return isWw;
	}

	public int getJoinNum() {
		return joinNum;
	}

	public int getMusicTime() {
		return musicTime;
	}

	/**
	 * Same suffix rule as getImgUrl(int) applied to musicUrl, e.g. "a.mp3" with type 1 gives
	 * "a.mp3!1"; a null musicUrl comes back as null.
	 */
	public String getMusicUrl(int type) {
		String url = musicUrl;
		if (!TextUtils.isEmpty(url))
			if (type > 0)
				url += "!" + String.valueOf(type);
		return url;
	}

	public String getNickName() {
		// Never returns null: a missing nickName is replaced by a fixed fallback string.
		return (nickName != null) ? nickName : "无";
	}

	public Object getObj() {
		return obj;
	}

	public long getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getTypeId() {

		return typeId;

	}

	public boolean isAllowComment() {
		return isAllowComment;
	}

	public boolean isFavor() {
		return isFavor;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public void setFavor(boolean isFavor) {
		this.isFavor = isFavor;
	}

	public void setFavorNum(int favorNum) {
		this.favorNum = favorNum;
	}

	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
	}

	public void setIsWw(int isWw) {
		this.isWw = isWw;
	}

	/**
	 * The order of these writes is the parcel layout. The Parcel constructor reads in the same
	 * sequence, so adding, removing or reordering a write without mirroring it there shifts every
	 * later read onto the wrong value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelCompat out = new ParcelCompat(dest);
		out.writeInt(type);
		out.writeString(typeId);
		out.writeString(title);
		out.writeString(content);
		out.writeString(musicUrl);
		out.writeInt(musicTime);
		out.writeLong(time);
		out.writeString(imgUrl);
		out.writeInt(joinNum);
		out.writeInt(commentNum);
		out.writeBoolean(isAllowComment);
		out.writeInt(favorNum);
		out.writeBoolean(isFavor);
		out.writeValue(obj);
		out.writeInt(isWw);
		out.writeInt(isFollow);
		out.writeLong(ctime);
		out.writeInt(uid);
		out.writeString(nickName);

	}

	/**
	 * The Android framework looks up CREATOR to rebuild a YWhat from a Parcel; createFromParcel
	 * delegates to the private Parcel constructor, and newArray allocates an array of the
	 * requested size with null entries.
	 */
	public static final Creator	CREATOR	= new Creator() {

											@Override
											public YWhat createFromParcel(
													Parcel source) {
												return new YWhat(source);
											}

											@Override
											public YWhat[] newArray(int size) {
												return new YWhat[size];
											}

										};

	/**
	 * Mirrors writeToParcel step for step; each read consumes the next value in the parcel, so a
	 * mismatch in order or type corrupts every field after it.
	 */
	private YWhat(final Parcel source) {
		ParcelCompat in = new ParcelCompat(source);
		this.type = in.readInt();
		this.typeId = in.readString();
		this.title = in.readString();
		this.content = in.readString();
		this.musicUrl = in.readString();
		this.musicTime = in.readInt();
		this.time = in.readLong();
		this.imgUrl = in.readString();
		this.joinNum = in.readInt();
		this.commentNum = in.readInt();
		this.isAllowComment = in.readBoolean();
		this.favorNum = in.readInt();
		this.isFavor = in.readBoolean();
		// The loader passed here is the one used to resolve the class of obj when it is read back,
		// since obj was written with writeValue.
		this.obj = in.readValue(YWhat.class.getClassLoader());
		this.isWw = in.readInt();
		this.isFollow = in.readInt();
		this.ctime = in.readLong();
		this.uid = in.readInt();
		this.nickName = in.readString();
	}

	/**
	 * Mutable collector of values; each setter stores its argument and returns this so calls can
	 * be chained.
	 */
	public static class Builder {
		private int type;
		private String typeId;
		private String title;
		private String content;
		private long time;
		private String imgUrl;
		private int joinNum;
		private int commentNum;
		private int favorNum;
		private Object obj;
		private boolean isAllowComment;
		private String musicUrl;
		private int musicTime;
		private int isWw;
		private int isFollow;
		private long ctime;
		private int uid;
		private String nickName;

		public Builder setType(int type) {
			this.type = type;
			return this;
		}

		public Builder setTypeId(String typeId) {
			this.typeId = typeId;
			return this;
		}

		public Builder setImageUrl(String imgUrl) {
			this.imgUrl = imgUrl;
			return this;
		}

		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		public Builder setMusicUrl(String musicUrl) {
			this.musicUrl = musicUrl;
			return this;
		}

		public Builder setMusicTime(int musicTime) {
			this.musicTime = musicTime;
			return this;
		}

		public Builder setFavorNum(int favorNum) {
			this.favorNum = favorNum;
			return this;
		}

		public Builder setCommentNum(int commentNum) {
			this.commentNum = commentNum;
			return this;
		}

		public Builder setAllowComment(boolean isAllowComment) {
			this.isAllowComment = isAllowComment;
			return this;
		}

		public Builder setIsWw(int isWw) {
			this.isWw = isWw;
			return this;
		}

		public Builder setNickName(String nickName) {
			this.nickName = nickName;
			return this;
		}

		public Builder setObject(Object obj) {
			this.obj = obj;
			return this;
		}

		/**
		 * Each call makes a new YWhat from the Builder's current values; the Builder is not reset,
		 * so reusing it carries earlier values into the next object.
		 */
		public YWhat build() {
			return new YWhat(this);
		}
	}
}
