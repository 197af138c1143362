/*
 * Action bar with five image buttons: audio, record, memory, capture and crop. onClick routes each
 * click to one method of the registered OnActionListener, and callers can enable or disable the
 * buttons or highlight the memory button. onConfigurationChanged overrides the View method to
 * switch the panel between a horizontal bottom bar and a vertical side menu, each with its own
 * icon set.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MonitorActionBar extends LinearLayout implements View.OnClickListener {

	/**
	 * Null until setOnActionListener is called; clicks are ignored while it is null.
	 */
	private OnActionListener mActionListener;
	
	public MonitorActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this makes the buttons children of this view, which the findViewById
		// calls just below rely on.
		inflater.inflate(R.layout.monitor_action_bar, this);
		
		((ImageButton)this.findViewById(R.id.biaudio)).setOnClickListener(this);
		((ImageButton)this.findViewById(R.id.record)).setOnClickListener(this);
		((ImageButton)this.findViewById(R.id.menu_memory)).setOnClickListener(this);
		((ImageButton)this.findViewById(R.id.capture)).setOnClickListener(this);
		((ImageButton)this.findViewById(R.id.crop)).setOnClickListener(this);
	}
	
	/**
	 * Replaces any earlier listener; passing null makes every button click do nothing.
	 */
	public void setOnActionListener(OnActionListener listener){
		this.mActionListener = listener;
	}
	
	/**
	 * Sets the memory button's selected state, which its state-list drawable can show as
	 * highlighted.
	 */
	public void setSelectedBtnMemory(boolean selected) {
		((ImageButton)this.findViewById(R.id.menu_memory)).setSelected(selected);
	}

	
	/**
	 * Arguments map in order to the audio, record, memory, capture and crop buttons; a disabled
	 * button fires no click.
	 */
	public void setEnableButton(boolean audio, boolean record, boolean memory, boolean capture, boolean crop) {
		((ImageButton)this.findViewById(R.id.biaudio)).setEnabled(audio);
		((ImageButton)this.findViewById(R.id.record)).setEnabled(record);
		((ImageButton)this.findViewById(R.id.menu_memory)).setEnabled(memory);
		((ImageButton)this.findViewById(R.id.capture)).setEnabled(capture);
		((ImageButton)this.findViewById(R.id.crop)).setEnabled(crop);
	}

    /**
     * In portrait the panel becomes a horizontal bottom bar, and in landscape a vertical side menu
     * with the hori_ icon variants. Background, orientation and all five icons are swapped
     * together so the bar never mixes the two looks.
     */
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	LinearLayout panel = (LinearLayout)findViewById(R.id.actionbar_layout);
        // Any orientation other than portrait or landscape leaves the bar exactly as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	panel.setBackgroundResource(R.drawable.bg_bottom_bar);
        	panel.setOrientation(LinearLayout.HORIZONTAL);
        	((ImageButton)findViewById(R.id.biaudio)).setImageResource(R.drawable.btn_biaudio);
        	((ImageButton)findViewById(R.id.record)).setImageResource(R.drawable.btn_record);
        	((ImageButton)findViewById(R.id.menu_memory)).setImageResource(R.drawable.btn_memory);
        	((ImageButton)findViewById(R.id.capture)).setImageResource(R.drawable.btn_capture);
        	((ImageButton)findViewById(R.id.crop)).setImageResource(R.drawable.btn_crop);
        }else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	panel.setBackgroundResource(R.drawable.bg_hori_menu);
        	panel.setOrientation(LinearLayout.VERTICAL);
        	((ImageButton)findViewById(R.id.biaudio)).setImageResource(R.drawable.hori_btn_biaudio);
        	((ImageButton)findViewById(R.id.record)).setImageResource(R.drawable.hori_btn_record);
        	((ImageButton)findViewById(R.id.menu_memory)).setImageResource(R.drawable.hori_btn_memory);
        	((ImageButton)findViewById(R.id.capture)).setImageResource(R.drawable.hori_btn_capture);
        	((ImageButton)findViewById(R.id.crop)).setImageResource(R.drawable.hori_btn_crop);
        }
    }

	@Override
	public void onClick(View v) {
		// Each case checks the listener for null before calling it. An id not listed here does
		// nothing.
		switch (v.getId()) {
		case R.id.biaudio:
			if (mActionListener != null){
				mActionListener.onActionBiAudio();
			}
			break;
		case R.id.capture:
			if (mActionListener != null){
				mActionListener.onActionCapture();
			}
			break;
		case R.id.menu_memory:
			if (mActionListener != null){
				mActionListener.onActionMemory();
			}
			break;
		case R.id.crop:
			if (mActionListener != null){
				mActionListener.onActionCrop();
			}
			break;
		case R.id.record:
			if (mActionListener != null){
				mActionListener.onActionRecord();
			}
			break;
		}
	}
	
	/**
	 * Receives one callback per action-bar button, invoked on the thread that delivers the click.
	 */
	public interface OnActionListener {
		public void onActionMemory();
		public void onActionCapture();
		public void onActionCrop();
		public void onActionRecord();
		public void onActionBiAudio();
	}
}
