/*
 * Runs the host's ffmpeg and ffprobe, which must be on the path, to make a 2-second 160x120 clip
 * with a sine tone in a temporary folder for each test. It then checks each ProcessVideo command
 * and the main screen by probing the files they write. process installs its own callback and polls
 * the main looper, where the callback is delivered, until it fires.
 */
package com.ss.videoreverse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.*;

import com.ss.videoreverse.Adapters.GalleryAdapter;
import com.ss.videoreverse.Utils.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** The video calls through MainActivity.ProcessVideo, and the main screen that reverses and lists videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	MainActivity activity;
	File clip;
	String status;

	@Before
	public void setUp() throws Exception {
		activity = MainActivityTest.start();
		clip = new File(dir.getRoot(), "clip.mp4");
		// lavfi supplies both inputs: testsrc gives 20 frames (10 fps for 2 s), sine gives the
		// audio, and -shortest ends the output with the shorter input.
		run("ffmpeg", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2", "-f", "lavfi",
				"-i", "sine=duration=2", "-pix_fmt", "yuv420p", "-shortest", clip.getPath());
	}

	static String run(String... command) throws Exception {
		// Stderr is dropped and the exit code is not read, so a failed command just returns
		// whatever reached stdout, often nothing.
		Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// ISO-8859-1 maps each byte to one char from 0 to 255, so raw grey pixels compare as
		// numbers.
		return new String(p.getInputStream().readAllBytes(), "ISO-8859-1");
	}

	static String probe(File file) throws Exception {
		// default=nw=1 prints bare key=value lines, such as width=160 followed by height=120, so
		// the tests can match consecutive lines.
		return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration",
				"-of", "default=nw=1", file.getPath());
	}

	/** Whether video's first frame is nearer clip's last frame than clip's first (frames taken small and grey). */
	boolean playsBackwards(File video) throws Exception {
		String[] frames = { gray(video), gray(clip) };
		// Each frame is 32 x 24 = 768 one-byte pixels; the clip's 20 frames make 15360 chars, so
		// last = 14592 is where its final frame starts.
		int size = 32 * 24, last = frames[1].length() - size, toFirst = 0, toLast = 0;
		for (int i = 0; i < size; i++) {
			toFirst += Math.abs(frames[0].charAt(i) - frames[1].charAt(i));
			toLast += Math.abs(frames[0].charAt(i) - frames[1].charAt(last + i));
		}
		return toLast < toFirst;
	}

	static String gray(File file) throws Exception {
		return run("ffmpeg", "-i", file.getPath(), "-vf", "scale=32:24", "-f", "rawvideo", "-pix_fmt", "gray", "-");
	}

	/** Runs the main looper until done holds, for a minute at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 600 rounds of 100 ms make the minute; idling runs work posted to the main thread, such
		// as completion callbacks.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Runs one command as the app does and gives the callback's status and the output's probe. */
	String process(int type, String... command) throws Exception {
		status = null;
		activity.setCallback((strID, strStatus) -> status = strStatus);
		assertTrue(activity.ProcessVideo(type, command));
		waitFor(() -> status != null);
		// command[1] is the output path in every call made here.
		return status + "\n" + probe(new File(command[1]));
	}

	@Test
	public void cropResizeTrimAndThumb() throws Exception {
		String src = clip.getPath(), out = dir.getRoot() + "/out";
		assertTrue(process(ComType.TYPE_CROP, src, out + "1.mp4", "10", "20", "80", "60").contains("width=80\nheight=60"));
		// Width 64 with -2 is expected to keep the clip's 4:3 shape: 120 * 64 / 160 = 48.
		assertTrue(process(ComType.TYPE_RESIZE, src, out + "2.mp4", "64", "-2").contains("width=64\nheight=48"));
		String trim = process(ComType.TYPE_TRIM, src, out + "3.mp4", "0.5", "00:00:01.5");
		// The greedy regex takes the last duration line; cutting from 0.5 s to 1.5 s should leave
		// 1.0 s, give or take 0.15.
		assertEquals(1.0, Double.parseDouble(trim.replaceAll("(?s).*duration=([0-9.]+).*", "$1")), 0.15);
		assertTrue(process(ComType.TYPE_THUMB, src, out + ".jpg").startsWith("OK\ncodec_type=video\nwidth=160"));
		// A missing input gives the status Error and an empty probe.
		assertEquals("Error\n", process(ComType.TYPE_THUMB, out + ".none", out + "0.jpg"));
		assertFalse(activity.ProcessVideo(ComType.TYPE_THUMB, new String[0]));
	}

	/** Taps "Select Video" and answers the pick with the clip. */
	void pick(int resultCode) {
		activity.findViewById(R.id.btnSelect).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("video/*", request.intent.getType());
		// A file URI lets MainFragment.getPath use the path directly, with no content query.
		shadowOf(activity).receiveResult(request.intent, resultCode, new Intent().setData(Uri.fromFile(clip)));
	}

	@Test
	public void pickedVideoIsReversedAndListed() throws Exception {
		ListView list = activity.findViewById(R.id.listGallery);
		pick(Activity.RESULT_OK);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A row appears only after all three steps and the refresh have run.
		waitFor(() -> list.getCount() == 1);
		assertFalse(activity.mlDialog.isShowing());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		File reversed = new File(shadowOf(activity).getNextStartedActivity().getData().getPath());
		assertTrue(probe(reversed).contains("codec_type=audio"));
		assertTrue(playsBackwards(reversed));
		assertTrue(new File(reversed.getPath().replace(".mp4", ".jpg")).exists());
		assertEquals(2, reversed.getParentFile().list().length);
	}

	@Test
	public void pickedFileThatIsNoVideoShowsErrorOnFreshScreen() throws Exception {
		Files.write(clip.toPath(), "no video".getBytes());
		// The error path is expected to put a new fragment in MainActivity.m_fragment, so the test
		// waits for that static field to change.
		Fragment before = MainActivity.m_fragment;
		pick(Activity.RESULT_OK);
		waitFor(() -> MainActivity.m_fragment != before);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("There is problem in sound's codec.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.mlDialog.isShowing());
		assertSame(MainActivity.m_fragment, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
		assertEquals(0, new File(Utils.getWorkspace()).list().length);
	}

	@Test
	public void cancelledPickChangesNothing() {
		// A cancelled result returns early in onActivityResult, so no dialog opens and nothing is
		// written.
		pick(Activity.RESULT_CANCELED);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, new File(Utils.getWorkspace()).list().length);
	}

	@Test
	public void galleryRowsShowThumbnailAndFlagIcon() throws Exception {
		File image = dir.newFile("image.jpg");
		List<ContentInfo> rows = new ArrayList<ContentInfo>();
		// The rows cover a thumbnail named audio, an empty path, a missing file and an existing
		// but empty image file.
		for (String thumb : new String[] { "audio", "", "/missing.jpg", image.getPath() }) {
			rows.add(new ContentInfo());
			rows.get(rows.size() - 1).strThumb = thumb;
		}
		GalleryAdapter adapter = new GalleryAdapter(activity, rows);
		View row = adapter.getView(0, null, new ListView(activity));
		ImageView thumb = row.findViewById(R.id.imgThumb), icon = row.findViewById(R.id.img_icon);

		// Expected: audio gives thumb_sound, the empty and missing paths give thumb_default, and
		// the empty image leaves no drawable; each call reuses the row passed in.
		int[] thumbs = { R.drawable.thumb_sound, R.drawable.thumb_default, R.drawable.thumb_default };
		for (int i = 0; i < thumbs.length; i++) {
			assertSame(row, adapter.getView(i, row, null));
			assertEquals(thumbs[i], shadowOf(thumb.getDrawable()).getCreatedFromResId());
		}
		adapter.getView(3, row, null);
		assertNull(thumb.getDrawable());

		int[] icons = { R.drawable.btn_cell_next, R.drawable.btn_gallery_share0, R.drawable.btn_gallery_remove0 };
		// Flags 0, 1 and 2 are expected to show the next, share and remove icons.
		for (int flag = 0; flag < icons.length; flag++) {
			adapter.refreshListWithFlag(flag);
			adapter.getView(0, row, null);
			assertEquals(icons[flag], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}
}
