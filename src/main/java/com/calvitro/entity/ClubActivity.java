/*
 * Holds one club activity's details and carries them between Android components as a Parcelable.
 * Setters fill an instance; writeToParcel flattens every field through a ParcelCompat wrapper. The
 * package-private Parcel constructor, reached through CREATOR and ClubActivityCreator, rebuilds
 * the object by reading those values back. getPictureUrl derives a sized image address from the
 * stored picture address.
 */
package com.calvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvitro.app.ParcelCompat;

import java.util.ArrayList;
import java.util.List;

public class ClubActivity implements Parcelable {

	private static final long serialVersionUID = -7650607898773285640L;

	/**
	 * The empty-string defaults hold only for objects made with the no-argument constructor; the
	 * Parcel constructor replaces every one with the value it reads back.
	 */
	private String userId = "";

	private String telephone = "";
	private String price = "";

	private String partyId = "";

	private String title = "";

	private String introduce = "";

	private long time;

	private String partyStartTime = "";
	private String partyEndTime = "";
	private String province = "";
	private String city = "";
	private String district = "";
	private String address = "";
	private String pictureUrl = "";
	private int favorCount;
	private int joinCount;
	private boolean isfavor;
	private boolean isJoin;

	/**
	 * Untyped lists; the getters hand out this same list object, so a caller that changes it
	 * changes this activity's contents.
	 */
	private List photos;
	private List joinUsers;

	private boolean isNeedJoinInfo;

	private Club club;

	public ClubActivity() {

	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public Club getClub() {
		return club;
	}

	public String getDistrict() {
		return district;
	}

	public int getFavorCount() {
		return favorCount;
	}

	public String getIntroduce() {
		return introduce;
	}

	public boolean getIsJoin() {
		return isJoin;
	}

	public boolean getIsNeedJoinInfo() {
		return isNeedJoinInfo;
	}

	public boolean getIsfavor() {
		return isfavor;
	}

	public int getJoinCount() {
		return joinCount;
	}

	public List getJoinUsers() {
		return joinUsers;
	}

	public String getPartyEndTime() {
		return partyEndTime;
	}

	public String getPartyId() {
		return partyId;
	}

	public String getPartyStartTime() {
		return partyStartTime;
	}

	public List getPhotos() {
		return photos;
	}

	/**
	 * Appends "!" and the width only when the stored address is non-empty and width is positive.
	 * For example, "a.jpg" with width 200 gives "a.jpg!200", while width 0, or a null or empty
	 * address, returns the stored value unchanged.
	 */
	public String getPictureUrl(int width) {
		String url = pictureUrl;

		if (!TextUtils.isEmpty(url) && width > 0) {
			url += "!" + String.valueOf(width);
		}

		return url;
	}

	public String getPrice() {
		return price;
	}

	public String getProvince() {
		return province;
	}

	public String getTelephone() {
		return telephone;
	}

	public long getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getUserId() {
		return userId;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setClub(Club club) {
		this.club = club;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setFavorCount(int favorCount) {
		this.favorCount = favorCount;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public void setIsJoin(boolean isJoin) {
		this.isJoin = isJoin;
	}

	public void setIsNeedJoinInfo(boolean isNeedJoinInfo) {
		this.isNeedJoinInfo = isNeedJoinInfo;
	}

	public void setIsfavor(boolean isfavor) {
		this.isfavor = isfavor;
	}

	public void setJoinCount(int joinCount) {
		this.joinCount = joinCount;
	}

	public void setJoinUsers(List joinUsers) {
		this.joinUsers = joinUsers;
	}

	public void setPartyEndTime(String partyEndTime) {
		this.partyEndTime = partyEndTime;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public void setPartyStartTime(String partyStartTime) {
		this.partyStartTime = partyStartTime;
	}

	public void setPhotos(List photos) {
		this.photos = photos;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		ParcelCompat pc = new ParcelCompat(dest);

		// The Parcel constructor reads values back by position in exactly this order. Adding,
		// removing or reordering a field here without the same change there shifts every later
		// value into the wrong field.
		pc.writeString(userId);
		pc.writeString(telephone);
		pc.writeString(price);
		pc.writeString(partyId);
		pc.writeString(title);
		pc.writeString(introduce);
		pc.writeLong(time);
		pc.writeString(partyStartTime);
		pc.writeString(partyEndTime);
		pc.writeString(province);
		pc.writeString(city);
		pc.writeString(district);
		pc.writeString(address);
		pc.writeString(pictureUrl);
		pc.writeInt(favorCount);
		pc.writeInt(joinCount);
		pc.writeBoolean(isfavor);
		pc.writeBoolean(isJoin);
		pc.writeBoolean(isNeedJoinInfo);

		// The two lists sit after the scalar fields and before club, matching the constructor's
		// two readList calls.
		pc.writeList(photos);
		pc.writeList(joinUsers);

		pc.writeParcelable(club, flags);
	}

	/**
	 * Android looks up this public static field named CREATOR to unparcel the class;
	 * ClubActivityCreator calls the package-private constructor below.
	 */
	public static final Parcelable.Creator CREATOR = new ClubActivityCreator();

	/**
	 * Package-private, so only code in this package, such as ClubActivityCreator, builds instances
	 * from a parcel.
	 */
	ClubActivity(Parcel src) {

		ParcelCompat pc = new ParcelCompat(src);

		userId = pc.readString();
		telephone = pc.readString();
		price = pc.readString();
		partyId = pc.readString();
		title = pc.readString();
		introduce = pc.readString();
		time = pc.readLong();
		partyStartTime = pc.readString();
		partyEndTime = pc.readString();
		province = pc.readString();
		city = pc.readString();
		district = pc.readString();
		address = pc.readString();
		pictureUrl = pc.readString();
		favorCount = pc.readInt();
		joinCount = pc.readInt();
		isfavor = pc.readBoolean();
		isJoin = pc.readBoolean();
		isNeedJoinInfo = pc.readBoolean();

		// the lists must exist before they can be filled from the parcel
		photos = new ArrayList();
		joinUsers = new ArrayList();
		// List elements are resolved with this class's class loader; photos is read before
		// joinUsers because that is the order writeToParcel used.
		pc.readList(photos, ClubActivity.class.getClassLoader());
		pc.readList(joinUsers, ClubActivity.class.getClassLoader());

		// club was written last, so it is read last, with Club's class loader used to find its
		// class.
		club = (Club) pc.readParcelable(Club.class.getClassLoader());

	}
}
