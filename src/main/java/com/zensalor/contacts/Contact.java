/*
 * Holds one contact's ids, raw and display names, member text and search key, plus a mutable show
 * flag. isThis tests a search word against the raw name, not the display name.
 */
package com.zensalor.contacts;

import com.calvitro.utils.WordUtils;

public class Contact {
    
    private String mID;
    private String mContactID;
    private String mName;
    private String mDisplayName;
    private String mCount;
    private String mMember;
    private String mSearchKey;
    
    /**
     * Starts false in the constructor and changes only through setShow; getShow is the only member
     * here that reads it.
     */
    private boolean mShow;
    
    public Contact(String sID, String sContactID, String sName, String sDispalyName, int iCount, String sMember, String sSearchName) {
        mID = sID;
        mContactID = sContactID;
        mName = sName;
        mDisplayName = sDispalyName;
        // Stored as text, so a count of 3 becomes "3" for getCount.
        mCount = "" + iCount;
        mMember = sMember;
        mSearchKey = sSearchName;
        
        mShow = false;
    }
    
    public String getContactID() {
        return mContactID;
    }

    public String getCount() {
        return mCount;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getID() {
        return mID;
    }

    public String getMember() {
        return mMember;
    }
    
    public String getName() {
        return mName;
    }

    public String getSearchKey() {
        return mSearchKey;
    }
    
    public boolean getShow() {
        return mShow;
    }

    public boolean isThis(String sWord) {
        // Both WordUtils checks get the first chance to match. Otherwise a case-insensitive
        // substring search decides, so "KIM" matches "Kimberly" and an empty word matches every
        // name.
        if(WordUtils.isInitialSound(mName, sWord) || WordUtils.isHangulInitialSound(mName, sWord)) {
            return true;
        } else {
            int iPos = -1;
            iPos = mName.toUpperCase().indexOf(sWord.toUpperCase());
            if(iPos >= 0) 
                return true;
            else
                return false;
        }
    }
    
    public void setShow(boolean bShow) {
        mShow = bShow;
    }
}
