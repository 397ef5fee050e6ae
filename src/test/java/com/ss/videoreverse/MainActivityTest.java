/*
 * Robolectric tests of MainActivity: its first screen and workspace, the storage permission
 * request, the rate link, fragment swapping with back-press exit, and the progress dialog. Each
 * test gets a fresh activity from start, but MainActivity.m_bAgreeAccess is static and carries
 * over between starts.
 */
package com.ss.videoreverse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.ss.videoreverse.Fragment.BaseFragment;
import com.ss.videoreverse.Fragment.MainFragment;
import com.ss.videoreverse.Utils.Utils;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static MainActivity start() {
		// setup() runs create, start and resume and makes the activity visible, so its views and
		// first fragment exist.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Starts the app as the launcher does and prints what its first screen holds. */
	@Test
	public void startShowsMainScreen() {
		MainActivity activity = start();

		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);
		assertFalse(activity.getSupportActionBar().isShowing());
		assertTrue(new File(Utils.getWorkspace()).isDirectory());
		System.out.println("Main screen: " + shadowOf((android.view.View) activity.findViewById(R.id.fragment_container)).innerText());
	}

	@Test
	public void permissionsAskedWithRequest100UnlessGranted() {
		MainActivity activity = start();
		// The first start asks for permission with code 100, and access stays off until an answer
		// comes.
		assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertFalse(MainActivity.m_bAgreeAccess);
		// The permission array is empty: the flag is expected to follow the grant result alone,
		// false on denial and true on grant.
		activity.onRequestPermissionsResult(100, new String[0], new int[] { PackageManager.PERMISSION_DENIED });
		assertFalse(MainActivity.m_bAgreeAccess);
		activity.onRequestPermissionsResult(100, new String[0], new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(MainActivity.m_bAgreeAccess);

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity = start();
		// With the permission already held, a new start requests nothing; the true flag may also
		// be left over from the grant above, since it is static.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertTrue(MainActivity.m_bAgreeAccess);
	}

	@Test
	public void rateAppOpensMarketElseWeb() {
		MainActivity activity = start();
		activity.findViewById(R.id.btnRate).performClick();
		// Robolectric starts intents here without checking that anything resolves them, so the
		// market link goes through.
		assertEquals("market://details?id=com.ss.videoreverse", shadowOf(activity).getNextStartedActivity().getDataString());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ss.videoreverse"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = browser.activityInfo.name = "browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		// From here, intents that nothing resolves throw; only the web link has a resolver, so
		// rateApp is expected to fall back to it.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.rateApp();
		assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void fragmentsAndSecondBackWithinTwoSeconds() {
		MainActivity activity = start();
		BaseFragment added = new BaseFragment(), replaced = new BaseFragment();
		activity.addFragment(added, false);
		// Fragment transactions commit asynchronously; idling the main looper runs them.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.id.fragment_container, added.getId());
		// addFragment with false adds no back stack entry, and each replace with true below adds
		// one.
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		activity.replaceFragment(new BaseFragment(), true);
		activity.replaceFragment(replaced, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(replaced, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
		assertFalse(added.isAdded());

		activity.onBackPressed();
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
		// Moves the clock 2.1 s past the first press, outside the two-second window, so the next
		// press only warns again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		activity.onBackPressed();
		assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
		// This press comes within two seconds of the last one, and one back stack entry is
		// expected to be popped.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertFalse(activity.isFinishing());
		// With one entry left, a further quick press is expected to finish the activity rather
		// than pop it.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void progressAdvancesUntilHidden() throws Exception {
		MainActivity activity = start();
		activity.ShowProgress();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// While the dialog is shown, its progress is expected to climb without any further calls.
		VideoTest.waitFor(() -> activity.mlDialog.getProgress() > 1);

		activity.HideProgress();
		assertFalse(activity.mlDialog.isShowing());
	}
}
