package com.ss.videoreverse;

import android.app.Application;

/**
 * Application subclass whose startup does only the platform default.
 */
public class MyApplication extends Application {
	
	@Override
    public void onCreate() {
        super.onCreate();
    }

}
