/*
 * init is empty here; the real StartApp SDK starts its ad service with the app ID.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp ad service's SDK entry point, which can't be had here. It keeps the
 * call that MainActivity makes at start and shows no ad.
 */
public class StartAppSDK {

	public static void init(Context context, String appId, boolean returnAds) {
	}
}
