/*
 * Deprecated serializable record of a listed item: code, name, image URL, introduction,
 * subscription flag, and a category type drawn from the TYPE_* constants. toString returns only
 * the name, so string conversion yields the name, or null if it was never set.
 */
package com.calvitro.entity;

import java.io.Serializable;

@Deprecated
public class YInfo implements Serializable {
	/**
	 * Category values stored in type: TYPE_ALL is 0, and the others run from 1 through 7, one per
	 * category.
	 */
	public static final int TYPE_ALL = 0;// 全部
	public static final int TYPE_CLUB_OFFER = 1;// 会所信息
	public static final int TYPE_CLUB_ACTIVITY = 2;// 会所动态
	public static final int TYPE_ZENSALOR_SHOW = 3;// 一米秀
	public static final int TYPE_CITY_TOGETHER = 4;// 同城约
	public static final int TYPE_MY_FRIEND = 5;// 我的一米友
	public static final int TYPE_MY_FAVOR_CLUB = 6;// 我的收藏会所
	public static final int TYPE_MY_ISSUE = 7;// 我的一米圈

	/**
	 * Fixed explicitly so that serialized instances stay readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 8766323785579681943L;

	private String code;
	private String name;
	private String imgUrl;
	private String introduce;
	private boolean isSubscribe;
	private int type;// TYPE_* 常量之一

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public boolean isSubscribe() {
		return isSubscribe;
	}

	public void setSubscribe(boolean isSubscribe) {
		this.isSubscribe = isSubscribe;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	@Override
	public String toString() {
		return name;
	}

}
