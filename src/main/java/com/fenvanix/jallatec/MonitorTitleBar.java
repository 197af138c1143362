/*
 * Title bar whose layout, tour and settings buttons report clicks to an OnTitleListener, with
 * setters that mark each of them as selected. On a configuration change it switches the control
 * panel between a horizontal bottom bar and a vertical side menu and swaps every icon to the
 * matching set. It also moves control_first_btn to index 0 in portrait or index 4 in landscape.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MonitorTitleBar extends LinearLayout implements View.OnClickListener {
    /**
     * Null until setOnTitleListener is called; clicks are ignored while it is null.
     */
    private OnTitleListener mTitleListener;
	public MonitorTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.customer_title, this);

		((ImageButton)this.findViewById(R.id.menu_layout)).setOnClickListener(this);
        ((ImageButton)this.findViewById(R.id.menu_tour)).setOnClickListener(this);
        ((ImageButton)this.findViewById(R.id.menu_setting)).setOnClickListener(this);
	}
	

    /**
     * Replaces any earlier listener; null silences all three buttons.
     */
    public void setOnTitleListener(OnTitleListener listner)
    {
        this.mTitleListener = listner;
    }
		
	public void setSelectedBtnLayout(boolean selected) {
		((ImageButton)this.findViewById(R.id.menu_layout)).setSelected(selected);
	}

	public void setSelectedBtnTour(boolean selected) {
		((ImageButton)this.findViewById(R.id.menu_tour)).setSelected(selected);
	}

	public void setSelectedBtnSettings(boolean selected) {
		((ImageButton)this.findViewById(R.id.menu_setting)).setSelected(selected);
	}
	
    public void onConfigurationChanged(Configuration newConfig) {
    	// The reordering below assumes control_first_btn is a direct child of this panel, since
    	// removeView and addView act only on the panel's own children.
    	LinearLayout panel = (LinearLayout) findViewById(R.id.control_layout);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	panel.setBackgroundResource(R.drawable.bg_bottom_bar);
        	panel.setOrientation(LinearLayout.HORIZONTAL);
        	// keep a reference: once removed, the button can no longer be found by id
        	ImageButton firstButton = (ImageButton) findViewById(R.id.control_first_btn);
        	firstButton.setImageResource(R.drawable.btn_area);
        	// A view that still has a parent cannot be added again, so it must be removed before
        	// being reinserted at the front.
        	panel.removeView(firstButton);
        	panel.addView(firstButton, 0);
        	((ImageButton) findViewById(R.id.menu_layout)).setImageResource(R.drawable.btn_layout);
        	((ImageButton) findViewById(R.id.menu_tour)).setImageResource(R.drawable.btn_run_tour);
        	((ImageButton) findViewById(R.id.menu_setting)).setImageResource(R.drawable.btn_settings);
        	((ImageButton) findViewById(R.id.control_second_btn)).setImageResource(R.drawable.btn_area);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        	panel.setBackgroundResource(R.drawable.bg_hori_menu);
        	panel.setOrientation(LinearLayout.VERTICAL);
        	((ImageButton) findViewById(R.id.menu_layout)).setImageResource(R.drawable.hori_btn_layout);
        	((ImageButton) findViewById(R.id.menu_tour)).setImageResource(R.drawable.hori_btn_run_tour);
        	((ImageButton) findViewById(R.id.menu_setting)).setImageResource(R.drawable.hori_btn_settings);
        	ImageButton firstButton = (ImageButton) findViewById(R.id.control_first_btn);
        	firstButton.setImageResource(R.drawable.hori_btn_area);
        	panel.removeView(firstButton);
        	// Index 4 needs at least four other children left in the panel after the removal,
        	// otherwise addView throws IndexOutOfBoundsException.
        	panel.addView(firstButton, 4);
        	((ImageButton) findViewById(R.id.control_second_btn)).setImageResource(R.drawable.hori_btn_area);
        }
	
        
    }


	@Override
	public void onClick(View v) {
		// Only the three menu buttons were given this listener, so control_first_btn and
		// control_second_btn never reach this switch.
		switch (v.getId()) {
		case R.id.menu_layout:
			if (mTitleListener != null){
				mTitleListener.onTitleLayout();
			}
			break;
		case R.id.menu_setting:
			if (mTitleListener != null){
				mTitleListener.onTitleSetting();
			}
			break;
		case R.id.menu_tour:
			if (mTitleListener != null){
				mTitleListener.onTitleTour();
			}			
			break;
		}
		
	}
	
	/**
	 * One callback per title-bar menu button.
	 */
	public interface OnTitleListener {
		public void onTitleSetting();
		public void onTitleLayout();
		public void onTitleTour();
	}	

}
