/*
 * Holds one user's profile, counters, location and club data as a plain bean, and passes it
 * between components either by Java serialization or as a Android Parcel. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, and YUserCreator calls that
 * constructor, so the two methods must always change together. Setters treat bad input in two
 * ways: some clamp negatives to zero and others throw. Equality and hashing depend only on the
 * user ID. updateDistance fills the distance field from this user's coordinates and the cached
 * location of the current user.
 */
package com.calvitro.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvitro.app.ParcelCompat;
import com.calvitro.utils.LocationUtils;
import com.calvitro.utils.YCache;

import java.io.Serializable;
import java.util.List;

/** 用户.
 */
public class YUser implements Parcelable, Serializable {

	/**
	 * Java serialization covers every field here, since none is transient, including the club
	 * fields that the Parcel path skips.
	 */
	private static final long serialVersionUID = 2296402600988055124L;

	/**
	 * Android finds this static field by name when it rebuilds a YUser from a Parcel; it hands
	 * each Parcel to the package-private constructor below.
	 */
	public static final Parcelable.Creator CREATOR = new YUserCreator();
	
	private String type; //用户类型
	private String uid; // 用户ID
	private String nickName; //昵称
	private int age; //年龄
	private int gender; //性别
	private String introduce; // 简介
	private long birthday; //生日(时间戳)
	private String avatarUrl; // 头像
	private String photo; // 相册封面
	private String coverUrl; // 背景图片
	private String phone; //电话
	private YWhat what; // 你的位置

	private long lastTimeOnLine; // 上次在线时间
	private int uploadAvatarState; //上传头像状态
	private int provinceId; //省份ID
	private int cityId; // 当前城市ID
	private int homeProvinceId; //家乡省份ID
	private int homeCityId; //家乡城市ID
	private String email; // 邮箱
	private String mood; // 心情
	private int height; //身高
	private int weight; //体重
	private int profession; // 职业
	private String interest; // 感兴趣的东西
	private int fans; //粉丝
	private int follows; //关注
	private int favorclubs; //喜欢的club
	private int visits; //来访
	private int popularity; //人气
	private double latitude; // 纬度
	private double longitude;// 经度
	private int educationalBackground; //学历
	private int maritalStatus; //婚姻状况
	private int bloodType; //血型
	private int salary; //月薪
	private int consumptionView; //消费观
	private int house; //住房
	private int car; //汽车
	private int pet; // 宠物
	private int[] tag; //标签
	private int family;//家底
	private String purposes;//交友目的
	private int hot; //热度
	/**
	 * Written by updateDistance, and also carried through the Parcel, so a rebuilt copy keeps the
	 * last computed value.
	 */
	private int distance;//与别人的距离
	private boolean isPictureComment; //图片评论
	private boolean isTextComment; //文本评论
	private boolean isChatStranger;//聊天陌生人
	private boolean isFollowMe; //我关注他
	private boolean isFollowLocal;//关注当地
	private boolean isDetective;//侦探
	private boolean isBusinesses;//是否商家
	private boolean isPhoneVerification; //手机验证
	private boolean isOnline;//是否在线
	private int integral; // 积分
	private int experience; // 经验值
	private int currentExperience; //当前经验值
	private int nextExperience; //下一级经验值
	private int rank;//等级
	/**
	 * Raw list. writeToParcel writes it as a typed list, and the Parcel constructor reads it back
	 * through YStatus.CREATOR, so the elements always come back as YStatus objects.
	 */
	private List pictureStatus;//相册列表
	private int stealth;//隐身
	private int wealth;//财富值
	private int star;//明星
	private int daren;//达人
	private int sns; //亲密好友
	private int money; //充值
	private int coin; //金币
	private int pianqu;//偏趣
	private int xiaofei;//小费
	private int status;//用户目前的状态
	private long signTime;//报名时间戳
	private String desc;//个人备注
	private int applySign;//是否已经报名
	private int mystate;//我与该用户是否关注过
	private long ctime;//申请加入club的时间
	private Club club;//工会
	private String zensalorId;//zensalorId

