/*
 * Holds one company entry: its ids, name, member text and search key, all fixed in the constructor
 * with no setters. isThis tests a typed search word against the name.
 */
package com.zensalor.contacts;

import com.calvitro.utils.WordUtils;

public class Company {
    
    private String mID;
    private String mContactID;
    private String mName;
    private String mCount;
    private String mMember;
    private String mSearchKey;
    
    public Company(String sID, String sContactID, String sName, int iCount, String sMember, String sSearchName) {
        mID = sID;
        mContactID = sContactID;
        mName = sName;
        // The count is kept as text, so 3 becomes "3" and getCount returns that string.
        mCount = "" + iCount;
        mMember = sMember;
        mSearchKey = sSearchName;
    }
    
    public String getContactID() {
        return mContactID;
    }

    public String getCount() {
        return mCount;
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
    
    public boolean isThis(String sWord) {
        // Either WordUtils check can accept the word first. Only when both decline does it fall
        // back to a case-insensitive substring search, where "ac" matches "Acme" and an empty word
        // matches any name.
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

}
