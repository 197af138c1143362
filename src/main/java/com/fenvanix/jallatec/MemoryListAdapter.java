/*
 * Feeds a MemoryList to a list view, showing each clip alongside the name of one fixed camera.
 * getView builds a fresh MemoryListCell for every row instead of reusing convertView, getItemId is
 * the row position, and setMemoryList only swaps the backing list, so the caller must notify the
 * view afterwards.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MemoryListAdapter extends BaseAdapter implements View.OnClickListener
{
	private Context mContext;
	private MemoryList mMemoryList;
	private Camera mCamera;
	public interface OnMemoryActionListener
	{
		public void onPlaybackMemory(int anIndex);
	}
	private OnMemoryActionListener mActionListener;
	
	public MemoryListAdapter(Context aContext, MemoryList aMemoryList, Camera aCamera) 
	{
		mContext = aContext;
		mCamera = aCamera;
		this.mMemoryList = aMemoryList;
	}
	
	public void setOnMemoryActionListener(OnMemoryActionListener aListener)
	{
		this.mActionListener = aListener;
	}
	
	public boolean setMemoryList(MemoryList aMemoryList)
	{
		mMemoryList = aMemoryList;
		return true;
	}
	
	public int getCount()
	{
		return mMemoryList.count();
	}
	
	public String getItem(int position) 
	{
		return null;
	}
	
	public long getItemId(int position) 
	{
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		MemoryListCell cell=new MemoryListCell(mContext, null); 
		cell.setMemoryFile (mMemoryList.memoryAtIndex(position));
		cell.setCamera (mCamera);
		return cell;
	}
	
	public void onClick(View v) 
	{
	}
}
