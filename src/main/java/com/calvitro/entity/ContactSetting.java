/*
 * Keeps the contact app's display and list preferences in one shared instance and mirrors them to
 * a properties file at a fixed path. The first call to instatnce builds the instance, and its
 * constructor runs loadSetting. That method reads the file, applies defaults for anything missing
 * or unreadable, and writes the full set back through storeSetting. After that, getters answer
 * from fields, and every persisted setter changes one field and rewrites the whole file at once.
 * List scroll positions are the exception: they live in memory only and are zeroed on each load.
 */
package com.calvitro.entity;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 설정을 Property형태로 파일에 저장.
 * 
 */
public class ContactSetting {
	
	/**
	 * Tab identifiers are strings so they can be stored and compared directly as the FIRST_TAB
	 * property; firstTabNum defaults to "0", which is TAB_CONTACT.
	 */
	public static final String TAB_CONTACT = "0";
	public static final String TAB_GROUP = "1";
	public static final String TAB_COMPANY = "2";
	public static final String TAB_FAVORITES =  "3";
	

	/**
	 * The one file that loadSetting reads, storeSetting overwrites and deleteSettingFile removes.
	 */
	private static final String SET_FILE = "/data/data/com.example.ContactsPlus/ContactsPlus.properties";
	
	/**
	 * Property keys; each is written by storeSetting and read back in loadSetting, so a renamed
	 * key reads as missing in files already on disk and falls back to its default.
	 */
	private static final String FIRST_TAB = 	"FIRST_TAB";
	private static final String FONT_SIZE = 	"FONT_SIZE";
	private static final String FONT_SIZE_INDEX = 	"FONT_SIZE_INDEX";
	private static final String FONT_SIZE_DETAIL = 	"FONT_SIZE_DETAIL";
	private static final String LANGUAGE = 	"LANGUAGE";
	private static final String LOCAL_LANGUAGE = 	"LOCAL_LANGUAGE";
	private static final String COUNTRY = 	"COUNTRY";
	private static final String DISPLAY_ONLY_PHONE = 	"DISPLAY_ONLY_PHONE";
	private static final String SIGN_FIRST = 	"SIGN_FIRST";
	private static final String SORT_LASTNAME = 	"SORT_LASTNAME";
	private static final String DISPLAY_LASTNAME = 	"DISPLAY_LASTNAME";
	
	private static final String CONTACT_INDEX = 	"CONTACT_INDEX";
	private static final String GROUP_INDEX = 	"GROUP_INDEX";
	private static final String COMPANY_INDEX = "COMPANY_INDEX";
	
	private static final String GROUP_COUNT = 	"GROUP_COUNT";
	private static final String COMPANY_COUNT = "COMPANY_COUNT";
	
	private static final String TYPE_LIST = "TYPE_LIST";
	private static final String TYPE_SYMBOL_NUMBER = "TYPE_SYMBOL_NUMBER";
	private static final String SPREAD_SYMBOL = "SPREAD_SYMBOL";
	private static final String SPREAD_NUMBER = "SPREAD_NUMBER";
	private static final String SPREAD_ALPHABET = "SPREAD_ALPHABET";
	
	/**
	 * Color keys hold signed decimal ARGB ints; all five must be present and numeric, because
	 * loadSetting parses them without a null check.
	 */
	private static final String INDEX_BG_COLOR = "INDEX_BG_COLOR";
	private static final String INDEX_COLOR = "INDEX_COLOR";
	private static final String FONT_BG_COLOR = "FONT_BG_COLOR";
	private static final String FONT_COLOR = "FONT_COLOR";
	private static final String TAB_COLOR = "TAB_COLOR";
	public static final String SHARED_PREF_NAME = "com.example.contactsplus";
	/**
	 * Besides being public, SHOW_SEARCH is the property key storeSetting and loadSetting use for
	 * showSearch.
	 */
	public static final String SHOW_SEARCH = "SHOW_SEARCH";
	
	
	/**
	 * Built lazily by instatnce. The Properties object keeps every pair last loaded or set, so
	 * keys in the file that no field maps to are still written back on each store.
	 */
	private static ContactSetting _instance = null;
	private Properties setting = new Properties();
	
	//리스트 포지션값을 저장.
	private int iContactsPosition=0;
	/**
	 * The four list positions are never persisted: storeSetting skips them and loadSetting sets
	 * them back to 0.
	 */
	private int iCompanyPosition=0;
	private int iGroupPosition=0;
	private int iFavoritesPosition=0;
	
