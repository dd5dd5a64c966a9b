/*
 * Holds one contact group: its id, contact id, name, member count kept as text, member string and
 * search key, all fixed at construction. isThis decides whether a typed key matches the group
 * name, either through the WordUtils initial-sound checks or through a case-insensitive substring
 * test.
 */
package com.zensalor.contacts;

import com.calvitro.utils.WordUtils;

public class Group {
	
	private String mID;				//组ID
	private String mContactID;
	private String mName;			//名称
	private String mCount;			//成员数量
	private String mMember;			//组成员
	private String mSearchKey;		//索引

	
	public Group(String ID, String contactID, String name, int count,
				 String member, String searchKey) {
		mID = ID;									
		mContactID = contactID;						
		mName = name;																	
		// The count is kept as a string, so 3 is stored as "3".
		mCount =  ""+count;							
		mMember = member;							
		mSearchKey = searchKey;						
	}

	/**
	 * @return the mContactID
	 */
	public String getContactID() {
		return mContactID;
	}

	/**
	 * @return the mCount
	 */
	public String getCount() {
		return mCount;
	}

	/**
	 * @return the mID
	 */
	public String getID() {
		return mID;
	}

	/**
	 * @return the mMember
	 */
	public String getMember() {
		return mMember;
	}

	/**
	 * @return the mName
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @return the mSearchKey
	 */
	public String getSearchKey() {
		return mSearchKey;
	}

	/**
	 * The key "ab" matches the name "Cabin" through the substring test, because "CABIN" contains
	 * "AB". An empty key passes the substring test for any name.
	 */
	public boolean isThis(String key) {
		if (WordUtils.isInitialSound(mName, key)
				|| WordUtils.isHangulInitialSound(mName, key)
				|| mName.toUpperCase().indexOf(key.toUpperCase()) >= 0) {
			return true;
		} else {
			return false;
		}
	}
	
}
