/*
 * Holds the details of one bar, KTV or other venue, including its location, favourites and photos,
 * plus the check-in user shown with it, and passes them between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the same fields in the same order
 * through the ParcelCompat wrapper, with lists written as lists and flags as booleans, so any
 * added field must go into both at the same position. updateDistance recomputes distance from the
 * stored coordinates and the cached user location, and that value travels in the parcel like the
 * others; now_Time is not written, so a rebuilt copy has it at 0.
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
 * 类Club.java的实现描述：酒吧，KTV详细信息类
 */
public class Club implements Parcelable {

    public Club() {
    }

    /**
     * The string fields declared below with "" initializers get those values first, because
     * instance initializers run before the constructor body; each read here then overwrites them
     * with whatever the parcel holds.
     */
    public Club(Parcel in) {
        ParcelCompat p = new ParcelCompat(in);
        this.name = p.readString();
        this.type = p.readInt();
        this.server = p.readInt();
        this.telephone = p.readString();
        this.address = p.readString();
        this.favorCount = p.readInt();
        this.clubId = p.readString();
        this.introduce = p.readString();
        this.pictureUrl = p.readString();
        this.latitude = p.readDouble();
        this.longitude = p.readDouble();
        this.distance = p.readInt();
        this.province = p.readString();
        this.city = p.readString();
        this.district = p.readString();
        this.isWorkTogether = p.readBoolean();
        this.isFavor = p.readBoolean();
        // Photos and favour users are read into fresh ArrayLists using Club's class loader, in the
        // order they were written: photos first, then favour users.
        this.photos = new ArrayList();
        p.readList(this.photos, Club.class.getClassLoader());
        this.favorUsers = new ArrayList();
        p.readList(this.favorUsers, Club.class.getClassLoader());
        this.statusCount = p.readInt();
        this.consume = p.readString();
        this.isTracked = p.readBoolean();
        this.avatar = p.readString();
        this.nickname = p.readString();
        this.qdtime = p.readString();
        this.userId = p.readString();
    }

    private static final long serialVersionUID = 9141753991749475982L;
    /**
     * 酒吧的类型
     **/
    public static final int TYPE_BAR = 1;
    /**
     * TYPE_KTV, TYPE_NIGHT_CLUB and TYPE_ELSE follow TYPE_BAR as 2, 3 and 4; getType and setType
     * carry these codes, but nothing here checks the range.
     */
    public static final int TYPE_KTV = 2;
    public static final int TYPE_NIGHT_CLUB = 3;
    public static final int TYPE_ELSE = 4;

    /* 停车场 */
    public static final int SERVER_PARK = 1;
    /**
     * SERVER_PARK is 1 and SERVER_FREE_PARK is 1 << 1 = 2, which are separate bits, so both fit in
     * one int as 3 and each can be tested with &.
     */
    public static final int SERVER_FREE_PARK = 1 << 1;

    private String         name = "";
    private int             type;
    private int             server;
    private String         telephone = "";
    private String         address = "";
    private int             favorCount;
    private String         clubId = "";
    private String         introduce = "";
    private String         pictureUrl = "";
    private double          latitude;
    private double          longitude;
    /**
     * 距离
     * */
    private int              distance;
    private String         province = "";
    private String         city = "";
    private String         district = "";
    private boolean         isWorkTogether;
    private boolean         isFavor;
    /**
     * Raw, untyped lists that are set by the setters or filled from a parcel; the getters hand out
     * the same list objects, not copies.
     */
    private List             photos;
    private List             favorUsers;
    private int             statusCount;
    /**人均消费**/
    private String consume;
    /**是否收藏地点**/
    private boolean isTracked;
    /**用户头像**/
    private String avatar;
    /**用户昵称**/
    private String nickname;
    /**签到时间**/
    private String qdtime;
    /**服务器的消息时间**/
    private long now_Time;
    /**用户id**/
    private String userId;

