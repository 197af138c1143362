/*
 * Turns taps on a live view into crop rectangles measured in source-video pixels. The view starts
 * in crop-select mode, where a touch down followed by an up maps the tap into the source
 * resolution set by setOriginalResolution, centers a crop window there and reports it through
 * videoCropping. After setConnectedCropChannel(true), each tap instead shifts the last window by
 * the tap's offset from the view center and reports it through digitalPTZ. Both paths clamp the
 * window inside the source frame and keep it in mCropLeftTopPos as the base for the next move.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class CropControlView extends LinearLayout {
	private int mViewWidth = 1600;
	private int mViewHeight = 1200;

	private int mCropWidth = 352;
	private int mCropHeight = 288;

	private final int MAX_CROP_WIDTH = 352;
	private final int MAX_CROP_HEIGHT = 288;
	
	private Point mCropLeftTopPos;
	
	private boolean mIsPushCropStart;
	private boolean mConnectedCropChannel;
	
	private OnActionListener mActionListener;
	
	public interface OnActionListener {
		public void videoCropping(int x, int y, int cropWidth, int cropHeight);
		public void digitalPTZ(int offsetX, int offsetY, int moveWidth, int moveHeight);
	}
	
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			
			int touchX = (int)event.getX(); // 라이브 좌상단 기준
			int touchY = (int)event.getY();
			
			int cropViewWidth = v.getWidth();
			int cropViewHeight = v.getHeight();
			
			// The crop size is capped at 352 x 288 and shrinks to the view's size when the view is
			// smaller.
			mCropWidth = (cropViewWidth < MAX_CROP_WIDTH) ? cropViewWidth: MAX_CROP_WIDTH;
			mCropHeight = (cropViewHeight < MAX_CROP_HEIGHT) ? cropViewHeight: MAX_CROP_HEIGHT;
			
			if (v.getId() == R.id.crop_surface_view) {
				// In crop-select mode a crop is made only on an up that follows a down recorded
				// here.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!mConnectedCropChannel) {
						mIsPushCropStart = true;
					}
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					// ptz일때
					if (mConnectedCropChannel) {
						if(mActionListener != null) {
							
							int viewCenterX = cropViewWidth / 2;
							int viewCenterY = cropViewHeight / 2; 
							
							int moveWidth = touchX - viewCenterX;
							int moveHeight = touchY - viewCenterY;
							
							Point digitalPos = new Point();
							// The offset is scaled by crop size over view size; with an 800-wide
							// view and a 352-wide crop, a tap 200 px right of center moves the
							// window 200 * 352 / 800 = 88 px.
							digitalPos.x = mCropLeftTopPos.x + moveWidth * mCropWidth / cropViewWidth;
							digitalPos.y = mCropLeftTopPos.y + moveHeight * mCropHeight / cropViewHeight;
							// Boundary Check
							if (digitalPos.x + mCropWidth > mViewWidth) {
								digitalPos.x = mViewWidth - mCropWidth;
							}
							
							if (digitalPos.x < 0) {
								digitalPos.x = 0;
							}
							
							if (digitalPos.y + mCropHeight > mViewHeight) {
								digitalPos.y = mViewHeight - mCropHeight;
							}
							
							if (digitalPos.y < 0) {
								digitalPos.y = 0;
							}
							
							mActionListener.digitalPTZ(digitalPos.x, digitalPos.y, mCropWidth, mCropHeight);
							mCropLeftTopPos = digitalPos;
						}
					}
					else {
						// push start on the map with flag
						if (mIsPushCropStart && mActionListener != null) {
							Point centerPos = new Point();
							// With an 800 x 600 view over a 1600 x 1200 source, a tap at (400,
							// 300) maps to (800, 600), which puts the window's top-left at (624,
							// 456).
							centerPos.x = touchX * mViewWidth / cropViewWidth;
							centerPos.y = touchY * mViewHeight / cropViewHeight;
							
							Point leftTopPos = new Point();
							leftTopPos.x = centerPos.x-mCropWidth/2;
							leftTopPos.y = centerPos.y-mCropHeight/2;
							
							// Boundary Check
							if (leftTopPos.x + mCropWidth > mViewWidth) {
								leftTopPos.x = mViewWidth - mCropWidth;
							}
							
							if (leftTopPos.x < 0) {
								leftTopPos.x = 0;
							}
							
							if (leftTopPos.y + mCropHeight > mViewHeight) {
								leftTopPos.y = mViewHeight - mCropHeight;
							}
							
							if (leftTopPos.y < 0) {
								leftTopPos.y = 0;
							}
							
							mActionListener.videoCropping(leftTopPos.x, leftTopPos.y, mCropWidth, mCropHeight);
							mCropLeftTopPos = leftTopPos;
						}
						// end pushed flag
						mIsPushCropStart = false;
					}// end else mConnectedCropChannel
				}
			}

			// Consuming every event keeps the up event coming to this listener after a down.
			return true;
		}
	};
	
	public void setOnActionListener(OnActionListener listener) {
		mActionListener = listener;
	}
	
	public void setConnectedCropChannel(boolean connectedCropChannel) {
		mConnectedCropChannel = connectedCropChannel;
	}
	
	public void setOriginalResolution(int viewWidth, int viewHeight) {
		mViewWidth = viewWidth;
		mViewHeight = viewHeight;
	}

	public CropControlView (Context context, AttributeSet attr) {
		super(context, attr);

		/* set inflater */
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.crop_control_view, this);
		
		View cropView = findViewById(R.id.crop_surface_view);
		cropView.setOnTouchListener(mTouchListener);
		
		// The PTZ path moves from this origin until a crop has been reported.
		mCropLeftTopPos = new Point(0, 0);
		mIsPushCropStart = false;
		mConnectedCropChannel = false;
	}

}
