/*
 * ViewPager whose paging can be switched off, and which hands small horizontal drags and
 * multi-touch gestures to a TouchEventListener instead of paging. It tracks the finger's starting
 * x, whether a finger is down, whether a second pointer went down, and whether a swipe has begun.
 * A swipe starts once a single-touch move reaches 100 pixels from the start and lasts until the
 * finger lifts.
 */
package com.elvodex.test;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import unnamed.TouchEventListener;

public class TestSwipePager extends ViewPager {
    private static String TAG = TestSwipePager.class.getSimpleName();
	private TouchEventListener mSwipeCallBack = null;
    private float mStartX = 0;
    private boolean isDigitalZoomEvent = false;
    private boolean isDown = false;
    private boolean isStartSwipe = false;
	private boolean mIsEnabled = true; 

	public TestSwipePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TestSwipePager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When paging is disabled, touches are never intercepted, so child views receive them.
		if (this.mIsEnabled) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}

	public void setCallBack(TouchEventListener callBack) {
        this.mSwipeCallBack = callBack;
	}

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Masking drops the pointer-index bits, so ACTION_POINTER_DOWN matches whichever pointer
        // caused it.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        int diff = 0;
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                isDown = true;
                // mStartX of 0 marks no gesture in progress; it is reset on ACTION_UP.
                if(mStartX == 0){
                    mStartX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
            	// Distance from the start point: for example, a start of 50 and a current x of 180
            	// give a diff of 130.
            	diff = (int)Math.abs(mStartX - ev.getX());
                break;
            case MotionEvent.ACTION_UP:
                mStartX = 0;
                isDigitalZoomEvent = false;
                isDown = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                isDigitalZoomEvent = true;

                break;
            default:
                break;
        }

        if (this.mIsEnabled) {
            // diff stays 0 for every action except ACTION_MOVE, so before a swipe starts those
            // events go to the listener. With the diff of 130 and no second pointer, the pager
            // takes the event; with a diff of 60, or during a pinch, it does not.
            if (isStartSwipe || !(isDigitalZoomEvent || diff < 100)) {
                isStartSwipe = true;
                // The swipe flag survives only while a finger is down, so ACTION_UP is still
                // passed to the pager and then clears it.
                isStartSwipe = (isDown? true : false);
                return super.onTouchEvent(ev);
            }else{
                // Small moves and multi-touch go to the render view instead of paging
                if(mSwipeCallBack!=null) {
					mSwipeCallBack.setRenderViewTouchEvent(ev);
				}
                // Returning true consumes the event, so this view keeps receiving the rest of the
                // gesture.
                return true;
            }


        }else {
            return false;
        }

    }

    public void setPagingEnabled(boolean enabled) {
        this.mIsEnabled = enabled;
    }
}
