/*
 * Shows one folder at a time in a ListView and lets the user walk the tree. setPath rebuilds
 * mNames from the folder's contents and refreshes the adapter. An item click either calls setPath
 * again, for ".." or a folder, or hands a file to the file listener. mNames is the adapter's own
 * backing list, so every change to it must be followed by notifyDataSetChanged.
 */
package com.fenvanix.jallatec;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists one folder: ".." first, then its folders (ending in "/"), then its files. Tapping a folder
 * opens it and reports the new path; tapping a file reports its name and folder.
 */
public class FileList extends ListView implements AdapterView.OnItemClickListener
{
	public interface OnPathChangedListener
	{
		void onChanged(String path);
	}

	public interface OnFileSelectedListener
	{
		void onSelected(String name, String path);
	}

	private String mPath;
	/**
	 * This is the backing list of mAdapter itself, so it is cleared and refilled in place and
	 * never replaced.
	 */
	private ArrayList<String> mNames = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private OnPathChangedListener mOnPathChangedListener;
	private OnFileSelectedListener mOnFileSelectedListener;

	public FileList(Context context)
	{
		super(context);
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mNames);
		setAdapter(mAdapter);
		setOnItemClickListener(this);
	}

	public void setOnPathChangedListener(OnPathChangedListener listener)
	{
		mOnPathChangedListener = listener;
	}

	public void setOnFileSelected(OnFileSelectedListener listener)
	{
		mOnFileSelectedListener = listener;
	}

	/**
	 * A null path opens the external storage folder.
	 */
	public void setPath(String path)
	{
		File dir = (path == null) ? Environment.getExternalStorageDirectory() : new File(path);
		mPath = dir.getAbsolutePath();

		ArrayList<String> folders = new ArrayList<String>();
		ArrayList<String> files = new ArrayList<String>();
		// listFiles returns null when dir is not a readable folder; the view then shows at most
		// "..", yet mPath still moves there.
		File[] list = dir.listFiles();
		if (list != null)
		{
			for (File file : list)
			{
				if (file.isDirectory())
					folders.add(file.getName() + "/");
				else
					files.add(file.getName());
			}
		}
		// String order is case-sensitive, so "Zeta/" sorts before "alpha/".
		Collections.sort(folders);
		Collections.sort(files);

		mNames.clear();
		// A root folder has no parent, so it gets no ".." row.
		if (dir.getParent() != null)
			mNames.add("..");
		mNames.addAll(folders);
		mNames.addAll(files);
		mAdapter.notifyDataSetChanged();

		// Fires after the list is already refreshed, on every setPath, including one called
		// directly by code.
		if (mOnPathChangedListener != null)
			mOnPathChangedListener.onChanged(mPath);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		String name = mNames.get(position);

		if (name.equals(".."))
			setPath(new File(mPath).getParent());
		else if (name.endsWith("/"))
			setPath(new File(mPath, name.substring(0, name.length() - 1)).getAbsolutePath());
		else if (mOnFileSelectedListener != null)
			mOnFileSelectedListener.onSelected(name, mPath);
	}
}