	private long signLimit;//签到间隔时间s
	private boolean isUpdateGender;//是否改过性别
	/**
	 * now_Time, clubname, clubid and clubtype have no slot in the Parcel order, so a copy rebuilt
	 * from a Parcel holds 0 or null in them; only Java serialization keeps them.
	 */
	private long now_Time;//当前服务器时间
    private String clubname;	//星球的名称
    private int clubid;			//星球的id
    private int clubtype;
    private boolean allowCreateGroup;
    
	/**
	 * Only exposes the constant; calling it has no effect on how serialization works.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Every field starts at its Java default, so getNickName returns its placeholder until a name
	 * is set and equals must not be called before setUid.
	 */
	public YUser() {
		
	}
	
	/** 通过Parcel构建 */
	YUser(Parcel source) {
		// Each read must match the type and position of the matching write in writeToParcel;
		// reading one field early or late shifts every field after it and corrupts the whole
		// object.
		ParcelCompat  srcCompat = new ParcelCompat(source);
		this.type = srcCompat.readString();
		this.uid = srcCompat.readString();
		this.nickName = srcCompat.readString();
		this.age = srcCompat.readInt();
		this.gender = srcCompat.readInt();
		this.introduce = srcCompat.readString();
		this.birthday = srcCompat.readLong();
		this.avatarUrl = srcCompat.readString();
		this.coverUrl = srcCompat.readString();
		this.phone = srcCompat.readString();
		// The class loader of YWhat is passed so the nested Parcelable can be resolved; its slot
		// comes right after phone on both sides.
		this.what = (YWhat) srcCompat.readParcelable(YWhat.class.getClassLoader());

		this.lastTimeOnLine = srcCompat.readLong();
		this.uploadAvatarState = srcCompat.readInt();
		this.provinceId = srcCompat.readInt();
		this.cityId = srcCompat.readInt();
		this.homeProvinceId = srcCompat.readInt();
		this.homeCityId = srcCompat.readInt();
		this.email = srcCompat.readString();
		this.mood = srcCompat.readString();
		this.height = srcCompat.readInt();
		this.weight = srcCompat.readInt();
		this.profession = srcCompat.readInt();
		this.interest = srcCompat.readString();
		this.fans = srcCompat.readInt();
		this.follows = srcCompat.readInt();
		this.favorclubs = srcCompat.readInt();
		this.visits = srcCompat.readInt();
		this.popularity = srcCompat.readInt();
		this.latitude = srcCompat.readDouble();
		this.longitude = srcCompat.readDouble();
		this.educationalBackground = srcCompat.readInt();
		this.maritalStatus = srcCompat.readInt();
		this.bloodType = srcCompat.readInt();
		this.salary = srcCompat.readInt();
		this.consumptionView = srcCompat.readInt();
		this.house = srcCompat.readInt();
		this.car = srcCompat.readInt();
		this.pet = srcCompat.readInt();
		this.tag = srcCompat.createIntArray();
		this.family = srcCompat.readInt();
		this.purposes = srcCompat.readString();
		this.hot = srcCompat.readInt();
		this.distance = srcCompat.readInt();
		this.isPictureComment = srcCompat.readBoolean();
		this.isTextComment = srcCompat.readBoolean() ;
		this.isChatStranger = srcCompat.readBoolean() ;
		this.isFollowMe = srcCompat.readBoolean() ;
		this.isFollowLocal = srcCompat.readBoolean() ;
		this.isDetective = srcCompat.readBoolean() ;
		this.isBusinesses = srcCompat.readBoolean();
		this.isPhoneVerification = srcCompat.readBoolean()  ;
		this.isOnline = srcCompat.readBoolean()  ;
		this.integral = srcCompat.readInt()  ;
		this.experience = srcCompat.readInt()  ;
		this.currentExperience = srcCompat.readInt()  ;
		this.nextExperience = srcCompat.readInt()  ;
		this.rank = srcCompat.readInt()  ;
		// Read from the raw Parcel instead of the wrapper, to mirror dest.writeTypedList in
		// writeToParcel at the same position.
		this.pictureStatus = source.createTypedArrayList(YStatus.CREATOR) ;
		this.stealth= srcCompat.readInt();
		this.wealth= srcCompat.readInt();
		this.star= srcCompat.readInt();
		this.daren= srcCompat.readInt();
		this.sns= srcCompat.readInt();
		this.money= srcCompat.readInt();
		this.coin= srcCompat.readInt();
		this.pianqu= srcCompat.readInt();
		this.xiaofei= srcCompat.readInt();
		this.status= srcCompat.readInt();
		this.signTime = srcCompat.readLong();
		this.desc = srcCompat.readString();
		// photo is read here, after desc, not beside the other image URLs, because writeToParcel
		// writes it in this slot.
		this.photo = srcCompat.readString();
		this.applySign= srcCompat.readInt();
		this.mystate = srcCompat.readInt();
		this.ctime = srcCompat.readLong();

		// The club slot follows ctime on both sides; Club's class loader is needed to rebuild the
		// nested object.
		this.club = (Club) source.readParcelable(Club.class.getClassLoader());
		this.zensalorId = srcCompat.readString();
		this.signLimit = srcCompat.readLong();
		this.isUpdateGender = srcCompat.readBoolean();
		// Last slot read. Any new field must be appended after it here and after the matching
		// write in writeToParcel.
		this.allowCreateGroup= srcCompat.readBoolean();
	}

