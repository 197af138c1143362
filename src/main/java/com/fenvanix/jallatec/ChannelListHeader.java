/*
 * Builds a section header row for the channel list, inflated from channel_list_header and titled
 * either with a 1-based group number or with free text.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChannelListHeader extends LinearLayout {
	
	public ChannelListHeader (Context context, AttributeSet attr) {
		super(context, attr);

		/* set inflater */
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.channel_list_header, this);
	}

	/* set group for header */
	public void setGroup(int group) {
		// The adapter passes groups 0-based, so group 0 is shown as 1 after the group title
		// string.
		TextView groupTitle = (TextView)findViewById(R.id.channel_list_title);
		String title = getResources().getString(R.string.title_group) + " " + Integer.toString(group+1);
		groupTitle.setText(title);
	}
	
	/**
	 * Replaces the whole title, including the group label.
	 */
	public void setHeaderText(String title) {
		TextView groupTitle = (TextView)findViewById(R.id.channel_list_title);
		groupTitle.setText(title);
	}
}
