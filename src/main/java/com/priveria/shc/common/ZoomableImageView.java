/*
 * Shows a bitmap fitted and centered in the view, lets the user pinch-zoom between the fitted size
 * and maxScale and drag while zoomed, and reports taps in bitmap pixel coordinates. onMeasure
 * computes the fit scale, centering margins and scroll limits, and resets the zoom to 1. The touch
 * listener feeds every event to a ScaleGestureDetector, whose ScaleListener rescales the shared
 * imageMatrix; the listener then pans or handles taps itself. Both paths clamp the matrix
 * translation to the same maxScrollX and maxScrollY limits, which are recomputed whenever the zoom
 * changes.
 */
package com.priveria.shc.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import unnamed.PositionListener;

/**
 * 핀치 줌과 드래그를 지원하고, 탭한 위치를 이미지 좌표로 전달하는 ImageView
 */

public class ZoomableImageView extends android.widget.ImageView {
    /**
     * 0 means no touch, 1 a single-finger drag, and 2 a multi-finger or pinch gesture.
     */
    private int touchMode = 0;
    private float maxScale = 4;
    /**
     * Zoom bounds are relative to the fitted size, so 1 shows the whole bitmap and 4 shows it at
     * four times that size.
     */
    private float minScale = 1;

    private float bitmapWidth, bitmapHeight, viewWidth, viewHeight, scaledWidth, scaledHeight;
    private float maxScrollX, maxScrollY, deltaX, deltaY;
    /**
     * contentWidth and contentHeight are the fitted bitmap's on-screen size, marginX and marginY
     * the centering offsets, and maxScrollX and maxScrollY how far the translation may go negative
     * at the current zoom.
     */
    private float contentWidth, contentHeight, marginX, marginY;
    /**
     * Zoom relative to the fit scale, not the raw matrix scale.
     */
    private float currentScale = 1;
    private ScaleGestureDetector scaleDetector;
    private PositionListener clickListener = null;
    private Matrix imageMatrix = new Matrix();
    private PointF lastPoint = new PointF();
    private PointF downPoint = new PointF();
    private float[] matrixValues;

