/*
 * Codes selecting the command that ProcessVideo builds; MainFragment runs 4, then 5, then 3 to
 * reverse a video.
 */
package com.ss.videoreverse.Utils;

/**
 * The command types that MainActivity.ProcessVideo runs.
 */
public class ComType {
	public static final int TYPE_CROP		= 0;
	public static final int TYPE_RESIZE		= 1;
	public static final int TYPE_TRIM		= 2;
	public static final int TYPE_THUMB		= 3;
	public static final int TYPE_REVERSE0	= 4;
	public static final int TYPE_REVERSE1	= 5;
}
