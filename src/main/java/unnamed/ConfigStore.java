/*
 * Keeps one shared zoom window over the video frame. The screens report the frame and view sizes
 * and forward touch events to handleTouchEvent, and the renderer asks getSourceRect or getFilter
 * which part of the frame to draw. The window is the frame size divided by scale, centered on
 * (centerX, centerY), and clampCenter keeps it inside the frame after every move. Methods that
 * touch this state are synchronized, so touch handling and drawing see a consistent window.
 */
package unnamed;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Zoom and pan state of the video surface, shared by the live and playback screens and the renderer.
 * Two fingers zoom (1x to 4x), one finger pans the zoomed picture; getSourceRect() is the part of the
 * video frame to draw.
 */
public class ConfigStore {

    private static final float MAX_SCALE = 4.0f;

    private static ConfigStore instance = null;

    public float scale = 1.0f;
    public View optionLayout = null;

    private int sourceWidth;
    private int sourceHeight;
    private int viewWidth;
    private int viewHeight;
    private float centerX;
    private float centerY;
    private boolean scaling = false;
    private float startSpacing;
    private float startScale;
    private float lastX = -1;
    private float lastY = -1;

    public static synchronized ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    public static double getDistance(float x1, float x2, float y1, float y2) {
        return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    public synchronized void setSourceSize(int width, int height) {
        // Zoom resets only when the frame size changes; repeated calls with the same size keep the
        // user's zoom and pan.
        if (width != sourceWidth || height != sourceHeight) {
            sourceWidth = width;
            sourceHeight = height;
            resetZoom();
        }
    }

    public synchronized void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public synchronized void resetZoom() {
        scale = 1.0f;
        centerX = sourceWidth / 2.0f;
        centerY = sourceHeight / 2.0f;
    }

    public synchronized void reset() {
        scaling = false;
        lastX = -1;
        lastY = -1;
        resetZoom();
    }

    public synchronized boolean isScaling() {
        return scaling;
    }

    /** The visible part of the video frame, in frame pixels. */
    public synchronized Rect getSourceRect() {
        // A 1280x720 frame at scale 2 centered at (640, 360) gives a 640x360 window at left 320
        // and top 180, that is Rect(320, 180, 960, 540). Before any source size is set, the rect
        // is empty.
        int width = (int) (sourceWidth / scale);
        int height = (int) (sourceHeight / scale);
        int left = (int) Math.max(0, Math.min(centerX - width / 2.0f, sourceWidth - width));
        int top = (int) Math.max(0, Math.min(centerY - height / 2.0f, sourceHeight - height));
        return new Rect(left, top, left + width, top + height);
    }

    /** The frame crop applied by the renderer. */
    public Rect getFilter() {
        return getSourceRect();
    }

    /** The current zoom factor. */
    public float getCurrentEffect() {
        return scale;
    }

    public synchronized void handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    startSpacing = spacing(event);
                    startScale = scale;
                    // A zero spacing would divide by zero in the scale formula, so scaling does
                    // not start.
                    scaling = startSpacing > 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaling && event.getPointerCount() >= 2) {
                    // The scale follows the finger spread: a spacing that grows from 100 to 200 px
                    // at startScale 1 gives 2, clamped to the range 1 to 4.
                    scale = Math.max(1.0f, Math.min(MAX_SCALE, startScale * spacing(event) / startSpacing));
                } else if (!scaling && lastX >= 0 && scale > 1.0f && viewWidth > 0 && viewHeight > 0) {
                    // A drag in view pixels becomes source pixels at the current zoom, and the
                    // center moves the opposite way, so the picture follows the finger. On a
                    // 1080-px-wide view of a 1280-wide frame at scale 2, dragging right 108 px
                    // moves centerX left by 64.
                    centerX -= (event.getX() - lastX) * sourceWidth / scale / viewWidth;
                    centerY -= (event.getY() - lastY) * sourceHeight / scale / viewHeight;
                }
                lastX = event.getX();
                lastY = event.getY();
                clampCenter();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                scaling = false;
                // Clearing the last point makes the next move only set a new anchor, so the pan
                // does not jump from the lifted finger's position.
                lastX = -1;
                lastY = -1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scaling = false;
                break;
        }
    }

    private void clampCenter() {
        float halfWidth = sourceWidth / scale / 2.0f;
        float halfHeight = sourceHeight / scale / 2.0f;
        // At scale 1 the half-sizes equal half the frame, so the center is pinned to the middle.
        centerX = Math.max(halfWidth, Math.min(sourceWidth - halfWidth, centerX));
        centerY = Math.max(halfHeight, Math.min(sourceHeight - halfHeight, centerY));
    }

    private static float spacing(MotionEvent event) {
        return (float) getDistance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
    }
}
