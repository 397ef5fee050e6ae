/*
 * Single activity that hosts MainFragment and runs native video operations: crop, resize, trim,
 * thumbnail, and reverse open/close. Each operation runs on an AsyncTask, and the result goes to
 * the FFMpegCallback given through setCallback. The static m_instance and m_fragment are shared
 * with other code, so onCreate must run before ProcessVideo or the progress thread use them. A
 * timed progress dialog, store rating, storage permission and double-back exit are handled here
 * too.
 */
package com.ss.videoreverse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ss.videoreverse.Fragment.BaseFragment;
import com.ss.videoreverse.Fragment.MainFragment;
import com.ss.videoreverse.Utils.ComType;
import com.ss.videoreverse.Utils.FFMpegCallback;
import com.ss.videoreverse.Utils.Utils;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class MainActivity extends BaseActivity{

	/**
	 * Called by every finished task without a null check, so setCallback must come before any task
	 * completes.
	 */
	public FFMpegCallback	m_callback;
	
	ProgressDialog mlDialog;
	
	public static	MainActivity	m_instance;
	public static BaseFragment	m_fragment;
	/**
	 * True only once write-storage permission is known to be granted, either at check time or from
	 * the request result.
	 */
	static boolean	m_bAgreeAccess;
	
	int		m_nProgress;
	/**
	 * Volatile because the progress thread reads these while the UI thread changes them.
	 */
	volatile boolean	m_bProgressing;
	volatile Thread	m_progressThread;
	
	boolean doubleBackToExitPressedOnce = false;

	static {
		// Loaded once when the class initialises, before any native method below can be called.
		System.loadLibrary("mp3lame");
		System.loadLibrary("x264_148");
		
		System.loadLibrary("avutil-54");
		System.loadLibrary("swresample-1");
		System.loadLibrary("avcodec-56");
		System.loadLibrary("avformat-56");
		System.loadLibrary("swscale-3");
		System.loadLibrary("postproc-53");
		System.loadLibrary("avfilter-5");
		System.loadLibrary("avdevice-56");
		
		System.loadLibrary("sfftranscoder");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		
		getSupportActionBar().hide();
		setContentView(R.layout.activity_main);
		
		// The permission request is asynchronous, so initWorkspace runs before the user answers.
		verifyStoragePermissions(this);
		m_instance = this;
		Utils.initWorkspace();
		
		m_fragment = MainFragment.newInstance();
		// With no back-stack entry, BaseActivity's back handling finishes the activity from this
		// first screen.
		replaceFragment(m_fragment, false);
	}
	
	public void OpenAd()
	{
	}
	
	
    public void rateApp()
    {
        try
        {
            startActivity(rateIntentForUrl("market://details"));
        }
        catch (ActivityNotFoundException e)
        {
            // Used when no app can handle the market scheme.
            startActivity(rateIntentForUrl("https://play.google.com/store/apps/details"));
        }
    }

    private Intent rateIntentForUrl(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        // The store page opens as a separate task that is not kept in history. Before Lollipop,
        // the older clear-on-reset flag is used instead of new-document.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }
    
    public void ShowErrorMessage()
    {
    	Toast.makeText(this, "There is problem in sound's codec.", Toast.LENGTH_SHORT).show();
    	m_fragment = MainFragment.newInstance();
		// Unlike onCreate, this adds a back-stack entry.
		replaceFragment(m_fragment, true);
    }
	
	@Override
	public int getFragmentContainerId() {
		return R.id.fragment_container;
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Every result goes only to the current fragment.
		m_fragment.onActivityResult(requestCode, resultCode, data);
	}	
	
	public void setCallback( FFMpegCallback callback ) 
	{
		m_callback = callback;
	}
	
	/**
	 * All numeric arguments are passed as strings. The int result counts as success only when it
	 * is 0.
	 */
	public static   native int VideoCrop(String strSrc, String strDst, String strX, String strY, String strW, String strH);
	public static   native int VideoResize(String strSrc, String strDst, String strW, String strH);
	public static   native int VideoTrim(String strSrc, String strDst, String strStart, String strEnd);
	public static   native int VideoThumb(String strSrc, String strDst);
	public static   native int VideoReverseOpen(String strSrc, String strDst, String strW, String strH,String strFaster);
	public static   native int VideoReverseClose(String strSrc, String strDst);
	
	public boolean ProcessVideo( int type, String[] strCommand ) 
	{
		// An empty array starts nothing and returns false. Otherwise true means only that the task
		// was started, not that it succeeded.
		if (strCommand.length == 0) return false;
		
		FFMpegTask task = new FFMpegTask( m_instance, type, strCommand);
		task.execute();
		return true;
	}

	private static class FFMpegTask extends AsyncTask<Void, Integer, Void> 
	{
		MainActivity m_activity;
		String[] m_strCommand;
		String	m_strID;
		int m_type;
		int m_nResult;

		FFMpegTask( final MainActivity pContext, int type, String[] strCommand) 
		{ 
			m_activity = pContext; 
			m_type = type;
			m_strCommand	= strCommand;
		}

		@Override
		protected void onPreExecute() 
		{
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			// Arguments expected per type are crop 6, resize 4, trim 4, thumbnail 2, reverse open
			// 5 and reverse close 2. An unmatched type runs nothing and leaves m_nResult at 0,
			// which is reported as OK.
			if (m_type == ComType.TYPE_CROP)	m_nResult = VideoCrop(m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3], m_strCommand[4], m_strCommand[5]);
			else if (m_type == ComType.TYPE_RESIZE) m_nResult = VideoResize(m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3]);
			else if (m_type == ComType.TYPE_TRIM) m_nResult = VideoTrim(m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3]);
			else if (m_type == ComType.TYPE_THUMB) m_nResult = VideoThumb(m_strCommand[0], m_strCommand[1]);
			else if (m_type == ComType.TYPE_REVERSE0) m_nResult = VideoReverseOpen(m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3], m_strCommand[4]);
			else if (m_type == ComType.TYPE_REVERSE1) m_nResult = VideoReverseClose(m_strCommand[0], m_strCommand[1]);

			
		     return null;
		}
		
		@Override
		protected void onPostExecute(Void param) 
		{
			// Runs on the UI thread and requires setCallback to have been called. m_strID is never
			// assigned, so the ID is null; the status is "OK" only when the native call returned 0.
			m_activity.m_callback.FFMpegCompleted(m_strID, m_nResult == 0 ? "OK" : "Error");
		}		
	}
	
	public void ShowProgress() 
	{
		// The dialog is built once and reused on later calls.
		if (mlDialog == null) 
		{
			mlDialog = new ProgressDialog(MainActivity.this);
			
			mlDialog.setTitle("Processing Video");
			mlDialog.setMessage("Processing..Wait..");
			mlDialog.setMax(100);
			mlDialog.setIndeterminate(false);
			mlDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			
			mlDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
			{
	
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Returning false leaves every key to the dialog's default handling.
					return false;
				}
			});
		}
		
		
		// Set before the thread starts so its first exit check does not stop it at once.
		m_bProgressing = true;
		mlDialog.show();
		m_nProgress = 0;
		
		// Advances the progress bar (capped at 97) until HideProgress is called
		m_progressThread = new Thread(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		    	while (true)
		    	{
		    		// Each tick shows the value and then increments it. Tick k shows k-1, so the
		    		// bar reaches 97 after 98 ticks, about 19.4 s at 200 ms each, and stays there.
		    		MainActivity.m_instance.runOnUiThread(new Runnable() 
			        {
		    			
						@Override
						public void run() 
						{
							mlDialog.setProgress( m_nProgress );
							if (m_nProgress < 97) m_nProgress++;
							
						}
			        });
					
			        try 
			        {
						Thread.sleep(200);
					}
			        catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
			        
			        // The check comes after the sleep, so a thread can run up to one more tick
			        // after HideProgress. A newer ShowProgress replaces m_progressThread, which
			        // makes an older thread exit.
			        if ( m_bProgressing == false || m_progressThread != Thread.currentThread()) break;
		    	}
		    }
		});
		m_progressThread.start();
		
		
	}
	
	public void HideProgress()
	{
		if ((mlDialog != null) && (mlDialog.isShowing()))
		{
			mlDialog.dismiss();
		}
		
		// Stops the progress thread, even when the dialog was never shown.
		m_bProgressing = false;
	}
		

	@Override
	public void onBackPressed(){
		// A second press within 2000 ms falls through to BaseActivity, which finishes the activity
		// or pops a fragment.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			
			return;
		}

		this.doubleBackToExitPressedOnce = true;
	    Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

	    new Handler().postDelayed(new Runnable() {
	        @Override
	        public void run() {
	        	MainActivity.this.doubleBackToExitPressedOnce = false;   
	        }
	    }, 2000);

	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] results) {
	    // Code 100 matches the request in verifyStoragePermissions.
	    if ( requestCode != 100 ) return;
	    
	    // Only a granted storage permission (the first one asked) sets the flag.
	    m_bAgreeAccess = results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED;
	}

	public static void verifyStoragePermissions(Activity activity) 
	{
		// Cleared first, so until the request answers the flag reads false.
		m_bAgreeAccess = false;
	    
	    int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

	    if (permission != PackageManager.PERMISSION_GRANTED) 
	    {
	        // Asks for three permissions. The answer arrives later in onRequestPermissionsResult.
	        ActivityCompat.requestPermissions(
	                activity,
	                new String[]{
	                		android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
	                		android.Manifest.permission.CAMERA,
	                		android.Manifest.permission.READ_EXTERNAL_STORAGE
	                		},
	                		100
	        );
	    }
	    else
	    {
	    	m_bAgreeAccess = true;
	    }
	}
	
}
