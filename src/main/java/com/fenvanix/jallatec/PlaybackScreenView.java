/*
 * Shows decoded camera frames on a SurfaceView at a fixed 320x240 logical resolution, scaled into
 * an aspect-fit rectangle centred in the view, and turns touches into tap and swipe callbacks.
 * drawSurfaceAtIndex copies a frame into the CameraSurface bitmap. Outside Layout1 it paints that
 * bitmap onto the ScreenContext offscreen bitmap, which redrawCanvas then scales onto the surface
 * with a grey border. In Layout1, redrawCanvas paints the frame straight onto the surface. The
 * offscreen bitmap and its canvas exist only after resizeScreen has run, through setLayout or
 * surfaceChanged, so frames must not arrive before that.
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
import android.widget.FrameLayout;

public class PlaybackScreenView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mHolder;
    private ScreenContext mScreen;
    private CameraSurface mSurface;
    /**
     * Starts true and is cleared by the first resizeMonitorScreen, so the view's layout size is
     * fitted to the aspect ratio only once.
     */
    boolean mChangeFrameSize;
    private SimpleGestureListener mGestureListener;
    private GestureDetector mGestureDetector;
    /**
     * Finger position at ACTION_DOWN, kept so onActionUp can measure how far the finger moved.
     */
    private float mTouchBeginX;
    private float mTouchBeginY;
    private MonitorScreenLayout mLayout;
    private int mOrientation;
    private OnEventListener mEventListener;

    public interface OnEventListener {
        public void onGestureTap(int tapType, int cameraNumber);
        public void onGestureSwipe(boolean isLeft);
    }

    public PlaybackScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mHolder = getHolder();
        mHolder.addCallback(this);
        // Only the logical size is recorded here; the ScreenContext bitmap and canvas are created
        // later by resizeScreen.
        mScreen = new ScreenContext(320, 240);
        mSurface = new CameraSurface(0);

        mGestureListener = new SimpleGestureListener();
        mGestureDetector = new GestureDetector(context, mGestureListener);
        mOrientation = Configuration.ORIENTATION_PORTRAIT;
        mChangeFrameSize = true;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void setLayout() {
        resizeScreen();
        clear();
    }

    /**
     * surfaceIndex only chooses a rect, and surfaceRectAtIndex gives the whole screen for every
     * index. rotate takes effect on the next drawInRect of this surface.
     */
    public void drawSurfaceAtIndex(int surfaceIndex, FrameInfo frameInfo, VideoFrame videoFrame, boolean rotate) {
        mSurface.setSize(videoFrame.mWidth, videoFrame.mHeight);
        mSurface.blitFrame(videoFrame.mPixbuf, videoFrame.mWidth, videoFrame.mHeight);
        mSurface.mFrameInfo = frameInfo;
        mSurface.rotate = rotate;
        // Outside Layout1 the frame goes into the offscreen bitmap, which redrawCanvas then scales
        // onto the surface. In Layout1 redrawCanvas reads mSurface directly instead.
        synchronized (this) {
            if (mLayout != MonitorScreenLayout.Layout1) {
                Rect rect = surfaceRectAtIndex(surfaceIndex, mScreen.mWidth, mScreen.mHeight);
                mSurface.drawInRect(mScreen.mCanvas, rect);
            }
        }
        redrawCanvas();
    }

    public void clear() {
        mScreen.clear();
        clearCanvas();
    }

    /**
     * Returns the live offscreen bitmap, not a snapshot, so later frames keep drawing into the
     * returned object. In Layout1 the offscreen bitmap is not updated per frame, so the current
     * surface is painted into it first.
     */
    public Bitmap capture() {
        if (mLayout == MonitorScreenLayout.Layout1) {
            Rect rect = new Rect(0, 0, mScreen.mWidth, mScreen.mHeight);
            mSurface.drawInRect(mScreen.mCanvas, rect);
        }
        return (mScreen.mBitmap);
    }

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    private void resizeScreen() {
        mScreen.setSize(320, 240);
        mScreen.clear();
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(mChangeFrameSize) {
            resizeMonitorScreen(new Rect(0, 0, w, h));
        }
    }

    /**
     * Only the width and height of the fitted rect are used here, so its centring offsets do not
     * matter. Gravity CENTER places the shrunk view in its parent instead.
     */
    public void resizeMonitorScreen(Rect parentLayoutRect) {
        if(mChangeFrameSize) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            Rect rect = boundsAspectFit(parentLayoutRect, mScreen.mWidth, mScreen.mHeight);
            layoutParams.width = rect.width();
            layoutParams.height = rect.height();
            layoutParams.gravity = Gravity.CENTER;
            setLayoutParams(layoutParams);
            mChangeFrameSize = false;
        }
    }

    /**
     * Fits the current view size to the 4:3 screen, but changes only one dimension. In portrait
     * the height is set and the width stays MATCH_PARENT; in landscape the width is set and the
     * height stays MATCH_PARENT.
     */
    public void resizePtzControl() {
        Rect rect = boundsAspectFit(new Rect(0, 0, getWidth(), getHeight()), mScreen.mWidth, mScreen.mHeight);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.height = rect.height();
        } else {
            layoutParams.width = rect.width();
        }
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
    }

    private void drawScreen(Canvas canvas, Rect rect) {
        canvas.drawBitmap(mScreen.mBitmap, null, rect, null);
    }

    private void drawGrid(Canvas canvas, Rect rect) {
        // Insets by 0.6 and shrinks by 1.2 so that the 1px lines stay inside rect. For rect
        // (0,555,1080,1365) the lines fall at x=0 and x=1079, and at y=555 and y=1364.
        double x = rect.left + 0.6;           // for borders 1px width
        double y = rect.top + 0.6;
        double w = rect.width() - 1.2;
        double h = rect.height() - 1.2;

        Paint paint = new Paint();
        paint.setARGB(255, 64, 64, 64);
        // With fractions 0/1 and 1/1, the four lines form the rect's outer border.
        canvas.drawLine((int) (x + w * 0 / 1), (int) (y), (int) (x + w * 0 / 1), (int) (y + h), paint);
        canvas.drawLine((int) (x + w * 1 / 1), (int) (y), (int) (x + w * 1 / 1), (int) (y + h), paint);
        canvas.drawLine((int) (x), (int) (y + h * 0 / 1), (int) (x + w), (int) (y + h * 0 / 1), paint);
        canvas.drawLine((int) (x), (int) (y + h * 1 / 1), (int) (x + w), (int) (y + h * 1 / 1), paint);
    }

    private void redrawCanvas() {
        Rect rect = boundsAspectFit(new Rect(0, 0, getWidth(), getHeight()), mScreen.mWidth, mScreen.mHeight);
        // lockCanvas gives null while the surface is not available, and the frame is then skipped.
        Canvas canvas = mHolder.lockCanvas();
        if (canvas != null) {
            try {
                synchronized (mHolder) {
                    if (mLayout != MonitorScreenLayout.Layout1) {
                        drawScreen(canvas, rect);
                    } else {
                        mSurface.drawInRect(canvas, rect);
                    }

                    // Draw grid
                    if (mLayout != MonitorScreenLayout.Layout1) {
                        drawGrid(canvas, rect);
                    }
                }
            } finally {
                // Posting in finally keeps the surface from staying locked if drawing throws.
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void clearCanvas() {
        try {
            Rect rect = boundsAspectFit(new Rect(0, 0, getWidth(), getHeight()), mScreen.mWidth, mScreen.mHeight);
            // Locks and posts two frames in a row, each painted black with the border. An
            // IllegalStateException from the holder is printed instead of being thrown.
            for (int i = 0; i < 2; i++) {
                Canvas canvas = mHolder.lockCanvas();
                if (canvas != null) {
                    try {
                        synchronized (mHolder) {
                            canvas.drawARGB(255, 0, 0, 0);
                            drawGrid(canvas, rect);
                        }
                    } finally {
                        mHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private Rect surfaceRectAtIndex(int surfaceIndex, int screenWidth, int screenHeight) {
        Rect ret;
        int surfaceWidth;
        int surfaceHeight;
        int x;
        int y;

        surfaceWidth = screenWidth;
        surfaceHeight = screenHeight;
        x = 0;
        y = 0;
        ret = new Rect(x, y, x + surfaceWidth, y + surfaceHeight);

        return (ret);
    }

    /**
     * scale is the content aspect ratio, 320/240 = 1.333. First the rect's height is used fully;
     * if the resulting width is too wide, the width is clamped and the height derived. For a
     * 1080x1920 view, w = 2560 > 1080, so w = 1080 and h = 810. Centring uses the view's own size,
     * not rect's origin, giving y = (1920-810)/2 = 555 and the result (0,555,1080,1365).
     */
    private Rect boundsAspectFit(Rect rect, int contentWidth, int contentHeight) {
        // Calculate scale to fit the content size into the bounds.
        double scale = ((double) contentWidth) / ((double) contentHeight);

        double w = rect.height() * scale;
        double h = rect.height();

        if (w > rect.width()) {
            w = rect.width();
            h = w / scale;
        }

        // Calculate the x, y position of the result rect.
        double x = (getWidth() - w) / 2;
        double y = (getHeight() - h) / 2;

        // Return result rect.
        return (new Rect((int) (x), (int) (y), (int) (x + w), (int) (y + h)));
    }

    /**
     * Touch coordinates are shifted into the fitted rect's space. Since every index maps to the
     * whole rect, this gives 0 for any point inside it and -1 in the letterbox bands. With rect
     * (0,555,1080,1365), (500,900) gives 0 and (500,100) gives -1.
     */
    private int pointToIndex(int px, int py) {
        Rect rect = boundsAspectFit(new Rect(0, 0, getWidth(), getHeight()), mScreen.mWidth, mScreen.mHeight);

        for (int index = 0; index < 4; index++) {
            Rect surfaceRect = surfaceRectAtIndex(index, rect.width(), rect.height());
            if (surfaceRect.contains(px - rect.left, py - rect.top)) {
                return (index);
            }
        }
        return (-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so the view keeps receiving the rest of the gesture. Down and up
        // reach the swipe tracker only when the detector did not consume the event.
        if (mGestureDetector.onTouchEvent(event)) {
            return (true);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mGestureListener.onActionDown(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mGestureListener.onActionUp(event);
        }
        return (true);
    }

    final class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
        public final boolean onActionDown(MotionEvent event) {
            mTouchBeginX = event.getX();
            mTouchBeginY = event.getY();
            return (true);
        }

        public final void onActionUp(MotionEvent event) {
            // Horizontal movement is checked first and must exceed 100px; exactly 100 is no swipe.
            // isLeft is true when the finger ended to the right of where it started. A move from
            // x=200 to x=350 gives onGestureSwipe(true).
            if (Math.abs(event.getX() - mTouchBeginX) > 100.0) {
                boolean isLeft = (event.getX() > mTouchBeginX);
                if (mEventListener != null) {
                    mEventListener.onGestureSwipe(isLeft);
                    return;
                }
            } else if (Math.abs(event.getY() - mTouchBeginY) > 100.0) {
                // Reached only when the horizontal movement was 100px or less. Here isLeft is true
                // when the finger moved downward.
                boolean isLeft = (event.getY() > mTouchBeginY);
                if (mEventListener != null) {
                    mEventListener.onGestureSwipe(isLeft);
                }
            }
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent event) {
            // Tap type 1. The index is passed through as it is, so it may be -1 for a tap outside
            // the picture.
            int index = pointToIndex((int) (event.getX()), (int) (event.getY()));
            if (mEventListener != null) {
                mEventListener.onGestureTap(1, index);
            }
            return (true);
        }

        @Override
        public final boolean onDoubleTap(MotionEvent event) {
            int index = pointToIndex((int) (event.getX()), (int) (event.getY()));
            // Tap type 2. A tap outside the picture (-1) is reported as camera 0.
            if (index >= 0) {
                if (mEventListener != null) {
                    mEventListener.onGestureTap(2, index);
                }
            } else if (index < 0) {
                if (mEventListener != null) {
                    mEventListener.onGestureTap(2, 0);
                }
            }
            return (true);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        clearCanvas();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        resizeScreen();
        clear();
    }

    private void drawDate(Rect dstRect, Canvas canvas) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public class CameraSurface {
        public int mNumber;
        public Bitmap mBitmap;
        public int mWidth;
        public int mHeight;
        public FrameInfo mFrameInfo;
        public boolean rotate;

        public CameraSurface(int number) {
            mNumber = number;
        }

        public void setSize(int width, int height) {
            // A new bitmap is allocated only on first use or when the frame dimensions change, so
            // same-sized frames reuse one bitmap.
            if (mBitmap == null || mWidth != width || mHeight != height) {
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mWidth = width;
                mHeight = height;
            }
        }

        public void blitFrame(int[] pixels, int frameWidth, int frameHeight) {
            // Pixels are read with a row stride of mWidth starting at offset 0, so setSize with
            // the same dimensions must run first.
            mBitmap.setPixels(pixels, 0, mWidth, 0, 0, frameWidth, frameHeight);
        }

        public void clear() {
            if (mBitmap != null) {
                Canvas canvas = new Canvas(mBitmap);
                canvas.drawARGB(255, 0, 0, 0);
            }
        }

        public void drawInRect(Canvas canvas, Rect rect) {
            if (mBitmap != null) {
                canvas.save();
                // The two translate/scale pairs mirror both axes about rect's centre, rotating the
                // picture 180 degrees in place. For rect top 555 and height 810, y maps to 1920-y,
                // so 555 becomes 1365. save/restore keeps the transform from affecting later
                // drawing on the canvas.
                if (rotate) {
                    canvas.translate(0,rect.top * 2 + rect.height());
                    canvas.scale(1.0f, -1.0f);
                    canvas.translate(rect.left * 2 + rect.width(),0);
                    canvas.scale(-1.0f, 1.0f);
                }
                canvas.drawBitmap(mBitmap, null, rect, null);
                canvas.restore();
            } else {
                // With no frame yet, the whole canvas is painted black, not just rect.
                canvas.drawARGB(255, 0, 0, 0);
            }
        }
    }

    public class ScreenContext {
        public int mWidth;
        public int mHeight;
        public Bitmap mBitmap;
        public Canvas mCanvas;

        public ScreenContext(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public void setSize(int width, int height) {
            // Locks on the ScreenContext itself, so resizing and clearing the offscreen bitmap
            // cannot interleave.
            synchronized (this) {
                if (mBitmap == null || mWidth != width || mHeight != height) {
                    mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    mCanvas = new Canvas(mBitmap);
                    mWidth = width;
                    mHeight = height;
                }
            }
        }

        public void clear() {
            synchronized (this) {
                if (mBitmap != null) {
                    mCanvas.drawARGB(255, 0, 0, 0);
                }
            }
        }
    }
}
