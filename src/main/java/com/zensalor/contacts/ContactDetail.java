/*
 * Pairs a type code with its data string. getTypeName renders the code as decimal text, so
 * TYPE_EMAIL gives "900" rather than a label.
 */
package com.zensalor.contacts;

public class ContactDetail {
    public static final int TYPE_HOME = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_FAX = 5;
    public static final int TYPE_EMAIL = 900;

    private int mType;
    private String mData;

    public ContactDetail(int iType, String sData) {
        mType = iType;
        mData = sData;
    }

    public String getData() {
        return mData;
    }

    public int getType() {
        return mType;
    }

    public String getTypeName() {
        return "" + mType;
    }

}
