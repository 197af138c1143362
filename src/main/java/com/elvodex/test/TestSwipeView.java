/*
 * Test activity that shows ten TestFragMent pages in a TestSwipePager and, during a drag, draws a
 * snapshot of lnMoveArea behind the page being left. The first drag after idle captures the
 * drawing cache into the current page's fragment. One second after scrolling settles, a timeout
 * clears that snapshot and re-arms the capture. Small moves and multi-touch from the pager arrive
 * through setRenderViewTouchEvent, which only tracks whether a second pointer is down.
 */
package com.elvodex.test;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.tab.MainTab;
import com.jallatec.smartcam.R;

import unnamed.TimeoutListener;
import unnamed.TouchEventListener;

public class TestSwipeView extends BaseActivity implements TouchEventListener {
    private static final String TAG = TestSwipeView.class.getSimpleName();

    private LinearLayout lnMoveArea;
    private TestFragMent[] mFragmentArray = null;

    private int mCurrentPosition = 0;

    private CameraSetupFragmentAdapter mAdapter = null;

    private int mFragmentCount = 10;

    private TestSwipePager mPager;
    private TextView mTextViewTitle;
    private TextView mTextView;
    private boolean isSwipeMode = false;
    private float mStartTouchX = 0.0f;
    private LinearLayout mTextLinearLayout;
	boolean 	isPointer2Down	= false;

    private boolean isFirstDraw = true;

    private TestFragMent mTestFragMent = null;

    private Bitmap mCaptureBitmap = null;
    private int mStartIndex = 0;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swipe_test);

		initUi();
		initFragment();
	}

    private void initUi() {
        lnMoveArea = (LinearLayout)findViewById(R.id.lnMoveArea);

        mPager = (TestSwipePager) findViewById(R.id.pager);
        mTextViewTitle= (TextView)findViewById(R.id.tvTimeTitle);
        mTextView= (TextView)findViewById(R.id.textView);
        mTextLinearLayout = (LinearLayout)findViewById(R.id.textLinearLayout);
        mPager.setOnPageChangeListener(mOnPageChangeListener);
        mPager.setCallBack(this);
        mPager.setVisibility(View.VISIBLE);
    }

    @Override
	public void setRenderViewTouchEvent(MotionEvent event){

	    	// The action is compared unmasked, so ACTION_POINTER_2_DOWN matches only a second
	    	// pointer's down.
	    	int action = event.getAction();

		    switch (action) {
				case MotionEvent.ACTION_DOWN:

					break;
				case MotionEvent.ACTION_MOVE:

					break;

				case MotionEvent.ACTION_POINTER_2_DOWN:
					isPointer2Down	= true;
					break;

				case MotionEvent.ACTION_UP:
					isPointer2Down	= false;
					break;
		    	}

	}
	private void initFragment() {
		if (this.mAdapter != null) {
			this.mAdapter = null;
		}

        // All fragments are created before the adapter is built, so getItem serves them straight
        // from the array by index.
        this.mFragmentArray = new TestFragMent[this.mFragmentCount];


		for (int i = 0; i < this.mFragmentCount; i++) {
			this.mFragmentArray[i] = new TestFragMent();

        }

		this.mAdapter = new CameraSetupFragmentAdapter(getSupportFragmentManager());

		this.mPager.setAdapter(this.mAdapter);

	}

	@Override
	public void onBackPressed() {
		// Back always goes to MainTab instead of the previous screen.
		moveTo(MainTab.class, null);
	}

	class CameraSetupFragmentAdapter extends FragmentPagerAdapter {

		public CameraSetupFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
            try {
				// An index outside 0 to mFragmentCount-1 is caught and returns null.
				return mFragmentArray[position];
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public int getCount() {
			return mFragmentCount;
		}
	}

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            // Returning to the page where the drag began redraws the captured snapshot on it.
            // After the timeout mStartIndex is -1, so no position matches.
            if(mStartIndex == position){
                mTestFragMent.setDraw(mCaptureBitmap);
            }
            mTextViewTitle.setText(String.valueOf(position));
            onShowView(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:

                    // If no drag follows within 1000 ms, the snapshot is cleared from both the
                    // captured fragment and the current page, and the next drag captures again.
                    startTimeOutCheck(1000, new TimeoutListener() {

                        @Override
                        public final void onTimeOut() {
                            isFirstDraw = true;
                            mStartIndex = -1;
                            // mTestFragMent is assigned only at a drag's first capture, so this
                            // line needs a drag to have happened before the idle state.
                            mTestFragMent.setDraw(null);
                            TestFragMent f = TestSwipeView.this.mFragmentArray[TestSwipeView.this.mCurrentPosition];
                            if (f != null) {
                                f.setDraw(null);
                            }
                        }
                    });

                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:

                    // Cancelling the pending clear keeps the snapshot in place while the drag
                    // continues.
                    stopTimeOut();

                    // Capture the current area once as the background of the page being left
                    if(isFirstDraw){
                        isFirstDraw = false;
                        mStartIndex = mCurrentPosition;
                        mTestFragMent  = mFragmentArray[mCurrentPosition];

                        lnMoveArea.buildDrawingCache();
                        mCaptureBitmap = lnMoveArea.getDrawingCache();

                        mTestFragMent.setDraw(mCaptureBitmap);
                    }
                    break;
            }
        }
    };

    private void onShowView(int position) {
		// The position is recorded before the fragment is notified, so the next capture and the
		// timeout use the new page.
		mCurrentPosition = position;
		mFragmentArray[mCurrentPosition].onShowView();
	}



}
