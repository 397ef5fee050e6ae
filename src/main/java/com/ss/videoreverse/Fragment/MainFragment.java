/*
 * Lets the user pick a video and reverses it by running three commands through
 * MainActivity.ProcessVideo in turn: TYPE_REVERSE0, TYPE_REVERSE1, then TYPE_THUMB for the
 * output's thumbnail. m_nStep records which command is running, and each FFMpegCompleted reads it
 * to start the next one, so the paths set in onActivityResult must stay fixed until the chain
 * ends. The last step calls refreshList, which rescans the workspace into the adapter that
 * onCreateView builds.
 */
package com.ss.videoreverse.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ss.videoreverse.Adapters.GalleryAdapter;
import com.ss.videoreverse.MainActivity;
import com.ss.videoreverse.R;
import com.ss.videoreverse.Utils.ComType;
import com.ss.videoreverse.Utils.ContentInfo;
import com.ss.videoreverse.Utils.FFMpegCallback;
import com.ss.videoreverse.Utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The main screen: picks a video, reverses it into the workspace and lists the reversed videos.
 */
public class MainFragment extends BaseFragment implements FFMpegCallback {

	public static final int	REQUEST_VIDEO = 1;

	GalleryAdapter		m_adapter;
	/**
	 * Replaced, not edited, by refreshList; item clicks index into it, so it must be the same list
	 * the adapter shows.
	 */
	List<ContentInfo>	m_contentList = new ArrayList<ContentInfo>();

	// The step that is running, and the video being reversed.
	int		m_nStep;
	String	m_strSrc;
	String	m_strDst;

	public static MainFragment newInstance()
	{
		return new MainFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);

		view.findViewById(R.id.btnSelect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("video/*");
				// Started from the activity, which hands the raw request code back to this fragment.
				getActivity().startActivityForResult(intent, REQUEST_VIDEO);
			}
		});
		view.findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).rateApp();
			}
		});

		ListView listView = view.findViewById(R.id.listGallery);
		m_adapter = new GalleryAdapter(getActivity(), m_contentList);
		listView.setAdapter(m_adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(m_contentList.get(position).strPath)), "video/*");
				startActivity(intent);
			}
		});

		// Needs m_adapter, so it must come after the adapter is built.
		refreshList();
		return view;
	}

	/**
	 * Lists the reversed videos in the workspace, newest first (their names hold the time made).
	 */
	void refreshList()
	{
		List<ContentInfo> contentList = new ArrayList<ContentInfo>();
		File folder = new File(Utils.getWorkspace());
		String[] names = folder.list();
		// list() gives null when the folder is missing or unreadable; the empty array then yields
		// an empty gallery.
		if (names == null) names = new String[0];
		// Descending text order puts Reverse_2000.mp4 before Reverse_1000.mp4, which is newest
		// first only while the millisecond stamps have the same number of digits.
		Arrays.sort(names, Collections.reverseOrder());

		for (String name : names)
		{
			// Skips the .jpg thumbnails stored beside the videos.
			if (name.endsWith(".mp4") == false) continue;

			File file = new File(folder, name);
			ContentInfo info = new ContentInfo();
			info.strPath = file.getPath();
			info.strDate = DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()).toString();
			info.strThumb = thumbOf(info.strPath);
			info.strDuration = "";
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try
			{
				retriever.setDataSource(info.strPath);
				String strMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				retriever.release();
				long ms = Long.parseLong(strMs);
				// Minutes are not capped at 60: 83500 ms gives 01:23 (83500/60000 = 1, 83500/1000
				// % 60 = 23), and 3720000 ms gives 62:00.
				info.strDuration = String.format("%02d:%02d", ms / 60000, ms / 1000 % 60);
			}
			catch (Exception e)
			{
				// When the file or its duration can't be read, strDuration stays empty and the row
				// is still listed.
				e.printStackTrace();
			}
			contentList.add(info);
		}

		m_contentList = contentList;
		m_adapter.refreshList(m_contentList);
	}

	static String thumbOf(String strVideo)
	{
		// Swaps the last four characters, so /w/Reverse_5.mp4 becomes /w/Reverse_5.jpg; the name
		// is not checked for an .mp4 ending.
		return strVideo.substring(0, strVideo.length() - 4) + ".jpg";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores other request codes, a cancelled pick and a result with no URI.
		if (requestCode != REQUEST_VIDEO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;

		m_strSrc = getPath(data.getData());
		if (m_strSrc == null) return;

		MainActivity activity = (MainActivity) getActivity();
		m_strDst = new File(Utils.getWorkspace(), "Reverse_" + System.currentTimeMillis() + ".mp4").getPath();
		m_nStep = ComType.TYPE_REVERSE0;
		// The step and the callback are set before ProcessVideo, so its completion arrives here
		// with m_nStep already at the first step.
		activity.setCallback(this);
		activity.ShowProgress();
		activity.ProcessVideo(ComType.TYPE_REVERSE0, new String[] { m_strSrc, m_strDst, "480", "-2", "1" });
	}

	String getPath(Uri uri)
	{
		// A file URI already holds the path; other URIs are looked up in the DATA column, giving
		// null if the query fails or returns no rows.
		if ("file".equals(uri.getScheme())) return uri.getPath();

		Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null) return null;
		String strPath = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return strPath;
	}

	/**
	 * Neither argument is read: REVERSE0 always goes on to REVERSE1 with the same paths, REVERSE1
	 * counts as done only if the output file exists, and any other step ends the chain and reloads
	 * the list.
	 */
	@Override
	public void FFMpegCompleted(String strID, String strStatus) {
		MainActivity activity = (MainActivity) getActivity();

		if (m_nStep == ComType.TYPE_REVERSE0)
		{
			m_nStep = ComType.TYPE_REVERSE1;
			activity.ProcessVideo(ComType.TYPE_REVERSE1, new String[] { m_strSrc, m_strDst });
		}
		else if (m_nStep == ComType.TYPE_REVERSE1 && new File(m_strDst).exists())
		{
			m_nStep = ComType.TYPE_THUMB;
			activity.ProcessVideo(ComType.TYPE_THUMB, new String[] { m_strDst, thumbOf(m_strDst) });
		}
		else if (m_nStep == ComType.TYPE_REVERSE1)
		{
			activity.HideProgress();
			activity.ShowErrorMessage();
		}
		else
		{
			activity.HideProgress();
			refreshList();
		}
	}
}
