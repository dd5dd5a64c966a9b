package com.calvitro;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loader every adapter uses and keeps the app-wide counters
 * the screens use to clear the image caches now and then, and the chat-room state.
 */
public class YApplication extends Application {

	/** Image loads after which the memory cache is cleared. */
	private static final int IMAGE_MAX = 30;
	/** Memory-cache clears after which the disc cache is cleared. */
	private static final int SD_IMAGE_MAX = 10;
	/** Large-image loads after which the memory cache is cleared. */
	private static final int BIG_IMAGE_MAX = 5;

	private static int imagelimit;
	private static int sdimage;
	private static int bigimagelimit;
	/** 1 while a chat room is open, else 0. */
	private static int state;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static int getimagelimit() {
		return imagelimit;
	}

	public static void setimagelimit(int limit) {
		imagelimit = limit;
	}

	public static int getimagemax() {
		return IMAGE_MAX;
	}

	public static int getsdimage() {
		return sdimage;
	}

	public static void setsdimage(int count) {
		sdimage = count;
	}

	public static int getsdimagemax() {
		return SD_IMAGE_MAX;
	}

	public static int getbigimagelimit() {
		return bigimagelimit;
	}

	public static void setbigimagelimit(int limit) {
		bigimagelimit = limit;
	}

	public static int getbigimagemax() {
		return BIG_IMAGE_MAX;
	}

	public static int getState() {
		return state;
	}

	public static void setState(int s) {
		state = s;
	}
}