	//환경설정
	private boolean showSearch = true;
	/**
	 * Font sizes are kept as strings and turned into numbers only by getIntFontSize,
	 * getIndexFontSize and getDetailFontSize.
	 */
	private String fontSize = "16";
	private String firstTabNum = "0";
	private String strLanguage = "";
	private String strLocalLanguage = "";
	private String strCountry = "";
	private boolean onlyPhone = false;
	private boolean sortLastname = false;
	private boolean displayLastname = false;
	/**
	 * Flags that start true are only turned off by a stored value of exactly "false"; the
	 * false-by-default flags need exactly "true".
	 */
	private boolean contactIndex = true;
	private boolean groupIndex = true;
	private boolean companyIndex = true;
	private boolean groupCount = true;
	private boolean comapnyCount = true;
	private boolean signFirst = false;
	
	//List
	private int typeList = 1;
	private boolean typeSymbolNumber = true;
	private boolean spreadSymbol = true;
	private boolean spreadNumber = true;
	private boolean spreadAlphabet = true;
	
	private String indexFontSize="20";
	
	//색상
	private int indexTitleColor =0xFFFFFFFF;
	private int indexTitleBGColor =0xFF3399CC;

	private int fontColor=0xFFFFFFFF;
	private int fontBGColor=0xFF000000;
	
	private int tabColor=0;
	
	/**
	 * Only reported through getMinFontSize; setFontSize and setIndexFontSize store any string
	 * without checking it.
	 */
	private static final int iMinFontSize=10;
	
	/**
	 * The only String setting loaded with a fallback, so a file without FONT_SIZE_DETAIL keeps
	 * "20" here instead of reading null.
	 */
	private String strDetailFontSize="20";
	
	
	/**
	 * Loading here means the first instatnce call both reads the file and, through the
	 * storeSetting at the end of loadSetting, rewrites it.
	 */
	protected ContactSetting() {
		loadSetting();
		
	}
	
	/**
	 * Returns the one shared instance, building it on first use; later calls skip loading, so
	 * picking up file changes needs a direct loadSetting call.
	 */
	public static ContactSetting instatnce() {
		if (_instance == null) {
			_instance = new ContactSetting();
		}
		return _instance;
	}
	
	//저장하기
	private void storeSetting(){

		// Everything except list positions is written. Properties holds
		// strings only, so booleans become "true"/"false" and colors become signed decimal. For
		// example, 0xFF3399CC is written as -13395508, which Integer.parseInt reads back. A null
		// String field makes setProperty throw NullPointerException, which this catch does not
		// handle, so String setters and checkLanguage must not receive null.
		try {
			setting.setProperty(SHOW_SEARCH, 	""+showSearch);
			setting.setProperty(FONT_SIZE, 		fontSize);
			setting.setProperty(FONT_SIZE_INDEX, indexFontSize);
			setting.setProperty(FONT_SIZE_DETAIL, strDetailFontSize);
			setting.setProperty(FIRST_TAB, 		firstTabNum);
			setting.setProperty(LANGUAGE, 		strLanguage);
			setting.setProperty(DISPLAY_ONLY_PHONE, 	""+onlyPhone);
			setting.setProperty(SORT_LASTNAME, 	""+sortLastname);
			setting.setProperty(DISPLAY_LASTNAME, 	""+displayLastname);

			setting.setProperty(CONTACT_INDEX, 	""+contactIndex);
			setting.setProperty(GROUP_INDEX, 	""+groupIndex);
			setting.setProperty(COMPANY_INDEX, ""+companyIndex);
			setting.setProperty(SIGN_FIRST, 	""+signFirst);
	
			setting.setProperty(LOCAL_LANGUAGE, strLocalLanguage);
			setting.setProperty(COUNTRY, 	strCountry);
			setting.setProperty(GROUP_COUNT, 	""+groupCount);
			setting.setProperty(COMPANY_COUNT, 	""+comapnyCount);

			setting.setProperty(TYPE_LIST, 		""+typeList);
			setting.setProperty(TYPE_SYMBOL_NUMBER, 	""+typeSymbolNumber);
			setting.setProperty(SPREAD_SYMBOL, 	""+spreadSymbol);
			setting.setProperty(SPREAD_NUMBER, 	""+spreadNumber);
			setting.setProperty(SPREAD_ALPHABET, 	""+spreadAlphabet);
				
			setting.setProperty(INDEX_BG_COLOR, ""+indexTitleBGColor );
			setting.setProperty(INDEX_COLOR, ""+indexTitleColor );
			setting.setProperty(FONT_BG_COLOR, ""+fontBGColor );
			setting.setProperty(FONT_COLOR, ""+fontColor );
			setting.setProperty(TAB_COLOR, ""+tabColor );

			setting.store(new FileOutputStream(SET_FILE), null);

		} catch (IOException e) {
			Log.e("ContactPlusSetting", "Exception : file write exception. ",
					e);
		}
		
	}
	
	
	/*
	 * 언어 및 국가 정보 저장
	 */
	public void checkLanguage(String aStrLocalLanguage, String aStrCountry) {
		// Both language fields get the same value, which also replaces any sort type saved with
		// setSortType, since getSortType reads strLanguage.
		this.strLocalLanguage=aStrLocalLanguage;
		//언어를 로컬 언어로 설정.
		this.strLanguage=aStrLocalLanguage;
		this.strCountry = aStrCountry;
		storeSetting();
	}
	
	
	/*
	 * Delete Config File.
	 */
	public void deleteSettingFile(){
		// Only the file is removed; fields keep their values, and the next persisted setter writes
		// a new file from them, while a loadSetting call would first reset the colors in its catch
		// path.
		File setFile = new File(ContactSetting.SET_FILE);
		setFile.delete();
	}
	
