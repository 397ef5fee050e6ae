/*
 * getWorkspace rebuilds the path on each call; initWorkspace creates the folder and its parents
 * and does nothing if it exists.
 */
package com.ss.videoreverse.Utils;

import android.os.Environment;

import java.io.File;

public class Utils {

	/**
	 * The app's workspace folder on external storage, where reversed videos and their thumbnails go.
	 */
	public static String getWorkspace()
	{
		return new File(Environment.getExternalStorageDirectory(), "VideoReverse").getPath();
	}

	public static void initWorkspace()
	{
		new File(getWorkspace()).mkdirs();
	}
}
