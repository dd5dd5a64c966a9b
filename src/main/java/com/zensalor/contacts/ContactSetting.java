/*
 * Keeps the contact list's display and sorting options in one lazily created instance backed by a
 * properties file at a fixed path. The constructor calls loadSetting, which reads the file, fills
 * defaults for anything missing or unreadable, and immediately writes the full set back through
 * storeSetting. Each persisted setter changes one field and rewrites the whole file. The four list
 * position fields live only in memory and are reset to 0 on every load. Getters only read or parse
 * fields and never touch the file.
 */
package com.zensalor.contacts;

import android.graphics.Color;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class ContactSetting {

    /**
     * Created by the first instatnce() call and reused afterward. Nothing here clears it, so
     * deleteSettingFile leaves the in-memory values in place.
     */
    private static ContactSetting _instance = null;
    /**
     * loadSetting fills this map from disk, and storeSetting copies every persisted field into it
     * before saving the whole map.
     */
    private Properties setting = new Properties();
    /**
     * Scroll positions for the four lists. They are held only in memory, reset to 0 by loadSetting
     * and not written by storeSetting, and their setters skip saving.
     */
    private int iContactsPosition = 0;
    private int iCompanyPosition = 0;
    private int iGroupPosition = 0;
    private int iFavoritesPosition = 0;
    /**
     * Field initializers run before the constructor calls loadSetting. These values are therefore
     * what a first run with no file starts from, and what the catch path keeps for fields it does
     * not reset.
     */
    private boolean bShowSearch = true;
    private String strFontSize = "16";
    private String strFirstTab = "0";
    private String strLanguage = "";
    private String strLocalLanguage = "";
    private String strCountry = "";
    private boolean bSignFirst = false;
    // Option Settings
    private boolean bOnlyPhone = false;
    private boolean bSortLastname = false;
    private boolean bDisplayLastname = false;
    private boolean bContactIndex = true;
    private boolean bGroupIndex = true;
    private boolean bCompanyIndex = true;
    private boolean bGroupCount = true;
    private boolean bCompanyCount = true;
    // Type List Settings
    private int iTypeList = 1;
    private boolean bTypeSymbolNumber = true;
    private boolean bSpreadSymbol = true;
    private boolean bSpreadNumber = true;
    private boolean bSpreadAlphabet = true;
    // Theme
    private String strIndexFontSize = "20";
    /**
     * Colors are ARGB ints stored as signed decimal text. Color.WHITE is 0xFFFFFFFF, which is
     * written as "-1" and parsed back to -1 by loadSetting.
     */
    private int iIndexTitleColor = Color.WHITE;
    private int iIndexTitleBGColor = 0xFF3399CC;
    private int iFontColor = Color.WHITE;
    private int iFontBGColor = Color.BLACK;
    private int iTabColor = 0;
    // Detail
    private String strDetailFontSize = "20";

    public final static String SHARED_PREF_NAME = "com.samplemaker.contactsplus";

    public final static String TAB_CONTACT = "0";
    public final static String TAB_GROUP = "1";
    public final static String TAB_COMPANY = "2";
    public final static String TAB_FAVORITES = "3";

    public final static String SHOW_SEARCH = "SHOW_SEARCH";

    /**
     * loadSetting and storeSetting both open this same absolute path.
     */
    private final static String SET_FILE = "/data/data/com.samplemaker.ContactsPlus/ContactsPlus.properties";
    private static final String FONT_SIZE = "FONT_SIZE";
    private static final String FONT_SIZE_INDEX = "FONT_SIZE_INDEX";
    private static final String FONT_SIZE_DETAIL = "FONT_SIZE_DETAIL";

    private static final String FIRST_TAB = "FIRST_TAB";

    private static final String LANGUAGE = "LANGUAGE";
    private static final String LOCAL_LANGUAGE = "LOCAL_LANGUAGE";
    private static final String COUNTRY = "COUNTRY";

    private static final String DISPLAY_ONLY_PHONE = "DISPLAY_ONLY_PHONE";
    private static final String SORT_LASTNAME = "SORT_LASTNAME";
    private static final String DISPLAY_LASTNAME = "DISPLAY_LASTNAME";

    private static final String CONTACT_INDEX = "CONTACT_INDEX";
    private static final String GROUP_INDEX = "GROUP_INDEX";
    private static final String COMPANY_INDEX = "COMPANY_INDEX";

    private static final String GROUP_COUNT = "GROUP_COUNT";
    private static final String COMPANY_COUNT = "COMPANY_COUNT";

    private static final String FONT_COLOR = "FONT_COLOR";
    private static final String FONT_BG_COLOR = "FONT_BG_COLOR";

    private static final String INDEX_COLOR = "INDEX_COLOR";
    private static final String INDEX_BG_COLOR = "INDEX_BG_COLOR";

    private static final String TAB_COLOR = "TAB_COLOR";

    private static final String TYPE_LIST = "TYPE_LIST";
    private static final String TYPE_SYMBOL_NUMBER = "TYPE_SYMBOL_NUMBER";
    private static final String SPREAD_SYMBOL = "SPREAD_SYMBOL";
    private static final String SPREAD_NUMBER = "SPREAD_NUMBER";
    private static final String SPREAD_ALPHABET = "SPREAD_ALPHABET";

    private static final String SIGN_FIRST = "SIGN_FIRST";

    /**
     * Returned by getMinFontSize. No setter in this class checks sizes against it.
     */
    private final static int iMinFontSize = 10;

    /**
     * Construction runs loadSetting, so the first instatnce() call reads the file and then writes
     * it back.
     */
    protected ContactSetting() {
        loadSetting();
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static ContactSetting instatnce() {
        if (_instance == null) {
            _instance = new ContactSetting();
        }
        return _instance;
    }

    /**
     * Copies every persisted field into the Properties map and writes the whole file, so changing
     * one setting rewrites all keys. String fields must be non-null: Properties rejects null
     * values with NullPointerException, which the IOException handler does not catch.
     */
    private void storeSetting() {
        try {
            setting.setProperty(SHOW_SEARCH, bShowSearch + "");
            setting.setProperty(FONT_SIZE, strFontSize);
            setting.setProperty(FONT_SIZE_INDEX, strIndexFontSize);
            setting.setProperty(FONT_SIZE_DETAIL, strDetailFontSize);
            setting.setProperty(FIRST_TAB, strFirstTab);
            setting.setProperty(LANGUAGE, strLanguage);
            setting.setProperty(DISPLAY_ONLY_PHONE, bOnlyPhone + "");
            setting.setProperty(SORT_LASTNAME, bSortLastname + "");
            setting.setProperty(DISPLAY_LASTNAME, bDisplayLastname + "");
            setting.setProperty(CONTACT_INDEX, bContactIndex + "");
            setting.setProperty(GROUP_INDEX, bGroupIndex + "");
            setting.setProperty(COMPANY_INDEX, bCompanyIndex + "");
            setting.setProperty(SIGN_FIRST, bSignFirst + "");
            setting.setProperty(LOCAL_LANGUAGE, strLocalLanguage);
            setting.setProperty(COUNTRY, strCountry);
            setting.setProperty(GROUP_COUNT, bGroupCount + "");
            setting.setProperty(COMPANY_COUNT, bCompanyCount + "");
            setting.setProperty(TYPE_LIST, iTypeList + "");
            setting.setProperty(TYPE_SYMBOL_NUMBER, bTypeSymbolNumber + "");
            setting.setProperty(SPREAD_SYMBOL, bSpreadSymbol + "");
            setting.setProperty(SPREAD_NUMBER, bSpreadNumber + "");
            setting.setProperty(SPREAD_ALPHABET, bSpreadAlphabet + "");
            setting.setProperty(INDEX_BG_COLOR, iIndexTitleBGColor + "");
            setting.setProperty(INDEX_COLOR, iIndexTitleColor + "");
            setting.setProperty(FONT_BG_COLOR, iFontBGColor + "");
            setting.setProperty(FONT_COLOR, iFontColor + "");
            setting.setProperty(TAB_COLOR, iTabColor + "");
            // If the file cannot be opened for writing, the IOException is only logged. The
            // in-memory values stay changed even though the file does not.
            setting.store(new FileOutputStream(SET_FILE), null);
        } catch (IOException e) {
            Log.e("ContactPlusSetting", "Exception : file write exception. ", e);
        }
    }

    private void upgradeSetting() {
    }

    /**
     * Sets both the sort language and the local language to the phone's language, records the
     * region, then saves. For example, ("ko", "KR") makes getLanguage and getLocalLanguage both
     * return "ko".
     */
    public void checkLanguage(String strPhoneLanguage, String strRegionCode) {
        strLocalLanguage = strPhoneLanguage;
        strLanguage = strPhoneLanguage;
        strCountry = strRegionCode;
        storeSetting();
    }

    /**
     * Removes only the file. Fields and the Properties map keep their values, and the next
     * storeSetting call, made by any persisted setter, writes the file again.
     */
    public void deleteSettingFile() {
        new File(SET_FILE).delete();
    }

    /* Get Methods */
    public boolean getCompanyCount() {
        return bCompanyCount;
    }

    public boolean getCompanyIndex() {
        return bCompanyIndex;
    }

    public int getCompanyPosition() {
        return iCompanyPosition;
    }

    public boolean getContactIndex() {
        return bContactIndex;
    }

    public int getContactsPosition() {
        return iContactsPosition;
    }

    public String getCountry() {
        return strCountry;
    }

    /**
     * Parses the stored text on each call and falls back to 20 when it is null or not an integer.
     * For example, "18" gives 18 and "abc" gives 20.
     */
    public int getDetailFontSize() {
        int iDetailFontSize = 20;
        try {
            iDetailFontSize = Integer.parseInt(strDetailFontSize);
        } catch (Exception e) {
            // Leave Default 20 size.
        }
        return iDetailFontSize;
    }

    public boolean getDisplayLastname() {
        return bDisplayLastname;
    }

    public int getFavoritesPosition() {
        return iFavoritesPosition;
    }

    public String getFirstTab() {
        return strFirstTab;
    }

    public int getFontBGColor() {
        return iFontBGColor;
    }

    public int getFontColor() {
        return iFontColor;
    }

    public String getFontSize() {
        return strFontSize;
    }

    public boolean getGroupCount() {
        return bGroupCount;
    }

    public boolean getGroupIndex() {
        return bGroupIndex;
    }

    public int getGroupPosition() {
        return iGroupPosition;
    }

    /**
     * Uses the same parse-or-20 rule as getDetailFontSize, applied to the index font size text.
     */
    public int getIndexFontSize() {
        int iFontSize = 20;
        try {
            iFontSize = Integer.parseInt(strIndexFontSize);
        } catch (Exception e) {
            // Default
        }
        return iFontSize;
    }

    public int getIndexTitleBGColor() {
        return iIndexTitleBGColor;
    }

    public int getIndexTitleColor() {
        return iIndexTitleColor;
    }

    /**
     * Numeric form of getFontSize. An unparseable value returns 20, even though the field's own
     * default text is "16".
     */
    public int getIntFontSize() {
        int iFontSize = 20;
        try {
            iFontSize = Integer.parseInt(strFontSize);
        } catch (Exception e) {
            // Default
        }
        return iFontSize;
    }

    public String getLanguage() {
        return strLanguage;
    }

    public String getLocalLanguage() {
        return strLocalLanguage;
    }

    /**
     * Always 10, a constant offered to callers as the smallest font size.
     */
    public int getMinFontSize() {
        return iMinFontSize;
    }

    public boolean getOnlyPhone() {
        return bOnlyPhone;
    }

    public boolean getShowSearch() {
        return bShowSearch;
    }

    /**
     * Returns the sign-first flag. It defaults to false and is set only by an exact "true" in the
     * file or by setSignFirst.
     */
    public boolean getSignFist() {
        return bSignFirst;
    }

    public boolean getSortLastname() {
        return bSortLastname;
    }

    /**
     * Sort type and language share strLanguage, so getSortType and getLanguage always return the
     * same value.
     */
    public String getSortType() {
        return strLanguage;
    }

    public boolean getSpreadAlphabet() {
        return bSpreadAlphabet;
    }

    public boolean getSpreadNumber() {
        return bSpreadNumber;
    }

    public boolean getSpreadSymbol() {
        return bSpreadSymbol;
    }

    public int getTabColor() {
        return iTabColor;
    }

    public int getTypeList() {
        return iTypeList;
    }

    public boolean getTypeSymbolNumber() {
        return bTypeSymbolNumber;
    }

    /**
     * Resets the in-memory positions, reads the file, and rebuilds each field from its key, using
     * a default for anything absent. Any exception, such as a missing file or a bad number, jumps
     * to the catch, which fills the remaining gaps and resets the colors. Both paths end by
     * saving.
     */
    public void loadSetting() {
        try {
            iContactsPosition = 0;
            iCompanyPosition = 0;
            iGroupPosition = 0;
            iFavoritesPosition = 0;
            // A missing file throws FileNotFoundException here. A first run therefore goes
            // straight to the catch block, where the field defaults are kept and then written out.
            setting.load(new FileInputStream(SET_FILE));

            // These take the file's value directly and become null when a key is absent; the null
            // checks further down restore defaults.
            strFontSize = setting.getProperty(FONT_SIZE);
            strIndexFontSize = setting.getProperty(FONT_SIZE_INDEX);
            // The default argument keeps the current detail size when the key is missing, so this
            // field needs no later null check.
            strDetailFontSize = setting.getProperty(FONT_SIZE_DETAIL, strDetailFontSize);
            strFirstTab = setting.getProperty(FIRST_TAB);
            strLanguage = setting.getProperty(LANGUAGE);
            strLocalLanguage = setting.getProperty(LOCAL_LANGUAGE);
            strCountry = setting.getProperty(COUNTRY);
            // Flags return to their defaults before the file's values are applied. Once the file
            // has loaded, a flag changed earlier in memory but absent from the file does not
            // survive a reload.
            bShowSearch = true;
            bOnlyPhone = false;
            bSortLastname = false;
            bDisplayLastname = false;
            bContactIndex = true;
            bGroupIndex = true;
            bCompanyIndex = true;
            bGroupCount = true;
            bCompanyCount = true;
            bSignFirst = false;
            // Parsed without a null check. A missing or non-numeric color key throws
            // NumberFormatException, which skips every step below, including the flag overrides,
            // so those flags stay at the defaults just set.
            iIndexTitleBGColor = Integer.parseInt(setting.getProperty(INDEX_BG_COLOR));
            iIndexTitleColor = Integer.parseInt(setting.getProperty(INDEX_COLOR));
            iFontBGColor = Integer.parseInt(setting.getProperty(FONT_BG_COLOR));
            iFontColor = Integer.parseInt(setting.getProperty(FONT_COLOR));
            iTabColor = Integer.parseInt(setting.getProperty(TAB_COLOR));

            // Tests the key rather than the field, so an absent key gets its default. For example,
            // with no FIRST_TAB key the first tab becomes TAB_CONTACT, "0".
            if (setting.getProperty(FIRST_TAB) == null) {
                strFirstTab = TAB_CONTACT;
            }
            if (setting.getProperty(FONT_SIZE) == null) {
                strFontSize = "16";
            }
            if (setting.getProperty(FONT_SIZE_INDEX) == null) {
                strIndexFontSize = "16";
            }
            if (setting.getProperty(LANGUAGE) == null) {
                strLanguage = "";
            }
            if (setting.getProperty(LOCAL_LANGUAGE) == null) {
                strLocalLanguage = "";
            }
            if (setting.getProperty(COUNTRY) == null) {
                strCountry = "";
            }
            // Each flag changes only on the exact lowercase literal opposite to its default.
            // SHOW_SEARCH turns off only for "false"; "FALSE", "no" or an empty value leave it
            // true.
            if (setting.getProperty(SHOW_SEARCH) != null) {
                if ("false".equals(setting.getProperty(SHOW_SEARCH))) {
                    bShowSearch = false;
                }
            }
            if (setting.getProperty(DISPLAY_ONLY_PHONE) != null) {
                if ("true".equals(setting.getProperty(DISPLAY_ONLY_PHONE))) {
                    bOnlyPhone = true;
                }
            }
            if (setting.getProperty(SORT_LASTNAME) != null) {
                if ("true".equals(setting.getProperty(SORT_LASTNAME))) {
                    bSortLastname = true;
                }
            }
            if (setting.getProperty(DISPLAY_LASTNAME) != null) {
                if ("true".equals(setting.getProperty(DISPLAY_LASTNAME))) {
                    bDisplayLastname = true;
                }
            }
            if (setting.getProperty(CONTACT_INDEX) != null) {
                if ("false".equals(setting.getProperty(CONTACT_INDEX))) {
                    bContactIndex = false;
                }
            }
            if (setting.getProperty(GROUP_INDEX) != null) {
                if ("false".equals(setting.getProperty(GROUP_INDEX))) {
                    bGroupIndex = false;
                }
            }
            if (setting.getProperty(COMPANY_INDEX) != null) {
                if ("false".equals(setting.getProperty(COMPANY_INDEX))) {
                    bCompanyIndex = false;
                }
            }
            if (setting.getProperty(GROUP_COUNT) != null) {
                if ("false".equals(setting.getProperty(GROUP_COUNT))) {
                    bGroupCount = false;
                }
            }
            if (setting.getProperty(COMPANY_COUNT) != null) {
                if ("false".equals(setting.getProperty(COMPANY_COUNT))) {
                    bCompanyCount = false;
                }
            }
            // A non-numeric TYPE_LIST throws here and jumps to the catch. A missing one keeps
            // whatever iTypeList held, which is 1 on the first load.
            if (setting.getProperty(TYPE_LIST) != null) {
                iTypeList = Integer.parseInt(setting.getProperty(TYPE_LIST));
            }
            // These four flags and iTypeList are not reset at the top of the try. A key missing
            // from the file therefore keeps the current in-memory value instead of the default.
            if (setting.getProperty(TYPE_SYMBOL_NUMBER) != null) {
                if ("false".equals(setting.getProperty(TYPE_SYMBOL_NUMBER))) {
                    bTypeSymbolNumber = false;
                }
            }
            if (setting.getProperty(SPREAD_SYMBOL) != null) {
                if ("false".equals(setting.getProperty(SPREAD_SYMBOL))) {
                    bSpreadSymbol = false;
                }
            }
            if (setting.getProperty(SPREAD_NUMBER) != null) {
                if ("false".equals(setting.getProperty(SPREAD_NUMBER))) {
                    bSpreadNumber = false;
                }
            }
            if (setting.getProperty(SPREAD_ALPHABET) != null) {
                if ("false".equals(setting.getProperty(SPREAD_ALPHABET))) {
                    bSpreadAlphabet = false;
                }
            }
            if (setting.getProperty(SIGN_FIRST) != null) {
                if ("true".equals(setting.getProperty(SIGN_FIRST))) {
                    bSignFirst = true;
                }
            }
        } catch (Exception e) {
            // Reached on any failure in the try. String fields left null get defaults, while flags
            // keep whatever the try had set before the failure.
            Log.e("ContatckPlus", "[ContactsPlusSetting] Property file have some problem. Restroing", e);
            if (strFontSize == null)
                strFontSize = "16";
            if (strIndexFontSize == null)
                strIndexFontSize = "20";
            if (strFirstTab == null)
                strFirstTab = TAB_CONTACT;
            if (strLanguage == null)
                strLanguage = "";
            if (strCountry == null)
                strCountry = "";
            if (strLocalLanguage == null)
                strLocalLanguage = "";
            // Colors are reset unconditionally, so any failure, including one bad color key,
            // discards all five stored colors.
            iIndexTitleColor = Color.WHITE;
            iIndexTitleBGColor = 0xFF3399CC;
            iFontColor = Color.WHITE;
            iFontBGColor = Color.BLACK;
            iTabColor = 0;
            // Writes the recovered values into the map. storeSetting below copies the same fields
            // again, adding the detail font size that this list leaves out.
            setting.setProperty(FONT_SIZE, strFontSize);
            setting.setProperty(FONT_SIZE_INDEX, strIndexFontSize);
            setting.setProperty(FIRST_TAB, strFirstTab);
            setting.setProperty(LANGUAGE, strLanguage);
            setting.setProperty(SHOW_SEARCH, bShowSearch + "");
            setting.setProperty(DISPLAY_ONLY_PHONE, bOnlyPhone + "");
            setting.setProperty(SORT_LASTNAME, bSortLastname + "");
            setting.setProperty(DISPLAY_LASTNAME, bDisplayLastname + "");
            setting.setProperty(CONTACT_INDEX, bContactIndex + "");
            setting.setProperty(GROUP_INDEX, bGroupIndex + "");
            setting.setProperty(COMPANY_INDEX, bCompanyIndex + "");
            setting.setProperty(GROUP_COUNT, bGroupCount + "");
            setting.setProperty(COMPANY_COUNT, bCompanyCount + "");
            setting.setProperty(SIGN_FIRST, bSignFirst + "");
            setting.setProperty(LOCAL_LANGUAGE, strLocalLanguage);
            setting.setProperty(COUNTRY, strCountry);
            setting.setProperty(TYPE_LIST, iTypeList + "");
            setting.setProperty(TYPE_SYMBOL_NUMBER, bTypeSymbolNumber + "");
            setting.setProperty(SPREAD_SYMBOL, bSpreadSymbol + "");
            setting.setProperty(SPREAD_NUMBER, bSpreadNumber + "");
            setting.setProperty(SPREAD_ALPHABET, bSpreadAlphabet + "");
            setting.setProperty(INDEX_BG_COLOR, iIndexTitleBGColor + "");
            setting.setProperty(INDEX_COLOR, iIndexTitleColor + "");
            setting.setProperty(FONT_BG_COLOR, iFontBGColor + "");
            setting.setProperty(FONT_COLOR, iFontColor + "");
            setting.setProperty(TAB_COLOR, iTabColor + "");
        }

        // Runs on both paths, so loading always ends with a write attempt. After a failed read, a
        // successful write replaces the file's contents with the recovered values.
        storeSetting();
    }

    /* Set Methods */
    public void setCompanyCount(boolean bCompanyCount) {
        // Each persisted setter updates its field first and then calls storeSetting, so the file
        // is written from the new value.
        this.bCompanyCount = bCompanyCount;
        storeSetting();
    }

    public void setCompanyIndex(boolean bCompanyIndex) {
        this.bCompanyIndex = bCompanyIndex;
        storeSetting();
    }

    /**
     * Position setters only update memory. These values never reach the file and are lost on the
     * next loadSetting.
     */
    public void setCompanyPosition(int iCompanyPosition) {
        this.iCompanyPosition = iCompanyPosition;
    }

    public void setContactIndex(boolean bContactIndex) {
        this.bContactIndex = bContactIndex;
        storeSetting();
    }

    public void setContactsPosition(int iPosition) {
        this.iContactsPosition = iPosition;
    }

    public void setCountry(String strCountry) {
        this.strCountry = strCountry;
        storeSetting();
    }

    public void setDetailFontSize(String strFontSize) {
        this.strDetailFontSize = strFontSize;
        storeSetting();
    }

    public void setDisplayLastname(boolean bDisplayLastname) {
        this.bDisplayLastname = bDisplayLastname;
        storeSetting();
    }

    public void setFavoritesPosition(int iPosition) {
        this.iFavoritesPosition = iPosition;
    }

    /**
     * Expects one of the TAB_ strings, but any text is stored as given. loadSetting substitutes
     * TAB_CONTACT only when the key is missing.
     */
    public void setFirstTab(String sType) {
        this.strFirstTab = sType;
        storeSetting();
    }

    public void setFontBGColor(int iColor) {
        this.iFontBGColor = iColor;
        storeSetting();
    }

    public void setFontColor(int iColor) {
        this.iFontColor = iColor;
        storeSetting();
    }

    /**
     * Stored as text, so a value such as "big" is saved unchanged and later read as 20 by
     * getIntFontSize.
     */
    public void setFontSize(String sPoint) {
        this.strFontSize = sPoint;
        storeSetting();
    }

    public void setGroupCount(boolean bGroupCount) {
        this.bGroupCount = bGroupCount;
        storeSetting();
    }

    public void setGroupIndex(boolean bGroupIndex) {
        this.bGroupIndex = bGroupIndex;
        storeSetting();
    }

    public void setGroupPosition(int iGroupPosition) {
        this.iGroupPosition = iGroupPosition;
    }

    public void setIndexFontSize(String strFontSize) {
        this.strIndexFontSize = strFontSize;
        storeSetting();
    }

    public void setIndexTitleBGColor(int iColor) {
        this.iIndexTitleBGColor = iColor;
        storeSetting();
    }

    public void setIndexTitleColor(int iColor) {
        this.iIndexTitleColor = iColor;
        storeSetting();
    }

    /**
     * Writes the same field as setSortType, so either call changes what getLanguage and
     * getSortType return.
     */
    public void setLanguage(String sSortType) {
        this.strLanguage = sSortType;
        storeSetting();
    }

    public void setLocalLanguage(String strLocalType) {
        this.strLocalLanguage = strLocalType;
        storeSetting();
    }

    public void setOnlyPhone(boolean bOnlyPhone) {
        this.bOnlyPhone = bOnlyPhone;
        storeSetting();
    }

    public void setShowSearch(boolean bShowSearch) {
        this.bShowSearch = bShowSearch;
        storeSetting();
    }

    public void setSignFirst(boolean bSignFirst) {
        this.bSignFirst = bSignFirst;
        storeSetting();
    }

    public void setSortLastname(boolean bSortLastname) {
        this.bSortLastname = bSortLastname;
        storeSetting();
    }

    public void setSortType(String sSortType) {
        this.strLanguage = sSortType;
        storeSetting();
    }

    public void setSpreadAlphabet(boolean bSpreadAlphabet) {
        this.bSpreadAlphabet = bSpreadAlphabet;
        storeSetting();
    }

    public void setSpreadNumber(boolean bSpreadNumber) {
        this.bSpreadNumber = bSpreadNumber;
        storeSetting();
    }

    public void setSpreadSymbol(boolean bSpreadSymbol) {
        this.bSpreadSymbol = bSpreadSymbol;
        storeSetting();
    }

    public void setTabColor(int iColor) {
        this.iTabColor = iColor;
        storeSetting();
    }

    /**
     * Saved as decimal text and parsed back by loadSetting; a non-numeric stored value would send
     * that load to the catch block.
     */
    public void setTypeList(int iType) {
        this.iTypeList = iType;
        storeSetting();
    }

    public void setTypeSymbolNumber(boolean bTypeSymbolNumber) {
        this.bTypeSymbolNumber = bTypeSymbolNumber;
        storeSetting();
    }

}
