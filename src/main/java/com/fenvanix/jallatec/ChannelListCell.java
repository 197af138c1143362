/*
 * Draws one row of the channel list. It inflates channel_list_cell and, in setCamera, picks a
 * background, a position icon and a title for a channel slot, then shows the assigned camera's
 * name or a no-camera text. The background and icon depend on the slot's place within its layout
 * group, so the first, middle and last slots of a group look different. The adapter calls
 * setCamera and then the two-argument setOnClickListener for each cell it builds.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChannelListCell extends LinearLayout {

	public ChannelListCell (Context context, AttributeSet attr) {
		super(context, attr);

		/* set inflater */
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.channel_list_cell, this);
	}

	/* set camera in cell list */
	public void setCamera (int index, Camera camera, MonitorScreenLayout screenLayout) {
		int channelNumber = 0;
		int background;
		int icon;

		background = R.drawable.list_bottom;
		icon = R.drawable.icon_channel_layout_1_1;

		/* set channel number */
		channelNumber = index + 1;
		if (screenLayout != MonitorScreenLayout.Layout1) {
			// Outside Layout1 the shown number restarts in each group: it is taken modulo the
			// layout's ordinal plus one, and a result of 0 becomes that divisor; with a divisor of
			// 3, index 5 gives 6 % 3 = 0 and is shown as 3.
			channelNumber %= screenLayout.ordinal()+1;

			if (channelNumber == 0) {
				channelNumber = screenLayout.ordinal()+1;
			}
		}
		/* set screen layout */
		switch (screenLayout) {
		case Layout1:
			/* set background */
			if (index == 0) {
				background = R.drawable.list_w_top;
			}
			else if (index == 15) {
				background = R.drawable.list_bottom;
			}
			else {
				background = R.drawable.list_center;
			}
			/* set image */
			icon = R.drawable.icon_channel_layout_1_1;
			break;
		case Layout2:
			/* set background */
			background = R.drawable.list_center;
			if ((index % 2) == 1) {
				background = R.drawable.list_bottom;
			}
			/* set image */
			icon = ((index % 2) == 0) ? R.drawable.icon_channel_layout_2_1:
				                        R.drawable.icon_channel_layout_2_2;
			break;
		case Layout3:
			/* set background */
			background = R.drawable.list_center;
			// The last slot in each group of three gets the bottom edge; index 5 gives 5 % 3 = 2.
			if ((index % 3) == 2) {
				background = R.drawable.list_bottom;
			}
			/* set image */
			icon = ((index % 3) == 0) ? R.drawable.icon_channel_layout_3_1:
				                        R.drawable.icon_channel_layout_3_2;

			if ((index % 3) == 2) {
				icon = R.drawable.icon_channel_layout_3_3;
			}
			break;
		case Layout4:
			/* set background */
			background = R.drawable.list_center;
			if ((index % 4) == 3) {
				background = R.drawable.list_bottom;
			}

			/* set image */
			icon = ((index % 4) == 0) ? R.drawable.icon_channel_layout_4_1:
				                        R.drawable.icon_channel_layout_4_2;

			if ((index % 4) == 2) {
				icon = R.drawable.icon_channel_layout_4_3;
			}
			else if ((index % 4) == 3) {
				icon = R.drawable.icon_channel_layout_4_4;
			}
			break;
			
		default:
			background = R.drawable.list_center;
			break;
		}
		/* set background image */
		LinearLayout listCell = (LinearLayout)findViewById(R.id.channel_listcell);
		listCell.setBackgroundResource(background);
		
		/* set icon view */
		ImageView iconImage = (ImageView)findViewById(R.id.channel_list_icon);
		iconImage.setImageResource(icon);
		/* set channel title */
		TextView channel = (TextView)findViewById(R.id.channel_list_title);
		String title = getResources().getString(R.string.title_channel) + " " + Integer.toString(channelNumber);
		channel.setText(title);
		/* set camera name */
		if (camera != null) {
			TextView cameraName = (TextView)findViewById(R.id.channel_list_detail);
			cameraName.setText(camera.mName);
		} else {
			TextView cameraName = (TextView)findViewById(R.id.channel_list_detail);
			cameraName.setText(getResources().getString(R.string.title_no_camera));
		}
	}
	
	/* set onClickListener */
	public void setOnClickListener (View.OnClickListener listener, int index) {

		// Only indexes 0 to 15 become clickable; higher indexes, such as the extra slots in
		// Layout3's last section, get no tag and no listener.
		if (index < 16) {
			setTag(index);
			setOnClickListener(listener);
		}
	}
}
