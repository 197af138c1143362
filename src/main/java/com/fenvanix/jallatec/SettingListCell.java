/*
 * One list row, inflated from setting_list_cell, showing a camera name and a check box that only
 * displays what setChecked gives it. The box cannot be focused or clicked, so taps reach the row
 * and the activity's onListItemClick flips the flag instead.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingListCell extends LinearLayout { 
	public SettingListCell(Context context, AttributeSet attrs){ 
		super(context, attrs); 
	
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	
		inflater.inflate(R.layout.setting_list_cell, this); 
		CheckBox checkBox = (CheckBox) findViewById(R.id.set_list_check);
		checkBox.setFocusable(false);
		checkBox.setClickable(false);
	}
	
	public void setCamera(Camera camera) {
		TextView text = (TextView) findViewById(R.id.camera_list_title); 
		// A camera with mPort 0 is dimmed, disabled and shown with no check box; the email passes
		// skip these same cameras. The other branch restores the color and the box for recycled
		// cells.
		if(camera.mPort == 0) {
			setEnabled(false);
			text.setTextColor(0xaaaaaaaa);
			CheckBox checkBox = (CheckBox) findViewById(R.id.set_list_check);
			checkBox.setVisibility(View.GONE);
			this.setChecked(false);
		} else {
			text.setTextColor(Color.BLACK);
			CheckBox checkBox = (CheckBox) findViewById(R.id.set_list_check);
			checkBox.setVisibility(View.VISIBLE);
		}
		text.setText(camera.mName);		
	}
	
	public void setChecked(boolean chk) {
		CheckBox checkBox = (CheckBox) findViewById(R.id.set_list_check);
		checkBox.setChecked(chk);
	}
	
	/**
	 * Reads the displayed box state only; the Camera flags stay the data that rows are drawn from.
	 */
	public boolean getChecked() {
		CheckBox checkBox = (CheckBox) findViewById(R.id.set_list_check);
		return checkBox.isChecked();
	}
}