    public ZoomableImageView(Context context, AttributeSet set) {
        super(context, set);
        super.setClickable(true);

        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // This translation is replaced when onMeasure calls setScale with the fitted scale.
        this.imageMatrix.setTranslate(1f, 1f);
        this.matrixValues = new float[9];
        this.setImageMatrix(this.imageMatrix);
        this.setScaleType(ImageView.ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pinch handling runs first, so any rescale is already in imageMatrix before the
                // translation below is read.
                scaleDetector.onTouchEvent(event);
                imageMatrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];
                PointF last = new PointF(event.getX(), event.getY());

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastPoint.set(event.getX(), event.getY());
                        downPoint.set(lastPoint);
                        touchMode = 1;
                        break;

                    case MotionEvent.ACTION_UP: {
                        float[] values = new float[9];
                        imageMatrix.getValues(values);
                        // Inverts the scale-and-translate matrix: with scale 0.84375 and vertical
                        // translation 656.25, a tap at y 1000 maps to (1000 - 656.25) / 0.84375 ≈
                        // 407.4 bitmap pixels.
                        float absolute_x = (event.getX() / values[Matrix.MSCALE_X]) - (values[Matrix.MTRANS_X] / values[Matrix.MSCALE_X]);
                        float absolute_y = (event.getY() / values[Matrix.MSCALE_Y]) - (values[Matrix.MTRANS_Y] / values[Matrix.MSCALE_Y]);
                        new StringBuilder("absolute_x = ")
                            .append(absolute_x)
                            .append("  , absolute_y = ").append(absolute_y);
                        touchMode = 0;
                        int xDiffe = (int) Math.abs(last.x - downPoint.x);
                        int yDiffe = (int) Math.abs(last.y - downPoint.y);
                        // A release within 10 pixels of the down point on both axes counts as a
                        // tap and goes to the listener set by setOnItemClickListener.
                        if (xDiffe < 10 && yDiffe < 10) {
                            clickListener.onPositionChanged(absolute_x, absolute_y);
                        }

                        // At the minimum zoom, the matrix snaps back to the fitted, centered
                        // position, discarding any drift from the pinch.
                        if (currentScale <= minScale) {
                            float fitScale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
                            imageMatrix.setScale(fitScale, fitScale);
                            imageMatrix.postTranslate(marginX, marginY);
                        }
                        break;
                    }

                    case MotionEvent.ACTION_POINTER_DOWN:
                        lastPoint.set(event.getX(), event.getY());
                        downPoint.set(lastPoint);
                        touchMode = 2;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Panning happens during a two-finger gesture, or with one finger only
                        // when zoomed in past the fitted size.
                        if ((touchMode == 2 || (touchMode == 1 && currentScale > minScale))) {
                            deltaX = last.x - lastPoint.x;
                            deltaY = last.y - lastPoint.y;
                            scaledWidth = Math.round(contentWidth * currentScale);
                            scaledHeight = Math.round(contentHeight * currentScale);
                            // When the zoomed content is narrower than the view, horizontal
                            // movement is dropped and the vertical translation is kept between
                            // -maxScrollY and 0; the height case below mirrors this.
                            if (scaledWidth < viewWidth) {
                                deltaX = 0;
                                if (y + deltaY > 0) {
                                    deltaY = -y;
                                } else if (y + deltaY < -maxScrollY) {
                                    deltaY = -(y + maxScrollY);
                                }
                            } else if (scaledHeight < viewHeight) {
                                deltaY = 0;
                                if (x + deltaX > 0) {
                                    deltaX = -x;
                                } else if (x + deltaX < -maxScrollX) {
                                    deltaX = -(x + maxScrollX);
                                }
                            } else {
                                // Otherwise both axes are clamped; for example, with maxScrollX
                                // 1080 and x at -1000, a delta of -200 is cut to -80 so that x
                                // stops at -1080.
                                if (x + deltaX > 0) {
                                    deltaX = -x;
                                } else if (x + deltaX < -maxScrollX) {
                                    deltaX = -(x + maxScrollX);
                                }
                                if (y + deltaY > 0) {
                                    deltaY = -y;
                                } else if (y + deltaY < -maxScrollY) {
                                    deltaY = -(y + maxScrollY);
                                }
                            }
                            imageMatrix.postTranslate(deltaX, deltaY);
                            // lastPoint advances only after a pan, so each move applies the
                            // distance since the previous applied move.
                            lastPoint.set(last.x, last.y);
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 0;
                        break;
                }

                // The matrix is reapplied on every event, and returning true consumes the event.
                setImageMatrix(imageMatrix);
                invalidate();
                return true;
            }
        });
    }

    public void setOnItemClickListener(PositionListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        // A null bitmap is ignored, leaving the previous image and its sizes in place.
        if (bmp != null) {
            super.setImageBitmap(bmp);
            bitmapWidth = bmp.getWidth();
            bitmapHeight = bmp.getHeight();
        }
    }

    public void setMaxZoom(float x) {
        this.maxScale = x;
    }

    @Override
    protected void onMeasure(int viewWidth, int viewHeight) {
        super.onMeasure(viewWidth, viewHeight);
        // Fits the bitmap inside the view, keeping its aspect ratio, and centers it; for a
        // 1080x1920 view and a 1280x720 bitmap the scale is min(0.84375, 2.667) = 0.84375, giving
        // marginX 0, marginY 656.25 and content of 1080x607.5.
        this.viewWidth = MeasureSpec.getSize(viewWidth);
        this.viewHeight = MeasureSpec.getSize(viewHeight);

        float scaleY, scaleX = Math.min(this.viewWidth / this.bitmapWidth, this.viewHeight / this.bitmapHeight);
        scaleY = scaleX;

        this.imageMatrix.setScale(scaleX, scaleY);
        this.setImageMatrix(this.imageMatrix);
        // Each measure pass resets the zoom to the fitted size and the pan to the centered
        // position.
        this.currentScale = 1f;
        this.marginY = this.viewHeight - (scaleY * this.bitmapHeight);
        this.marginX = this.viewWidth - (scaleX * this.bitmapWidth);
        this.marginY = this.marginY / 2;
        this.marginX = this.marginX / 2;
        this.imageMatrix.postTranslate(this.marginX, this.marginY);
        this.contentWidth = this.viewWidth - (marginX * 2);
        this.contentHeight = this.viewHeight - (marginY * 2);
        // At zoom 1 these limits are zero or negative, so no pan is allowed; at zoom 2 in the
        // example above, maxScrollX becomes 2160 - 1080 - 0 = 1080.
        this.maxScrollX = this.viewWidth * this.currentScale - this.viewWidth - (this.marginX * 2 * this.currentScale);
        this.maxScrollY = this.viewHeight * this.currentScale - this.viewHeight - (this.marginY * 2 * this.currentScale);
        this.setImageMatrix(this.imageMatrix);
    }

    final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale is clamped to [minScale, maxScale] and factor is recomputed so the matrix
            // only scales up to the bound; from 3.5 with factor 1.5, the scale stops at 4 and
            // factor becomes 4 / 3.5 ≈ 1.143.
            float factor = detector.getScaleFactor(), variable;
            variable = currentScale;
            currentScale *= factor;

            if (currentScale > maxScale) {
                currentScale = maxScale;
                factor = maxScale / variable;
            } else if (currentScale < minScale) {
                currentScale = minScale;
                factor = minScale / variable;
            }

            maxScrollX = viewWidth * currentScale - viewWidth - (marginX * 2 * currentScale);
            maxScrollY = viewHeight * currentScale - viewHeight - (marginY * 2 * currentScale);

            // While the content still fits along either axis, scaling is around the view center;
            // once it overflows both axes, scaling is around the pinch focus.
            if (contentWidth * currentScale <= viewWidth || contentHeight * currentScale <= viewHeight) {
                imageMatrix.postScale(factor, factor, viewWidth / 2, viewHeight / 2);
                // When shrinking, the translation is pulled back within the scroll limits so no
                // edge is left outside them.
                if (factor < 1) {
                    imageMatrix.getValues(matrixValues);
                    float x = matrixValues[Matrix.MTRANS_X];
                    float y = matrixValues[Matrix.MTRANS_Y];
                    if (factor < 1) {
                        // If the content is narrower than the view, only the vertical axis is
                        // corrected; otherwise only the horizontal one is.
                        if (Math.round(contentWidth * currentScale) < viewWidth) {
                            if (y < -maxScrollY) {
                                imageMatrix.postTranslate(0, -(y + maxScrollY));
                            } else if (y > 0) {
                                imageMatrix.postTranslate(0, -y);
                            }
                        } else {
                            if (x < -maxScrollX) {
                                imageMatrix.postTranslate(-(x + maxScrollX), 0);
                            } else if (x > 0) {
                                imageMatrix.postTranslate(-x, 0);
                            }
                        }
                    }
                }
            } else {
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                imageMatrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];
                if (factor < 1) {
                    if (x < -maxScrollX) {
                        imageMatrix.postTranslate(-(x + maxScrollX), 0);
                    } else if (x > 0) {
                        imageMatrix.postTranslate(-x, 0);
                    }

                    if (y < -maxScrollY) {
                        imageMatrix.postTranslate(0, -(y + maxScrollY));
                    } else if (y > 0) {
                        imageMatrix.postTranslate(0, -y);
                    }
                }
            }
            return true;
        }
    }
}
