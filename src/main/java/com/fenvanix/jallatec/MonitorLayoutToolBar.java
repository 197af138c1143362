/*
 * Toolbar with four buttons, one for each MonitorScreenLayout. A click moves the selected
 * highlight from the old layout's button to the new one, stores the new layout, then notifies the
 * listener. Calling setLayout directly updates the highlight and stored layout without notifying
 * anyone.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MonitorLayoutToolBar extends LinearLayout implements View.OnClickListener {
	private ImageButton mLayout1Button;
	private ImageButton mLayout2Button;
	private ImageButton mLayout3Button;
	private ImageButton mLayout4Button;
	private OnLayoutChangeListener mLayoutChangeListener;
	/**
	 * Current layout; it is null until the first setLayout, so no button starts highlighted.
	 */
	private MonitorScreenLayout mLayout;
	
	public MonitorLayoutToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.monitor_layout_toolbar, this);

		mLayout1Button = (ImageButton)this.findViewById(R.id.layout1);
		mLayout1Button.setOnClickListener(this);

		mLayout2Button = (ImageButton)this.findViewById(R.id.layout2);
		mLayout2Button.setOnClickListener(this);
		
		mLayout3Button = (ImageButton)this.findViewById(R.id.layout3);
		mLayout3Button.setOnClickListener(this);
		
		mLayout4Button = (ImageButton)this.findViewById(R.id.layout4);
		mLayout4Button.setOnClickListener(this);		
	}
	
	public MonitorScreenLayout getLayout() {
		return mLayout;
	}

	/**
	 * Clearing the old highlight before setting the new one keeps at most one button selected.
	 * Choosing the same layout again clears and then reselects its button, so it stays
	 * highlighted. A null layout leaves every button unselected.
	 */
	public void setLayout(MonitorScreenLayout layout) {
		this.unsetHighlightOnButton(this.mLayout);
		this.setHighlightOnButton(layout);
		this.mLayout = layout;
	}

	public void setOnLayoutChangeListner(OnLayoutChangeListener listener){
		this.mLayoutChangeListener = listener;
	}

	/**
	 * A null layout matches no branch and changes no button.
	 */
	private void setHighlightOnButton(MonitorScreenLayout layout) {
		if (layout == MonitorScreenLayout.Layout1) {
			mLayout1Button.setSelected(true);
		}else if (layout == MonitorScreenLayout.Layout2) {
			mLayout2Button.setSelected(true);
		}else if (layout == MonitorScreenLayout.Layout3) {
			mLayout3Button.setSelected(true);
		}else if (layout == MonitorScreenLayout.Layout4) {
			mLayout4Button.setSelected(true);
		}
	}

	private void unsetHighlightOnButton(MonitorScreenLayout layout) {
		if (layout == MonitorScreenLayout.Layout1) {
			mLayout1Button.setSelected(false);
		}else if (layout == MonitorScreenLayout.Layout2) {
			mLayout2Button.setSelected(false);
		}else if (layout == MonitorScreenLayout.Layout3) {
			mLayout3Button.setSelected(false);
		}else if (layout == MonitorScreenLayout.Layout4) {
			mLayout4Button.setSelected(false);
		}
	}
	
	public interface OnLayoutChangeListener {
		public void onChangeLayout(MonitorScreenLayout layout);
	}

	/**
	 * The listener is called after setLayout, so it always receives the newly stored layout.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout1:
			setLayout(MonitorScreenLayout.Layout1);
			break;
		case R.id.layout2:
			setLayout(MonitorScreenLayout.Layout2);
			break;
		case R.id.layout3:
			setLayout(MonitorScreenLayout.Layout3);
			break;
		case R.id.layout4:
			setLayout(MonitorScreenLayout.Layout4);
			break;
		}
		
		if (this.mLayoutChangeListener != null){
			this.mLayoutChangeListener.onChangeLayout(this.mLayout);
		}
	}
}
