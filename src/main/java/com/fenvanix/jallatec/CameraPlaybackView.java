/*
 * Inflates the playback layout into itself and exposes its screen view, top title bar and action
 * bar as public fields for the activity. The enable and disable helpers switch those bars and the
 * bottom buttons between VISIBLE and GONE.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CameraPlaybackView extends LinearLayout {
	public PlaybackScreenView mScreenView;
	public TopTitleBar mTopTitleBar;
	public MonitorActionBar mActionBar;

	public CameraPlaybackView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this view makes the layout's views its children, so the findViewById
		// calls below find them.
		inflater.inflate(R.layout.camera_playback_view, this);

		mScreenView = (PlaybackScreenView) findViewById(R.id.playback_screenview);
		mTopTitleBar = (TopTitleBar) findViewById(R.id.playback_toptitlebar);
		mActionBar = (MonitorActionBar) findViewById(R.id.playback_actionbar);
	}

	public void enableTopTitleBar() {
		mTopTitleBar.setVisibility(VISIBLE);
	}

	/**
	 * GONE, not INVISIBLE, so the freed space goes to the other views.
	 */
	public void disableTopTitleBar() {
		mTopTitleBar.setVisibility(GONE);
	}

	public void enableActionBar() {
		mActionBar.setVisibility(VISIBLE);
	}

	public void disableActionBar() {
		mActionBar.setVisibility(GONE);
	}

	public void enableBottomButtons() {
		LinearLayout buttons = (LinearLayout)findViewById(R.id.bottom_buttons);
		buttons.setVisibility(VISIBLE);
	}

	public void disableBottomButtons() {
		LinearLayout buttons = (LinearLayout)findViewById(R.id.bottom_buttons);
		buttons.setVisibility(GONE);
	}

	public void setTitleText(String title) {
		// The activity writes the camera name here in portrait.
		TextView titleTV = (TextView) findViewById(R.id.playback_title);
		titleTV.setText(title);
	}
}
