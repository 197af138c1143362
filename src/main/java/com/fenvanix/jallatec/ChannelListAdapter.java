/*
 * Flattens the 16-slot channel map into list positions for the chosen screen layout.
 * setScreenLayout must run before the list draws, because it fixes the section and row counts that
 * getCount and the position helpers use. Layout1 lists every slot with no headers; the other
 * layouts group slots into sections of 2, 3 or 4, each preceded by a header position. Cell clicks
 * reach the registered OnChannelActionListener as a set-camera request carrying the slot index.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class ChannelListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private ChannelMap mChannelMap;
	private MonitorScreenLayout mScreenLayout;
	private int mNumberOfSections;
	private int mNumberOfRows;
	private OnChannelActionListener mActionListener;
	
	public interface OnChannelActionListener {
		public void onRequestToSetCamera(int index);
		public void onRequestToResetCamera(int index);
	}

	public ChannelListAdapter(Context context, ChannelMap channelMap) {
		mContext = context;
		mChannelMap = channelMap;
	}

	public void setScreenLayout(MonitorScreenLayout layout) {
		mScreenLayout = layout;
		
		switch(mScreenLayout) {
		case Layout1:
			mNumberOfSections = 1;
			mNumberOfRows = mChannelMap.count();
			break;
		case Layout2:
			mNumberOfSections = mChannelMap.count()/2;
			mNumberOfRows = 2;
			break;
		case Layout3:
			// Three does not divide 16, so one extra section holds the remainder: 16 / 3 + 1 = 6
			// sections, which gives 24 positions.
			mNumberOfSections = mChannelMap.count()/3 + 1;
			mNumberOfRows = 3;
			break;
		case Layout4:
			mNumberOfSections = mChannelMap.count()/4;
			mNumberOfRows = 4;
			break;
		}
	}
	
	public void setOnChannelActionListener (OnChannelActionListener listener) {
		mActionListener = listener;
	}

	public int getCount() {
		if (mScreenLayout == MonitorScreenLayout.Layout1) {
			return (mNumberOfSections * mNumberOfRows);
		}
		
		// Each section takes one header plus its rows; Layout4 gives 4 * 5 = 20 positions.
		return (mNumberOfSections * (mNumberOfRows + 1));
	}

	public String getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Views are built fresh on each call; convertView is not reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = sectionAtPosition(position);
		int row = rowAtPosition(position);
		int index;
		if (isHeaderPosition(position)) {
			/* make header view */
			ChannelListHeader header = new ChannelListHeader(mContext, null);
			header.setGroup(section);
			return header;
		}

		/* make cell view */
		ChannelListCell cell = new ChannelListCell(mContext, null);
		switch (mScreenLayout) {
		case Layout1:
			index = row;
			break;
		case Layout2:
			// The slot index counts the rows of earlier sections; in Layout3, position 5 is
			// section 1, row 0, so its index is 3.
			index = (section * 2) + row;
			break;
		case Layout3:
			index = (section * 3) + row;
			break;
		case Layout4:
			index = (section * 4) + row;
			break;
		default:
			/* cannot happen */
			index = 0;
			break;
		}
		cell.setCamera(index, mChannelMap.cameraAtIndex(index), mScreenLayout);
		cell.setOnClickListener(this, index);
		
		return cell;
	}
	
	private boolean isHeaderPosition(int position) {
		if (mScreenLayout == MonitorScreenLayout.Layout1) {
			return false;
		}
		
		// Every (rows + 1)th position, starting at 0, is a header.
		return ((position % (mNumberOfRows + 1)) == 0);
	}
	
	private int sectionAtPosition(int position) {
		if (mScreenLayout == MonitorScreenLayout.Layout1) {
			return 0;
		}
		
		return position / (mNumberOfRows + 1);
	}
	
	private int rowAtPosition(int position) {
		if (mScreenLayout == MonitorScreenLayout.Layout1) {
			return position;
		}
		
		return (position % (mNumberOfRows + 1)) - 1;
	}

	public void onClick(View v) {
		int index = (Integer)v.getTag();
		if (mActionListener != null) {
			mActionListener.onRequestToSetCamera(index);
		}
	}
}
