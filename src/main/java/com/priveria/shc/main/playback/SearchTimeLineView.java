/*
 * Draws a 24-hour dial on a SurfaceView, with each recorded segment shown as a blue wedge, and
 * lets the user drag the knob of a separate ArrowView around the dial to pick a time of day. A
 * time maps to an angle of about 0.0041667 degrees per second, with 0° at the top and angles
 * growing clockwise. setTimeAndDraw snaps a given time to a segment start. A finished drag reports
 * a time rounded down to the minute. Both report through the TimeUpdateListener in seconds since
 * midnight. setArrowView and setTimeLineDataList should come before the surface is created,
 * because surfaceCreated works out the geometry, passes it to the arrow and paints the dial only
 * once.
 */
package com.priveria.shc.main.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import unnamed.CameraUtils;
import unnamed.TimeUpdateListener;

public class SearchTimeLineView extends SurfaceView implements Callback  {
    /**
     * Static, so every instance shares one value and each surfaceCreated overwrites it. It sets
     * both the arrow knob radius and half the width of the dark ring between the two circles.
     */
    private static int      dialRadius;     // 다이얼의 반지름


    private RectF dialBounds;                 // 다이얼 면의 좌표
    /**
     * dialBounds shrunk by 2 × dialRadius on every side. Recording wedges are drawn inside it, and
     * its half-width is the arrow line length.
     */
    private RectF innerBounds;

    private Paint outerShadowPaint;

    private Paint innerFacePaint;               // 다이얼 내부 원
    private Paint rangePaint;
    private Paint accentPaint;
    private Paint numberPaint;
    private Paint labelPaint;

    /**
     * Each entry becomes one wedge. The setter can replace the list with null, and both readers
     * check for that.
     */
    private ArrayList<TimeLineData>  timeLineDataList = new ArrayList<>();

    private TimeUpdateListener   timeLineCallBack   = null;

    private float           textHeight;                 // 시간 텍스트들의 높이
    private float           textMargin;                 // 시간 텍스트들의 간격

    private boolean         dragging        = false;    // 휠을 조작중인지 여부
    /**
     * Scratch values shared by setTimeAndDraw and drawTimeLines. Each loop overwrites them per
     * segment, so they only hold the last segment examined.
     */
    private float           startDegree     = 0;
    private float           sweepDegree     = 0;
    /**
     * Current arrow angle in degrees, 0 at the top and clockwise. A drag keeps it within 0 to 360.
     */
    private float           degree          = 0;

    private ArrowView       arrowView;


    private SurfaceHolder surfaceHolder;
    private Context context;