	public boolean getCompanyCount() {
		return comapnyCount;
	}

	public boolean getCompanyIndex() {
		return companyIndex;
	}
	
	public int getCompanyPosition() {
		return iCompanyPosition;
	}
	
	public boolean getContactIndex() {
		return contactIndex;
	}
	public int getContactsPosition() {
		return iContactsPosition;
	}
	public String getCountry() {
		return strCountry;
	}
	
	public int getDetailFontSize() {
		// Any parse failure, including null or text such as "20sp", gives 20; "18" gives 18.
		int iDetailFontSize=20;
		try {
			iDetailFontSize = Integer.parseInt(strDetailFontSize);
		} catch (Exception e) {
			iDetailFontSize=20;
		} 
		return iDetailFontSize;
	}
	
	public boolean getDisplayLastname(){
		return displayLastname;
	}
	public int getFavoritesPosition() {
		return iFavoritesPosition;
	}	
	
	public String getFirstTab() {
		return firstTabNum;
	}
	
	public int getFontBGColor() {
		return fontBGColor;
	}
	
	public int getFontColor() {
		return fontColor;
	}
	
	public String getFontSize() {
		return fontSize;
	}
	
	public boolean getGroupCount() {
		return groupCount;
	}
	public boolean getGroupIndex() {
		return groupIndex;
	}
	public int getGroupPosition() {
		return iGroupPosition;
	}
	public int getIndexFontSize() {
		// Same scheme as getDetailFontSize: numeric text is parsed, anything else returns 20.
		int iIndexFontSize=20;
		try {
			iIndexFontSize = Integer.parseInt(indexFontSize);
		} catch (Exception e) {
			iIndexFontSize=20;
		} 
		return iIndexFontSize;
	}
	public int getIndexTitleBGColor(){
		return indexTitleBGColor;
	}
	public int getIndexTitleColor() {
		return indexTitleColor;
	}
	
	public int getIntFontSize() {
		// fontSize starts as "16", so 20 only comes back when the stored text is not a number, for
		// example "abc".
		int iFontSize=20;
		try {
			iFontSize = Integer.parseInt(fontSize);
		} catch (Exception e) {
			iFontSize=20;
		} 
		return iFontSize;
	}
	
	
	public String getLanguage() {
		return strLanguage;
	}

	public String getLocalLanguage() {
		return strLocalLanguage;
	}	
	public int getMinFontSize() {
		return iMinFontSize;
	}
	
	public boolean getOnlyPhone() {
		return this.onlyPhone;
	}
	
	public boolean getShowSearch() {
		return this.showSearch;
	}
	
	public boolean getSignFist(){
		return signFirst;
	}
	
	public boolean getSortLastname(){
		return this.sortLastname;
	}
	
	/**
	 * Sort type and language share strLanguage, so setSortType and setLanguage overwrite each
	 * other.
	 */
	public String getSortType(){
		return strLanguage;
	}
	public boolean getSpreadAlphabet() {
		return spreadAlphabet;
	}
	
	public boolean getSpreadNumber() {
		return spreadNumber;
	}
	