    /**
     * CREATOR is public so Android can find it to rebuild a Club; createFromParcel calls the
     * public Parcel constructor above.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Club createFromParcel(Parcel in) {
            return new Club(in);
        }

        public Club[] newArray(int size) {
            return new Club[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * 得到酒吧的地址
     * 
     * @return
     */
    public String getAddress() {
        return address;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * 得到城市
     * 
     * @return
     */
    public String getCity() {
        return city;
    }

    public String getClubId() {
        return clubId;
    }

    public String getConsume() {
        return consume;
    }

    /**
     * 得到酒吧的距离
     * 
     * @return
     */
    public int getDistance() {
        return distance;
    }

    /**
     * 得到区域
     * 
     * @return
     */
    public String getDistrict() {
        return district;
    }

    /**
     * 得到酒吧的喜欢
     * 
     * @return
     */
    public int getFavorCount() {
        return favorCount;
    }

    public List getFavorUsers() {
        return favorUsers;
    }

    /**
     * 得到酒吧的介绍
     * 
     * @return
     */
    public String getIntroduce() {
        return introduce;
    }

    public boolean getIsWorkTogether() {
        return isWorkTogether;
    }

    /**
     * 得到酒吧的纬度
     * 
     * @return
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * 得到酒吧的经度
     * 
     * @return
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * 得到酒吧的名字
     * 
     * @return
     */
    public String getName() {
        return name;
    }

    public String getNickname() {
        // Falls back to the fixed text "无" when no nickname was set, so callers never get null
        // from here; an empty string is returned as is.
        return nickname == null ? "无" : nickname;
    }

    public long getNow_Time() {
        return now_Time;
    }

    /**
     * 得到酒吧的相片
     * 
     * @return
     */
    public List getPhotos() {
        return photos;
    }

    /**
     * 得到酒吧的图片URL
     * 
     * scale 大于0时，拼接URL的规则： pictureUrl+“!”+scale
     * 
     * @return
     */
    public String getPictureUrl(int scale) {
        // Example: pictureUrl "a.jpg" with scale 200 gives "a.jpg!200"; with a scale of 0 or
        // below, or an empty or null pictureUrl, the stored value comes back unchanged.
        String url = pictureUrl;
        if (!TextUtils.isEmpty(pictureUrl) && scale > 0)
            url = pictureUrl + "!" + String.valueOf(scale);
        return url;
    }

    /**
     * 得到省份
     * 
     * @return
     */
    public String getProvince() {
        return province;
    }

    public String getQdtime() {
        return qdtime;
    }

    public int getServer() {
        return server;
    }

    /**
     * 得到照片数量
     * 
     * @return
     */
    public int getStatusCount() {
        return statusCount;
    }

    /**
     * 得到电话号码
     * 
     * @return
     */
    public String getTelephone() {
        return telephone;
    }

    /**
     * 得到酒吧的类型
     * 
     * @return
     */
    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * 是否收藏了该地点
     * 
     * @return
     */
    public boolean isFavor() {
        return isFavor;
    }

    public boolean isTracked() {
        return isTracked;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClubId(String clubId) {
        this.clubId = clubId;
    }

    public void setConsume(String consume) {
        this.consume = consume;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setFavorCount(int favorCount) {
        this.favorCount = favorCount;
    }

    public void setFavorUsers(List favorUsers) {
        this.favorUsers = favorUsers;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    /**
     * Setters store the value as given with no checks; only getNickname and getPictureUrl adjust
     * what they return.
     */
    public void setIsFavor(boolean isFavor) {
        this.isFavor = isFavor;
    }

    public void setIsTracked(boolean isTracked) {
        this.isTracked = isTracked;
    }

    public void setIsWorkTogether(boolean isWorkTogether) {
        this.isWorkTogether = isWorkTogether;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNow_Time(long now_Time) {
        this.now_Time = now_Time;
    }

    public void setPhotos(List photos) {
        this.photos = photos;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setQdtime(String qdtime) {
        this.qdtime = qdtime;
    }

    public void setServer(int server) {
        this.server = server;
    }

    public void setStatusCount(int statusCount) {
        this.statusCount = statusCount;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 更新当前location和club的距离
     * 
     * @param context
     */
    public void updateDistance(Context context) {
        // LocationUtils.getDistance receives the club's latitude and longitude and the user
        // location read from YCache for this context; its result replaces distance, which
        // writeToParcel then sends. Call this after setLatitude, setLongitude or a location
        // change, since distance is not recomputed anywhere else.
        distance = LocationUtils.getDistance(latitude, longitude,
                YCache.getUserLocation(context));
    }

    public void writeToParcel(Parcel dest, int flags) {
        ParcelCompat p = new ParcelCompat(dest);
        p.writeString(name);
        p.writeInt(type);
        p.writeInt(server);
        p.writeString(telephone);
        p.writeString(address);
        p.writeInt(favorCount);
        p.writeString(clubId);
        p.writeString(introduce);
        p.writeString(pictureUrl);
        p.writeDouble(latitude);
        p.writeDouble(longitude);
        p.writeInt(distance);
        p.writeString(province);
        p.writeString(city);
        p.writeString(district);
        // Booleans go through ParcelCompat's writeBoolean, matching readBoolean in the Parcel
        // constructor.
        p.writeBoolean(isWorkTogether);
        p.writeBoolean(isFavor);
        // Photos are written before favour users, the same order the constructor reads them;
        // swapping the two would load each list into the other field.
        p.writeList(photos);
        p.writeList(favorUsers);
        p.writeInt(statusCount);
        p.writeString(consume);
        p.writeBoolean(isTracked);
        p.writeString(avatar);
        p.writeString(nickname);
        p.writeString(qdtime);
        // userId is written last, matching the constructor's final read, so new fields should be
        // appended after it on both sides.
        p.writeString(userId);
    }

}
