package com.calvitro.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;

import java.util.Calendar;

public class TypeUtils {
	
	//区分xiaofei方式
	public static int PeripheryXiaofeiIcon(int xiaofeiType){
		// Types 1 to 6 map to drawables. Anything else gives -1.
		switch (xiaofeiType) {
		case 1:
			return 2130838072;

		case 2:
			return 2130838012;

		case 3:
			return 2130838050;

		case 4:
			return 2130838110;
			
		case 5:
			return 2130838024;
			
		case 6:
			return 2130838004;

		default:
			break;
		}
		return -1;
	}

	public static String bloodType(Context context, int type) {
		return convert(context, 2131296280, type);
	}
	
	public static String car(Context context, int type) {
		return convert(context, 2131296276, type);
	}
	
	/**
	 * Both codes are 1-based. If either is 0, the result is "", and negative codes clamp to the
	 * first entry.
	 */
	public static String city(Context context, int cityCode, int areaCode) {
		if (cityCode != 0 && areaCode != 0) {
			int cityIndex = cityCode - 1;
			if (cityIndex < 0) {
				cityIndex = 0;
			}
			Resources res = context.getResources();
			// The city entry holds the name of another array resource. getIdentifier returns 0 if
			// no such name exists, and that id cannot be read.
			int cityResID = res.getIdentifier(
					res.getStringArray(2131296296)[cityIndex], "array",
					context.getPackageName());
			
			int areaIndex = areaCode - 1;
			if (areaIndex < 0) {
				areaIndex = 0;
			}
			
			return convert(context, cityResID, areaIndex);
		}
		return "";
	}
	
	/**
	 * Returns the city's array resource id, or -1 for code 0.
	 */
	public static int citys(Context context, int cityCode) {
		if (cityCode == 0) {
			return -1;
		} else {
			int cityIndex = cityCode - 1;
			if (cityIndex < 0) {
				cityIndex = 0;
			}
			Resources res = context.getResources();
			int cityResID = res.getIdentifier(
					res.getStringArray(2131296296)[cityIndex], "array",
					context.getPackageName());

			return cityResID;
		}
	}
	
	public static int clubTypeIcon(int type){
		switch (type) {
		case 1:
			return 2130838012;
		case 2:
			return 2130838050;
		case 3:
			return 2130838072;
		case 4:
			return 2130838051;
		}
		return -1;
	}
	
	/**
	 * Entry m is the first day of month m (zero-based) that falls under sign index m.
	 */
	public static final int[] constellationEdgeDay={20,19,21,21,21,22,23,23,23,23,22,22};
	/**自动计算星座**/
	public static String constellation(Context context, long timestamp) {
		if (timestamp == 0) {
			return "";
		}
		String[] constellationArr = context.getResources().getStringArray(2131296272);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		int month =cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		int index=month;
		// Before the month's edge day the date belongs to the previous sign. Feb 10 gives 0, and
		// Jan 5 gives -1, which wraps to entry 11.
		if (day<constellationEdgeDay[index]) {
			index=index-1;
		}
		return index>=0?constellationArr[index]:constellationArr[11];
	}
	
	public static String consumptionView(Context context, int type) {
		return convert(context, 2131296278, type);
	}

	/**总方法**/
	private static String convert(Context context, int resId, int type) {
		Resources res = context.getResources();
		String[] ar = res.getStringArray(resId);
		// Indexes are 0-based, and out-of-range values throw instead of returning null.
		if (type < 0 || type >= ar.length) {
			throw new ArrayIndexOutOfBoundsException(type);
		}
		return ar[type];
	}
	
	public static String educationalBackground(Context context, int type) {
		return convert(context, 2131296266, type);
	}
	
	public static String family(Context context, int type) {
		return convert(context, 2131296274, type);
	}
	
	public static String gender(Context context, int type) {
		return convert(context, 2131296270, type);
	}
	
	public static String house(Context context, int type) {
		return convert(context, 2131296277, type);
	}
	
	public static String maritalStatus(Context context, int type) {
		return convert(context, 2131296281, type);
	}
	
	public static String peripheryType(Context context, int type) {
		return convert(context, 2131296288, type);
	}
	
	public static String pet(Context context, int type) {
		return convert(context, 2131296275, type);
	}
	
	public static String profession(Context context, int type) {
		return convert(context, 2131296282, type);
	}
	
	public static String province(Context context, int type) {
		// Province codes are 1-based, and 0 or negative codes map to the first entry.
		type = type - 1;
		if (type < 0) {
			type = 0;
		}
		return convert(context, 2131296295, type);
	}
	
	public static String salary(Context context, int type) {
		return convert(context, 2131296279, type);
	}

	/**根据id类型显示服务器**/
	public static String server(Context context, int server_id) {
	    return convert(context, 2131296260, server_id);
	}
	
	public static String[] tags(Context context, int[] ints) {
		String[] returnArray = new String[ints.length];
		Resources res = context.getResources();
		String[] tags = res.getStringArray(2131296334);
		int[] tag_ids = res.getIntArray(2131296333);
		SparseArray<String> array = new SparseArray<String>();
		// The two arrays are paired by position. A repeated id keeps its last name, and ids not
		// listed come back as null.
		for (int i = 0; i < tag_ids.length; i++) {
			array.put(tag_ids[i], tags[i]);
		}
		for (int i = 0; i < ints.length; i++) {
			returnArray[i] = array.get(ints[i]);
		}
		return returnArray;
	}
	
	/** 上传头像确定时发生了什么 **/
	public static String uploadAvatarState(Context context, int type){
		return convert(context, 2131296265, type);
	}
}