	/** 描述对象的封送内容 */
	@Override
	public int describeContents() {
		// 0 tells Android the marshalled contents carry no file descriptors.
		return 0;
	}

	/* 比较两个对象的用户ID是否相同 */
	@Override
	public boolean equals(Object o) {
		// Two users are equal when their uids match, whatever their other fields hold; an object
		// of any other type falls back to the identity comparison of Object.equals.
		if (o instanceof YUser) {
			return uid.equals(((YUser) o).getUid());
		}
		return super.equals(o);
	}

	/* 与equals一致，按用户ID计算 */
	@Override
	public int hashCode() {
		// Uses only uid so it agrees with equals; a null uid hashes to 0.
		return uid == null ? 0 : uid.hashCode();
	}
	/**年龄*/
	public int getAge() {
		return age;
	}

	public int getApplySign() {
		return applySign;
	}

	/** 头像网址 */
	public String getAvatarUrl() {
		return avatarUrl;
	}

	/** 头像网址，带显示尺寸后缀 */
	public String getAvatarUrl(int scale) {
		// Returns the stored URL unchanged when it is null or empty, or when scale is 0 or less.
		// Otherwise it appends "!" and the scale, so a.jpg with scale 120 gives a.jpg!120.
		String url = avatarUrl;
		if (!TextUtils.isEmpty(avatarUrl) && scale > 0) {
			url = avatarUrl + "!" + String.valueOf(scale);
		}
		return url;
	}

	public long getBirthday() {
		return birthday;
	}

	public int getBloodType() {
		return bloodType;
	}

	public int getCar() {
		return car;
	}

	/** 城市ID */
	public int getCityId() {
		return cityId;
	}
	/**
	 * The club object and the separate clubid, clubname and clubtype fields are set independently;
	 * nothing here copies one into the other.
	 */
	public Club getClub() {
		return club;
	}

	public int getClubid() {
		return clubid;
	}

	public String getClubname() {
		return clubname;
	}

	public int getClubtype() {
		return clubtype;
	}

	public int getCoin() {
		return coin;
	}