    public SearchTimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        surfaceHolder = getHolder();
        // Registering this view as the holder callback is what makes surfaceCreated run and paint
        // the dial.
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);

        this.context = context;

    }




    public void setITimeLineCallBack(TimeUpdateListener   value) {
        timeLineCallBack = value;
    }

    public void setTimeLineDataList(ArrayList<TimeLineData> timeLineDataList) {
        // Stores the given list itself and does not repaint. Wedges appear only when
        // surfaceCreated next runs.
        this.timeLineDataList = timeLineDataList;
    }

    public void setArrowView(ArrowView view) {
        // Without an arrow view, touches fall through to the default handling. The arrow only
        // receives its center, line length and radius if it is set before surfaceCreated.
        arrowView = view;
    }

    public void setTimeAndDraw(GregorianCalendar time) {
        // Example with segments starting 01:00 (about 15°) and 05:00 (about 75°): a time of 03:00
        // (45°) snaps to 05:00 and reports 18000, while 06:00 (90°) passes every start and wraps
        // to the first segment, reporting 3600.
        setTimeOnly(time);
        if (timeLineDataList != null) {
            int firstindex = -1;
            for (int i=0; i<timeLineDataList.size(); i++) {

                if (firstindex == -1) firstindex = i;
                startDegree = toSeconds(timeLineDataList.get(i).startTime);
                sweepDegree = toSeconds(timeLineDataList.get(i).endTime) - toSeconds(timeLineDataList.get(i).startTime);
                startDegree *= 0.004166715f;	// 약 360도 / 24시간(초)
                sweepDegree *= 0.004166715f;

                // The scan stops at the first listed segment whose start is at or after the time.
                // An exact match needs no callback.
                if (degree == startDegree) {
                    break;
                } else if (degree < startDegree) {
                    setTimeOnly(timeLineDataList.get(i).startTime);
                    if (timeLineCallBack != null)
                        timeLineCallBack.onUpdateTime((int)toSeconds(timeLineDataList.get(i).startTime));
                    break;
                }
            }

            // Reached with degree still greater only when no break happened. After a snap in the
            // loop, degree equals startDegree, so this branch is skipped. The isEmpty check keeps
            // get(0) from failing on an empty list.
            if (!timeLineDataList.isEmpty() && degree > startDegree) {
                if (firstindex == -1) firstindex = 0;
                setTimeOnly(timeLineDataList.get(firstindex).startTime);
                if (timeLineCallBack != null)
                    timeLineCallBack.onUpdateTime((int)toSeconds(timeLineDataList.get(firstindex).startTime));
            }

        }

        // Only the arrow view is invalidated. The dial surface itself is not repainted here.
        if (arrowView != null) {
            arrowView.setDegree(degree);
            arrowView.invalidate();
        }

    }



    private void setTimeOnly(GregorianCalendar time) {
        // Example: 06:00 gives 21600 s × 0.004166715 ≈ 90°, the right-hand side of the dial.
        degree = toSeconds(time) * 0.004166715f;
    }

    private void setTimeOnly(float degree) {

        this.degree = degree;
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (arrowView == null) return super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                arrowView.setTouchColor(true);
                if (arrowView.visible) {
                    // The knob center lies lineLength + radius from the dial center, which is the
                    // middle of the dark ring. Subtracting 90° turns the dial's top-zero angle
                    // into the trigonometric angle, whose zero lies to the right, with screen y
                    // pointing down.
                    double arrowDx = (arrowView.lineLength + arrowView.radius) * Math.cos((arrowView.degree-90) * Math.PI / 180.f);
                    double arrowDy = (arrowView.lineLength + arrowView.radius)  * Math.sin((arrowView.degree-90) * Math.PI / 180.f);
                    float arrowTouchX = (float) (arrowView.centerX + arrowDx);
                    float arrowTouchY = (float) (arrowView.centerY + arrowDy);
                    RectF arrowRect = new RectF();
                    arrowRect.left = arrowTouchX - arrowView.radius;
                    arrowRect.top = arrowTouchY - arrowView.radius;
                    arrowRect.right = arrowTouchX + arrowView.radius;
                    arrowRect.bottom = arrowTouchY + arrowView.radius;
                    // The hit area is a square of side 2 × radius around the knob. A drag starts
                    // only when the press lands inside it.
                    if (arrowRect.contains(x, y)) {
                        dragging = true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (dragging) {

                    // atan2 takes (dx, dy) here, so the result measures clockwise from the top.
                    // Straight above gives 180 − 180 = 0°, right gives 90°, below gives 180° and
                    // left gives 270°. dialBounds is assigned only in surfaceCreated.
                    float nextDegree = (float) (180 - 180 * Math.atan2(x - dialBounds.centerX(), y - dialBounds.centerY()) / Math.PI);

                    setTimeOnly(nextDegree);

                    arrowView.setDegree(degree);
                    arrowView.invalidate();
                }

                break;

            // Any action other than down or move, such as up or cancel, ends the drag. The time is
            // reported only here, never while moving.
            default:
                arrowView.setTouchColor(false);
                if (dragging) {
                    dragging = false;

                    // Despite its name, hour ends up as the seconds within the current minute.
                    // Example: 45.01° → 10802 s → 10802 mod 3600 = 2 → 2 mod 60 = 2, so realTime
                    // becomes 10800 (03:00).
                    int hour = (int)(degree / 0.004166715f);
                    hour = hour - ((hour / 3600) * 3600);
                    hour = hour - ((hour / 60) * 60);

                    int realTime = (int)(degree / 0.004166715f);
                    realTime = realTime - hour;

                    if (timeLineCallBack != null)
                        timeLineCallBack.onUpdateTime(realTime);
                }
                break;
        }
        // Returning true for every event keeps the move and up events of a gesture coming to this
        // view.
        return true;
    }

    private static int toSeconds(GregorianCalendar time) {
        // A null time counts as midnight.
        if (time == null) return 0;
        int hour = time.get(GregorianCalendar.HOUR_OF_DAY);            // 시간
        int min = time.get(GregorianCalendar.MINUTE);                // 분
        int sec = time.get(GregorianCalendar.SECOND);                // 초

        // Seconds since midnight from the calendar's own fields, ignoring the date, in the range 0
        // to 86399. Example: 13:05:30 gives (13 × 60 + 5) × 60 + 30 = 47130.
        return (((hour * 60) + min) * 60) + sec;
    }


    // 녹화시간을 그려준다.
    private void drawTimeLines(final Canvas canvas) {
        if (timeLineDataList == null) return;

        for (TimeLineData data : timeLineDataList) {


            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
            StringBuilder builder = new StringBuilder("onDrawTimeLine ");
            builder.append("start = ");
            builder.append(dateFormat.format(data.startTime.getTime()));
            builder.append(", end = ");
            builder.append(dateFormat.format(data.endTime.getTime()));

            startDegree = toSeconds(data.startTime);
            sweepDegree = toSeconds(data.endTime) - toSeconds(data.startTime);
            // Only the start is turned into degrees here. sweepDegree stays in seconds, so the
            // 60-second floor applies before conversion: a 30-second clip draws 60 × 0.004166715 ≈
            // 0.25°. An end earlier in the day than its start gives a negative sweep and also
            // draws as the minimum. Canvas arcs start at three o'clock, so 90 is subtracted to
            // begin at the top.
            startDegree *= 0.004166715f;


            // 최소 60초 길이로 그린다.
            canvas.drawArc(innerBounds, startDegree - 90, Math.max(sweepDegree, 60) * 0.004166715f, true, rangePaint);
        }
    }

    // 시계판을 그려준다.
    @Override
    public void surfaceCreated(SurfaceHolder arg0) {


        int width = getWidth();
        int height = getHeight();
        // Takes the smaller side through CameraUtils.pxToDpRounded and caps it at 600 before
        // dpToPxScaled scales it for drawing, so the dial is square and bounded in size.
        int size = Math.min(CameraUtils.pxToDpRounded(context, width), CameraUtils.pxToDpRounded(context, height));
        size = Math.min(size, 600);

        size = CameraUtils.dpToPxScaled(size, context);

        boolean isXlargeMdpi = CameraUtils.isXLargeMdpi(context);

        // Devices that pass CameraUtils.isXLargeMdpi get roughly double the ring, text height and
        // margin values.
        if (isXlargeMdpi) {
            dialRadius = CameraUtils.dpToPxScaled(40, context);
            textHeight = CameraUtils.dpToPxScaled(26, context);
            textMargin = CameraUtils.dpToPxScaled(17, context);
        } else {
            dialRadius = CameraUtils.dpToPxScaled(20, context);
            textHeight = CameraUtils.dpToPxScaled(11, context);
            textMargin = CameraUtils.dpToPxScaled(10, context);
        }



        dialBounds = new RectF();
        // Example: width 1000, height 800, size 800, textHeight 11, textMargin 10 → an inset of 31
        // → left 131, top 31, right 869, bottom 769. The inset leaves room for the hour labels
        // outside the circle.
        dialBounds.left = width/2 - size/2 + ((textHeight + (textMargin * 2)));          // 좌측 좌표
        dialBounds.top = height/2 - size/2 + ((textHeight + (textMargin * 2)));              // 최상측 좌표
        dialBounds.right = width/2 + size/2 - ((textHeight + (textMargin * 2)));     // 우측 좌표
        dialBounds.bottom = height/2 + size/2 - ((textHeight + (textMargin * 2)));   // 최하측 좌표


        // Both gradient stops share one color, so the outer circle fills solid black.
        int[] outerShadowColors = new int[2];
        outerShadowColors[0] = Color.BLACK;
        outerShadowColors[1] = Color.BLACK;
        RadialGradient outerShadowPaintingGradient = new RadialGradient(
                dialBounds.centerX(), dialBounds.centerY(),
                dialBounds.width()/2, outerShadowColors,
                null, TileMode.CLAMP);
        outerShadowPaint = new Paint();
        outerShadowPaint.setAntiAlias(true);
        outerShadowPaint.setStyle(Style.FILL);
        outerShadowPaint.setDither(true);
        outerShadowPaint.setShader(outerShadowPaintingGradient);



        innerBounds = new RectF(dialBounds);
        innerBounds.left += (dialRadius * 2);                    // 좌측 좌표
        innerBounds.top += (dialRadius * 2);                     // 최상측 좌표
        innerBounds.right -= (dialRadius * 2);                   // 우측 좌표
        innerBounds.bottom -= (dialRadius * 2);                  // 최하측 좌표


        int[] colorValues = new int[2];
        colorValues[0] = Color.rgb(63,63,63);
        colorValues[1] = Color.rgb(63,63,63);
        RadialGradient shadowPaintingGradient = new RadialGradient(
                innerBounds.centerX(), innerBounds.centerY(),
                innerBounds.width()/2, colorValues,
                null, TileMode.CLAMP);


        innerFacePaint = new Paint();
        innerFacePaint.setAntiAlias(true);
        outerShadowPaint.setDither(true);
        innerFacePaint.setStyle(Style.FILL);
        innerFacePaint.setShader(shadowPaintingGradient);

        rangePaint = new Paint();
        rangePaint.setColor(Color.rgb(0,144,255));
        rangePaint.setAntiAlias(true);
        rangePaint.setStyle(Style.FILL);

        accentPaint = new Paint();
        accentPaint.setAntiAlias(true);
        accentPaint.setStyle(Style.FILL);
        accentPaint.setColor(Color.rgb(0,88,162));

        numberPaint = new Paint();
        numberPaint.setAntiAlias(true);
        numberPaint.setColor(Color.WHITE);
        numberPaint.setTextAlign(Paint.Align.CENTER);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.rgb(121,121,121));
        labelPaint.setTextAlign(Paint.Align.CENTER);

        if (isXlargeMdpi) {
            numberPaint.setTextSize(CameraUtils.dpToPxScaled(32, getContext()));
            labelPaint.setTextSize(CameraUtils.dpToPxScaled(28, getContext()));
        } else {
            numberPaint.setTextSize(CameraUtils.dpToPxScaled(16, getContext()));
            labelPaint.setTextSize(CameraUtils.dpToPxScaled(12, getContext()));
        }

        // With lineLength set to the inner radius and radius set to dialRadius, the knob center
        // sits in the middle of the dark ring.
        if (arrowView != null) {
            arrowView.setCenter(dialBounds.centerX(), dialBounds.centerY());
            arrowView.setLineLength(innerBounds.width()/2);
            arrowView.setRadius(dialRadius);
        }

        Canvas canvas = null;
        try {
            canvas = surfaceHolder.lockCanvas();
            // If the canvas cannot be locked, nothing is drawn, and the finally block skips
            // unlocking.
            if(canvas == null) return;

            canvas.drawColor(Color.rgb(63,63,63));


            final float centerX = dialBounds.centerX();
            final float centerY = dialBounds.centerY();
            final float radius  = dialBounds.width()/2;




            //시계판 그림자 연출
            canvas.drawCircle(centerX, centerY, radius, outerShadowPaint);
            // This radius equals half of innerBounds' width, so the wedges drawn later fit exactly
            // over this face.
            canvas.drawCircle(centerX, centerY, radius - (dialRadius * 2), innerFacePaint);


            // 시간 숫자들을 입력한다.
            int spaceRadius = (int)(radius * (1/Math.sqrt(2)));    // 반지름의 sqrt(2)/2 값을 미리 구해놓음


            // The labels follow the dial angles: 24 at the top, 6 at the right, 12 at the bottom
            // and 18 at the left. This matches 0° at the top and clockwise growth.
            numberPaint.setTextAlign(Align.CENTER);
            canvas.drawText("24", centerX, centerY - radius - textMargin, numberPaint);

            numberPaint.setTextAlign(Align.LEFT);
            // The in-between hours sit on the diagonals, offset by radius / √2 on each axis, and
            // use the smaller gray labelPaint.
            canvas.drawText("3", centerX + spaceRadius + textMargin, centerY - spaceRadius - textMargin, labelPaint);

            numberPaint.setTextAlign(Align.LEFT);
            canvas.drawText("6", centerX + radius + textMargin, centerY + textHeight/2, numberPaint);

            numberPaint.setTextAlign(Align.LEFT);
            canvas.drawText("9", centerX + spaceRadius + textMargin, centerY + spaceRadius + textMargin + textHeight/2, labelPaint);

            numberPaint.setTextAlign(Align.CENTER);
            canvas.drawText("12", centerX, centerY + radius + textMargin + textHeight, numberPaint);

            numberPaint.setTextAlign(Align.RIGHT);
            canvas.drawText("15", centerX - spaceRadius - textMargin, centerY + spaceRadius + textMargin + textHeight/2, labelPaint);

            numberPaint.setTextAlign(Align.RIGHT);
            canvas.drawText("18", centerX - radius - textMargin, centerY + textHeight/2, numberPaint);

            numberPaint.setTextAlign(Align.RIGHT);
            canvas.drawText("21", centerX - spaceRadius - textMargin, centerY - spaceRadius - textMargin, labelPaint);


            // Canvas 에 녹화구간을 그린다.
            drawTimeLines(canvas);

        }
        catch(Exception e)
        {
            // A drawing failure is only printed. The canvas is still posted in the finally block.
            e.printStackTrace();
        }
        finally
        {
            if(canvas != null)
            {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Size changes are ignored, so the geometry stays as computed in surfaceCreated.
     */
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
    }


}
