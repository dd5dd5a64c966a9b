/*
 * Holds the current user and location in static fields. These are backed by the zensalor_prefence
 * SharedPreferences and a serialized user file in the app's private files directory. The user is
 * loaded lazily from that file by getCacheUser and written through by setCacheUser. The location
 * is loaded lazily from saved latitude and longitude strings and replaced by setUserLocation,
 * which also updates the in-memory user. The login token and uid are kept in preferences, apart
 * from the serialized user. Other helpers clear the image, file and token caches.
 */
package com.calvitro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvitro.entity.YUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class YCache {

	/**
	 * Read by getCacheUser and written by setCacheUser through openFileInput and openFileOutput.
	 */
	private static final String USER_FILE_NAME = "zensalor_local_user";

	/**
	 * Null until the first load or set. cleanUserInfo resets it to null without touching the file,
	 * so the next getCacheUser reads the last saved user back.
	 */
	private static YUser userCacheInMemory;
	private static Location location;

	/* 缓存用户信息 */
	public static void cacheUserInfo(Context context, String token, YUser user) {
		SharedPreferences.Editor editor = context.getSharedPreferences("zensalor_prefence",
				Context.MODE_PRIVATE).edit();
		editor.putString("login_token_3", token);
		editor.putString("zensalor_uid", user.getUid());
		// commit() writes synchronously, so the token and uid are stored before this method
		// returns.
		editor.commit();
	}

	/* 清理缓存 */
	public static void cleanCache(Context context) {
		// 清图片缓存
		ImageLoader.getInstance().clearMemoryCache();
		// Clears both the memory and the disk caches of the shared ImageLoader instance.
		ImageLoader.getInstance().clearDiscCache();
	}

	public static void cleanFileCache(Context context) {
		// 删除/data/data/packagename/files下的所有文件
		File dir = context.getFilesDir();
		FileUtils.deleteAllFilesOfDir(dir, false);

		// 删除/data/data/packagename/cache下的所有文件
		File dir2 = context.getCacheDir();
		FileUtils.deleteAllFilesOfDir(dir2, false);
	}

	public static void cleanToken(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("zensalor_prefence",
				Context.MODE_PRIVATE).edit();
		editor.remove("login_token_3");
		editor.commit();
	}

	/* 清理用户信息 */
	public static void cleanUserInfo(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("zensalor_prefence",
				Context.MODE_PRIVATE).edit();
		editor.remove("login_token_3");
		editor.remove("zensalor_uid");
		editor.commit();
		userCacheInMemory = null;
	}

	/* 取缓存的用户信息，请勿修改 */
	public static YUser getCacheUser(Context context) {
		// Any read failure, such as a missing file or unreadable data, stores a new empty YUser
		// instead of null, so only a file holding a null object leads to the exception below.
		if (userCacheInMemory == null) {
			try {
				FileInputStream fis = context.openFileInput(USER_FILE_NAME);
				ObjectInputStream ois = new ObjectInputStream(fis);
				Serializable serializable = (Serializable) ois.readObject();
				ois.close();
				if (serializable != null) {
					userCacheInMemory = (YUser) serializable;
				}
			} catch (Exception e) {
				e.printStackTrace();
				userCacheInMemory = new YUser();
			}
		}
		if (userCacheInMemory == null) {
			throw new NullPointerException("You must set local user first!!!");
		}
		return userCacheInMemory;
	}

	/* 取缓存的用户信息，安全，如果未设置过数据则返回null */
	public static YUser getCacheUserSafe(Context context) {
		// Swallows any exception from getCacheUser and returns null instead.
		YUser user = null;
		try {
			user = getCacheUser(context);
		} catch (Exception e) {
		}
		return user;
	}

	public static File getCrashLogFile(Context context) throws IOException {
		File cacheDir = context.getCacheDir();
		// The log file sits at cacheDir/log and is created empty if absent; an IOException from
		// createNewFile propagates to the caller.
		File crashFile = new File(cacheDir.getPath() + "/log");
		if (!crashFile.exists()) {
			crashFile.createNewFile();
		}
		return crashFile;
	}

	/* 获取最新的用户位置信息 */
	public static Location getUserLocation(Context context) {
		// Only the first call reads preferences, with "0" as the default, so with nothing saved
		// the location is 0,0. Later calls return the same object until setUserLocation replaces
		// it.
		if (location == null) {
			location = new Location("local");
			SharedPreferences settings = context.getSharedPreferences(
					"zensalor_prefence", Context.MODE_PRIVATE);
			String latiString = settings.getString(
					"latitude_string", "0");
			String longString = settings.getString(
					"longitude_string", "0");
			location.setLatitude(Double.valueOf(latiString));
			location.setLongitude(Double.valueOf(longString));
		}
		return location;
	}

	/* 是否有本地的城市信息 */
	public static boolean hasLocalCityInfo(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"zensalor_prefence", Context.MODE_PRIVATE);
		// True only when both ids were saved by one of the setLocalCity methods.
		if (settings.contains("zensalor_province_id")
				&& settings.contains("zensalor_city_id")) {
			return true;
		}
		return false;
	}

	/* 设置缓存的用户信息 */
	public static synchronized void setCacheUser(Context context, YUser user) {
		// Null is rejected before memory is touched. Memory is updated before the file write, so a
		// failed write is only printed and the new user stays in memory.
		if (user == null) {
			throw new NullPointerException("User is null!");
		}
		userCacheInMemory = user;

		try {
			FileOutputStream fos = context.openFileOutput(USER_FILE_NAME,
					Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(user);
			oos.flush();
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 设置取缓存的城市信息 */
	public static void setLocalCity(Context context, int province_id, int city_id) {
		SharedPreferences.Editor editor = context.getSharedPreferences("zensalor_prefence",
				Context.MODE_PRIVATE).edit();
		editor.putInt("zensalor_province_id", province_id);
		editor.putInt("zensalor_city_id", city_id);
		editor.commit();
	}

	/* 设置取缓存的城市信息,已废弃,请使用另一个setLocalCity(context,int,int) */
	@Deprecated
	public static void setLocalCity(Context context, String province,
			int province_id, String city, int city_id) {
		// Besides the ids, this overload also stores the province and city names under their own
		// keys.
		SharedPreferences.Editor editor = context.getSharedPreferences("zensalor_prefence",
				Context.MODE_PRIVATE).edit();
		editor.putString("province", province);
		editor.putString("zensalor_city", city);
		editor.putInt("zensalor_province_id", province_id);
		editor.putInt("zensalor_city_id", city_id);
		editor.commit();
	}

	/* 设置地理位置信息，注意，请不要直接修改缓存中的位置信息而需用此方法修改 */
	public static void setUserLocation(Context context, Location location) {
		// The in-memory user gets the new coordinates and recomputes its distance only if it is
		// already loaded; the file copy is not rewritten here.
		if (userCacheInMemory != null) {
			userCacheInMemory.setLatitude(location.getLatitude());
			userCacheInMemory.setLongitude(location.getLongitude());
			userCacheInMemory.updateDistance(context);
		}

		// Stores the caller's object itself, so later changes to it show up in getUserLocation.
		YCache.location = location;
		// 保存坐标信息
		SharedPreferences settings = context.getSharedPreferences(
				"zensalor_prefence", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Saved as strings that getUserLocation parses back with Double.valueOf.
		editor.putString("latitude_string",
				String.valueOf(location.getLatitude()));
		editor.putString("longitude_string",
				String.valueOf(location.getLongitude()));
		editor.commit();
	}
}
