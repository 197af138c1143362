/*
 * Shows up to four camera feeds on a SurfaceView in one of four grid layouts and reports taps and
 * swipes to a listener. drawSurfaceAtIndex copies a frame's pixels into that camera's bitmap and
 * paints it into its cell of an offscreen composite bitmap; redrawCanvas then scales the composite
 * onto the locked surface and draws white cell borders. In Layout1 the first camera's bitmap is
 * drawn straight to the surface instead. The composite's pixel size depends on layout and
 * orientation, and the same aspect-fit rectangle sizes this view, the indicator containers and the
 * PTZ and crop overlays. Every method that switches on mLayout needs setLayout to have run, and
 * setIndicatorView must come before setLayout.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/*
 * 모니터 화면 뷰
 */
public class MonitorScreenView extends SurfaceView implements SurfaceHolder.Callback {
	// 외부 변수
	Context mContext;
	// 내부 변수
	private ScreenContext 			mScreen;			// 미러 비트맵
	/**
	 * Four per-camera surfaces, created in the constructor, so drawSurfaceAtIndex accepts indices
	 * 0 to 3 only.
	 */
	private CameraSurface[]  	mSurfaceArray;		// 서피스 배열
	private SurfaceHolder 			mHolder;			// 오버레이 서피스 뷰 홀더
	private GestureDetector 		mGestureDetector;	// 터치 감지 객체
	private SimpleGestureListener 	mGestureListener;	// 제스처 리스너
	/**
	 * Recorded on ACTION_DOWN and compared on ACTION_UP to detect a swipe.
	 */
	private float 					mTouchBeginX;		// 터치 시작 X 좌표
	private float 					mTouchBeginY;		// 터치 시작 Y 좌표
	private OnEventListener 			mEventListener;
	public int						mWidth;
	public int						mHeight;
	/**
	 * Compared against Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE to pick
	 * composite sizes, cell rectangles, grid lines and indicator slots.
	 */
	private int						mOrientation;
	private boolean					mPtz;
	private MonitorScreenLayout		mLayout;
	/**
	 * While true, the next onSizeChanged refits this view's own layout params; resizeMonitorScreen
	 * sets it back to false.
	 */
	public boolean					mChangeFrameSize;
	/**
	 * Six containers: 0 for Layout1, 1 and 4 for Layout2 portrait and landscape, 2 and 5 for
	 * Layout3 portrait and landscape, 3 for Layout4.
	 */
	private LinearLayout[]			mIndicatorView;
	/**
	 * Progress bars addressed by a layout-specific base offset; the highest slot used is 14, so at
	 * least 15 entries are needed.
	 */
	private ProgressBar[]			mIndicators;
	private PtzControlView			mPtzControl;
	private CropControlView			mCropControl;
	
	// 제스처 리스너 클래스
	final class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
		// 생성자
		private SimpleGestureListener() {
			
		}
		// 터치하여 누를 때
		public final boolean onActionDown(MotionEvent e) {
			// 터치 시작 좌표를 저장한다.
			mTouchBeginX = e.getX();
			mTouchBeginY = e.getY();
			return true;
		}
		
		// 터치했다가 뗐다가 올릴 때
		public final void onActionUp(MotionEvent e) {
			
			// Horizontal movement is checked first, so a diagonal drag past 100 px on both axes
			// counts as horizontal. Example: down at (50,200), up at (180,210) gives dx 130, so
			// next is true because the finger moved right.
			if(java.lang.Math.abs(e.getX() - mTouchBeginX) > 100) {
				// 좌우로 스와이프 했다면
				boolean next = (e.getX() > mTouchBeginX);
				if(mEventListener != null) mEventListener.onGestureSwipe(next);
				return;
			}
			else if(java.lang.Math.abs(e.getY() - mTouchBeginY) > 100) {
				// 아래 위로 스와이프 했다면
				boolean next = (e.getY() > mTouchBeginY);
				// Here next is true when the finger moved down; moves of 100 px or less on both
				// axes report nothing.
				if(mEventListener != null) mEventListener.onGestureSwipe(next);
				return;
			}
			
			
		}
		
