/*
 * Feeds gallery cells from a list of ContentInfo entries. Each cell keeps a CellViewHolder in its
 * tag, so a recycled view skips the view lookups. getView hands the holder the entry at the
 * position plus the adapter-wide flag. SetContent fills in the date and duration, picks a
 * thumbnail from strThumb, and picks the corner icon from the flag. refreshList swaps in a new
 * list and refreshListWithFlag changes the icon mode; both trigger a redraw.
 */
package com.ss.videoreverse.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ss.videoreverse.R;
import com.ss.videoreverse.Utils.ContentInfo;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {

	List<ContentInfo>	m_contentList;
	private Activity	mContext;
	/**
	 * Icon mode shared by every cell: 0, 1 and 2 select the next, share and remove icons, and any
	 * other value leaves a recycled cell's previous icon in place.
	 */
	int					m_nFlag;
	
	public GalleryAdapter( Activity context, List<ContentInfo> contentList) 
	{
		super();
		m_contentList	= contentList;
		mContext = context;
		m_nFlag	= 0;
	}
	
	public void refreshList( List<ContentInfo>	contentList )
	{
		// The caller's list object itself is kept, so later changes to it show up on the next
		// redraw.
		m_contentList	= contentList;
		notifyDataSetChanged();
	}
	
	public void refreshListWithFlag( int nFlag )
	{
		m_nFlag	= nFlag;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_contentList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are inflated and looked up only when there is no recycled view to reuse.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.cell_gallery, parent, false);
			convertView.setTag(new CellViewHolder(convertView));
		}
		
		CellViewHolder viewHolder = (CellViewHolder) convertView.getTag();

		viewHolder.SetContent(mContext, m_contentList.get(position), m_nFlag );
		
		return convertView;
	}

	public static class CellViewHolder 
	{
		ImageView		iconImage;
		ImageView		image;
		
		TextView		m_time;
		TextView		m_length;

		public CellViewHolder( View convertView ) 
		{
			iconImage		= convertView.findViewById(R.id.img_icon);
			image			= convertView.findViewById(R.id.imgThumb);

			m_time			= convertView.findViewById(R.id.txtDate);
			m_length		= convertView.findViewById(R.id.txtLength);
			
		}

		public void SetContent( Context context, ContentInfo contentInfo, int nFlag )
		{
			m_time.setText( contentInfo.strDate );
			m_length.setText( contentInfo.strDuration );

			// The literal "audio" marks a sound entry. Otherwise an empty path or a path to a
			// missing file gets the default image, and only an existing file is loaded by Picasso
			// and scaled to fit the view.
			if ( contentInfo.strThumb.equals("audio") == true )
			{
				image.setImageResource( R.drawable.thumb_sound );
			}
			else
			{
				if ( contentInfo.strThumb.equals("") == false )
				{
					File file = new File( contentInfo.strThumb );
					if ( file.exists() == true )
					{
						Picasso.with( context ).load( file ).fit().into( image );
					}
					else
					{
						image.setImageResource( R.drawable.thumb_default );
					}
				}
				else
				{
					image.setImageResource( R.drawable.thumb_default );
				}
			}
			
			// Each branch must set the icon, because a recycled view still holds whatever icon its
			// earlier position had.
			if ( nFlag == 0 )	iconImage.setImageResource( R.drawable.btn_cell_next );
			else if ( nFlag == 1 )	iconImage.setImageResource( R.drawable.btn_gallery_share0 );
			else if ( nFlag == 2 )	iconImage.setImageResource( R.drawable.btn_gallery_remove0 );

		}
	}

}