	public boolean getSpreadSymbol() {
		return spreadSymbol;
	}
	public int getTabColor() {
		return tabColor;
	}
	
	public int getTypeList() {
		return typeList;
	}
	
	public boolean getTypeSymbolNumber() {
		return typeSymbolNumber;
	}
	
	
	
	//초기화
	public void loadSetting() {
		try {
			// Positions are cleared before the file is opened, so they are zero even when the read
			// fails.
			iContactsPosition=0;
			iCompanyPosition=0;
			iGroupPosition=0;
			iFavoritesPosition=0;
			
			// A missing file throws here and jumps straight to the catch, leaving every other
			// field at its current value.
			setting.load(new FileInputStream(SET_FILE));
			// getProperty returns null for absent keys; the checks further down replace such
			// nulls, but only if nothing throws before them.
			fontSize = setting.getProperty(FONT_SIZE);
			indexFontSize = setting.getProperty(FONT_SIZE_INDEX);
			strDetailFontSize = setting.getProperty(FONT_SIZE_DETAIL, strDetailFontSize);
			firstTabNum = setting.getProperty(FIRST_TAB);
			strLanguage = setting.getProperty(LANGUAGE);
			strLocalLanguage = setting.getProperty(LOCAL_LANGUAGE);
			strCountry = setting.getProperty(COUNTRY);
			// Booleans are reset to their defaults before the stored text is examined, so a key
			// that is absent or holds any other word keeps the default.
			showSearch = true;
			onlyPhone = false;
			sortLastname = false;
			displayLastname = false;
			contactIndex =true;
			groupIndex =true;
			companyIndex = true;
			groupCount=true;
			comapnyCount =true;
			signFirst = false;
			
			// Integer.parseInt throws NumberFormatException on null or non-numeric text, so one
			// missing color key sends control to the catch; the flag, typeList and default checks
			// below are then skipped, leaving the booleans at the defaults just set.
			indexTitleBGColor = Integer.parseInt(setting.getProperty(INDEX_BG_COLOR));
			indexTitleColor = Integer.parseInt(setting.getProperty(INDEX_COLOR));
			fontBGColor = Integer.parseInt(setting.getProperty(FONT_BG_COLOR));
			fontColor = Integer.parseInt(setting.getProperty(FONT_COLOR));
			tabColor = Integer.parseInt(setting.getProperty(TAB_COLOR));
			
			
			// 기본값 입력
			if (setting.getProperty(FIRST_TAB) == null)
				firstTabNum = TAB_CONTACT; 
			if (setting.getProperty(FONT_SIZE) == null)
				fontSize = "16"; 
			// On this path a missing index size becomes "16", while the catch below and the field
			// initializer use "20".
			if (setting.getProperty(FONT_SIZE_INDEX) == null)
				indexFontSize = "16"; 
			if (setting.getProperty(LANGUAGE) == null)
				strLanguage = ""; 
			if (setting.getProperty(LOCAL_LANGUAGE) == null)
				strLocalLanguage = ""; 
			if (setting.getProperty(COUNTRY) == null)
				strCountry = ""; 
			// Matching is exact and case-sensitive: "False" or "0" changes nothing, and only
			// "false" turns showSearch off.
			if ( setting.getProperty(SHOW_SEARCH) != null && "false".equals(setting.getProperty(SHOW_SEARCH)))
				showSearch = false;
			if ( setting.getProperty(DISPLAY_ONLY_PHONE) != null && "true".equals(setting.getProperty(DISPLAY_ONLY_PHONE)))
				onlyPhone = true;
			if ( setting.getProperty(SORT_LASTNAME) != null && "true".equals(setting.getProperty(SORT_LASTNAME)))
				sortLastname = true;
			if ( setting.getProperty(DISPLAY_LASTNAME) != null && "true".equals(setting.getProperty(DISPLAY_LASTNAME)))
				displayLastname = true;
			if ( setting.getProperty(CONTACT_INDEX) != null && "false".equals(setting.getProperty(CONTACT_INDEX)))
				contactIndex = false;
			if (setting.getProperty(GROUP_INDEX) != null && "false".equals(setting.getProperty(GROUP_INDEX)))
				groupIndex = false;
			if (setting.getProperty(COMPANY_INDEX) != null &&"false".equals(setting.getProperty(COMPANY_INDEX)))
				companyIndex = false;
			if (setting.getProperty(GROUP_COUNT) != null && "false".equals(setting.getProperty(GROUP_COUNT)))
				groupCount = false;
			if (setting.getProperty(COMPANY_COUNT) != null && "false".equals(setting.getProperty(COMPANY_COUNT)))
				comapnyCount = false;
			// A non-numeric TYPE_LIST throws here and lands in the catch with typeList left at its
			// previous value.
			if (setting.getProperty(TYPE_LIST) != null)
				typeList =Integer.parseInt(setting.getProperty(TYPE_LIST));
			if (setting.getProperty(TYPE_SYMBOL_NUMBER) != null &&"false".equals(setting.getProperty(TYPE_SYMBOL_NUMBER)))
				typeSymbolNumber = false;
			if (setting.getProperty(SPREAD_SYMBOL) != null && "false".equals(setting.getProperty(SPREAD_SYMBOL)))
				spreadSymbol = false;
			if (setting.getProperty(SPREAD_NUMBER) != null && "false".equals(setting.getProperty(SPREAD_NUMBER)))
				spreadNumber = false;
			if (setting.getProperty(SPREAD_ALPHABET) != null && "false".equals(setting.getProperty(SPREAD_ALPHABET)))
				spreadAlphabet = false;
			if (setting.getProperty(SIGN_FIRST) != null && "true".equals(setting.getProperty(SIGN_FIRST)))
				signFirst = true;

		} catch (Exception e) {
			//필요한 프라퍼티 정보가 없는 경우 기본값으로 복구.
			
			Log.e("ContatckPlus", "[ContactsPlusSetting] Property file have some problem. Restroing",e );
			
			// Only null Strings are replaced: a missing file leaves earlier values intact, and
			// nulls appear only when the file loaded without a key and a later step threw, e.g. no
			// FONT_SIZE and no INDEX_BG_COLOR.
			if (fontSize== null)
				fontSize = "16"; 
			if (indexFontSize == null)
				indexFontSize= "20"; 
			if (firstTabNum == null)
				firstTabNum = TAB_CONTACT; 
			if (strLanguage == null)
				strLanguage = ""; 
			if (strLocalLanguage == null)
				strLocalLanguage = ""; 
			if (strCountry == null)
				strCountry = ""; 

			// Colors are reset unconditionally, since the exception may have struck after some
			// were parsed and before others.
			indexTitleColor =0xFFFFFFFF;
			indexTitleBGColor =0xFF3399CC;
			fontColor=0xFFFFFFFF;
			fontBGColor=0xFF000000;
			tabColor=0;

			
			// These calls bring the Properties object in line with the fields; storeSetting below
			// sets the same keys again before writing.
			setting.setProperty(FONT_SIZE, fontSize );
			setting.setProperty(FONT_SIZE_INDEX, indexFontSize );
			setting.setProperty(FIRST_TAB, firstTabNum);
			setting.setProperty(LANGUAGE, strLanguage);
			setting.setProperty(SHOW_SEARCH, ""+showSearch);
			setting.setProperty(DISPLAY_ONLY_PHONE, ""+ onlyPhone);
			
			setting.setProperty(SORT_LASTNAME, ""+sortLastname);
			setting.setProperty(DISPLAY_LASTNAME, ""+displayLastname);
			
			setting.setProperty(CONTACT_INDEX, ""+contactIndex);
			setting.setProperty(GROUP_INDEX, ""+groupIndex);
			setting.setProperty(COMPANY_INDEX, ""+companyIndex);
			
			setting.setProperty(GROUP_COUNT, ""+groupCount);
			setting.setProperty(COMPANY_COUNT, ""+comapnyCount);
			
			setting.setProperty(SIGN_FIRST, ""+signFirst);
			
			setting.setProperty(LOCAL_LANGUAGE, strLocalLanguage);
			setting.setProperty(COUNTRY, strCountry);

			setting.setProperty(TYPE_LIST, ""+typeList);
			setting.setProperty(TYPE_SYMBOL_NUMBER, ""+typeSymbolNumber);
			setting.setProperty(SPREAD_SYMBOL, ""+spreadSymbol);
			setting.setProperty(SPREAD_NUMBER, ""+spreadNumber);
			setting.setProperty(SPREAD_ALPHABET, ""+spreadAlphabet);
			
			setting.setProperty(INDEX_BG_COLOR, ""+indexTitleBGColor );
			setting.setProperty(INDEX_COLOR, ""+indexTitleColor );
			setting.setProperty(FONT_BG_COLOR, ""+fontBGColor );
			setting.setProperty(FONT_COLOR, ""+fontColor );
			
			setting.setProperty(TAB_COLOR, ""+tabColor );
			
			
		}
		
		// Runs on both paths, so every load rewrites the file with a full key set, adding keys an
		// older or damaged file lacked.
		storeSetting();

	}

	
	private void upgradeSetting() {
	
	}
	
	
	/**
	 * Each persisted setter updates one field and rewrites the whole file at once; a write failure
	 * is only logged, so the new value stays in memory.
	 */
	public void setCompanyCount(boolean bool) {
		comapnyCount =bool; 
		storeSetting();
	}
	