		// 짧게 TAP 터치 한 번 일 때
		@Override
		public final boolean onSingleTapConfirmed(MotionEvent e) {
			// A tap in the letterbox area outside any cell maps to -1 and is swallowed without
			// notifying the listener.
			int index = pointToIndex((int)e.getX(), (int)e.getY());
			if(index < 0) return true;
			
			if(mEventListener != null) mEventListener.onGestureTap(1, index);
			
			return true;
		}
		// 빠르게 TAP 터치 두 번 일 때
		@Override
		public final boolean onDoubleTap(MotionEvent e) {
			int index = pointToIndex((int)e.getX(), (int)e.getY());
			
			if(index >= 0) {
				if(mEventListener != null) mEventListener.onGestureTap(2, index);
			}
			else if(index < 0) {
				// Unlike a single tap, a double tap outside every cell is still reported, as index
				// 0.
				if(mEventListener != null) mEventListener.onGestureTap(2, 0);
			}
			return true;
		}
		
	}
	// Subview
	public class CameraSurface {
		// 내부 변수
		public int 		mNumber;		// 화면 인덱스 번호
		/**
		 * Reallocated only by setSize, so it keeps its contents between frames of the same
		 * resolution.
		 */
		public Bitmap 	mBitmap;		// 출력 버퍼 비트맵
		public int			mWidth;			// 입력 버퍼 너비
		public int			mHeight;		// 입력 버퍼 높이
		public FrameInfo 	mFrameInfo;
		/**
		 * Set per frame by drawSurfaceAtIndex; when true, drawInRect turns the image 180 degrees.
		 */
		public boolean		rotate;
		// 생성자
		public CameraSurface(int number) {
			mNumber = number;
		}
		// 비트맵 새로운 사이즈로 변경
		public void setSize(int width, int height) {
			// Reuses the bitmap when the resolution is unchanged, so only a resolution change
			// allocates memory.
			if(mBitmap == null || mWidth != width || mHeight != height) {
				mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				mWidth = width;
				mHeight = height;
			}
		}		
		// 픽셀 데이터를 비트맵에 복사
		public void blitFrame(int[] pixbuf, int width, int height) {			
			// The row stride is the bitmap width stored by setSize, so pixbuf must hold at least
			// width times height packed ARGB ints.
			mBitmap.setPixels(pixbuf, 0, mWidth , 0, 0, width, height);
		}
		// 서피스 캔버스 클리어
		public void clear() {
			if(mBitmap == null) return;
			Canvas c = new Canvas(mBitmap);
			c.drawARGB(0xff, 0x00, 0x00, 0x00);
		}
		// 해당 캔버스에 화면 그리기
		public void drawInRect(Canvas canvas, Rect dstRect) {
			if(mBitmap != null) {
				
				// save and restore keep the flip transform from leaking into later drawing on the
				// same canvas.
				canvas.save();
				
				// 상하좌우 반전 (180도 회전)
				if(rotate) {
					// Each translate plus mirror scale reflects about the rectangle's centre.
					// Example: top 10, height 100 maps y=10 to 110 and y=110 to 10; the x pair
					// does the same horizontally.
					canvas.translate(0, (dstRect.top * 2) + dstRect.height());
					canvas.scale(1, -1);
					canvas.translate((dstRect.left * 2) + dstRect.width(), 0);
					canvas.scale(-1, 1);
				}
				
				canvas.drawBitmap(mBitmap, null, dstRect, null);
				
				canvas.restore();
				
			}
			else {
				// With no frame yet, the whole canvas is painted black, not only dstRect.
				canvas.drawARGB(0xff, 0x00, 0x00, 0x00);
			}
			
		}
		
	}
	/**
	 * Offscreen composite that holds all cells for multi-camera layouts; its width and height are
	 * the layout's logical pixel size, not the on-screen size.
	 */
	public class ScreenContext {
		// 내부 변수
		public Bitmap mBitmap;
		/**
		 * Bound to mBitmap and replaced together with it, so drawing through it always reaches the
		 * current bitmap.
		 */
		public Canvas mCanvas;
		public int mWidth;
		public int mHeight;
		// 생성자
		public ScreenContext(int width, int height) {
			mWidth = width;
			mHeight = height;
		}
		// 값 설정
		public void setSize(int width, int height) {
			// Locks on this ScreenContext; drawSurfaceAtIndex draws into mCanvas while holding the
			// view's lock instead.
			synchronized(this) {
				if(mBitmap == null || mWidth != width || mHeight != height) {
					mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					mCanvas = new Canvas(mBitmap);
					mWidth = width;
					mHeight = height;
				}
			}
		}
		public void clear() {
			synchronized(this) {
				if(mBitmap != null) {
					// Also wipes old frames when setSize kept the same bitmap.
					mCanvas.drawARGB(0xff, 0x00, 0x00, 0x00);
				}
			}
		}
	}
	// 생성자
	public MonitorScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mHolder = getHolder();
		mHolder.addCallback(this);
		// Only the size is stored here; the bitmap is created on the first setSize, which
		// allocates even for 320x240 because mBitmap is still null.
		mScreen = new ScreenContext(320, 240);
			
		// 서피스 부분의 뷰를 초기화 한다.
		mSurfaceArray = new CameraSurface[4];
		for(int i = 0; i < 4; i++) {
			mSurfaceArray[i] = new CameraSurface(i);
		}
		
		// 터치 디텍터 초기화
		mGestureListener = new SimpleGestureListener();
		mGestureDetector = new GestureDetector(mContext, mGestureListener);
		
		// The value 1 equals Configuration.ORIENTATION_PORTRAIT.
		mOrientation = 1;
		
		// Lets the first onSizeChanged fit the view to the composite's aspect ratio.
		mChangeFrameSize = true;
	}
	
	public void setPtzControl(PtzControlView ptz) {
		mPtzControl = ptz;
	}
	
	public void setCropControl(CropControlView crop) {
		mCropControl = crop;
	}
	
	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}
	
	// 현재 화면 모드 형식 리턴
	public MonitorScreenLayout getLayout() {
		return mLayout;
	}
	// 프레임 화면 구조 설정
	public void setLayout(MonitorScreenLayout la) {
		mLayout = la;
		
		// The composite must be resized first, because resizeIndicatorView fits against its new
		// width and height, and clear then paints the new bitmap and the surface black.
		resizeScreen();
		resizeIndicatorView();
		
		// Clear..
		clear();
	}
	
	public void setIndicator(ProgressBar[] progressBars) {
		mIndicators = progressBars;
	}
	
	public void setIndicatorView(LinearLayout[] layouts) {
		mIndicatorView = layouts;
	}
	
	public void resizeIndicatorView() {
		Rect rect;
		FrameLayout.LayoutParams frameParams;
		
		// Screen
		rect = new Rect(0, 0, getWidth(), getHeight());
		// Fits the composite's aspect ratio inside the view's current size and centres it.
		rect = boundsAspectFit(rect, mScreen.mWidth, mScreen.mHeight);
		frameParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT);
		frameParams.height = rect.height();
		frameParams.width = rect.width();
		frameParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		// Shows one container per layout and orientation and hides the other five; the array must
		// hold six entries.
		switch(mLayout) {
		case Layout1:
			mIndicatorView[0].setLayoutParams(frameParams);
			mIndicatorView[0].setVisibility(VISIBLE);
			
			mIndicatorView[1].setVisibility(GONE);
			mIndicatorView[2].setVisibility(GONE);
			mIndicatorView[3].setVisibility(GONE);
			mIndicatorView[4].setVisibility(GONE);
			mIndicatorView[5].setVisibility(GONE);
			break;
		case Layout2:
			mIndicatorView[1].setLayoutParams(frameParams);
			
			if(mOrientation == Configuration.ORIENTATION_PORTRAIT) {
				mIndicatorView[0].setVisibility(GONE);
				mIndicatorView[1].setVisibility(VISIBLE);
				mIndicatorView[2].setVisibility(GONE);
				mIndicatorView[3].setVisibility(GONE);
				mIndicatorView[4].setVisibility(GONE);
				mIndicatorView[5].setVisibility(GONE);
			}
			else {
				mIndicatorView[0].setVisibility(GONE);
				mIndicatorView[1].setVisibility(GONE);
				mIndicatorView[2].setVisibility(GONE);
				mIndicatorView[3].setVisibility(GONE);
				mIndicatorView[4].setVisibility(VISIBLE);
				mIndicatorView[5].setVisibility(GONE);
			}
			
			
			break;
		case Layout3:
			mIndicatorView[2].setLayoutParams(frameParams);
			
			if(mOrientation == Configuration.ORIENTATION_PORTRAIT) {
				mIndicatorView[0].setVisibility(GONE);
				mIndicatorView[1].setVisibility(GONE);
				mIndicatorView[2].setVisibility(VISIBLE);
				mIndicatorView[3].setVisibility(GONE);
				mIndicatorView[4].setVisibility(GONE);
				mIndicatorView[5].setVisibility(GONE);
			}
			else {
				mIndicatorView[0].setVisibility(GONE);
				mIndicatorView[1].setVisibility(GONE);
				mIndicatorView[2].setVisibility(GONE);
				mIndicatorView[3].setVisibility(GONE);
				mIndicatorView[4].setVisibility(GONE);
				mIndicatorView[5].setVisibility(VISIBLE);
			}
			
			
			break;
		case Layout4:
			mIndicatorView[3].setLayoutParams(frameParams);
			
			mIndicatorView[0].setVisibility(GONE);
			mIndicatorView[1].setVisibility(GONE);
			mIndicatorView[2].setVisibility(GONE);
			mIndicatorView[3].setVisibility(VISIBLE);
			mIndicatorView[4].setVisibility(GONE);
			mIndicatorView[5].setVisibility(GONE);
			
			break;
		}
	}
	
	public void stopIndicator() {
		int begin = 0;
		int count = 0;
		
		switch(mLayout) {
		case Layout1:
			begin = 0;
			count = 1;
			break;
		case Layout2:
			// Any orientation other than portrait or landscape leaves begin at 0.
			if(mOrientation == Configuration.ORIENTATION_PORTRAIT) 
				begin = 1;
			else if(mOrientation == Configuration.ORIENTATION_LANDSCAPE)
				begin = 10;
			count = 2;
			break;
		case Layout3:
			if(mOrientation == Configuration.ORIENTATION_PORTRAIT) 
				begin = 3;
			else if(mOrientation == Configuration.ORIENTATION_LANDSCAPE)
				begin = 12;
			count = 3;
			break;
		case Layout4:
			begin = 6;
			count = 4;
			break;
		}
		
		// Hides only the bars of the current layout. Example: Layout3 landscape hides slots 12, 13
		// and 14.
		for(int i = 0; i < count; i++) {
			mIndicators[begin + i].setVisibility(GONE);
		}
		
	}
	
	public void setIndicatorAtIndex(int index, boolean visible) {
		int begin = 0;
		
		switch(mLayout) {
		case Layout1:
			break;
		case Layout2:
			if(mOrientation == Configuration.ORIENTATION_PORTRAIT) 
				begin = 1;
			else if(mOrientation == Configuration.ORIENTATION_LANDSCAPE)
				begin = 10;
			break;
		case Layout3:
			if(mOrientation == Configuration.ORIENTATION_PORTRAIT) 
				begin = 3;
			else if(mOrientation == Configuration.ORIENTATION_LANDSCAPE)
				begin = 12;
			break;
		case Layout4:
			begin = 6;
			break;
		}
		
		// Refreshes container sizes and visibility before the bar is toggled.
		resizeIndicatorView();
		
		if(visible) {
			// Example: Layout3 landscape with index 2 toggles mIndicators[14]; Layout4 with index
			// 3 toggles mIndicators[9].
			mIndicators[begin + index].setVisibility(VISIBLE);
		}
		else {
			mIndicators[begin + index].setVisibility(GONE);
		}
		
	}
	
	// 프레임 서피스에 그리기
	public void drawSurfaceAtIndex(int index, FrameInfo fi, VideoFrame vf, boolean rotate) {
		// index must be 0 to 3; the same index selects the cell in the composite.
		CameraSurface surface = mSurfaceArray[index];
		
		// 서피스 비트맵 새로운 해상도로 변경
		surface.setSize(vf.mWidth, vf.mHeight);
		// 화면 비트맵에 blit
		surface.blitFrame(vf.mPixbuf, vf.mWidth, vf.mHeight);
		// Stored for later use; nothing in this view reads mFrameInfo back.
		surface.mFrameInfo = fi;
		surface.rotate = rotate;
		
		// 스크린 화면의 사각 좌표를 구하고 sub 화면 이미지를 그린다.
		synchronized(this) {
			// In Layout1 the composite is not updated; redrawCanvas draws surface 0 directly, so
			// frames sent to other indices stay hidden.
			if(mLayout != MonitorScreenLayout.Layout1) {
				// Cell in composite pixels. Example: Layout4 at 320x240, index 3 gives
				// Rect(160,120,320,240).
				Rect rect = surfaceRectAtIndex(index, mScreen.mWidth, mScreen.mHeight);
				surface.drawInRect(mScreen.mCanvas, rect);
			}
		}
		
		
		
		// Posts the updated composite to the screen after every frame.
		redrawCanvas();
	}
	
	// 화면 클리어
	public void clear() {
		// 스크린 비트맵을 클리어함
		mScreen.clear();
		
		// Paints both surface buffers black with the grid so no stale frame remains after a layout
		// change.
		clearCanvas();
	}
	// 현재 화면 캡쳐
	public Bitmap capture() {
		// In Layout1 the composite is not kept current, so surface 0 is first drawn across the
		// whole composite.
		if(mLayout == MonitorScreenLayout.Layout1) {	
			CameraSurface surface = mSurfaceArray[0];			
			Rect rect = new Rect(0, 0, mScreen.mWidth, mScreen.mHeight);
			surface.drawInRect(mScreen.mCanvas, rect);
		}
		
		// Returns the composite bitmap itself, so later frames keep drawing into the bitmap the
		// caller holds.
		return mScreen.mBitmap;
	}
	
	// 이벤트 리스너 콜백 함수 설정
	public void setOnEventListener(OnEventListener eh) {
		mEventListener = eh;
	}
	// 이벤트 핸들러 인터페이스
	public interface OnEventListener {	
		/**
		 * count is 1 for a single tap and 2 for a double tap; index is the cell touched.
		 */
		public void onGestureTap(int count, int index);
		/**
		 * next is true for a swipe to the right or downward.
		 */
		public void onGestureSwipe(boolean next);
	}
	// 스크린 크기 변경
	private void resizeScreen() {
		
		// Every cell comes out 4:3. Example: Layout3 portrait 320x360 gives a 320x240 main cell
		// over two 160x120 cells; Layout2 landscape 480x180 gives two 240x180 cells.
		switch(mLayout) {
		case Layout1:
			mScreen.setSize(320, 240);
			break;
		case Layout2:
			if(mOrientation == Configuration.ORIENTATION_PORTRAIT)
				mScreen.setSize(320, 480);
			else 
				mScreen.setSize(480, 180);
			break;
		case Layout3:
			if(mOrientation == Configuration.ORIENTATION_PORTRAIT)
				mScreen.setSize(320, 360);
			else
				mScreen.setSize(480, 240);
			break;
		case Layout4:
			mScreen.setSize(320, 240);
			break;
		}
		
		// A fresh or reused bitmap starts from black either way.
		mScreen.clear();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs only while the flag is set, so the size change caused by setLayoutParams below does
		// not trigger another refit.
		if(mChangeFrameSize) {
			mWidth = w;
			mHeight = h;
			
			Rect rect = new Rect(0, 0, w, h);
			
			resizeMonitorScreen(rect);
		}
		
	}
	
	// 모니터 레이아웃 크기 조정하기
	public void resizeMonitorScreen(Rect rect) {		
		FrameLayout.LayoutParams frameParams;		
		Rect aspectFit;
		
		if(mChangeFrameSize) {
			
			frameParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.FILL_PARENT);
			
			// Only the fitted width and height are used; the view is centred by gravity.
			aspectFit = boundsAspectFit(rect, mScreen.mWidth, mScreen.mHeight);
			
			frameParams.width = aspectFit.width();
			frameParams.height = aspectFit.height();
			frameParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			
			setLayoutParams(frameParams);
			
			// Later resizes are skipped until a caller sets mChangeFrameSize to true again.
			mChangeFrameSize = false;
		}
	}
	
	// 팬/틸트 화면 리사이징
	public void resizePtzControl() {
		Rect rect;		
		FrameLayout.LayoutParams frameParams;
		
		rect = new Rect(0, 0, getWidth(), getHeight());
		// Fits against this view's current size, so this should run after the view is laid out;
		// mPtzControl must have been set.
		rect = boundsAspectFit(rect, mScreen.mWidth, mScreen.mHeight);
		frameParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT);
		
		frameParams.width = rect.width();
		frameParams.height = rect.height();
		frameParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		// Gives the PTZ overlay exactly the on-screen area of the video.
		mPtzControl.setLayoutParams(frameParams);
	}
	
	// Crop 화면 리사이징
	public void resizeCropControl() {
		Rect rect;		
		FrameLayout.LayoutParams frameParams;
		
		rect = new Rect(0, 0, getWidth(), getHeight());
		
		rect = boundsAspectFit(rect, mScreen.mWidth, mScreen.mHeight);
		
		frameParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT);
		
		frameParams.width = rect.width();
		frameParams.height = rect.height();
		// Like resizePtzControl, but for the crop overlay; mCropControl must have been set.
		frameParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
		
		mCropControl.setLayoutParams(frameParams);
	}
	
	private void drawScreen(Canvas canvas, Rect rect) {
		// Scales the composite into rect; the source rectangle null means the whole bitmap.
		canvas.drawBitmap(mScreen.mBitmap, null, rect, null);
	}
	// 서피스 들 사이에 흰색 선을 그어 구분함
	private void drawGrid(Canvas c, Rect rect) {
		// Insetting by 0.6 px on each side keeps the outer border lines inside rect after
		// truncation to int.
		double posLeft = rect.left + 0.6;
		double posTop = rect.top + 0.6;
		double cellWidth = rect.width() - 1.2;
		double cellHeight = rect.height() - 1.2;
		
		Paint p = new Paint();
		p.setARGB(0xff, 0xff, 0xff, 0xff);
		
		// Lines are drawn in screen pixels after the composite is scaled, so they stay one pixel
		// wide at any zoom.
		switch(mLayout) {
		case Layout1:
			c.drawLine((int)(posLeft + cellWidth * 0), (int)(posTop), (int)(posLeft + cellWidth * 0), (int)(posTop + cellHeight), p);
			c.drawLine((int)(posLeft + cellWidth * 1), (int)(posTop), (int)(posLeft + cellWidth * 1), (int)(posTop + cellHeight), p);
			
			c.drawLine((int)(posLeft), (int)(posTop + cellHeight * 0), (int)(posLeft + cellWidth), (int)(posTop + cellHeight * 0), p);
			c.drawLine((int)(posLeft), (int)(posTop + cellHeight * 1), (int)(posLeft + cellWidth), (int)(posTop + cellHeight * 1), p);
			
			break;
		case Layout2:
			if(mOrientation == Configuration.ORIENTATION_PORTRAIT) {
				// Two cells stacked: border plus one horizontal divider at half height.
				cellHeight /= 2;
				
				c.drawLine((int)(posLeft + cellWidth * 0), (int)(posTop), (int)(posLeft + cellWidth * 0), (int)(posTop + (cellHeight * 2)), p);
				c.drawLine((int)(posLeft + cellWidth * 1), (int)(posTop), (int)(posLeft + cellWidth * 1), (int)(posTop + (cellHeight * 2)), p);
				
				c.drawLine((int)(posLeft), (int)(posTop + cellHeight * 0), (int)(posLeft + cellWidth), (int)(posTop + cellHeight * 0), p);
				c.drawLine((int)(posLeft), (int)(posTop + cellHeight * 1), (int)(posLeft + cellWidth), (int)(posTop + cellHeight * 1), p);
				c.drawLine((int)(posLeft), (int)(posTop + cellHeight * 2), (int)(posLeft + cellWidth), (int)(posTop + cellHeight * 2), p);
			}
			else {
				// Two cells side by side: border plus one vertical divider at half width.
				cellWidth /= 2;
				
				c.drawLine((int)(posLeft + cellWidth * 0), (int)(posTop), (int)(posLeft + cellWidth * 0), (int)(posTop + cellHeight), p);
				c.drawLine((int)(posLeft + cellWidth * 1), (int)(posTop), (int)(posLeft + cellWidth * 1), (int)(posTop + cellHeight), p);
				c.drawLine((int)(posLeft + cellWidth * 2), (int)(posTop), (int)(posLeft + cellWidth * 2), (int)(posTop + cellHeight), p);
				
				c.drawLine((int)(posLeft), (int)(posTop + cellHeight * 0), (int)(posLeft + cellWidth * 2), (int)(posTop + cellHeight * 0), p);
				c.drawLine((int)(posLeft), (int)(posTop + cellHeight * 1), (int)(posLeft + cellWidth * 2), (int)(posTop + cellHeight * 1), p);
			}
			
			break;
		case Layout3:
			if(mOrientation == Configuration.ORIENTATION_PORTRAIT) {
				cellWidth /= 2;
				cellHeight /= 3;
				
				c.drawLine((int)(posLeft + cellWidth * 0), (int)(posTop), (int)(posLeft + cellWidth * 0), (int)(posTop + (cellHeight * 3)), p);
				// The middle vertical line spans only the bottom third, between the two small
				// cells.
				c.drawLine((int)(posLeft + cellWidth * 1), (int)(posTop + cellHeight * 2), (int)(posLeft + cellWidth * 1), (int)(posTop + (cellHeight * 3)), p);
				c.drawLine((int)(posLeft + cellWidth * 2), (int)(posTop), (int)(posLeft + cellWidth * 2), (int)(posTop + (cellHeight * 3)), p);
				
				c.drawLine((int)(posLeft), (int)(posTop + cellHeight * 0), (int)(posLeft + cellWidth * 2), (int)(posTop + cellHeight * 0), p);
				c.drawLine((int)(posLeft), (int)(posTop + cellHeight * 2), (int)(posLeft + cellWidth * 2), (int)(posTop + cellHeight * 2), p);
				c.drawLine((int)(posLeft), (int)(posTop + cellHeight * 3), (int)(posLeft + cellWidth * 2), (int)(posTop + cellHeight * 3), p);
				
			}
			else {
				cellWidth /= 3;
				cellHeight /= 2;
				
				c.drawLine((int)(posLeft + cellWidth * 0), (int)(posTop), (int)(posLeft + cellWidth * 0), (int)(posTop + (cellHeight * 2)), p);
				// Verticals at 0, 2/3 and full width; no line at 1/3, since the main cell spans
				// two thirds.
				c.drawLine((int)(posLeft + cellWidth * 2), (int)(posTop), (int)(posLeft + cellWidth * 2), (int)(posTop + (cellHeight * 2)), p);
				c.drawLine((int)(posLeft + cellWidth * 3), (int)(posTop), (int)(posLeft + cellWidth * 3), (int)(posTop + (cellHeight * 2)), p);
				
				c.drawLine((int)(posLeft), (int)(posTop + cellHeight * 0), (int)(posLeft + cellWidth * 3), (int)(posTop + cellHeight * 0), p);
				// This horizontal divider spans only the right third, between the two small cells.
				c.drawLine((int)(posLeft + cellWidth * 2), (int)(posTop + cellHeight * 1), (int)(posLeft + cellWidth * 3), (int)(posTop + cellHeight * 1), p);
				c.drawLine((int)(posLeft), (int)(posTop + cellHeight * 2), (int)(posLeft + cellWidth * 3), (int)(posTop + cellHeight * 2), p);
				
			}
			
			break;
		case Layout4:
			// Example: rect width 1080 gives cellWidth 1078.8, halved to 539.4, so the middle line
			// sits at x=540.
			cellWidth /= 2;
			cellHeight /= 2;
			
			c.drawLine((int)(posLeft + cellWidth * 0), (int)(posTop), (int)(posLeft + cellWidth * 0), (int)(posTop + (cellHeight * 2)), p);
			c.drawLine((int)(posLeft + cellWidth * 1), (int)(posTop), (int)(posLeft + cellWidth * 1), (int)(posTop + (cellHeight * 2)), p);
			c.drawLine((int)(posLeft + cellWidth * 2), (int)(posTop), (int)(posLeft + cellWidth * 2), (int)(posTop + (cellHeight * 2)), p);
			
			c.drawLine((int)(posLeft), (int)(posTop + cellHeight * 0), (int)(posLeft + cellWidth * 2), (int)(posTop + cellHeight * 0), p);
			c.drawLine((int)(posLeft), (int)(posTop + cellHeight * 1), (int)(posLeft + cellWidth * 2), (int)(posTop + cellHeight * 1), p);
			c.drawLine((int)(posLeft), (int)(posTop + cellHeight * 2), (int)(posLeft + cellWidth * 2), (int)(posTop + cellHeight * 2), p);
			
			break;
		
		}
		
		
	}
	
	// 현재 화면 캔버스에 그리기
	private void redrawCanvas() {
		// Same fitted rectangle as the layout params, so drawing lines up with the sized view and
		// overlays.
		Rect rect = boundsAspectFit(new Rect(0, 0, getWidth(), getHeight()), mScreen.mWidth, mScreen.mHeight);
		Canvas c = mHolder.lockCanvas();
		
		// lockCanvas returns null while the surface is not ready; the frame is then dropped
		// silently.
		if(c != null) {
			try {
				// Drawing under the holder's lock keeps redrawCanvas and clearCanvas from painting
				// the same surface at once.
				synchronized(mHolder) {
					if(mLayout != MonitorScreenLayout.Layout1) {
						drawScreen(c, rect);
						drawGrid(c, rect);
					}
					else {
						mSurfaceArray[0].drawInRect(c, rect);
					}
				}
				
			} finally {
				// In finally so the canvas is always posted and unlocked even if drawing throws; a
				// locked surface would block every later lockCanvas.
				mHolder.unlockCanvasAndPost(c);
			}
		}
	}
	// 서피스 화면 클리어
	private void clearCanvas() {
		try {
			Rect rect = boundsAspectFit(new Rect(0, 0, getWidth(), getHeight()), mScreen.mWidth, mScreen.mHeight);
			
			for(int i = 0; i < 2; i++) { // 양쪽 버퍼의 화면을 모두 클리어 한다.
				Canvas canvas = mHolder.lockCanvas();
				if(canvas != null) {
					try {
						synchronized(mHolder) {							
							
							canvas.drawARGB(0xff, 0x00, 0x00, 0x00);
							// The grid is drawn on the black so empty cells still show their
							// borders.
							drawGrid(canvas, rect);
						}
					} finally {
						mHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		} catch(java.lang.IllegalStateException e) {
			e.printStackTrace();
		}
		
	}
	// 해당 인덱스의 그림 렉트를 구한다 (서피스 그룹 전체 너비, 높이 기준)
	private Rect surfaceRectAtIndex(int index, int width, int height) {
		double x = 0;
		double y = 0;
		double w = 0;
		double h = 0;
		
		// Returns the cell for index in a width by height area, so it serves both composite
		// coordinates and on-screen coordinates.
		switch(mLayout) {
		case Layout1:
			w = width / 1.0;
			h = height / 1.0;
		
			x = 0;
			y = 0;
			break;
		case Layout2:
			if(mOrientation == Configuration.ORIENTATION_PORTRAIT) {
				w = width / 1.0;
				h = height / 2.0;
				
				x = 0;
				// Example: 320x480 portrait, index 1 gives Rect(0,240,320,480).
				y = h * index;
			}
			else {
				w = width / 2.0;
				h = height / 1.0;
				
				x = w * index;
				y = 0;
			}
			break;
		case Layout3:
			if(mOrientation == Configuration.ORIENTATION_PORTRAIT) {
				if(index == 0) {
					w = width / 1.0;
					h = (height / 3.0) * 2;
					
					x = 0;
					y = 0;
				}
				else {
					// Small cells are numbered from 0 after the main cell at index 0.
					index--;
					
					w = width / 2.0;
					h = height / 3.0;
					
					x = w * index;
					// Small cells sit in the bottom third, side by side.
					y = h * 2;
				}
			}
			else {
				if(index == 0) {
					w = (width / 3.0) * 2;
					h = height / 1.0;
					
					x = 0;
					y = 0;
				}
				else {
					index--;
					
					w = width / 3.0;
					h = height / 2.0;

					// Example: 480x240 landscape, index 2 becomes 1, giving Rect(320,120,480,240).
					x = w * 2;
					y = h * index;
				}
			}
			
			break;
		case Layout4:
			// Row-major 2x2: index 0 top left, 1 top right, 2 bottom left, 3 bottom right.
			index %= 4;
			
			w = width / 2.0;
			h = height / 2.0;
			
			x = (index % 2) * w;
			y = (index / 2) * h;
			break;
			
		}
		
		// Coordinates are truncated, so adjacent cells may differ by a pixel.
		return new Rect((int)x, (int)y, (int)(x + w), (int)(y + h));
	}
	
	// 종횡비를 유지하여 화면 중앙에 맞춘 렉트를 구한다
	public Rect boundsAspectFit(Rect bounds, int width, int height) {
		
		Rect rt = new Rect();
		
		// Aspect ratio of the content, for example 320/240 = 1.333.
		double aspect = (double) width / height;
		
		double width2 = bounds.height() * aspect;
		double height2 = bounds.height();
		
		// 가로가 짧은 화면이고 화면 가로가 넘쳤을 때
		if(width2 > bounds.width()) {
			// Too wide for bounds, so width becomes the limit and height follows from the ratio.
			width2 = bounds.width();
			height2 = width2 / aspect;
		}
		// Centred in this view's own size, not in bounds, so bounds is assumed to match the view.
		double x = (getWidth() - width2) / 2;
		double y = (getHeight() - height2) / 2;
		
		
		// Example: view 1080x1920 with a 320x240 composite: width 2560 exceeds 1080, so the size
		// becomes 1080x810 and y=555, giving Rect(0,555,1080,1365).
		rt.set((int)x, (int)y, (int)(x + width2), (int)(y + height2));
		
		
		return rt;
		
	}
	// 스크린에서 화면 좌표에 서피스 인덱스가 있는지 구함
	private int pointToIndex(int x, int y) {
		int index = -1;
		
		// Touch coordinates are in view pixels, so cells are computed against the fitted on-screen
		// rectangle, not the composite size.
		Rect rect = boundsAspectFit(new Rect(0, 0, getWidth(), getHeight()), mScreen.mWidth, mScreen.mHeight);
		
		for(int i = 0; i < 4; i++) {
			// The first match in order 0 to 3 wins; in Layout1 every index returns the whole area,
			// so index 0 is found first.
			Rect surfaceRect = surfaceRectAtIndex(i, rect.width(), rect.height());
			// The point is shifted to the fitted rectangle's origin; letterbox touches become
			// negative or out of range and match no cell.
			if(surfaceRect.contains(x - rect.left, y - rect.top)) {
				return i;
			}
		}
		
		// -1 when no cell contains the point.
		return index;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// The detector handles taps and double taps; the swipe helpers only see events it does not
		// consume.
		if(mGestureDetector.onTouchEvent(e)) return true;
		
		// onActionDown and onActionUp are not detector callbacks, so they are called here by hand.
		if(e.getAction() == MotionEvent.ACTION_DOWN) mGestureListener.onActionDown(e);
		else if(e.getAction() == MotionEvent.ACTION_UP) mGestureListener.onActionUp(e);
		// Always consuming the event keeps the whole gesture stream coming to this view.
		return true;
	}
	
	// 서피스 뷰 생성
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Paints both buffers of the new surface black with the grid before any frame arrives.
		clearCanvas();
	}
	// 서피스 뷰 크기 변경 (화면 방향 변환)
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
		// Same order as setLayout: composite size first, then the indicators fitted to it, then a
		// black clear.
		resizeScreen();
		
		resizeIndicatorView();
		
		clear();
	}
	
	// 서피스 뷰 제거
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	private void drawDate(Rect rt, Canvas c) {
		
	}
		
}
