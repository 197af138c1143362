/*
 * List row for one recorded clip: the constructor inflates memory_list_cell into this layout,
 * setMemoryFile shows the clip's start date, start time and an event icon, and setCamera shows the
 * camera name. Both setters look views up in the inflated layout, so the constructor must run
 * first.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MemoryListCell extends LinearLayout {
  /**
   * Codes compared with Memory.mEvnetType; values 9 to 12 have no constant and fall to the default
   * case below.
   */
  static final int EVENT_TYPE_SOS			= 1;
  static final int EVENT_TYPE_ALARM			= 2;
  static final int EVENT_TYPE_EVENT			= 3;
  static final int EVENT_TYPE_BATTERY		= 4;
  static final int EVENT_TYPE_TAMPER		= 5;
  static final int EVENT_TYPE_SENSOR		= 6;
  static final int EVENT_TYPE_MOTION		= 7;
  static final int EVENT_TYPE_SUPERVISION	= 8;
  static final int EVENT_TYPE_G_TAMPER 		= 13;
	
	public MemoryListCell(Context aContext, AttributeSet attri) {
		super(aContext, attri);

		LayoutInflater inflater = (LayoutInflater)
			aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.memory_list_cell, this);  
	}
	
	public void setMemoryFile (Memory aMemory) {
		TextView date = (TextView)findViewById(R.id.memory_list_date);
		// Both formats use the default locale and time zone, so the Memory default start time of 0
		// shows as the epoch in local time.
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
		date.setText(sdf1.format(new Date(aMemory.mStartTime.getTime())));

		TextView runningTime = (TextView)findViewById(R.id.memory_list_runningtime);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		runningTime.setText(sdf.format(new Date(aMemory.mStartTime.getTime())));

		ImageView icon = (ImageView)findViewById(R.id.memory_list_icon);
		// 0, the Memory default, shows the SOS icon like EVENT_TYPE_SOS; alarm uses the continuous
		// icon, every other listed code the motion icon, and unknown codes leave whatever icon the
		// layout set.
		switch (aMemory.mEvnetType) {
		case 0:	// SOS
    	case EVENT_TYPE_SOS:
	    	icon.setImageResource(R.drawable.memory_list_status_sos);
    		break;
    	case EVENT_TYPE_ALARM:
        	icon.setImageResource(R.drawable.memory_list_status_continuous);
    		break;
    	case EVENT_TYPE_EVENT:
        	icon.setImageResource(R.drawable.memory_list_status_motion);
    		break;
    	case EVENT_TYPE_BATTERY:
        	icon.setImageResource(R.drawable.memory_list_status_motion);
    		break;
    	case EVENT_TYPE_TAMPER:
        	icon.setImageResource(R.drawable.memory_list_status_motion);
    		break;
    	case EVENT_TYPE_SENSOR:
        	icon.setImageResource(R.drawable.memory_list_status_motion);
    		break;
    	case EVENT_TYPE_MOTION:
        	icon.setImageResource(R.drawable.memory_list_status_motion);
    		break;
    	case EVENT_TYPE_SUPERVISION:
        	icon.setImageResource(R.drawable.memory_list_status_motion);
    		break;
    	case EVENT_TYPE_G_TAMPER:
        	icon.setImageResource(R.drawable.memory_list_status_motion);
    		break;
    	default:
    		break;
    	  }
	}

	/**
	 * Only the camera name is shown; the camera must be non-null.
	 */
	public void setCamera(Camera aCamera) {
		TextView title = (TextView)findViewById(R.id.memory_list_title);
		title.setText(aCamera.mName);
		
	}
}
