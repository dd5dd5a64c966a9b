/*
 * Holds a phone-book contact's number, name, uid and registration state. toString supplies the
 * text a list filter matches against, falling back to the number for contacts without a name.
 */
package com.calvitro.entity;

import android.text.TextUtils;

/**
 * A phone-book entry and whether its number belongs to a registered user.
 */
public class ContactPhone {

	private String phone;
	private String name;
	private String uid;
	/** 0 not registered (may be invited), 1/2 registered. */
	private int state;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** What the contact list's filter matches: the name, or the phone where there is none. */
	@Override
	public String toString() {
		// TextUtils.isEmpty treats null and "" alike, so a contact named "" is matched by its
		// phone number.
		return TextUtils.isEmpty(name) ? phone : name;
	}
}