	public void setCompanyIndex(boolean bool) {
		companyIndex =bool; 
		storeSetting();
	}
	
	/**
	 * No file write here; the value lasts until the next loadSetting resets it to 0.
	 */
	public void setCompanyPosition(int i) {
		iCompanyPosition=i;
	}
	
	public void setContactIndex(boolean bool) {
		contactIndex =bool; 
		storeSetting();
	}
	
	public void setContactsPosition(int i) {
		iContactsPosition=i;
	}
	
	public void setCountry(String c) {
		strCountry = c;
		storeSetting();
	}
	
	
	/**
	 * The text is stored as given; getDetailFontSize turns anything non-numeric into 20 when read.
	 */
	public void setDetailFontSize(String str) {
		strDetailFontSize = str;
		storeSetting();
	}
	
	public void setDisplayLastname(boolean bDisplayLastname)
	{
		this.displayLastname = bDisplayLastname;
		storeSetting();
	}
	
	public void setFavoritesPosition(int i) {
		iFavoritesPosition=i;
	}	

	/**
	 * Any string is stored as given; loadSetting substitutes TAB_CONTACT only when the key is
	 * absent.
	 */
	public void setFirstTab(String str) {
		firstTabNum = str; 
		storeSetting();
	}
	
	public void setFontBGColor(int i) {
		this.fontBGColor= i; storeSetting();
	}
	
