/*
 * Plain row filled by refreshList; strDuration stays empty when the duration can't be read.
 */
package com.ss.videoreverse.Utils;

/**
 * One row of the gallery: a video file with its date, duration and thumbnail path.
 */
public class ContentInfo {
	public String	strPath;
	public String	strDate;
	public String	strDuration;
	public String	strThumb;
}