	public int getConsumptionView() {
		return consumptionView;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public long getCtime() {
		return ctime;
	}

	public int getCurrentExperience() {
		return currentExperience;
	}

	public int getDaren() {
		return daren;
	}

	/** 个人描述 */
	public String getDesc() {
		return desc;
	}

	public int getDistance() {
		return distance;
	}

	public int getEducationalBackground() {
		return educationalBackground;
	}

	public String getEmail() {
		return email;
	}

	public int getExperience() {
		return experience;
	}

	public int getFamily() {
		return family;
	}

	public int getFans() {
		return fans;
	}

	public int getFavorclubs() {
		return favorclubs;
	}

	public int getFollows() {
		return follows;
	}

	public int getGender() {
		return gender;
	}

	public int getHeight() {
		return height;
	}

	public int getHomeCityId() {
		return homeCityId;
	}

	public int getHomeProvinceId() {
		return homeProvinceId;
	}

	public int getHot() {
		return hot;
	}

	public int getHouse() {
		return house;
	}

	public int getIntegral() {
		return integral;
	}

	public String getInterest() {
		return interest;
	}

	public String getIntroduce() {
		return introduce;
	}

	public long getLastTimeOnLine() {
		return lastTimeOnLine;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getMaritalStatus() {
		return maritalStatus;
	}

	public int getMoney() {
		return money;
	}

	public String getMood() {
		return mood;
	}

	public int getMystate() {
		return mystate;
	}

	public int getNextExperience() {
		return nextExperience;
	}

	/** 昵称 */
	public String getNickName() {
		// Never returns null: a missing nickname is replaced by a fixed placeholder, while
		// toString still returns the raw field.
		if(nickName!=null)
			return nickName;
		else 
			return "无";
	}

	public long getNow_Time() {
		return now_Time;
	}

	public int getPet() {
		return pet;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhoto() {
		return photo;
	}

	public String getPhoto(int scale) {
		// Follows the same rule as getAvatarUrl(int). A non-empty c.png with scale 200 becomes
		// c.png!200; null, an empty string or a scale of 0 or less returns the field as it is.
		String url = photo;
		if (!TextUtils.isEmpty(photo) && scale > 0) {
			url =photo + "!" + String.valueOf(scale);
		}
		return url;
	}

	public int getPianqu() {
		return pianqu;
	}

	public List getPictureStatus() {
		return pictureStatus;
	}

	public int getPopularity() {
		return popularity;
	}

	public int getProfession() {
		return profession;
	}

	/** 省份ID */
	public int getProvinceId() {
		return provinceId;
	}

	public String getPurposes() {
		return purposes;
	}

	public int getRank() {
		return rank;
	}

	/**
	 * getSNS and getSns read the same field, and setSNS and setSns write it, so either pair can be
	 * used.
	 */
	public int getSNS() {
		return sns;
	}

	public int getSalary() {
		return salary;
	}

	public long getSignLimit() {
		return signLimit;
	}

	public long getSignTime() {
		return signTime;
	}

	public int getSns() {
		return sns;
	}

	public int getStar() {
		return star;
	}

	public int getStatus() {
		return status;
	}

	public int getStealth() {
		return stealth;
	}

	public int[] getTag() {
		return tag;
	}

	/** 用户类型 */
	public String getType() {
		return type;
	}

	/** 用户ID */
	public String getUid() {
		return uid;
	}

	public int getUploadAvatarState() {
		return uploadAvatarState;
	}

	public int getVisits() {
		return visits;
	}

	public int getWealth() {
		return wealth;
	}

	public int getWeight() {
		return weight;
	}

	public YWhat getWhat() {
		return what;
	}

	public int getXiaofei() {
		return xiaofei;
	}

	public String getZensalorId() {
		return zensalorId;
	}
	public boolean isAllowCreateGroup() {
		return allowCreateGroup;
	}

	public boolean isBusinesses() {
		return isBusinesses;
	}

	public boolean isChatStranger() {
		return isChatStranger;
	}

	public boolean isDetective() {
		return isDetective;
	}

	public boolean isFollowLocal() {
		return isFollowLocal;
	}

	public boolean isFollowMe() {
		return isFollowMe;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public boolean isPhoneVerification() {
		return isPhoneVerification;
	}

	public boolean isPictureComment() {
		return isPictureComment;
	}

	public boolean isTextComment() {
		return isTextComment;
	}

	public boolean isUpdateGender() {
		return isUpdateGender;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setAllowCreateGroup(boolean allowCreateGroup) {
		this.allowCreateGroup = allowCreateGroup;
	}

	public void setApplySign(int applySign) {
		this.applySign = applySign;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public void setBloodType(int bloodType) {
		this.bloodType = bloodType;
	}

	public void setBusinesses(boolean isBusinesses) {
		this.isBusinesses = isBusinesses;
	}

	public void setCar(int car) {
		this.car = car;
	}

	public void setChatStranger(boolean isChatStranger) {
		this.isChatStranger = isChatStranger;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setClub(Club club) {
		this.club = club;
	}

	public void setClubid(int clubid) {
		this.clubid = clubid;
	}
	public void setClubname(String clubname) {
		this.clubname = clubname;
	}
	public void setClubtype(int clubtype) {
		this.clubtype = clubtype;
	}
	public void setCoin(int coin) {
		this.coin = coin;
	}
	public void setConsumptionView(int consumptionView) {
		this.consumptionView = consumptionView;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public void setCtime(long ctime) {
		this.ctime = ctime;
	}
	public void setCurrentExperience(int currentExperience) {
		this.currentExperience = currentExperience;
	}
	public void setDaren(int daren) {
		this.daren = daren;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setDetective(boolean isDetective) {
		this.isDetective = isDetective;
	}
	public void setEducationalBackground(int educationalBackground) {
		this.educationalBackground = educationalBackground;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setExperience(int experience) {
		// Clamps a negative value instead of rejecting it, so -5 is stored as 0; integral,
		// nextExperience and rank follow the same rule.
		if (experience < 0) {
			experience = 0;
		}
		this.experience = experience;
	}
	public void setFamily(int family) {
		this.family = family;
	}
	public void setFans(int fans) {
		// Rejects a negative value with IllegalArgumentException and keeps the old value; follows,
		// height, popularity, visits and weight behave the same way.
		if (fans < 0) {
			throw new IllegalArgumentException("Fans is < 0: " + fans);
		}
		this.fans = fans;
	}
	public void setFavorclubs(int favorclubs) {
		this.favorclubs = favorclubs;
	}
	public void setFollows(int follows) {
		if (follows < 0) {
			throw new IllegalArgumentException("Follows is < 0: " + follows);
		}
		this.follows = follows;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public void setHeight(int height) {
		if (height < 0) {
			throw new IllegalArgumentException("Height is < 0:" + height);
		}
		this.height = height;
	}
	public void setHomeCityId(int homeCityId) {
		this.homeCityId = homeCityId;
	}
	public void setHomeProvinceId(int homeProvinceId) {
		this.homeProvinceId = homeProvinceId;
	}
	public void setHot(int hot) {
		this.hot = hot;
	}
	public void setHouse(int house) {
		this.house = house;
	}
	public void setIntegral(int integral) {
		// Clamps a negative value to 0, like setExperience.
		if (integral < 0) {
			integral = 0;
		}
		this.integral = integral;
	}
	public void setInterest(String interest) {
		this.interest = interest;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public void setIsFollowLocal(boolean isFollowLocal) {
		this.isFollowLocal = isFollowLocal;
	}
	public void setIsFollowMe(boolean isFollowMe) {
		this.isFollowMe = isFollowMe;
	}
	public void setLastTimeOnLine(long lastTimeOnLine) {
		this.lastTimeOnLine = lastTimeOnLine;
	}
	public void setLatitude(double latitude) {
		// Accepts the closed range -90 to 90, whatever the message's parentheses suggest: 90 is
		// stored, while 90.5 throws and leaves the old latitude in place.
		if (latitude < -90 || latitude > 90) {
			throw new IllegalArgumentException(
					"Latitude is out of (-90,90): " + latitude);
		}
		this.latitude = latitude;
	}
	public void setLongitude(double longitude) {
		// Both -180 and 180 are accepted; 180.1 or -180.5 throws and keeps the old longitude.
		if (longitude < -180 || longitude > 180) {
			throw new IllegalArgumentException(
					"Longitude is out of (-180,180): " + longitude);
		}
		this.longitude = longitude;
	}
	public void setMaritalStatus(int maritalStatus) {
		this.maritalStatus = maritalStatus;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public void setMood(String mood) {
		this.mood = mood;
	}
	public void setMystate(int mystate) {
		this.mystate = mystate;
	}
	public void setNextExperience(int nextExperience) {
		// Clamps a negative value to 0, so a next-level target can never be negative.
		if (nextExperience < 0) {
			nextExperience = 0;
		}
		this.nextExperience = nextExperience;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setNow_Time(long now_Time) {
		this.now_Time = now_Time;
	}
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
	public void setPet(int pet) {
		this.pet = pet;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setPhoneVerification(boolean isPhoneVerification) {
		this.isPhoneVerification = isPhoneVerification;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public void setPianqu(int pianqu) {
		this.pianqu = pianqu;
	}

	public void setPictureComment(boolean isPictureComment) {
		this.isPictureComment = isPictureComment;
	}

	/**
	 * Stored as given, without a copy. writeToParcel later writes each element as a Parcelable,
	 * and a parcelled copy gets YStatus elements back.
	 */
	public void setPictureStatus(List pictureStatus) {
		this.pictureStatus = pictureStatus;
	}
	public void setPopularity(int popularity) {
		if (popularity < 0) {
			throw new IllegalArgumentException("Popularity is < 0: "
					+ popularity);
		}
		this.popularity = popularity;
	}
	public void setProfession(int profession) {
		this.profession = profession;
	}
	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}
	public void setPurposes(String purposes) {
		this.purposes = purposes;
	}
	public void setRank(int rank) {
		// Clamps a negative rank to 0.
		if (rank < 0) {
			rank = 0;
		}
		this.rank = rank;
	}
	public void setSNS(int sns) {
		this.sns = sns;
	}
	public void setSalary(int salary) {
		this.salary = salary;
	}
	public void setSignLimit(long signLimit) {
		this.signLimit = signLimit;
	}
	public void setSignTime(long signTime) {
		this.signTime = signTime;
	}
	public void setSns(int sns) {
		this.sns = sns;
	}
	public void setStar(int star) {
		this.star = star;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setStealth(int stealth) {
		this.stealth = stealth;
	}

	public void setTag(int[] tag) {
		this.tag = tag;
	}

	public void setTextComment(boolean isTextComment) {
		this.isTextComment = isTextComment;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUpdateGender(boolean isUpdateGender) {
		this.isUpdateGender = isUpdateGender;
	}
	public void setUploadAvatarState(int uploadAvatarState) {
		this.uploadAvatarState = uploadAvatarState;
	}
	public void setVisits(int visits) {
		if (visits < 0) {
			throw new IllegalArgumentException("Visits is < 0: " + visits);
		}
		this.visits = visits;
	}
	public void setWealth(int wealth) {
		this.wealth = wealth;
	}
	public void setWeight(int weight) {
		if (weight < 0) {
			throw new IllegalArgumentException("Weight is < 0: " + weight);
		}
		this.weight = weight;
	}
	public void setWhat(YWhat what) {
		this.what = what;
	}
	public void setXiaofei(int xiaofei) {
		this.xiaofei = xiaofei;
	}
	public void setZensalorId(String zensalorId) {
		this.zensalorId = zensalorId;
	}
	@Override
	public String toString() {
		// Returns the raw nickname, which can be null, unlike getNickName.
		return nickName;
	}
	public void updateDistance(Context context) {
		// Reads latitude and longitude at call time, so call it after setting the coordinates; the
		// result overwrites distance and is kept until the next call.
		distance = LocationUtils.getDistance(latitude, longitude,
				YCache.getUserLocation(context));
	}

	/** 将用户信息写入到Parcel, 来实现序列化方法 */
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// Writes fields in the exact order the Parcel constructor reads them. arg1 is the flags
		// value and is passed on to each nested writeParcelable call.
		ParcelCompat  destCompat = new ParcelCompat(dest);
		destCompat.writeString(this.type);
		destCompat.writeString(this.uid);
		destCompat.writeString(this.nickName);
		destCompat.writeInt(this.age);
		destCompat.writeInt(this.gender);
		destCompat.writeString(this.introduce);
		destCompat.writeLong(this.birthday);
		destCompat.writeString(this.avatarUrl);
		destCompat.writeString(this.coverUrl);
		destCompat.writeString(this.phone);
		destCompat.writeParcelable(this.what, arg1);
	
		destCompat.writeLong(this.lastTimeOnLine);
		destCompat.writeInt(this.uploadAvatarState);
		destCompat.writeInt(this.provinceId);
		destCompat.writeInt(this.cityId);
		destCompat.writeInt(this.homeProvinceId);
		destCompat.writeInt(this.homeCityId);
		destCompat.writeString(this.email);
		destCompat.writeString(this.mood);
		destCompat.writeInt(this.height);
		destCompat.writeInt(this.weight);
		destCompat.writeInt(this.profession);
		destCompat.writeString(this.interest);
		destCompat.writeInt(this.fans);
		destCompat.writeInt(this.follows);
		destCompat.writeInt(this.favorclubs);
		destCompat.writeInt(this.visits);
		destCompat.writeInt(this.popularity);
		destCompat.writeDouble(this.latitude);
		destCompat.writeDouble(this.longitude);
		destCompat.writeInt(this.educationalBackground);
		destCompat.writeInt(this.maritalStatus);
		destCompat.writeInt(this.bloodType);
		destCompat.writeInt(this.salary);
		destCompat.writeInt(this.consumptionView);
		destCompat.writeInt(this.house);
		destCompat.writeInt(this.car);
		destCompat.writeInt(this.pet);
		destCompat.writeIntArray(this.tag);
		destCompat.writeInt(this.family);
		destCompat.writeString(this.purposes);
		destCompat.writeInt(this.hot);
		destCompat.writeInt(this.distance);
		destCompat.writeBoolean(this.isPictureComment);
		destCompat.writeBoolean(this.isTextComment);
		destCompat.writeBoolean(this.isChatStranger);
		destCompat.writeBoolean(this.isFollowMe);
		destCompat.writeBoolean(this.isFollowLocal);
		destCompat.writeBoolean(this.isDetective);
		destCompat.writeBoolean(this.isBusinesses);
		destCompat.writeBoolean(this.isPhoneVerification);
		destCompat.writeBoolean(this.isOnline);
		destCompat.writeInt(this.integral);
		destCompat.writeInt(this.experience );
		destCompat.writeInt(this.currentExperience);
		destCompat.writeInt(this.nextExperience);
		destCompat.writeInt(this.rank);
		// Written on the raw Parcel as a typed list; the constructor reads this slot with
		// createTypedArrayList(YStatus.CREATOR).
		dest.writeTypedList(this.pictureStatus);
		destCompat.writeInt(this.stealth);
		destCompat.writeInt(this.wealth);
		destCompat.writeInt(this.star);
		destCompat.writeInt(this.daren);
		destCompat.writeInt(this.sns);
		destCompat.writeInt(this.money);
		destCompat.writeInt(this.coin);
		destCompat.writeInt(this.pianqu);
		destCompat.writeInt(this.xiaofei);
		destCompat.writeInt(this.status);
		destCompat.writeLong(this.signTime);
		destCompat.writeString(this.desc);
		destCompat.writeString(this.photo);
		destCompat.writeInt(this.applySign);
		destCompat.writeInt(this.mystate);
		destCompat.writeLong(this.ctime);
		destCompat.writeParcelable(this.club, arg1);
		destCompat.writeString(this.zensalorId);
		destCompat.writeLong(this.signLimit);
		destCompat.writeBoolean(this.isUpdateGender);
		destCompat.writeBoolean(this.allowCreateGroup);
	}

}
