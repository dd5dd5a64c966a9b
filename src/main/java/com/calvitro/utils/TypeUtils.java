/*
 * Maps integer codes from profile and venue data to drawable ids or to strings in array resources.
 * Most string lookups go through convert, which indexes an array resource directly and throws
 * ArrayIndexOutOfBoundsException for a code outside the array. province, city and citys treat
 * codes as 1-based and clamp anything lower to index 0. city resolves a second array by name: the
 * chosen entry of the citys array names another array resource, found with getIdentifier.
 * constellation derives a sign from the month and day, and tags maps ids through paired name and
 * value arrays.
 */
package com.calvitro.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;

import com.calvitro.R;
import com.calvitro.entity.Club;

import java.util.Calendar;

public class TypeUtils {
	
	//区分xiaofei方式
	public static int PeripheryXiaofeiIcon(int xiaofeiType){
		// Codes 1 to 6 each map to an icon; any other code falls through and returns -1.
		switch (xiaofeiType) {
		case 1:
			return R.drawable.type_icon_nightclub;

		case 2:
			return R.drawable.type_icon_bar;

		case 3:
			return R.drawable.type_icon_ktv;

		case 4:
			return R.drawable.type_icon_talk;
			
		case 5:
			return R.drawable.type_icon_adaption;
			
		case 6:
			return R.drawable.type_icon_catch;

		default:
			break;
		}
		return -1;
	}

	public static String bloodType(Context context, int type) {
		return convert(context, R.array.blood, type);
	}
	
	public static String car(Context context, int type) {
		return convert(context, R.array.car, type);
	}
	
	public static String city(Context context, int cityCode, int areaCode) {
		// If either code is 0, the method returns "" without reading resources. Codes are 1-based,
		// so cityCode 3 reads entry 2, and a negative code clamps to entry 0.
		if (cityCode != 0 && areaCode != 0) {
			int cityIndex = cityCode - 1;
			if (cityIndex < 0) {
				cityIndex = 0;
			}
			Resources res = context.getResources();
			// The entry's text is used as a resource name; getIdentifier returns 0 if no array of
			// that name exists.
			int cityResID = res.getIdentifier(
					res.getStringArray(R.array.citys)[cityIndex], "array",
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
	 * Returns the id of the array that holds the city's areas, or -1 for code 0.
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
					res.getStringArray(R.array.citys)[cityIndex], "array",
					context.getPackageName());

			return cityResID;
		}
	}
	
	/**
	 * Unlisted types return -1, so callers must check before using the result as a drawable.
	 */
	public static int clubTypeIcon(int type){
		switch (type) {
		case Club.TYPE_BAR:
			return R.drawable.type_icon_bar;
		case Club.TYPE_KTV:
			return R.drawable.type_icon_ktv;
		case Club.TYPE_NIGHT_CLUB:
			return R.drawable.type_icon_nightclub;
		case Club.TYPE_ELSE:
			return R.drawable.type_icon_else;
		}
		return -1;
	}
	
	/**
	 * Entry m is the first day of month m (0-based, as in Calendar.MONTH) that belongs to sign m
	 * of the constellation array.
	 */
	public static final int[] constellationEdgeDay={20,19,21,21,21,22,23,23,23,23,22,22};
	/**自动计算星座**/
	public static String constellation(Context context, long timestamp) {
		// 0 is treated as "no birthday" and returns "".
		if (timestamp == 0) {
			return "";
		}
		String[] constellationArr = context.getResources().getStringArray(R.array.constellation);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		int month =cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		int index=month;
		// Days before the edge belong to the previous sign. For example, 10 January gives month 0;
		// 10 is below 20, so the index becomes -1 and wraps to entry 11. 25 March gives index 2.
		if (day<constellationEdgeDay[index]) {
			index=index-1;
		}
		return index>=0?constellationArr[index]:constellationArr[11];
	}
	
	public static String consumptionView(Context context, int type) {
		return convert(context, R.array.consumptionView, type);
	}

	/**总方法**/
	private static String convert(Context context, int resId, int type) {
		Resources res = context.getResources();
		String[] ar = res.getStringArray(resId);
		// The bad code itself is the exception's message; no default string is returned.
		if (type < 0 || type >= ar.length) {
			throw new ArrayIndexOutOfBoundsException(type);
		}
		return ar[type];
	}
	
	public static String educationalBackground(Context context, int type) {
		return convert(context, R.array.educational, type);
	}
	
	public static String family(Context context, int type) {
		return convert(context, R.array.family, type);
	}
	
	public static String gender(Context context, int type) {
		return convert(context, R.array.gender, type);
	}
	
	public static String house(Context context, int type) {
		return convert(context, R.array.house_type, type);
	}
	
	public static String maritalStatus(Context context, int type) {
		return convert(context, R.array.marital, type);
	}
	
	public static String peripheryType(Context context, int type) {
		return convert(context, R.array.periphery_type, type);
	}
	
	public static String pet(Context context, int type) {
		return convert(context, R.array.pet, type);
	}
	
	public static String profession(Context context, int type) {
		return convert(context, R.array.profession, type);
	}
	
	public static String province(Context context, int type) {
		// Province codes are 1-based: 1 reads entry 0, and 0 or a negative code also clamps to
		// entry 0.
		type = type - 1;
		if (type < 0) {
			type = 0;
		}
		return convert(context, R.array.provinces, type);
	}
	
	public static String salary(Context context, int type) {
		return convert(context, R.array.salary, type);
	}

	/**根据id类型显示服务器**/
	public static String server(Context context, int server_id) {
	    return convert(context, R.array.club_server, server_id);
	}
	
	public static String[] tags(Context context, int[] ints) {
		String[] returnArray = new String[ints.length];
		Resources res = context.getResources();
		String[] tags = res.getStringArray(R.array.tag_names);
		int[] tag_ids = res.getIntArray(R.array.tag_values);
		SparseArray<String> array = new SparseArray<String>();
		// tag_values and tag_names are paired by index; if an id repeats, the later name wins.
		for (int i = 0; i < tag_ids.length; i++) {
			array.put(tag_ids[i], tags[i]);
		}
		for (int i = 0; i < ints.length; i++) {
			// The result has the same length as the input, and an id with no entry yields null in
			// its slot.
			returnArray[i] = array.get(ints[i]);
		}
		return returnArray;
	}
	
	/** 上传头像确定时发生了什么 **/
	public static String uploadAvatarState(Context context, int type){
		return convert(context, R.array.upload_avatar_state, type);
	}
}
