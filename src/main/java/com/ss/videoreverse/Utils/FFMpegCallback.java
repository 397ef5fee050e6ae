/*
 * MainFragment implements it to chain commands; the tests implement it to wait for them.
 */
package com.ss.videoreverse.Utils;

/**
 * Told on the UI thread when a command of MainActivity.ProcessVideo has finished.
 */
public interface FFMpegCallback {
	void FFMpegCompleted(String strID, String strStatus);
}
