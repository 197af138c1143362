/*
 * Inflates a layout with four direction buttons and turns presses on them into pan-speed commands
 * for an OnActionListener. One shared touch listener serves every button and the container,
 * telling them apart by view id. Pressing a button sends onMoveSpeedStart with 16 on one axis, and
 * releasing it sends onMoveSpeedStop.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class PtzControlView extends LinearLayout {

	public interface OnActionListener {
		void onMoveLeft();
		void onMoveUp();
		void onMoveDown();
		void onMoveRight();
		void onMoveStop();
		void onZoomIn();
		void onZoomOut();
		void onZoomStop();
		void onMoveSpeedStart(int x, int y);
		void onMoveSpeedStop();
	}

	private OnActionListener mActionListener;
    private int iViewWidth;
	private int iViewHeight;
	private int iZoomLeft;
	private int iZoomTop;
	private int iZoomRight;
	private int iZoomBottom;
	private final int LEFT_TOP = 0;
	private final int TOP = 1;
	private final int RIGHT_TOP = 2;
	private final int LEFT = 3;
	private final int CENTER = 4;
	private final int RIGHT = 5;
	private final int LEFT_BOTTOM = 6;
	private final int BOTTOM = 7;
	private final int RIGHT_BOTTOM = 8;

	/**
	 * Returning true consumes the event, so the buttons' own touch handling does not run. Only
	 * ACTION_DOWN and ACTION_UP produce callbacks.
	 */
	private OnTouchListener mTouchListener = new OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(v.getId()) {
			case R.id.up: {
				if (mActionListener != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Up is +16 on y and down is -16; right is +16 on x and left is -16. The
						// other axis stays 0.
						mActionListener.onMoveSpeedStart(0, +16);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						mActionListener.onMoveSpeedStop();
					}
				}
				break;
			}
			case R.id.down: {
				if (mActionListener != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onMoveSpeedStart(0, -16);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						mActionListener.onMoveSpeedStop();
					}
				}
				break;
			}
			case R.id.left: {
				if (mActionListener != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onMoveSpeedStart(-16, 0);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						mActionListener.onMoveSpeedStop();
					}
				}
				break;
			}
			case R.id.right: {
				if (mActionListener != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onMoveSpeedStart(+16, 0);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						mActionListener.onMoveSpeedStop();
					}
				}
				break;
			}
			case R.id.ptz_ctr_view:
			{
				// For the container, the event goes unconsumed (false) when a listener is set, and
				// is consumed (true) when none is set.
				if (mActionListener != null) {
					return false;
				}
				break;
			}
			}
			return true;
		}
	};

	public PtzControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ptz_control_view, this);
		LinearLayout ptzCtrView = (LinearLayout) findViewById(R.id.ptz_ctr_view);
		// The container uses the same listener, which handles it in its own case by id.
		ptzCtrView.setOnTouchListener(mTouchListener);
		this.iViewWidth = ptzCtrView.getWidth();
		this.iViewHeight = ptzCtrView.getHeight();

		ImageButton leftButton = (ImageButton) findViewById(R.id.left);
		leftButton.setOnTouchListener(mTouchListener);

		ImageButton rightButton = (ImageButton) findViewById(R.id.right);
		rightButton.setOnTouchListener(mTouchListener);

		ImageButton upButton = (ImageButton) findViewById(R.id.up);
		upButton.setOnTouchListener(mTouchListener);

		ImageButton downButton = (ImageButton) findViewById(R.id.down);
		downButton.setOnTouchListener(mTouchListener);
	}

	public void setOnActionListener(OnActionListener listener) {
		// Set to null to stop all callbacks; every case checks for a listener before calling it.
		this.mActionListener = listener;
	}

}