	public void setFontColor(int i) {
		this.fontColor= i; storeSetting();
	}
	
	/**
	 * Stored as text; getIntFontSize falls back to 20 if it is not a number.
	 */
	public void setFontSize(String str) {
		fontSize = str; storeSetting();
	}
	
	
	public void setGroupCount(boolean bool) {
		groupCount =bool; 
		storeSetting();
	}
	
	public void setGroupIndex(boolean bool) {
		groupIndex =bool; 
		storeSetting();
	}
	public void setGroupPosition(int i) {
		iGroupPosition=i;
	}
	
	public void setIndexFontSize(String str) {
		indexFontSize = str; storeSetting();
	}
	public void setIndexTitleBGColor(int i){
		this.indexTitleBGColor= i; storeSetting();
	}
	public void setIndexTitleColor(int i) {
		this.indexTitleColor= i; storeSetting();
	}
	
	public void setLanguage(String str) {
		strLanguage= str; storeSetting();
	}
	/**
	 * Unlike checkLanguage, this leaves strLanguage, and so the sort type, unchanged.
	 */
	public void setLocalLanguage(String str) {
		strLocalLanguage= str; storeSetting();
	}
	
	public void setOnlyPhone(boolean bOnlyPhone)
	{
		this.onlyPhone = bOnlyPhone;
		storeSetting();
	}	
	public void setShowSearch(boolean aShowSearch) {
		this.showSearch = aShowSearch;
		storeSetting();
	}
	
	public void setSignFirst(boolean bool) {
		signFirst = bool; storeSetting();
	}
	
	public void setSortLastname(boolean bSortLastname) {
		sortLastname = bSortLastname;
		storeSetting();
	}
	
	public void setSortType(String str) {
		strLanguage= str; storeSetting();
	}
	
	
	public void setSpreadAlphabet(boolean bool) {
		spreadAlphabet = bool; storeSetting();
	}
	public void setSpreadNumber(boolean bool) {
		spreadNumber = bool; storeSetting();
	}
	public void setSpreadSymbol(boolean bool) {
		spreadSymbol = bool; storeSetting();
	}
	
	public void setTabColor(int i) {
		this.tabColor= i; storeSetting();
	}
	
	/**
	 * Written as decimal text; a value that later fails Integer.parseInt in loadSetting triggers
	 * its catch path.
	 */
	public void setTypeList(int i) {
		this.typeList= i; storeSetting();
	}
	
	public void setTypeSymbolNumber(boolean bool) {
		typeSymbolNumber = bool; storeSetting();
	}
	
}
