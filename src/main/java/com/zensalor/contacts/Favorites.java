package com.zensalor.contacts;

import com.calvitro.utils.WordUtils;

/**
 * Contact favorite with its name, member data and a show flag. The count is kept as text, not as a
 * number.
 */
public class Favorites {
	
	private String mID;				//组ID
	private String mContactID;
	private String mName;			//名称
	private String mDisplayName;	//名称
	private String mCount;			//成员数量
	private String mMember;			//组成员
	private String mSearchKey;		//索引
	private boolean mShow;			//是否显示
	
	public Favorites(String ID, String contactID, String name,
			String displayName,int count, String member, String searchKey) {
		mID = ID;									
		mContactID = contactID;						
		mName = name;								
		mDisplayName = displayName;								
		// The int count is stored as its decimal string, so 5 becomes "5", and getCount returns
		// that string.
		mCount =  ""+count;							
		mMember = member;							
		mSearchKey = searchKey;		
		// Every entry starts hidden. Only setShow changes this flag.
		mShow = false;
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
	 * @return the mDisplayName
	 */
	public String getDisplayName() {
		return mDisplayName;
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
	 * @return the mShow
	 */
	public boolean getShow() {
		return mShow;
	}

	/**
	 * True if key matches mName by initial sound, by Hangul initial sound, or as a
	 * case-insensitive substring. mName and key must be non-null. An empty key matches every name,
	 * because indexOf("") is 0.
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
	
	public void setShow(boolean show){
		mShow = show;
	}
}
